/*
 * Models a paged template listing as nested read-only classes. The top level holds code, desc and
 * a ResultBean. That ResultBean holds the hasNextPage flag and a list of TemplateDTOsBean entries,
 * and each entry has its own list of TagDtoListBean color and desc pairs. There are no setters or
 * constructors, so every field is filled only by reflection or left at its default: any level may
 * be null and each int may be 0.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class TemplateData {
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
         * An int here, while UserVideo and UserMessage carry hasNextPage as a string, so one
         * paging check cannot serve all three.
         */
        private int hasNextPage;
        private List<TemplateDTOsBean> templateDTOs;

        public int getHasNextPage() {
            return hasNextPage;
        }

        public List<TemplateDTOsBean> getTemplateDTOs() {
            return templateDTOs;
        }

        public static class TemplateDTOsBean {
            private String id;
            private String cover;
            private String preview;
            private String title;
            private String description;
            /**
             * A plain string, separate from the structured tagDtoList; either one may be null on
             * its own.
             */
            private String tags;
            // JSON text of a MetaData
            private String metadata;
            /**
             * The five int fields read 0 when absent, so a missing price cannot be told apart from
             * a price of 0.
             */
            private int is_vip_template;
            private int render_times;
            private int duration;
            private int price;
            private int active_price;
            private List<TagDtoListBean> tagDtoList;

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

            /**
             * Same shape as TemplateDetail's TagDtoListBean but a separate type, so a list of one
             * cannot be assigned to the other.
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
