/*
 * Describes one field of a table by its name, display text, type and data key.
 */
package com.zalredex.core.entity;

import com.zalredex.core.consts.ReportDataTableFieldType;

/**
 * 表的字段
 */
public class ReportDataTableField {
    private String name;    // 字段名
    private String text;    // 显示名
    /**
     * An enum reference that stays null until set.
     */
    private ReportDataTableFieldType type;
    private String dataKey;

    public ReportDataTableField() {
    }

    /**
     * Leaves dataKey null, and the no-arg constructor leaves all four fields null. So dataKey is
     * reachable only through its setter, and callers of the empty constructor set the type
     * themselves.
     */
    public ReportDataTableField(String name, String text, ReportDataTableFieldType type) {
        this.name = name;
        this.text = text;
        this.type = type;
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

    public ReportDataTableFieldType getType() {
        return type;
    }

    public void setType(ReportDataTableFieldType type) {
        this.type = type;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }
}
