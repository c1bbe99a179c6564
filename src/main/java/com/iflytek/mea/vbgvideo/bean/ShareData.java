/*
 * Holds share title, detail, URL and image strings; only the title has a setter, so it can be
 * replaced while the other three keep the values they were filled with.
 */
package com.iflytek.mea.vbgvideo.bean;

public class ShareData {
    private String shareTitle;
    private String shareDetail;
    private String shareURL;
    private String shareImg;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDetail() {
        return shareDetail;
    }

    public String getShareURL() {
        return shareURL;
    }

    public String getShareImg() {
        return shareImg;
    }
}
