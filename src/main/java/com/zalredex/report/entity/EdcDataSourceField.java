package com.zalredex.report.entity;

/**
 * A column of a source table: its name, the text shown for it, and its value type ("number",
 * "date" or "text").
 */
public class EdcDataSourceField {

    private String name;

    private String text;

    private String type;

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
}
