package com.lanrato.riversdk.gm99.floatview.download.model;

/**
 * One image to pre-fetch: its URL and the name it is logged under.
 */
public class DownloadInfo {

    private String url;
    private String filename;

    public DownloadInfo(String url, String filename) {
        this.url = url;
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString() {
        return "DownloadInfo{filename=" + filename + ", url=" + url + "}";
    }
}
