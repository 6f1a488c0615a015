/*
 * Wraps an AppDialog that lists share channels from a ShareItemProvider and routes a chosen
 * channel to a per-channel ShareHandler. setProvider builds the dialog and its channel view, show
 * wires channel clicks and displays it, and share dispatches a channel directly without any
 * dialog. Both paths create a new handler through ShareHandlerFactory and pass it the stored
 * listener and a model built by the provider for that channel.
 */
package com.tormeren.duobao.common.share;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeren.duobao.R;
import com.tormeren.duobao.common.share.dialog.ShareDialogView;
import com.tormeren.duobao.common.share.model.ShareModel;
import com.tormeren.duobao.widget.dialog.AppDialog;

public class ShareDialog {

	private AppDialog dialog;
	private Activity activity;

	private LinearLayout contentLayout;
	private TextView titleView;
	private ShareDialogView adapter;
	private EnumShareType shareType;

	private ShareItemProvider provider;
	private ShareHandler.ShareListener listener;
	private ShareCallback callback;

	private ShareHandler currentHandler;

	public interface ShareCallback {
		void onShare(Context context, EnumShareChannel enumShareChannel,
				EnumShareType shareType);
	}

	public void setListener(ShareHandler.ShareListener listener) {
		this.listener = listener;
	}

	/**
	 * Binding happens only when the provider returns items; with a null item list the dialog,
	 * title and adapter stay unbuilt.
	 */
	public void setProvider(ShareItemProvider provider) {
		this.provider = provider;
		if (this.provider.getShareItems() != null) {
			bindProvider(provider);
		}
	}

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	private void initDialog(Activity activity) {
		this.dialog = new AppDialog(activity);

		dialog.setContentView(R.layout.widget_dialog_share);

		contentLayout = dialog.findViewById(R.id.dialog_content);

		titleView = dialog.findViewById(R.id.share_title);
		View cancel = dialog.findViewById(R.id.share_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Each bind inflates a fresh dialog, so calling setProvider again replaces the previous dialog
	 * and adapter.
	 */
	private void bindProvider(ShareItemProvider provider) {

		if (activity == null) {
			return;
		}
		initDialog(activity);

		titleView.setText(provider.getShareTitle());

		adapter = new ShareDialogView(activity);

		if (contentLayout != null) {
			contentLayout.removeAllViews();
			View view = adapter.createView(shareType, provider.getShareItems());
			contentLayout.addView(view);
		}
	}

	/**
	 * Needs a prior setProvider with non-null items, since the adapter and dialog are created only
	 * during binding.
	 */
	public void show() {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		adapter
			.setListener(new ShareDialogView.OnShareChannelClickListener() {

				@Override
				public void onShareChannelClick(Context context,
						EnumShareChannel enumShareChannel,
						EnumShareType shareType) {
					dispatchShare(enumShareChannel);
					if (callback != null) {
						callback.onShare(context, enumShareChannel, shareType);
					}
					dialog.dismiss();
				}
			});
		dialog.show();
	}

	public void share(EnumShareChannel channel) {
		if (activity == null) {
			return;
		}

		dispatchShare(channel);
	}

	/**
	 * The listener is read at dispatch time, so setListener must come before a share to take
	 * effect; channels for which the factory returns no handler do nothing.
	 */
	private void dispatchShare(EnumShareChannel channel) {
		if (activity == null) {
			return;
		}
		currentHandler = ShareHandlerFactory.create(activity, channel);
		if (currentHandler != null) {
			currentHandler.setListener(listener);
			ShareModel shareModel = provider.createShareModel(channel);
			currentHandler.share(shareModel);
		}
	}
}
