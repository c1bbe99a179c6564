/*
 * Models a paged list of video records: code, then a Result with a string hasNextPage and a list
 * of UserVideoDTO records. Each record carries its render tasks as RenderTaskDtos ids. Records are
 * filled reflectively; only read_status and the two list flags have setters, so code can change
 * just those after loading. UserVideoDetail reuses UserVideoDTO, so any change to that type
 * affects both the list and the detail.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.ArrayList;

public class UserVideo {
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
         * A string, not TemplateData's int, so a paging check must compare text and treat null as
         * absent.
         */
        private String hasNextPage;
        private ArrayList<UserVideoDTO> userVideoDTOList;

        public String getHasNextPage() {
            return hasNextPage;
        }

        public ArrayList<UserVideoDTO> getUserVideoDTOList() {
            return userVideoDTOList;
        }

        public static class UserVideoDTO {
            private String id;
            private String user_id;
            private String template_id;
            private String payment_id;
            private String cover;
            private String title;
            private String name;
            private String description;
            private String tags;
            /**
             * price is a string here, unlike the int price in the template beans, so it needs
             * parsing before any arithmetic.
             */
            private String price;
            private String resolution;
            /**
             * retryTimeLeft is text, so any count based on it needs parsing first; it is null when
             * absent.
             */
            private String retryTimeLeft;
            private String read_status;
            /**
             * duration, is_vip_template and templateCustomizeLevel are the only ints and read 0
             * when absent. The other values, the create and update times included, stay as
             * received text.
             */
            private int duration;
            private String create_time;
            private String update_time;
            // JSON text: {"1": mp4 url}
            private String url;
            private String render_status;
            private String resource;
            private String metadata;
            private int is_vip_template;
            private int templateCustomizeLevel;
            /**
             * Null unless filled; each RenderTaskDtos holds only an id.
             */
            private ArrayList<RenderTaskDtos> renderTaskDtos;
            // list state, not sent by the server
            private boolean selected;
            private boolean isshowselect;

            public String getId() {
                return id;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getTemplate_id() {
                return template_id;
            }

            public String getPayment_id() {
                return payment_id;
            }

            public String getCover() {
                return cover;
            }

            public String getTitle() {
                return title;
            }

            public String getName() {
                return name;
            }

            public String getDescription() {
                return description;
            }

            public String getTags() {
                return tags;
            }

            public String getPrice() {
                return price;
            }

            public String getResolution() {
                return resolution;
            }

            public String getRetryTimeLeft() {
                return retryTimeLeft;
            }

            public String getRead_status() {
                return read_status;
            }

            /**
             * read_status changes in place, so every holder of this DTO instance sees the update
             * without a reload.
             */
            public void setRead_status(String read_status) {
                this.read_status = read_status;
            }

            public int getDuration() {
                return duration;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public String getUrl() {
                return url;
            }

            public String getRender_status() {
                return render_status;
            }

            public String getResource() {
                return resource;
            }

            public String getMetadata() {
                return metadata;
            }

            public int getIs_vip_template() {
                return is_vip_template;
            }

            public int getTemplateCustomizeLevel() {
                return templateCustomizeLevel;
            }

            public ArrayList<RenderTaskDtos> getRenderTaskDtos() {
                return renderTaskDtos;
            }

            public boolean isSelected() {
                return selected;
            }

            /**
             * A freshly parsed record starts with both selected and isshowselect false, so
             * replacing the records clears any selection state.
             */
            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public boolean getIsshowselect() {
                return isshowselect;
            }

            public void setIsshowselect(boolean isshowselect) {
                this.isshowselect = isshowselect;
            }

            public static class RenderTaskDtos {
                private String id;

                public String getId() {
                    return id;
                }
            }
        }
    }
}
