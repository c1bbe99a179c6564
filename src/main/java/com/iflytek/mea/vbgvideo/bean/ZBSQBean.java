/*
 * Wraps a list of ResultBean entries that each carry one paramValue string; getResult is null when
 * unfilled.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class ZBSQBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String paramValue;

        public String getParamValue() {
            return paramValue;
        }
    }
}
