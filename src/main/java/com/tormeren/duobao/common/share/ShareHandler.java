/*
 * Base for per-channel share actions: subclasses implement share for a model, and the listener set
 * here receives selection, start, success, cancel and error events for that channel.
 */
package com.tormeren.duobao.common.share;

import com.tormeren.duobao.common.share.model.ShareModel;

public abstract class ShareHandler {
	public ShareListener listener;

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	public abstract void share(ShareModel model);

	public interface ShareListener {
		public void onChannelSelected(EnumShareChannel shareChannel);

		public void onShareStart(EnumShareChannel shareChannel);

		public void onShareSuccess(EnumShareChannel shareChannel);

		public void onShareCancel(EnumShareChannel shareChannel);

		public void onShareError(EnumShareChannel shareChannel);
	}
}
