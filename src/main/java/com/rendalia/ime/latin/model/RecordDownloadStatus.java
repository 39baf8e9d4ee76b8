package com.rendalia.ime.latin.model;

/** DB record of a skin package download that stopped: status and how far it got. */
public class RecordDownloadStatus {

    private String id;
    private String md5;
    private int status;
    private long totalLenght;
    private String url;
    private int downloadPercent;

    public void setId(String id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalLenght(long totalLenght) {
        this.totalLenght = totalLenght;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }
}
