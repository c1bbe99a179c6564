/*
 * Holds a result with three render totals, all kept as strings that a caller must parse before
 * doing arithmetic; result may be null if never set.
 */
package com.iflytek.mea.vbgvideo.bean;

public class OrderTotalBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String renderedTotal;
        private String renderingTotal;
        private String renderFail;

        public String getRenderedTotal() {
            return renderedTotal;
        }

        public String getRenderingTotal() {
            return renderingTotal;
        }

        public String getRenderFail() {
            return renderFail;
        }
    }
}
