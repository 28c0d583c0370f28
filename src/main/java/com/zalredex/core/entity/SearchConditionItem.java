/*
 * Describes one advanced-search condition: its label, form keys, option lists, range bounds and
 * current value, plus the links that tie it to parent and child conditions. Linkage is recorded
 * twice: by uuid through parentUuid, and by form key through parentField and childrenField.
 * selectLinkageDatas maps a key to a whole nested item, so items can nest. Nothing here keeps
 * these links consistent.
 */
package com.zalredex.core.entity;

import com.zalredex.core.consts.ConditionType;

import java.util.List;
import java.util.Map;

/**
 * 高级搜索中的一个条件
 */
public class SearchConditionItem {
    private String uuid;    // 查询字段uuid
    private String parentUuid;    // 联动父字段uuid
    private ConditionType conditionType;
    private String label;
    /**
     * An array rather than one string, so one condition can carry several keys; it is stored and
     * returned as the same array.
     */
    private String[] domkey;
    private String type;    // 浏览按钮类型
    /**
     * A boxed Integer, like fieldcol and labelcol, so null means unset, and unboxing a null into
     * an int throws.
     */
    private Integer detailtype;
    private String mode;
    /**
     * startValue and endValue are separate strings beside value; nothing here keeps them in step
     * with a String[] held in value.
     */
    private String startValue;
    private String endValue;
    private List<SearchConditionOption> options;
    /**
     * Keyed by string, with a full SearchConditionItem as each value; the map starts null and is
     * stored as given.
     */
    private Map<String, SearchConditionItem> selectLinkageDatas;
    /**
     * Free-form extras with Object values; callers must cast what they read.
     */
    private Map<String, Object> otherParams;
    private BrowserBean browserConditionParam;
    private Integer fieldcol;    // 字段列占比, 未设置时用前端默认
    private Integer labelcol;
    private String[] childrenField;    // 联动子字段domkey
    private String[] parentField;    // 联动父字段domkey
    /**
     * Null until set; because only the two setValue overloads write it, no other type can land
     * here.
     */
    private Object value;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    public void setParentUuid(String parentUuid) {
        this.parentUuid = parentUuid;
    }

    public ConditionType getConditionType() {
        return conditionType;
    }

    public void setConditionType(ConditionType conditionType) {
        this.conditionType = conditionType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String[] getDomkey() {
        return domkey;
    }

    public void setDomkey(String[] domkey) {
        this.domkey = domkey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getDetailtype() {
        return detailtype;
    }

    public void setDetailtype(Integer detailtype) {
        this.detailtype = detailtype;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStartValue() {
        return startValue;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public String getEndValue() {
        return endValue;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public List<SearchConditionOption> getOptions() {
        return options;
    }

    public void setOptions(List<SearchConditionOption> options) {
        this.options = options;
    }

    public Map<String, SearchConditionItem> getSelectLinkageDatas() {
        return selectLinkageDatas;
    }

    public void setSelectLinkageDatas(Map<String, SearchConditionItem> selectLinkageDatas) {
        this.selectLinkageDatas = selectLinkageDatas;
    }

    public Map<String, Object> getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(Map<String, Object> otherParams) {
        this.otherParams = otherParams;
    }

    public BrowserBean getBrowserConditionParam() {
        return browserConditionParam;
    }

    public void setBrowserConditionParam(BrowserBean browserConditionParam) {
        this.browserConditionParam = browserConditionParam;
    }

    public Integer getFieldcol() {
        return fieldcol;
    }

    public void setFieldcol(Integer fieldcol) {
        this.fieldcol = fieldcol;
    }

    public Integer getLabelcol() {
        return labelcol;
    }

    public void setLabelcol(Integer labelcol) {
        this.labelcol = labelcol;
    }

    public String[] getChildrenField() {
        return childrenField;
    }

    public void setChildrenField(String[] childrenField) {
        this.childrenField = childrenField;
    }

    public String[] getParentField() {
        return parentField;
    }

    public void setParentField(String[] parentField) {
        this.parentField = parentField;
    }

    /**
     * A String, or a String[] for range values.
     */
    public Object getValue() {
        // Callers must test with instanceof before casting, since either form may be stored.
        return value;
    }

    /**
     * A bare setValue(null) does not compile, because both overloads fit equally; cast the null to
     * String or String[] to clear the value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in getValue.
     */
    public void setValue(String[] value) {
        this.value = value;
    }
}
