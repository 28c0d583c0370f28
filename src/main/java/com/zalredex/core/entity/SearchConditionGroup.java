/*
 * Groups advanced-search conditions under one title. defaultshow is false unless set, and items
 * starts null, so callers need a null check before iterating.
 */
package com.zalredex.core.entity;

import java.util.List;

/**
 * 搜索条件分组
 */
public class SearchConditionGroup {
    private String title;
    private boolean defaultshow;
    private List<SearchConditionItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDefaultshow() {
        return defaultshow;
    }

    public void setDefaultshow(boolean defaultshow) {
        this.defaultshow = defaultshow;
    }

    public List<SearchConditionItem> getItems() {
        return items;
    }

    public void setItems(List<SearchConditionItem> items) {
        this.items = items;
    }
}
