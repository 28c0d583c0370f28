/*
 * Holds one select option: its key, the text shown, whether it starts selected, and an optional
 * parent key.
 */
package com.zalredex.core.entity;

/**
 * 下拉选项
 */
public class SearchConditionOption {
    private String key;
    private String showname;
    private boolean selected;
    private String parentKey;    // 联动时父选项的值

    /**
     * Leaves every field at its default: null strings and selected false.
     */
    public SearchConditionOption() {
    }

    public SearchConditionOption(String key, String showname) {
        this.key = key;
        this.showname = showname;
    }

    /**
     * Both three-argument constructors call the two-argument one first and then set one extra
     * field. The field each one skips keeps its default, false for selected and null for
     * parentKey.
     */
    public SearchConditionOption(String key, String showname, boolean selected) {
        this(key, showname);
        this.selected = selected;
    }

    public SearchConditionOption(String key, String showname, String parentKey) {
        this(key, showname);
        this.parentKey = parentKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }
}
