/*
 * Mirrors one form field row as a mutable bean: a numeric id, the field name, a label reference,
 * the database type, the HTML input kind and a finer-grained type number.
 */
package com.zalredex.core.entity;

/**
 * 表单字段 (workflow_billfield)
 */
public class WorkflowBillfield {
    /**
     * A primitive int, so an unset id reads as 0.
     */
    private int id;
    private String fieldname;
    private String fieldlabel;    // 字段名称的标签id
    private String fielddbtype;    // 数据库类型
    /**
     * Kept as a string even though its codes are digits, so compare it with "3", not the number 3.
     */
    private String fieldhtmltype;    // 1 单行文本, 2 多行文本, 3 浏览按钮, 4 check框, 5 选择框
    /**
     * Read together with fieldhtmltype; as a primitive int it is 0 when never set.
     */
    private int type;    // 细分类型, 如浏览按钮类型

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getFieldlabel() {
        return fieldlabel;
    }

    public void setFieldlabel(String fieldlabel) {
        this.fieldlabel = fieldlabel;
    }

    public String getFielddbtype() {
        return fielddbtype;
    }

    public void setFielddbtype(String fielddbtype) {
        this.fielddbtype = fielddbtype;
    }

    public String getFieldhtmltype() {
        return fieldhtmltype;
    }

    public void setFieldhtmltype(String fieldhtmltype) {
        this.fieldhtmltype = fieldhtmltype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
