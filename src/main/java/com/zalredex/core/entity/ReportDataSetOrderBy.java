/*
 * Describes one column setting of a data set: where the field comes from, its label, and its sort,
 * display and aggregation options. Every value, priority included, is a string, so callers compare
 * and parse them as text.
 */
package com.zalredex.core.entity;

/**
 * 数据集列设置(排序等)
 */
public class ReportDataSetOrderBy {
    /**
     * Because this is a string, the custom-column marker is the text "-1", not a number.
     */
    private String nameIndex;    // 表序号, -1 为自定义列
    private String name;    // 字段名
    private String text;    // 列名
    /**
     * No value is checked; any word other than the listed ones is stored unchanged.
     */
    private String orderType;    // 排序: asc / desc / no
    private String displayType;    // 显示类型
    private String browserType;    // 浏览按钮内容
    private String selectOptions;    // 下拉选择框内容
    private String aggType;    // 聚合类型
    private String qfwSwitch;
    /**
     * A string, so the caller must parse it for any numeric ordering; compared as text, "10" sorts
     * before "9".
     */
    private String priority;    // 优先级

    public String getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(String nameIndex) {
        this.nameIndex = nameIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public String getSelectOptions() {
        return selectOptions;
    }

    public void setSelectOptions(String selectOptions) {
        this.selectOptions = selectOptions;
    }

    public String getAggType() {
        return aggType;
    }

    public void setAggType(String aggType) {
        this.aggType = aggType;
    }

    public String getQfwSwitch() {
        return qfwSwitch;
    }

    public void setQfwSwitch(String qfwSwitch) {
        this.qfwSwitch = qfwSwitch;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
