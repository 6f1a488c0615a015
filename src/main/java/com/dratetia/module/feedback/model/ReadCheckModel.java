package com.dratetia.module.feedback.model;

/** Answer of feedBack/isReadCheck: how many replies the user has not read. */
public class ReadCheckModel {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public int unread;
    }
}
