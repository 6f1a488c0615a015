/*
 * Builds the per-channel payload for sharing a web page. It starts from the constructor's image,
 * title, text and link, which setData may replace with the page's default share block.
 * createShareModel then picks values for one channel: when the web data carries a block for that
 * channel, that block is used, otherwise the base fields with fixed fallbacks. getChannels turns
 * the page's menu strings into the channels offered, and the callback is only stored here for
 * other code to read.
 */
package com.tormeren.duobao.common.share.content;

import android.text.TextUtils;

import com.tormeren.duobao.common.share.EnumShareChannel;
import com.tormeren.duobao.common.share.ShareItemProvider;
import com.tormeren.duobao.common.share.model.ShareModel;
import com.dratetia.support.clwebview.CallbackMsg;
import com.dratetia.support.clwebview.WebShareData;

import java.util.ArrayList;
import java.util.List;

public class ShareContent extends ShareItemProvider {
	private WebShareData data;
	private String imageUrl;
	private String title;
	private String content;
	private String link;
	private CallbackMsg callback;

	private List<String> menuItems;

	/**
	 * These values are the fallback for any channel whose own block is missing from the web data;
	 * setData can later overwrite all four.
	 */
	public ShareContent(String imageUrl, String title, String content,
			String link) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.content = content;
		this.link = link;
	}

	public void setData(WebShareData data) {
		this.data = data;
		applyData(data);
	}

	/**
	 * Overwrites all four base fields, including with null values, but only when defaultShare
	 * exists; a null data or a missing defaultShare leaves the constructor values as they are.
	 */
	private void applyData(WebShareData data) {
		if (data == null || data.defaultShare == null) {
			return;
		}
		this.title = data.defaultShare.title;
		this.content = data.defaultShare.desc;
		this.imageUrl = data.defaultShare.imgUrl;
		this.link = data.defaultShare.link;
	}

	@Override
	public ShareModel createShareModel(EnumShareChannel channel) {
		// The fallback image is written back to the field, so it also appears in channel payloads
		// that use imageUrl on later calls.
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "http://img.file.example/g1/img/p/czwimg/logo.png";
		}

		// strip the ac_token parameter from the shared link
		if (link != null) {
			String ac_token = "ac_token=";
			// Removes the first ac_token pair and the '&' after it, e.g. "p?a=1&ac_token=x&b=2"
			// becomes "p?a=1&b=2"; if the pair is last, e.g. "p?a=1&ac_token=x", the cut runs to
			// the end, leaving "p?a=1&". The result replaces the field, so this runs once per
			// link.
			int index = link.indexOf(ac_token, 0);
			if (index != -1) {
				int strLen = link.length();
				int nextIndex = link.indexOf('&', index);
				nextIndex = nextIndex != -1 ? nextIndex + 1 : strLen;
				link = link.substring(0, index) + link.substring(nextIndex);
			}
		}
		ShareModel model = new ShareModel();

		switch (channel) {
		case TYPE_WEIXIN:
			// Without a WeChat block, the base fields are used and an empty title is replaced with
			// the fixed default.
			if (data == null || data.wxMessage == null) {
				model.setImg(imageUrl);
				model.setTitle(TextUtils.isEmpty(title) ? "示例" : title);
				model.setContent(content);
				model.setLink(link);
				break;
			}

			// A "photo" message sets only the image, leaving title, text and link unset so the
			// payload is an image share.
			if ("photo".equals(data.wxMessage.type)) {
				model.setImg(data.wxMessage.imgUrl);
			} else {
				model.setImg(data.wxMessage.imgUrl);
				model.setTitle(TextUtils.isEmpty(data.wxMessage.title) ? "示例" : data.wxMessage.title);
				model.setContent(data.wxMessage.desc);
				// An empty WeChat link falls back to the default share link, but only when a
				// default block exists; otherwise the empty value is passed on.
				if(TextUtils.isEmpty(data.wxMessage.link) && data.defaultShare != null) {
					model.setLink(data.defaultShare.link);
				} else {
					model.setLink(data.wxMessage.link);
				}

				model.miniProgramId = data.wxMessage.miniProgramId;
				model.miniProgramPath = data.wxMessage.miniProgramPath;
			}

			break;
		case TYPE_WEIXIN_CIRCLE:
			if (data == null || data.wxTimeline == null) {
				model.setImg(imageUrl);
				model.setTitle(TextUtils.isEmpty(title) ? "示例" : title);
				// Timeline payloads never carry empty text: a single space is used when content is
				// empty, and always for link shares.
				model.setContent(TextUtils.isEmpty(content) ? " " : content);
				model.setLink(link);
				break;
			}

			if ("photo".equals(data.wxTimeline.type)) {
				model.setImg(data.wxTimeline.imgUrl);
			} else if("photoWithText".equals(data.wxTimeline.type)){
				model.setTitle(data.wxTimeline.title);
				model.setImg(data.wxTimeline.imgUrl);
			} else {
				model.setImg(data.wxTimeline.imgUrl);
				model.setTitle(data.wxTimeline.title);
				model.setContent(" ");
				model.setLink(data.wxTimeline.link);
				model.miniProgramId = data.wxTimeline.miniProgramId;
				model.miniProgramPath = data.wxTimeline.miniProgramPath;
			}

			break;
		case TYPE_QQ:
			if (data == null || data.qq == null) {
				model.setImg(imageUrl);
				model.setTitle(TextUtils.isEmpty(title) ? "示例" : title);
				model.setContent(content);
				model.setLink(link);
				break;
			}
			model.setImg(data.qq.imgUrl);
			model.setTitle(TextUtils.isEmpty(data.qq.title) ? "示例"
					: data.qq.title);
			model.setContent(data.qq.desc);
			model.setLink(data.qq.link);
			break;
		case TYPE_SMS:
			// SMS has no image or link field; title and link are joined with one space into the
			// message body.
			if (data == null || data.sms == null) {
				model.setContent(title + " " + link);
				break;
			}
			model.setContent(data.sms.title + " "
					+ data.sms.link);
			break;
		case TYPE_SINA:
			if (data == null || data.sina == null) {
				model.setImg(imageUrl);
				model.setContent(title + " " + link);
				break;
			}
			model.setImg(data.sina.imgUrl);
			model.setContent(data.sina.title + " "
					+ data.sina.link);
			break;
		// Copy-link ignores the web data and uses the base link after the ac_token strip.
		case TYPE_COPY_LINK:
			model.setLink(link);
			break;
		}
		return model;
	}

	@Override
	protected EnumShareChannel[] getChannels() {
		// A non-null menu list decides the channels in list order; unknown strings are skipped and
		// duplicates kept, so an empty list offers no channels at all.
		if(menuItems != null) {
			List<EnumShareChannel> channelList = new ArrayList<>();
			for(int i=0; i<menuItems.size(); i++) {
				EnumShareChannel shareChannel = null;
				String menu = menuItems.get(i);
				if("menu:share:wxMessage".equals(menu)) {
					// 微信
					shareChannel = EnumShareChannel.TYPE_WEIXIN;
				} else if("menu:share:wxTimeline".equals(menu)) {
					// 朋友圈
					shareChannel = EnumShareChannel.TYPE_WEIXIN_CIRCLE;
				} else if("menu:share:qq".equals(menu)) {
					// QQ
					shareChannel = EnumShareChannel.TYPE_QQ;
				} else if("menu:share:sina".equals(menu)) {
					// 微博
					shareChannel = EnumShareChannel.TYPE_SINA;
				} else if("menu:share:sms".equals(menu)) {
					// 短信
					shareChannel = EnumShareChannel.TYPE_SMS;
				} else if("menu:copyUrl".equals(menu)) {
					// 复制链接
					shareChannel = EnumShareChannel.TYPE_COPY_LINK;
				}

				if(shareChannel != null) {
					channelList.add(shareChannel);
				}

			}
			return channelList.toArray(new EnumShareChannel[channelList.size()]);
		} else {
			// With no menu list set, all six channels are offered in this fixed order.
			return new EnumShareChannel[] { EnumShareChannel.TYPE_WEIXIN,
					EnumShareChannel.TYPE_WEIXIN_CIRCLE,
					EnumShareChannel.TYPE_QQ, EnumShareChannel.TYPE_SINA,
					EnumShareChannel.TYPE_SMS,
					EnumShareChannel.TYPE_COPY_LINK };
		}
	}

	public void setCallback(CallbackMsg callback) {
		this.callback = callback;
	}

	public void setMenus(List<String> menuItems) {
		this.menuItems = menuItems;
	}

	public CallbackMsg getCallback() {
		return callback;
	}

}
