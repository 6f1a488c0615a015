package com.dratetia.support.clwebview;

/**
 * What a page asks to share: a default block, per-channel blocks, and the channel to share to
 * at once (empty: let the user choose).
 */
public class WebShareData {
    public String channel;
    public Item defaultShare;
    public Item wxMessage;
    public Item wxTimeline;
    public Item qq;
    public Item sms;
    public Item sina;

    public static class Item {
        public String title;
        public String desc;
        public String imgUrl;
        public String link;
        public String type;
        public String miniProgramId;
        public String miniProgramPath;
    }
}
