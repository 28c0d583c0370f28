/*
 * A logic-free holder with one text field per setting, whichever of its two sources it comes from.
 * Every value stays text, even the table index and priority. An absent setting is null rather than
 * a default, so each reader parses and defaults for itself.
 */
package com.zalredex.core.entity;

/**
 * 数据集字段设置(edc_reportDsOrderBy 行, 以及前端 columnSetting JSON 中的一项)
 */
public class ColumnSetting {
    /**
     * Text although it holds a number, so compare parsed values: as text "10" sorts before "9".
     */
    private String nameindex;       // 表序号
    private String name;            // 字段名
    private String columnText;      // 字段显示名
    private String orderType;       // 升/降序
    private String displayType;     // 显示类型: select、browser、text ...
    private String browserType;     // 浏览按钮内容
    private String selectOptions;   // 下拉选择框内容
    private String aggType;         // 聚合类型: measure、dimension
    private String qfwSwitch;       // 千分位
    /**
     * Text like the rest; nothing here parses or bounds it, so "", "abc" and null all pass through
     * unchanged.
     */
    private String priority;

    public String getNameindex() {
        return nameindex;
    }

    public void setNameindex(String nameindex) {
        this.nameindex = nameindex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumnText() {
        return columnText;
    }

    public void setColumnText(String columnText) {
        this.columnText = columnText;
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
