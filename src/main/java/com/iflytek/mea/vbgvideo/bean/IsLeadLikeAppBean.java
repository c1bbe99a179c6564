/*
 * Holds code and desc strings plus a boolean result that reads false when never set.
 */
package com.iflytek.mea.vbgvideo.bean;

public class IsLeadLikeAppBean {
    private String code;
    private String desc;
    private boolean result;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isResult() {
        return result;
    }
}
