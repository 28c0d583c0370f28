/*
 * A plain pair of texts, id and showmethod, with no logic beyond its getters and setters.
 */
package com.zalredex.core.entity;

/**
 * 列表复选框设置
 */
public class Checkboxpopedom {
    private String id;
    private String showmethod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowmethod() {
        return showmethod;
    }

    public void setShowmethod(String showmethod) {
        this.showmethod = showmethod;
    }
}
