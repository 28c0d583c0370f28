package com.zalredex.core.biz.connect.template;

import java.util.List;

/**
 * A tree node of an API's result fields. name is the dot-separated path, nameArrays its segments,
 * and type "ARRAY" marks a node that becomes a table.
 */
public class InterfaceResultParam {

    private String name;
    private String remark;
    private String type;
    private List<String> nameArrays;
    private List<InterfaceResultParam> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getNameArrays() {
        return nameArrays;
    }

    public void setNameArrays(List<String> nameArrays) {
        this.nameArrays = nameArrays;
    }

    public List<InterfaceResultParam> getChildren() {
        return children;
    }

    public void setChildren(List<InterfaceResultParam> children) {
        this.children = children;
    }
}
