/*
 * Holds a code and a list of items, each with an int id, an int active_price and an effect string
 * meant to be parsed as an EffectBean.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class ReChargeBean {
    private String code;
    private List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int id;
        /**
         * Reads 0 when never set, so a zero price can't be told from a missing one.
         */
        private int active_price;
        // JSON text of an EffectBean
        private String effect;

        public int getId() {
            return id;
        }

        public int getActive_price() {
            return active_price;
        }

        public String getEffect() {
            return effect;
        }
    }
}
