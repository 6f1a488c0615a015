package com.dratetia.module.feedback.model;

import java.util.List;

/** One page of the user's own reports (feedBack/getList). */
public class FeedbackListModel {
    public int code;
    public String msg;
    public Page data;

    public static class Page {
        public List<Item> list;
        public int total;
    }

    public static class Item {
        public String content;
        public String reply;
        public String createTime;
    }
}
