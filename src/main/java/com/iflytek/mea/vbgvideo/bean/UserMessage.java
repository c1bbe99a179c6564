/*
 * Models a paged message list: code, then a Result with a string hasNextPage and an ArrayList of
 * UserMsgDTO records whose fields are all strings. Only read_status has a setter, so it is the one
 * field code can change in a loaded message. Every other field stays as received, or null.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.ArrayList;

public class UserMessage {
    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * A string, as in UserVideo, and not an int as in TemplateData; a paging check must
         * compare text and handle null.
         */
        private String hasNextPage;
        private ArrayList<UserMsgDTO> userMsgDTOList;

        public String getHasNextPage() {
            return hasNextPage;
        }

        public ArrayList<UserMsgDTO> getUserMsgDTOList() {
            return userMsgDTOList;
        }

        public static class UserMsgDTO {
            private String id;
            private String type;
            private String title;
            private String content;
            /**
             * create_time stays raw text, so any date formatting or sorting must parse it first.
             */
            private String create_time;
            private String read_status;
            private String reoslution;
            private String object;
            private String object_id;
            private String user_id;
            private String scene;
            /**
             * url is a plain string here, unlike UserVideoDTO's url, which holds JSON text.
             */
            private String url;
            private String childCategoryName;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getRead_status() {
                return read_status;
            }

            /**
             * Changes the record in place, so every holder of this instance sees the new status at
             * once.
             */
            public void setRead_status(String read_status) {
                this.read_status = read_status;
            }

            public String getReoslution() {
                return reoslution;
            }

            public String getObject() {
                return object;
            }

            public String getObject_id() {
                return object_id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getScene() {
                return scene;
            }

            public String getUrl() {
                return url;
            }

            public String getChildCategoryName() {
                return childCategoryName;
            }
        }
    }
}
