/*
 * Models a three-level category tree under code and desc: categoryDtos holds named categories,
 * each category holds ChildCategorysBeanX children with an id, and each of those holds
 * ChildCategorysBean leaves with an id and name. The two lower levels share the field name
 * childCategorys, so the same key repeats at two depths.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class BigMakerItem {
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
        private List<CategoryDtosBean> categoryDtos;

        public List<CategoryDtosBean> getCategoryDtos() {
            return categoryDtos;
        }

        public static class CategoryDtosBean {
            private String name;
            private List<ChildCategorysBeanX> childCategorys;

            public String getName() {
                return name;
            }

            public List<ChildCategorysBeanX> getChildCategorys() {
                return childCategorys;
            }

            public static class ChildCategorysBeanX {
                /**
                 * An int id, which reads 0 when never set; SortSearchBean keeps its category ids
                 * as strings instead.
                 */
                private int id;
                private String name;
                private List<ChildCategorysBean> childCategorys;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public List<ChildCategorysBean> getChildCategorys() {
                    return childCategorys;
                }

                /**
                 * Leaves have no childCategorys field, so the tree ends here.
                 */
                public static class ChildCategorysBean {
                    private int id;
                    private String name;

                    public int getId() {
                        return id;
                    }

                    public String getName() {
                        return name;
                    }
                }
            }
        }
    }
}
