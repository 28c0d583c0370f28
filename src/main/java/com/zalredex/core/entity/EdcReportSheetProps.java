/*
 * Holds the display and print properties of one worksheet tab. It also carries the fields that tie
 * a dynamically generated tab back to its source tab and to the field value it was built for.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 工作表页签属性(edc_reportSheetProps 行). The 0/1 columns stay ints as stored.
 */
public class EdcReportSheetProps {
    /**
     * Position of this tab in the workbook. For a dynamic tab, realSheetIndex names the original
     * tab it was copied from.
     */
    private int sheetIndex;
    private int realSheetIndex;     // 动态页签对应的原页签
    private String name;
    private int gridline;
    /**
     * The row and column header switches are separate ints, and a Java int field starts at 0, so
     * either switch reads 0 when nothing sets it.
     */
    private int rowHeaderVisible;
    private int colHeaderVisible;
    private int printLineVisible;
    /**
     * The print settings are held twice: as the raw string from the table and as a parsed fastjson
     * JSONObject. Nothing here keeps the two in step, so code that changes one must also update
     * the other before either is saved or read.
     */
    private String printInfoStr;
    private JSONObject printInfo;
    private int childMerge;
    /**
     * Column configuration, kept as an unparsed string.
     */
    private String columnConfig;
    private String dynamicField;    // 动态页签: 数据集id_字段key
    private String dynamicValue;    // 动态页签: 字段值

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public int getRealSheetIndex() {
        return realSheetIndex;
    }

    public void setRealSheetIndex(int realSheetIndex) {
        this.realSheetIndex = realSheetIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGridline() {
        return gridline;
    }

    public void setGridline(int gridline) {
        this.gridline = gridline;
    }

    public int getRowHeaderVisible() {
        return rowHeaderVisible;
    }

    public void setRowHeaderVisible(int rowHeaderVisible) {
        this.rowHeaderVisible = rowHeaderVisible;
    }

    public int getColHeaderVisible() {
        return colHeaderVisible;
    }

    public void setColHeaderVisible(int colHeaderVisible) {
        this.colHeaderVisible = colHeaderVisible;
    }

    public int getPrintLineVisible() {
        return printLineVisible;
    }

    public void setPrintLineVisible(int printLineVisible) {
        this.printLineVisible = printLineVisible;
    }

    public String getPrintInfoStr() {
        return printInfoStr;
    }

    public void setPrintInfoStr(String printInfoStr) {
        this.printInfoStr = printInfoStr;
    }

    public JSONObject getPrintInfo() {
        return printInfo;
    }

    public void setPrintInfo(JSONObject printInfo) {
        this.printInfo = printInfo;
    }

    public int getChildMerge() {
        return childMerge;
    }

    public void setChildMerge(int childMerge) {
        this.childMerge = childMerge;
    }

    public String getColumnConfig() {
        return columnConfig;
    }

    public void setColumnConfig(String columnConfig) {
        this.columnConfig = columnConfig;
    }

    public String getDynamicField() {
        return dynamicField;
    }

    public void setDynamicField(String dynamicField) {
        this.dynamicField = dynamicField;
    }

    public String getDynamicValue() {
        return dynamicValue;
    }

    public void setDynamicValue(String dynamicValue) {
        this.dynamicValue = dynamicValue;
    }
}
