/*
 * Models a page of favourite templates: result has an int hasNextPage and a list of entries. Each
 * entry has server values (id, cover, preview, title, description, tags, metadata, VIP value,
 * render count, duration, two prices and a tag list) and two list-state flags. Only the two flags
 * have setters, so a screen can mark or show selection on the loaded objects without touching
 * their data. Read hasNextPage as an int, unlike AnchorListBean's string.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class FavoriteGetBean {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * An int, so it reads 0 when never set.
         */
        private int hasNextPage;
        private List<VideoTemplateListBean> videoTemplateList;

        public int getHasNextPage() {
            return hasNextPage;
        }

        public List<VideoTemplateListBean> getVideoTemplateList() {
            return videoTemplateList;
        }

        public static class VideoTemplateListBean {
            private String id;
            private String cover;
            private String preview;
            private String title;
            private String description;
            private String tags;
            /**
             * Kept as one raw string here, not parsed into objects as in BannerBean.
             */
            private String metadata;
            /**
             * is_vip_template, render_times, duration, price and active_price are ints that read 0
             * when never set; the class does not relate price to active_price.
             */
            private int is_vip_template;
            private int render_times;
            private int duration;
            private int price;
            private int active_price;
            private List<TagDtoListBean> tagDtoList;
            // list state, not sent by the server
            private boolean selected;
            /**
             * Separate from selected: one controls whether a selection mark is shown, the other
             * whether this entry is marked, and setting one never changes the other.
             */
            private boolean isshowselect;

            public String getId() {
                return id;
            }

            public String getCover() {
                return cover;
            }

            public String getPreview() {
                return preview;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getTags() {
                return tags;
            }

            public String getMetadata() {
                return metadata;
            }

            public int getIs_vip_template() {
                return is_vip_template;
            }

            public int getRender_times() {
                return render_times;
            }

            public int getDuration() {
                return duration;
            }

            public int getPrice() {
                return price;
            }

            public int getActive_price() {
                return active_price;
            }

            public List<TagDtoListBean> getTagDtoList() {
                return tagDtoList;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public boolean getIsshowselect() {
                return isshowselect;
            }

            public void setIsshowselect(boolean isshowselect) {
                this.isshowselect = isshowselect;
            }

            /**
             * Each tag is a colour string and a text; the colour is stored as given, not parsed.
             */
            public static class TagDtoListBean {
                private String color;
                private String desc;

                public String getColor() {
                    return color;
                }

                public String getDesc() {
                    return desc;
                }
            }
        }
    }
}
