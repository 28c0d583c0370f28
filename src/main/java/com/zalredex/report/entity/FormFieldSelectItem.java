/*
 * Plain holder for one option of a form field's choice control: its stored value, shown name,
 * owning field reference, display order, child value, extra action, default flag and cancle. It
 * has only getters and setters, with no checks or defaults.
 */
package com.zalredex.report.entity;

/**
 * 表单字段的选项配置
 */
public class FormFieldSelectItem {

    private Integer id;

    private String uuid;
    /**
     * 选择框选项值
     */
    private String selectValue;

    /**
     * 选择框选项标签
     */
    private String selectName;

    /**
     * 所属字段
     */
    private String fieldid;

    /**
     * 选择框选项显示顺序
     */
    private Integer showOrder;

    /**
     * 子选项值
     */
    private String childValue;

    /**
     * 扩展动作
     */
    private String expandType;

    /**
     * 是否默认
     */
    private String isdefault;
    private String cancle;
    /**
     * 该行占多少列
     */
    private String rowColNum;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public String getSelectName() {
        return selectName;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    /**
     * The owning field is referenced as a String, while FormField.id is an Integer, so matching an
     * option to its field needs a conversion.
     */
    public String getFieldid() {
        return fieldid;
    }

    public void setFieldid(String fieldid) {
        this.fieldid = fieldid;
    }

    /**
     * Boxed Integer that is null when unset, so sorting options by it must handle null.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getChildValue() {
        return childValue;
    }

    public void setChildValue(String childValue) {
        this.childValue = childValue;
    }

    public String getExpandType() {
        return expandType;
    }

    public void setExpandType(String expandType) {
        this.expandType = expandType;
    }

    /**
     * The default flag is kept as a String, and nothing here fixes which value means default.
     */
    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getCancle() {
        return cancle;
    }

    public void setCancle(String cancle) {
        this.cancle = cancle;
    }
}
