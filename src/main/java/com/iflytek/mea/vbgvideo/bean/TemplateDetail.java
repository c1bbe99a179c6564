/*
 * Models one template's detail reply: code plus a ResultBean with text fields, two fields of JSON
 * text, int prices and counts, and two tag lists. The tag lists are TagDtoListBean color and desc
 * pairs and VideoTagTemplateDtoListBean tagId and tagName pairs. Fields are filled only by
 * reflection or stay at their defaults. The exceptions are metadata, price and active_price, which
 * have setters.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class TemplateDetail {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;
        private String name;
        private String title;
        private String description;
        private String tags;
        private String cover;
        private String preview;
        private String path;
        // JSON text of a MetaData and of a DubbingBean
        private String metadata;
        private String dubbing;
        /**
         * customize_level and the other int fields read 0 when absent; TemplateData's list entries
         * carry the same price fields but no customize_level.
         */
        private int customize_level;
        private int is_vip_template;
        private int price;
        private int active_price;
        private int render_times;
        private int duration;
        private List<TagDtoListBean> tagDtoList;
        private List<VideoTagTemplateDtoListBean> videoTagTemplateDtoList;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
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

        public String getCover() {
            return cover;
        }

        public String getPreview() {
            return preview;
        }

        public String getPath() {
            return path;
        }

        public String getMetadata() {
            return metadata;
        }

        /**
         * One of three setters in ResultBean, with setPrice and setActive_price. Code may replace
         * these values after the reply is read, and every reader of the same instance then sees
         * the new value instead of the received one.
         */
        public void setMetadata(String metadata) {
            this.metadata = metadata;
        }

        public String getDubbing() {
            return dubbing;
        }

        public int getCustomize_level() {
            return customize_level;
        }

        public int getIs_vip_template() {
            return is_vip_template;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getActive_price() {
            return active_price;
        }

        public void setActive_price(int active_price) {
            this.active_price = active_price;
        }

        public int getRender_times() {
            return render_times;
        }

        public int getDuration() {
            return duration;
        }

        public List<TagDtoListBean> getTagDtoList() {
            return tagDtoList;
        }

        public List<VideoTagTemplateDtoListBean> getVideoTagTemplateDtoList() {
            return videoTagTemplateDtoList;
        }

        /**
         * A separate type from TemplateData's TagDtoListBean despite having the same color and
         * desc fields, so tag lists from the listing and from the detail must be converted before
         * they can be mixed.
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

        /**
         * Pairs a tagId with a tagName, while TagsBean.ResultBean uses id and name for its pairs.
         */
        public static class VideoTagTemplateDtoListBean {
            private String tagId;
            private String tagName;

            public String getTagId() {
                return tagId;
            }

            public String getTagName() {
                return tagName;
            }
        }
    }
}
