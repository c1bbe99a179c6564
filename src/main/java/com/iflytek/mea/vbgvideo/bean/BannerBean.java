/*
 * Models a reply with a code and a list of results; each result holds a list of paramValue items,
 * and each item describes one entry through its id, type, scene, VIP value, metadata, cover,
 * texts, preview and child category name. Everything is read-only.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class BannerBean {
    private String code;
    /**
     * A list here, not a single object, so one entry is reached as result[i].paramValue[j].
     */
    private List<ResultItem> result;

    public String getCode() {
        return code;
    }

    public List<ResultItem> getResult() {
        return result;
    }

    public static class ResultItem {
        private List<ParamValueItem> paramValue;

        public List<ParamValueItem> getParamValue() {
            return paramValue;
        }

        public static class ParamValueItem {
            private String id;
            private String videoType;
            private String scene;
            /**
             * An int rather than a boolean, so it reads 0 when never set; the class gives no
             * meaning to other values.
             */
            private int is_vip_template;
            /**
             * A list of objects here, whereas FavoriteGetBean keeps its metadata as a single
             * string.
             */
            private List<MetadataBean> metadata;
            private String cover;
            private String title;
            private String description;
            private String tags;
            private String preview;
            private String childCategoryName;

            public String getId() {
                return id;
            }

            public String getVideoType() {
                return videoType;
            }

            public String getScene() {
                return scene;
            }

            public int getIs_vip_template() {
                return is_vip_template;
            }

            public List<MetadataBean> getMetadata() {
                return metadata;
            }

            public String getCover() {
                return cover;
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

            public String getPreview() {
                return preview;
            }

            public String getChildCategoryName() {
                return childCategoryName;
            }

            public static class MetadataBean {
                /**
                 * Resolution is the only value kept per metadata entry, stored as text.
                 */
                private String resolution;

                public String getResolution() {
                    return resolution;
                }
            }
        }
    }
}
