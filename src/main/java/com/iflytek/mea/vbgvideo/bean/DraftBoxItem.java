/*
 * A mutable record of one draft. It holds ids, cover paths, times, template data, a done flag, a
 * level and dubbing details, and each field has a matching getter and setter. Setters store what
 * they are given, null included, and no field is derived from another or checked.
 */
package com.iflytek.mea.vbgvideo.bean;

public class DraftBoxItem {
    /**
     * A long that reads 0 until setId stores another value.
     */
    private long id;
    private String userId;
    private String templateId;
    private String coverPath;
    private String cover;
    /**
     * Time, duration, price, max and min look numeric but are kept as strings, so any arithmetic
     * needs parsing by the caller.
     */
    private String composeTime;
    private String tags;
    private String duration;
    private String price;
    private String tmPath;
    private String videoUrl;
    /**
     * The accessors keep the field's own spelling: getTilte and setTilte.
     */
    private String tilte;
    /**
     * An int, so values other than 0 and 1 can be stored; the class does not restrict them.
     */
    private int isDone;
    /**
     * Its accessors are getmCustomizeLlevel and setmCustomizeLlevel, with a lowercase m after get
     * or set.
     */
    private int mCustomizeLlevel;
    /**
     * The three dubbing fields are set independently; nothing here keeps the path, index and value
     * in step.
     */
    private String dubbingpath;
    private String dubIndex;
    private String dubbing;
    private String max;
    private String min;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getComposeTime() {
        return composeTime;
    }

    public void setComposeTime(String composeTime) {
        this.composeTime = composeTime;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTmPath() {
        return tmPath;
    }

    public void setTmPath(String tmPath) {
        this.tmPath = tmPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTilte() {
        return tilte;
    }

    public void setTilte(String tilte) {
        this.tilte = tilte;
    }

    public int getIsDone() {
        return isDone;
    }

    public void setIsDone(int isDone) {
        this.isDone = isDone;
    }

    public int getmCustomizeLlevel() {
        return mCustomizeLlevel;
    }

    public void setmCustomizeLlevel(int mCustomizeLlevel) {
        this.mCustomizeLlevel = mCustomizeLlevel;
    }

    public String getDubbingpath() {
        return dubbingpath;
    }

    public void setDubbingpath(String dubbingpath) {
        this.dubbingpath = dubbingpath;
    }

    public String getDubIndex() {
        return dubIndex;
    }

    public void setDubIndex(String dubIndex) {
        this.dubIndex = dubIndex;
    }

    public String getDubbing() {
        return dubbing;
    }

    public void setDubbing(String dubbing) {
        this.dubbing = dubbing;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }
}
