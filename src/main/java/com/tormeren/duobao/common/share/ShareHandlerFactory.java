/*
 * Maps a share channel to a new handler instance on every call, so no handler state carries over
 * between shares.
 */
package com.tormeren.duobao.common.share;

import android.app.Activity;

import com.tormeren.duobao.common.share.channel.CopyLinkChannel;
import com.tormeren.duobao.common.share.channel.ImageSaveChannel;
import com.tormeren.duobao.common.share.channel.QQChannel;
import com.tormeren.duobao.common.share.channel.QzoneChannel;
import com.tormeren.duobao.common.share.channel.SinaChannel;
import com.tormeren.duobao.common.share.channel.SmsChannel;
import com.tormeren.duobao.common.share.channel.WeixinChannel;
import com.tormeren.duobao.common.share.channel.WeixinCircleChannel;

public class ShareHandlerFactory {

	public static ShareHandler create(Activity activity, EnumShareChannel channel) {
		// TYPE_CHEYOU reuses the Weixin handler; channels without a case, such as TYPE_REFRESH and
		// TYPE_FAVORITE, fall out of the switch and return null, which ShareDialog treats as
		// nothing to share. A null channel would throw NullPointerException from the enum switch.
		switch (channel) {
			case TYPE_WEIXIN:
			case TYPE_CHEYOU: {
				return new WeixinChannel(activity);
			}
			case TYPE_WEIXIN_CIRCLE: {
				return new WeixinCircleChannel(activity);
			}
			case TYPE_QQ: {
				return new QQChannel(activity);
			}
			case TYPE_QQ_ZONE: {
				return new QzoneChannel(activity);
			}
			case TYPE_SINA: {
				return new SinaChannel(activity);
			}
			case TYPE_DOWNLOAD:
				return new ImageSaveChannel(activity);
			case TYPE_COPY_LINK:
				return new CopyLinkChannel(activity);
			case TYPE_SMS:
				return new SmsChannel(activity);
		}
		return null;
	}
}
