/*
 * Plain mutable holder for one report form field's definition. It carries the field's identity
 * (id, uuid, name, fieldName), the form it belongs to, its database and HTML control types, its
 * detail table, several layout values, and its choice options as FormFieldSelectItem objects.
 * There is no logic beyond getters and setters, so each value is whatever a caller last set. No
 * value is checked or defaulted, except that fieldLabel starts at 0.
 */
package com.zalredex.report.entity;

import java.util.List;

/**
 * 报表表单字段对象
 */
public class FormField {

    /**
     * Boxed Integer, so it reads null until setId is called, unlike the primitive fieldLabel.
     */
    private Integer id;

    private String uuid;

    private String name;

    /**
     * 显示的字段标签
     */
    private int fieldLabel;

    /**
     * Set independently of name; nothing here keeps the two in step.
     */
    private String fieldName;
    /**
     * 所属表单
     */
    private Integer formId;

    /**
     * 字段的数据库类型
     */
    private String fieldDBType;

    /**
     * 标签控件类型
     */
    private String fieldHtmlType;

    /**
     * 字段类型
     */
    private Integer type;

    /**
     * 明细字段所属明细表
     */
    private String detailTable;

    private String autoFillin;

    private String expandType;

    private String rowcolNum;

    private String pubchoiceid;

    /**
     * textheight, imgwidth, imgheight and dsporder are held as strings rather than numbers, so a
     * caller that sizes or sorts by them must parse them, and an unset one is null.
     */
    private String textheight;

    private String imgwidth;

    private String imgheight;

    private String dsporder;

    /**
     * Held as a String while id is an Integer, so comparing the two needs a conversion first.
     */
    private String billfieldId;

    /**
     * 组件类型
     */
    private String compType;

    /**
     * 选择框的选项
     */
    private List<FormFieldSelectItem> options;

    /**
     * Boxed Integer, null until setQfws is called.
     */
    private Integer qfws;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
    public Integer getQfws() {return qfws;}

    public void setQfws(Integer qfws) {this.qfws = qfws;}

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

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Integer getFormId() {
        return formId;
    }

    public void setFormId(Integer formId) {
        this.formId = formId;
    }

    public String getFieldDBType() {
        return fieldDBType;
    }

    public void setFieldDBType(String fieldDBType) {
        this.fieldDBType = fieldDBType;
    }

    public String getFieldHtmlType() {
        return fieldHtmlType;
    }

    public void setFieldHtmlType(String fieldHtmlType) {
        this.fieldHtmlType = fieldHtmlType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDetailTable() {
        return detailTable;
    }

    public void setDetailTable(String detailTable) {
        this.detailTable = detailTable;
    }

    public String getAutoFillin() {
        return autoFillin;
    }

    public void setAutoFillin(String autoFillin) {
        this.autoFillin = autoFillin;
    }

    /**
     * Returns 0 when the label was never set, because the backing field is a primitive int.
     */
    public int getFieldLabel() {
        return fieldLabel;
    }

    public void setFieldLabel(int fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public String getExpandType() {
        return expandType;
    }

    public void setExpandType(String expandType) {
        this.expandType = expandType;
    }

    public String getRowcolNum() {
        return rowcolNum;
    }

    public void setRowcolNum(String rowcolNum) {
        this.rowcolNum = rowcolNum;
    }

    public String getPubchoiceid() {
        return pubchoiceid;
    }

    public void setPubchoiceid(String pubchoiceid) {
        this.pubchoiceid = pubchoiceid;
    }

    public String getTextheight() {
        return textheight;
    }

    public void setTextheight(String textheight) {
        this.textheight = textheight;
    }

    public String getImgwidth() {
        return imgwidth;
    }

    public void setImgwidth(String imgwidth) {
        this.imgwidth = imgwidth;
    }

    public String getImgheight() {
        return imgheight;
    }

    public void setImgheight(String imgheight) {
        this.imgheight = imgheight;
    }

    public String getDsporder() {
        return dsporder;
    }

    public void setDsporder(String dsporder) {
        this.dsporder = dsporder;
    }

    public String getBillfieldId() {
        return billfieldId;
    }

    public void setBillfieldId(String billfieldId) {
        this.billfieldId = billfieldId;
    }

    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }
}
