package com.tormeren.duobao.common.share.model;

/**
 * What one channel shares: title, text, link and an image (a drawable id or an image URL).
 */
public class ShareModel {
    private String title;
    private String content;
    private String link;
    private String img;
    private int bitmapId;

    /** WeChat mini-program to open instead of the link, when set. */
    public String miniProgramId;
    public String miniProgramPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getBitmapId() {
        return bitmapId;
    }
}
