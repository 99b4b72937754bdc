/*
 * Holds a download's total byte length, -1 while unknown, and its file name.
 */
package com.zenrorio.bank.utils.download;

public class DownloadFileInfo {
    public long contentLength = -1L;//总长度
    public String fileName="";//文件名称
}
