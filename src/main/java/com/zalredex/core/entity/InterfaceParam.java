/*
 * Holds one request parameter of a mobile modelling interface, with its default value and remark,
 * plus the value a data set saved for it.
 */
package com.zalredex.core.entity;

/**
 * 移动建模接口的请求参数(Mobilemode_API_Front_Param 行), 连同数据集为它保存的值
 */
public class InterfaceParam {
    private String id;
    private String name;
    private String required;
    /**
     * The property name defaultValue matches the alias InterfaceEntity selects for the
     * default_value column.
     */
    private String defaultValue;
    private String remark;
    private String front_path;      // 接口路径, 保存参数时原样回传
    /**
     * Null when the data set saved no value, because InterfaceEntity fills it through a left join.
     */
    private String paramValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The accessors keep the underscore, so the property stays front_path and matches the
     * unaliased column in InterfaceEntity's query.
     */
    public String getFront_path() {
        return front_path;
    }

    public void setFront_path(String front_path) {
        this.front_path = front_path;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
