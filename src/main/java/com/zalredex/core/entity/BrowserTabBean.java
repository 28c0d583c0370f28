/*
 * One tab of a browse dialog. The two- and three-argument constructors chain into the
 * five-argument one with an empty icon and selected false. Only the two-argument one makes its own
 * empty dataParams, and the no-argument one leaves key, title, icon and dataParams null. No
 * constructor sets isSearch, so it stays false until its setter runs.
 */
package com.zalredex.core.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 浏览框弹窗中的一个页签
 */
public class BrowserTabBean {
    private String key;
    private String title;
    private String icon;
    private Map<String, Object> dataParams;
    private boolean selected;
    private boolean isSearch;

    public BrowserTabBean() {
    }

    public BrowserTabBean(String key, String title) {
        this(key, title, "", new HashMap<>(), false);
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show in this tab.
     */
    public BrowserTabBean(String key, String title, Map<String, Object> dataParams) {
        this(key, title, "", dataParams, false);
    }

    public BrowserTabBean(String key, String title, String icon, Map<String, Object> dataParams, boolean selected) {
        this.key = key;
        this.title = title;
        this.icon = icon;
        this.dataParams = dataParams;
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Map<String, Object> getDataParams() {
        return dataParams;
    }

    public void setDataParams(Map<String, Object> dataParams) {
        this.dataParams = dataParams;
    }

    /**
     * Named getSelected although the field is a primitive boolean, so bean readers see a property
     * called selected.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getIsSearch() {
        return isSearch;
    }

    /**
     * Returns this tab so that calls can be chained while building the tab list.
     */
    public BrowserTabBean setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
        return this;
    }
}
