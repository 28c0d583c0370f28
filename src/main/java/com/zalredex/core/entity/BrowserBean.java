/*
 * A setter-filled holder for a browse condition's settings with no logic of its own; nothing here
 * checks or combines its fields. The two constructors differ only in whether type is set. Getters
 * hand out the live objects, so a caller shapes the bean either by putting into its maps or by
 * replacing them whole through the setters.
 */
package com.zalredex.core.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览框条件的前端参数. Flags left null are omitted from the JSON, so the front end keeps its own
 * defaults for them; the parameter maps start empty so callers can put into them directly.
 */
public class BrowserBean {
    private String type;
    private String title;
    private String quickSearchName;
    /**
     * Boolean, not boolean, so that unset (null) stays distinct from false; the other flags follow
     * the same rule.
     */
    private Boolean isSingle;
    private Boolean isMultCheckbox;
    private Boolean hasAdvanceSerach;
    private Boolean scrollx;
    private Boolean asynLoadAll;
    private Boolean expandfirstnode;
    /**
     * Integer for the same reason: null means no level was chosen, while 0 would be a chosen
     * value.
     */
    private Integer defaultExpandedLevel;
    /**
     * Starts null, so a caller must set a list before adding a tab to it.
     */
    private List<BrowserTabBean> tabs;
    /**
     * Each instance gets its own empty map from this initializer, so putting into one bean's map
     * leaves other beans untouched; the same holds for the next three maps.
     */
    private Map<String, Object> dataParams = new HashMap<>();
    private Map<String, Object> completeParams = new HashMap<>();
    private Map<String, Object> destDataParams = new HashMap<>();
    private Map<String, Object> conditionDataParams = new HashMap<>();
    /**
     * Unlike the four parameter maps it starts null, so getModalStyle().put on a fresh bean throws
     * NullPointerException.
     */
    private Map<String, Object> modalStyle;
    private List<Map<String, Object>> replaceDatas;     // 默认值: [{id, name}]

    public BrowserBean() {
    }

    public BrowserBean(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuickSearchName() {
        return quickSearchName;
    }

    public void setQuickSearchName(String quickSearchName) {
        this.quickSearchName = quickSearchName;
    }

    /**
     * Bean-style JSON readers take the property name isSingle from this getter, which matches the
     * field; the same holds for getIsMultCheckbox.
     */
    public Boolean getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(Boolean isSingle) {
        this.isSingle = isSingle;
    }

    public Boolean getIsMultCheckbox() {
        return isMultCheckbox;
    }

    public void setIsMultCheckbox(Boolean isMultCheckbox) {
        this.isMultCheckbox = isMultCheckbox;
    }

    public Boolean getHasAdvanceSerach() {
        return hasAdvanceSerach;
    }

    public void setHasAdvanceSerach(Boolean hasAdvanceSerach) {
        this.hasAdvanceSerach = hasAdvanceSerach;
    }

    public Boolean getScrollx() {
        return scrollx;
    }

    public void setScrollx(Boolean scrollx) {
        this.scrollx = scrollx;
    }

    public Boolean getAsynLoadAll() {
        return asynLoadAll;
    }

    public void setAsynLoadAll(Boolean asynLoadAll) {
        this.asynLoadAll = asynLoadAll;
    }

    public Boolean getExpandfirstnode() {
        return expandfirstnode;
    }

    public void setExpandfirstnode(Boolean expandfirstnode) {
        this.expandfirstnode = expandfirstnode;
    }

    public Integer getDefaultExpandedLevel() {
        return defaultExpandedLevel;
    }

    public void setDefaultExpandedLevel(Integer defaultExpandedLevel) {
        this.defaultExpandedLevel = defaultExpandedLevel;
    }

    public List<BrowserTabBean> getTabs() {
        return tabs;
    }

    public void setTabs(List<BrowserTabBean> tabs) {
        this.tabs = tabs;
    }

    /**
     * Returns the live map, not a copy, so callers add entries by putting into it.
     */
    public Map<String, Object> getDataParams() {
        return dataParams;
    }

    /**
     * Replaces the map outright: entries put into the old map are dropped, and passing null makes
     * later getDataParams().put calls throw.
     */
    public void setDataParams(Map<String, Object> dataParams) {
        this.dataParams = dataParams;
    }

    public Map<String, Object> getCompleteParams() {
        return completeParams;
    }

    public void setCompleteParams(Map<String, Object> completeParams) {
        this.completeParams = completeParams;
    }

    public Map<String, Object> getDestDataParams() {
        return destDataParams;
    }

    public void setDestDataParams(Map<String, Object> destDataParams) {
        this.destDataParams = destDataParams;
    }

    public Map<String, Object> getConditionDataParams() {
        return conditionDataParams;
    }

    public void setConditionDataParams(Map<String, Object> conditionDataParams) {
        this.conditionDataParams = conditionDataParams;
    }

    public Map<String, Object> getModalStyle() {
        return modalStyle;
    }

    public void setModalStyle(Map<String, Object> modalStyle) {
        this.modalStyle = modalStyle;
    }

    public List<Map<String, Object>> getReplaceDatas() {
        return replaceDatas;
    }

    public void setReplaceDatas(List<Map<String, Object>> replaceDatas) {
        this.replaceDatas = replaceDatas;
    }
}
