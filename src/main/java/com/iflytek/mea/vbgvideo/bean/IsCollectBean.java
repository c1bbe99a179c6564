/*
 * result is a primitive boolean here, so it reads false when never set.
 */
package com.iflytek.mea.vbgvideo.bean;

public class IsCollectBean {
    private String code;
    private boolean result;

    public String getCode() {
        return code;
    }

    public boolean isResult() {
        return result;
    }
}
