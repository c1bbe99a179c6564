/*
 * Models a search reply: code plus a result with a category list (id, name, int templateCount) and
 * a template list (id, title). Ids are strings here, unlike the int ids in BigMakerItem, and
 * either list may be null if never set.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class SortSearchBean {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<CategoryListBean> categoryList;
        private List<TemplateListBean> templateList;

        public List<CategoryListBean> getCategoryList() {
            return categoryList;
        }

        public List<TemplateListBean> getTemplateList() {
            return templateList;
        }

        public static class CategoryListBean {
            private String id;
            private String name;
            /**
             * An int that reads 0 when never set; the class does not check it against the length
             * of templateList.
             */
            private int templateCount;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getTemplateCount() {
                return templateCount;
            }
        }

        public static class TemplateListBean {
            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
