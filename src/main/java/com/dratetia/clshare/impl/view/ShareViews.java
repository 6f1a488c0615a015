package com.dratetia.clshare.impl.view;

import android.content.Context;

import com.dratetia.clshare.impl.EnumShareChannel;
import com.dratetia.clshare.impl.EnumShareType;

public final class ShareViews {
    /**
     * Receives the chosen channel and share type, together with a context.
     */
    public interface OnShareActionListener {
        void onShare(Context context, EnumShareChannel channel, EnumShareType type);
    }
}
