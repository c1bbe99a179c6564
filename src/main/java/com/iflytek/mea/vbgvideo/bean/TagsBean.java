/*
 * Holds a code and a list of id and name pairs. With getters only, the fields stay null unless
 * reflection fills them, so callers check before use.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

/**
 * Holds a code and a list of ResultBean entries.
 */
public class TagsBean {
    private String code;
    private List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
