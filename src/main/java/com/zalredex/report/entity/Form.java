package com.zalredex.report.entity;

/**
 * 表单: a workflow_bill row (id, nameLabel, tableName), or a detail table (id, name, uuid).
 */
public class Form {

    /**
     * Form ids may be negative; getIdAbs gives the unsigned value.
     */
    private Integer id;

    private String uuid;

    private String name;

    /**
     * 表单名称的标签id
     */
    private int nameLabel;

    private String tableName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Throws NullPointerException when id is null.
     */
    public int getIdAbs() {
        return Math.abs(id);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameLabel() {
        return nameLabel;
    }

    public void setNameLabel(int nameLabel) {
        this.nameLabel = nameLabel;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
