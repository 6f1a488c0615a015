package com.dratetia.support.download.entity;

import com.dratetia.support.download.assist.TaskState;

import java.util.Objects;

/**
 * 下载任务信息: 下载地址和保存目录确定一个任务
 */
public class DownloadInfo {
    private final String url;
    private final String dir;
    private volatile TaskState state = TaskState.UNKNOWN;
    private volatile long totalLength;

    public DownloadInfo(String url, String dir) {
        this.url = url;
        this.dir = dir;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getSavePath() {
        return dir;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadInfo)) return false;
        DownloadInfo other = (DownloadInfo) o;
        return Objects.equals(url, other.url) && Objects.equals(dir, other.dir);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, dir);
    }
}
