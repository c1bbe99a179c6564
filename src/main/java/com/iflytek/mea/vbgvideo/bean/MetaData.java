/*
 * Models template metadata: a name, resolution, newmaterials string and a list of materials. Each
 * Material carries the template's own strings (source, type, edit_ref, width, height, max, min)
 * plus editing state that callers change while filling the template: added, text, id, a local
 * image path, an edit image name and a local Uri. Only edit_ref among the template strings can be
 * overwritten. The outer fields are read-only.
 */
package com.iflytek.mea.vbgvideo.bean;

import android.net.Uri;
import java.util.ArrayList;

public class MetaData {
    private String name;
    private String resolution;
    private String newmaterials;
    /**
     * Declared as ArrayList, so getMaterials returns that concrete type; it is null if never set.
     */
    private ArrayList<Material> materials;

    public String getName() {
        return name;
    }

    public String getResolution() {
        return resolution;
    }

    public String getNewmaterials() {
        return newmaterials;
    }

    public ArrayList<Material> getMaterials() {
        return materials;
    }

    public static class Material {
        private String source;
        private String type;
        private String edit_ref;
        /**
         * Width, height, max and min are strings; any size or range check must parse them first.
         */
        private String width;
        private String height;
        private String max;
        private String min;
        // editing state, not in the template metadata
        private boolean added;
        private String text;
        /**
         * Starts at -1 rather than 0, so a Material whose id was never set is told apart from one
         * set to 0; DraftBoxItem's id, by contrast, starts at 0.
         */
        private long id = -1;
        private String localImgPath;
        private String editImageName;
        /**
         * Marked transient, so any serializer that honours the modifier leaves it out and a
         * restored Material has it null; keep localImgPath if the location must survive.
         */
        private transient Uri localUri;

        public String getSource() {
            return source;
        }

        public String getType() {
            return type;
        }

        public String getEdit_ref() {
            return edit_ref;
        }

        public void setEdit_ref(String edit_ref) {
            this.edit_ref = edit_ref;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        public boolean isAdded() {
            return added;
        }

        public void setAdded(boolean added) {
            this.added = added;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getLocalImgPath() {
            return localImgPath;
        }

        public void setLocalImgPath(String localImgPath) {
            this.localImgPath = localImgPath;
        }

        /**
         * Set-only: the class gives no getter for this name.
         */
        public void setEditImageName(String editImageName) {
            this.editImageName = editImageName;
        }

        public Uri getLocalUri() {
            return localUri;
        }

        public void setLocalUri(Uri localUri) {
            this.localUri = localUri;
        }
    }
}
