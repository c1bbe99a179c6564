/*
 * Mutable record of one text entry. id and draftBoxId are longs that default to 0. source, type
 * and resource are the same three strings UpLoad.Item carries, so values can move between the two
 * field by field.
 */
package com.iflytek.mea.vbgvideo.bean;

public class TemplateTextBean {
    private long id;
    private String source;
    private String type;
    private String resource;
    private long draftBoxId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public long getDraftBoxId() {
        return draftBoxId;
    }

    public void setDraftBoxId(long draftBoxId) {
        this.draftBoxId = draftBoxId;
    }
}
