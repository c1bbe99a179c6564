/*
 * Holds code and desc plus a result with id and userId, both kept as strings and read-only.
 */
package com.iflytek.mea.vbgvideo.bean;

public class CheckvalidatecodeBean {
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
        private String userId;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }
    }
}
