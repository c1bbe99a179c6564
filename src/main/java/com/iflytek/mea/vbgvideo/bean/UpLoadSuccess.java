/*
 * Holds a reply of code, desc and a ResultBean with resource_url and six price figures, all of
 * them strings.
 */
package com.iflytek.mea.vbgvideo.bean;

public class UpLoadSuccess {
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
        private String resource_url;
        /**
         * Every price field is a string, so sums or comparisons need parsing first, and a missing
         * one is null rather than 0. totalPrice and totalPriceAfterVip are read as given, not
         * computed here from the other prices.
         */
        private String price;
        private String originPrice;
        private String vipDiscount;
        private String priceAfterVip;
        private String totalPrice;
        private String totalPriceAfterVip;

        public String getResource_url() {
            return resource_url;
        }

        public String getPrice() {
            return price;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public String getVipDiscount() {
            return vipDiscount;
        }

        public String getPriceAfterVip() {
            return priceAfterVip;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public String getTotalPriceAfterVip() {
            return totalPriceAfterVip;
        }
    }
}
