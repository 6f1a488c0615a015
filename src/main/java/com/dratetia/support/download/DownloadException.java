package com.dratetia.support.download;

/**
 * 下载失败, 带错误码
 */
public class DownloadException extends Exception {
    private int errorCode;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
