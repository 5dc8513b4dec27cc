package com.rentalin.app.network.bean;

/**
 * State of the firmware download. version and url come from the upgrade JSON; savePath is where
 * the file is written on this device; status is one of DownloadManager.STATUS_STOP, START,
 * SUCCESS, ERROR. Stored by Session as JSON.
 */
public class DownloadInfo {
    private int status;
    private long downloadLength;
    private long fileLength;
    private String url;
    private String savePath;
    private int version;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getVersion() {
        return version;
    }
}
