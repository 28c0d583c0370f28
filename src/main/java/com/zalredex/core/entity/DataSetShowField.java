/*
 * Describes one column shown for a data set: its table index, name, display text, data type,
 * owning table, its place among calculated columns and its display options. It is a mutable bean:
 * two constructors set the core properties and setters fill the rest.
 */
package com.zalredex.core.entity;

/**
 * 数据集的展示字段. nameIndex is the table index: "-1" marks a calculated column and "-2" an
 * aggregate column, whose aggname holds the source column ("t1.amount").
 */
public class DataSetShowField {
    private String uuid;
    /**
     * Held as a string, so the calculated and aggregate markers must be compared as the text "-1"
     * and "-2", not as numbers.
     */
    private String nameIndex;
    private String name;
    private String text;
    private String type;            // 字段数据类型
    private String tableName;       // 所属表的显示名, 或 "计算列"/"聚合"
    /**
     * Stays null unless the six-argument constructor or the setter supplies it, so plain table
     * columns built with the five-argument constructor have no aggname.
     */
    private String aggname;
    private String beforecol;       // 计算列放在哪一列之后, 例如 t1_amount
    /**
     * No constructor here sets this, so every new instance starts with show false and stays hidden
     * until setShow(true) is called.
     */
    private boolean show;
    private String aggType;         // measure、dimension
    private String displayType;
    private String selectOptions;
    private String browserType;

    /**
     * Leaves every reference field null and show false; all values then come from the setters.
     */
    public DataSetShowField() {
    }

    /**
     * Sets only the five core properties; uuid, aggname, beforecol, aggType, displayType,
     * selectOptions and browserType stay null, and show stays false.
     */
    public DataSetShowField(String nameIndex, String name, String text, String type, String tableName) {
        this.nameIndex = nameIndex;
        this.name = name;
        this.text = text;
        this.type = type;
        this.tableName = tableName;
    }

    /**
     * Delegates the five shared properties to the other constructor, then sets aggname. Note the
     * argument order: aggname comes fourth, before type, so a call such as ("-2", "sum_amount",
     * "合计", "t1.amount", "number", "聚合") stores "t1.amount" as aggname and "number" as type.
     */
    public DataSetShowField(String nameIndex, String name, String text, String aggname, String type, String tableName) {
        this(nameIndex, name, text, type, tableName);
        this.aggname = aggname;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getAggname() {
        return aggname;
    }

    public void setAggname(String aggname) {
        this.aggname = aggname;
    }

    public String getBeforecol() {
        return beforecol;
    }

    public void setBeforecol(String beforecol) {
        this.beforecol = beforecol;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getAggType() {
        return aggType;
    }

    public void setAggType(String aggType) {
        this.aggType = aggType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getSelectOptions() {
        return selectOptions;
    }

    public void setSelectOptions(String selectOptions) {
        this.selectOptions = selectOptions;
    }

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }
}
