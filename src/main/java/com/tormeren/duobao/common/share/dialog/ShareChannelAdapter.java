/*
 * Fills each cell of the share grid with one ShareItem's icon and label. The base adapter builds
 * each ViewHolder from its class, using the annotations to find the row layout and the two views.
 */
package com.tormeren.duobao.common.share.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.duobao.R;
import com.tormeren.duobao.common.adapter.BaseItemAdapter;
import com.tormeren.duobao.common.annotations.FieldOption;
import com.tormeren.duobao.common.annotations.ModuleType;
import com.tormeren.duobao.common.share.model.ShareItem;

/**
 * 分享渠道Adapter
 *
 */
public class ShareChannelAdapter extends BaseItemAdapter<ShareItem, ShareChannelAdapter.ViewHolder> {

    public ShareChannelAdapter(Context context) {
        super(context, ViewHolder.class);
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ShareItem item, ViewHolder holder) {
        // The icon is set as the view background, not its image source, so the drawable stretches
        // to the view's size.
        holder.icon.setBackgroundResource(item.getIconRes());
        holder.text.setText(item.getText());
    }

    /**
     * The annotation values are the row layout and the view ids the base adapter reads when it
     * creates a holder.
     */
    @ModuleType(moduleCode = R.layout.row_share_view)
    public static class ViewHolder {
        @FieldOption(priority = R.id.share_icon)
        ImageView icon;
        @FieldOption(priority = R.id.share_tv)
        TextView text;
    }

}
