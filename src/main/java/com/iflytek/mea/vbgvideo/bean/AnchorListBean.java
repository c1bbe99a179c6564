/*
 * Models a paged anchors list: result holds a hasNextPage value and the anchor entries, and
 * AnchorBean reuses it unchanged. Every entry field is read-only except showGou, which lets a list
 * mark its chosen entry in place.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class AnchorListBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Typed as String here, unlike the int hasNextPage in FavoriteGetBean and
         * RechargeRecordBean.
         */
        private String hasNextPage;
        private List<AnchorDtosBean> anchorDtos;

        public String getHasNextPage() {
            return hasNextPage;
        }

        public List<AnchorDtosBean> getAnchorDtos() {
            return anchorDtos;
        }

        public static class AnchorDtosBean {
            private String anchorId;
            private String name;
            private String img;
            /**
             * Speed and enginAddress are plain strings; the class neither parses nor checks them.
             */
            private String speed;
            private String enginAddress;
            // list state: the selected anchor
            private boolean showGou;

            public String getAnchorId() {
                return anchorId;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public String getSpeed() {
                return speed;
            }

            public String getEnginAddress() {
                return enginAddress;
            }

            public boolean getShowGou() {
                return showGou;
            }

            /**
             * The only setter in the class; nothing here clears the flag on other entries when one
             * is set.
             */
            public void setShowGou(boolean showGou) {
                this.showGou = showGou;
            }
        }
    }
}
