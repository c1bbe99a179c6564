/*
 * Holds code and desc plus a result whose only value is an id string, all read-only.
 */
package com.iflytek.mea.vbgvideo.bean;

public class GetvalidatecodeBean {
    private String code;
    private String desc;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
