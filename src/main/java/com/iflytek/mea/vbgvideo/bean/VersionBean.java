/*
 * Holds a reply whose only top-level field is body, without the code and desc wrapper of the other
 * beans. body carries update, url, versionTip, downloadType, confVer and a ConfigBean with
 * shareUrl and recommendUrl, all strings.
 */
package com.iflytek.mea.vbgvideo.bean;

public class VersionBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private ConfigBean config;
        private String confVer;
        /**
         * update is text, not a boolean, so a check must compare its value. A missing update reads
         * null, and getConfig may also return null.
         */
        private String update;
        private String url;
        private String versionTip;
        private String downloadType;

        public ConfigBean getConfig() {
            return config;
        }

        public String getConfVer() {
            return confVer;
        }

        public String getUpdate() {
            return update;
        }

        public String getUrl() {
            return url;
        }

        public String getVersionTip() {
            return versionTip;
        }

        public String getDownloadType() {
            return downloadType;
        }

        public static class ConfigBean {
            private String shareUrl;
            private String recommendUrl;

            public String getShareUrl() {
                return shareUrl;
            }

            public String getRecommendUrl() {
                return recommendUrl;
            }
        }
    }
}
