/*
 * Models a page of order records: result has an int hasNextPage and a list of item orders. Each
 * order holds effect text, an int active price, a long create_time and int buyer and receiver ids,
 * all read-only. hasNextPage and every numeric field read 0 when never set.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class RechargeRecordBean {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int hasNextPage;
        private List<ItemOrdersBean> itemOrders;

        public int getHasNextPage() {
            return hasNextPage;
        }

        public List<ItemOrdersBean> getItemOrders() {
            return itemOrders;
        }

        public static class ItemOrdersBean {
            // JSON text of an EffectBean
            private String item_effect;
            private int item_active_price;
            /**
             * A long, with no unit fixed by this class.
             */
            private long create_time;
            /**
             * Buyer and receiver ids are ints, while the user ids in LoginResponse and
             * CheckvalidatecodeBean are strings.
             */
            private int buyer_id;
            private int receiver_id;

            public String getItem_effect() {
                return item_effect;
            }

            public int getItem_active_price() {
                return item_active_price;
            }

            public long getCreate_time() {
                return create_time;
            }

            public int getBuyer_id() {
                return buyer_id;
            }

            public int getReceiver_id() {
                return receiver_id;
            }
        }
    }
}
