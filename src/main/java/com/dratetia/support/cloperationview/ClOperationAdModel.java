package com.dratetia.support.cloperationview;

/**
 * 运营位配置: the icon config returned by entranceIcon/geticon.
 */
public class ClOperationAdModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /** Image url; its name may carry the size, e.g. 690_505.s.jpg. */
        private String url;
        /** Web link opened on tap. */
        private String link;
        /** Deeplink opened on tap in preference to link. */
        public String deeplink;

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }
    }
}
