/*
 * Holds code, desc and a result with one leadToLikeApp flag.
 */
package com.iflytek.mea.vbgvideo.bean;

public class FavoriteAddBean {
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
        /**
         * A primitive boolean, so it reads false when never set; getResult itself may be null, so
         * check it before reading the flag.
         */
        private boolean leadToLikeApp;

        public boolean isLeadToLikeApp() {
            return leadToLikeApp;
        }
    }
}
