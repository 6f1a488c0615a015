package com.dratetia.module.feedback.model;

/** Answer of upload3.php; url is where the uploaded picture is served. */
public class UploadImageModel {
    public int code;
    public String msg;
    public String url;
}
