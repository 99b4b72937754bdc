package com.zenrorio.bank.utils.download;

/**
 * State of one download: the url, the local file name, the total size (-1 when unknown) and the
 * bytes on disk so far.
 */
public class DownloadInfo {

    public String url;//下载地址
    public String fileName;//本地文件名称
    private long total;//总长度
    private long progress;//已下载长度

    public DownloadInfo(String url) {
        this.url = url;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
