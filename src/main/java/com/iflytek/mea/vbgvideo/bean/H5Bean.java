/*
 * Holds code and msg strings, read-only.
 */
package com.iflytek.mea.vbgvideo.bean;

public class H5Bean {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
