/*
 * Only holds OnShareActionListener, a single-method callback taking a Context, an EnumShareChannel
 * and an EnumShareType.
 */
package com.dratetia.clshare.impl.view;

import android.content.Context;

import com.tormeren.duobao.common.share.EnumShareChannel;
import com.tormeren.duobao.common.share.EnumShareType;

public final class ShareViews {
    public interface OnShareActionListener {
        void onShare(Context context, EnumShareChannel channel, EnumShareType type);
    }
}
