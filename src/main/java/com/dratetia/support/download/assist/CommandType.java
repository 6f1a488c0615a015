package com.dratetia.support.download.assist;

/**
 * 数据源未初始化时积压的控制指令
 */
public enum CommandType {
    START, PAUSE, CANCEL, CHECK
}
