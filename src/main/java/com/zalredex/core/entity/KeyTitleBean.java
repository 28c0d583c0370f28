/*
 * Holds one dropdown option as an int key and a display title; the empty constructor leaves key at
 * 0 and title null.
 */
package com.zalredex.core.entity;

/**
 * 键值对(下拉选项)
 */
public class KeyTitleBean {
    private int key;
    private String title;

    public KeyTitleBean() {
    }

    public KeyTitleBean(int key, String title) {
        this.key = key;
        this.title = title;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
