package com.dratetia.support.download.assist;

/**
 * 下载任务状态
 */
public enum TaskState {
    UNKNOWN, WAITING, BEFORE, RUNNING, AFTER, COMPLETED, CANCELED, FAILED, PAUSED, SILENT
}
