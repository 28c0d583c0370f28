/*
 * Carries one condition of a cloud data set query as six strings with plain accessors. Numbers and
 * dates also travel as text, and no field is checked or defaulted, so any of them may be null.
 */
package com.zalredex.core.entity;

/**
 * 云数据集查询条件
 */
public class QueryConditionDto {
    private String objId;    // 对象id
    private String conditionId;    // 字段id
    private String conditionType;    // 字段类型: String / Number / Date / Select
    private String compareType;    // 比较类型: eq, neq, range, like ...
    /**
     * Stays a single string for every compareType, range included; this class does not split or
     * parse it.
     */
    private String conditionValue;    // 条件值
    /**
     * Conditions with equal groupId values belong together; a null groupId is simply stored.
     */
    private String groupId;    // 同组条件的组号

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
