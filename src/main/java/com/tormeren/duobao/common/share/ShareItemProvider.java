/*
 * Base class that turns a subclass's channel list into the share items a dialog displays, and
 * supplies the title and a per-channel share model. getShareItems walks getChannels in order and
 * calls one add method per channel, each appending an item with an icon, label and channel to the
 * shared channelItems list. Subclasses can override the protected add methods or getShareTitle to
 * change an entry, and must implement getChannels and createShareModel.
 */
package com.tormeren.duobao.common.share;

import com.tormeren.duobao.R;
import com.tormeren.duobao.common.share.model.ShareItem;
import com.tormeren.duobao.common.share.model.ShareModel;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareItemProvider {

    protected abstract EnumShareChannel[] getChannels();

    /**
     * One list instance is reused across calls, so a list returned earlier is cleared and refilled
     * by the next getShareItems call.
     */
    protected List<ShareItem> channelItems = new ArrayList<ShareItem>();

    public List<ShareItem> getShareItems() {
        channelItems.clear();
        EnumShareChannel[] channels = getChannels();
        // The list is already cleared here, so a null channel array leaves channelItems empty and
        // returns null, which ShareDialog.setProvider takes as nothing to bind.
        if (channels == null) {
            return null;
        }
        // Items follow the array order and repeated channels give repeated items; e.g. {TYPE_QQ,
        // TYPE_SMS, TYPE_QQ} yields QQ, SMS, QQ.
        for (int i = 0; i < channels.length; i++) {
            switch (channels[i]) {
                case TYPE_WEIXIN:
                    addWeixinItem();
                    break;
                case TYPE_WEIXIN_CIRCLE:
                    addWeixinCircleItem();
                    break;
                case TYPE_SINA:
                    addSinaItem();
                    break;
                case TYPE_QQ:
                    addQqItem();
                    break;
                case TYPE_QQ_ZONE:
                    addQqZoneItem();
                    break;
                case TYPE_CHEYOU:
                    addCheYouItem();
                    break;
                case TYPE_DOWNLOAD:
                    addDownloadItem();
                    break;
                case TYPE_COPY_LINK:
                    addCopyLinkItem();
                    break;
                case TYPE_SMS:
                    addSmsItem();
                    break;
                case TYPE_REFRESH:
                    addRefreshItem();
                    break;
                // The favorite case runs into default, which only breaks, so no other add method
                // runs after it.
                case TYPE_FAVORITE:
                    addFavoriteItem();
                default:
                    break;
            }
        }
        return channelItems;
    }

    /**
     * Each add method builds one ShareItem from a drawable selector, a label and its channel, then
     * appends it to channelItems.
     */
    protected void addWeixinItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_weixin);
        item.setText("微信");
        item.setChannel(EnumShareChannel.TYPE_WEIXIN);
        channelItems.add(item);
    }

    protected void addWeixinCircleItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_weixin_circle);
        item.setText("朋友圈");
        item.setChannel(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
        channelItems.add(item);
    }

    protected void addSinaItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_sina);
        item.setText("新浪微博");
        item.setChannel(EnumShareChannel.TYPE_SINA);
        channelItems.add(item);
    }

    protected void addQqItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_qq);
        item.setText("QQ");
        item.setChannel(EnumShareChannel.TYPE_QQ);
        channelItems.add(item);
    }

    protected void addQqZoneItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_qq_zone);
        item.setText("QQ空间");
        item.setChannel(EnumShareChannel.TYPE_QQ_ZONE);
        channelItems.add(item);
    }

    protected void addCheYouItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_friends);
        item.setText("车友");
        item.setChannel(EnumShareChannel.TYPE_CHEYOU);
        channelItems.add(item);
    }

    protected void addDownloadItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_download);
        item.setText("下载原图");
        item.setChannel(EnumShareChannel.TYPE_DOWNLOAD);
        channelItems.add(item);
    }

    protected void addCopyLinkItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_copy);
        item.setText("复制链接");
        item.setChannel(EnumShareChannel.TYPE_COPY_LINK);
        channelItems.add(item);
    }

    protected void addSmsItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_share_sms);
        item.setText("短信");
        item.setChannel(EnumShareChannel.TYPE_SMS);
        channelItems.add(item);
    }

    protected void addRefreshItem() {
        ShareItem item = new ShareItem();
        item.setIconRes(R.drawable.selector_refresh_icon_bg);
        item.setText("刷新");
        item.setChannel(EnumShareChannel.TYPE_REFRESH);
        channelItems.add(item);
    }

    /**
     * Empty by default, so TYPE_FAVORITE adds nothing unless a subclass overrides this to append
     * its own item.
     */
    protected void addFavoriteItem(){}

    /**
     * Text that ShareDialog puts in its title view when binding; override to change it.
     */
    protected String getShareTitle() {
        return "分享到";
    }

    /**
     * Called by ShareDialog once per dispatched share with the chosen channel, so the model can
     * differ per channel.
     */
    protected abstract ShareModel createShareModel(EnumShareChannel shareChannel);
}
