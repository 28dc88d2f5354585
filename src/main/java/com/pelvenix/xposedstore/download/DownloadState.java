package com.pelvenix.xposedstore.download;

/**
 * 下载任务状态
 */
public enum DownloadState {
    /** 未下载 */
    BEGIN,
    /** 排队等待 */
    WAITING,
    /** 下载中 */
    STARTED,
    /** 已暂停，可续传 */
    STOPPED,
    /** 下载失败 */
    ERROR,
    /** 安装包已完整下载 */
    FINISHED,
    /** 已安装此版本 */
    INSTALLED,
    /** 已安装其它版本 */
    UPDATE
}
