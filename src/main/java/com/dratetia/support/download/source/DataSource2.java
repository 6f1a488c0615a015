package com.dratetia.support.download.source;

import com.dratetia.support.download.DownloadDispatcher;
import com.dratetia.support.download.entity.DownloadInfo;

import java.util.List;

/**
 * 下载源
 */
public interface DataSource2 {
    /**
     * 初始化
     */
    void initialize(DownloadDispatcher dispatcher);

    /**
     * 是否初始化完毕
     */
    boolean isInitialized();

    /**
     * 加载等待队列
     */
    List<DownloadInfo> getPending();

    /**
     * 加载运行队列
     */
    List<DownloadInfo> getRunning();

    /**
     * 加载完成队列
     */
    List<DownloadInfo> getFinished();
}
