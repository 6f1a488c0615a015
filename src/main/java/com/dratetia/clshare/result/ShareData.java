package com.dratetia.clshare.result;

/**
 * 分享内容: title, text, link, an image (resource id or url/path) and an optional WeChat
 * mini-program.
 */
public class ShareData {
    public String miniProgramId;
    public String miniProgramPath;

    private String title;
    private String content;
    private String link;
    private int imageResId;
    private String imageUrl;
    private boolean miniProgram;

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

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isMiniProgram() {
        return miniProgram;
    }

    public void setMiniProgram(boolean miniProgram) {
        this.miniProgram = miniProgram;
    }
}
