/*
 * Builds the grid shown inside the share dialog and reports which channel the user taps.
 * createView inflates the grid, fills a ShareChannelAdapter with the items, and on each tap passes
 * the item's channel and the share type to the listener set through setListener.
 */
package com.tormeren.duobao.common.share.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormeren.duobao.R;
import com.tormeren.duobao.common.share.EnumShareChannel;
import com.tormeren.duobao.common.share.EnumShareType;
import com.tormeren.duobao.common.share.model.ShareItem;

import java.util.List;

/**
 * 分享对话框View
 *
 */
public class ShareDialogView {
    private Context context;
    private GridView gridView;
    private ShareChannelAdapter adapter;

    private OnShareChannelClickListener listener;

    public void setListener(OnShareChannelClickListener listener) {
        this.listener = listener;
    }

    public ShareDialogView(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a new grid and adapter and replaces the previous ones held in the fields;
     * the share type is captured for every later click.
     */
    public View createView(final EnumShareType shareType, List<ShareItem> shareItems) {
        gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.share_dialog_content, null);
        adapter = new ShareChannelAdapter(context);
        gridView.setAdapter(adapter);
        // A null list leaves the grid empty instead of failing.
        if (shareItems != null) {
            adapter.setItems(shareItems);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener is read at click time, so it may be set or changed after the view
                // is created; with none set, taps do nothing.
                if (listener != null) {
                    listener.onShareChannelClick(context, ((ShareItem) adapter.getItem(position)).getChannel(), shareType);
                }
            }
        });
        return gridView;
    }

    public interface OnShareChannelClickListener {
        void onShareChannelClick(Context context, EnumShareChannel channel, EnumShareType shareType);
    }

}
