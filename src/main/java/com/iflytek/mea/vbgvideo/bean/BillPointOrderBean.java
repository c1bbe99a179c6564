/*
 * Holds code and desc plus a result whose only value is a status string, read through getters.
 */
package com.iflytek.mea.vbgvideo.bean;

public class BillPointOrderBean {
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
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
