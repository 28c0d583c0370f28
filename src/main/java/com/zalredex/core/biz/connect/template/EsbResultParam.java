/*
 * Tree node describing one result parameter: its key, description, an arrs string and a path of
 * names, with child nodes for nested parameters. It holds no logic; children and nameArrays stay
 * null until set.
 */
package com.zalredex.core.biz.connect.template;

import java.util.List;

public class EsbResultParam {

    private String paramkey; // 参数名
    private String description;
    private String arrs;
    private List<String> nameArrays; // 参数路径信息
    private List<EsbResultParam> children;

    public String getParamkey() {
        return paramkey;
    }

    public void setParamkey(String paramkey) {
        this.paramkey = paramkey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArrs() {
        return arrs;
    }

    public void setArrs(String arrs) {
        this.arrs = arrs;
    }

    public List<EsbResultParam> getChildren() {
        return children;
    }

    public void setChildren(List<EsbResultParam> children) {
        this.children = children;
    }

    public List<String> getNameArrays() {
        return nameArrays;
    }

    public void setNameArrays(List<String> nameArrays) {
        this.nameArrays = nameArrays;
    }
}
