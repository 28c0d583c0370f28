/*
 * Carries one node's settings between three places. The database row fills the lists from JSON
 * text, and the configs list of SaveDataLoaderConfigCmd arrives already typed. The loader workers
 * read the typed getters and, for settings without a field of their own, the raw params text. Any
 * reader of a list must allow null as well as empty, since a missing or unreadable stored value
 * leaves the field null. The nested classes are the element types of those lists, and two of them
 * carry a check that decides whether an entry counts.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.zalredex.bus.impl.User;
import com.zalredex.core.consts.DataLoaderNodeType;
import com.zalredex.util.Util;

import java.util.List;

/**
 * 数据加载器的一个节点(edc_reportDLNode 行). One class holds the settings of every node type;
 * each type uses only its own. The list columns are stored as JSON and read back through the
 * *Str setters, which the query selects them into. Settings kept only in the params JSON are
 * unpacked by GetDataLoaderConfigCmd, or read from getParams() by the workers.
 */
public class DataLoaderConfig {
    private String uuid;
    private String id;                  // 流程图中的节点id
    private String dataLoaderId;
    /**
     * Null when the stored name matches no constant (see setTypeStr). A switch on a null enum
     * throws NullPointerException, so check for null before switching to pick a worker.
     */
    private DataLoaderNodeType type;
    /**
     * Null, not empty, when the stored JSON is missing or unreadable. A node with no upstream may
     * therefore show either null or an empty list, and both must be handled.
     */
    private List<String> source;        // 上游节点id
    private List<String> target;        // 下游节点id
    // 起始/结束连接
    private String dataSource;
    private String dataTable;
    private List<DataLoaderTargetFieldMapping> targetFieldMapping;
    // 起始数据集
    private String dataSet;
    // 过滤
    private List<FilterCondition> filterCondition;
    // 转换
    private String transField;
    private List<TransData> transDataMap;
    // 统计
    private List<String> countGroupField;
    private List<CountField> countField;
    // 序号
    private String seqName;
    // 拆分
    private String splitField;
    private String splitFlag;
    private String splitCustomFlag;
    /**
     * Unlike the other lists it has no Str setter, so a stored JSON column cannot fill it here; it
     * arrives only through setSplitFields.
     */
    private List<String> splitFields;
    // 合并
    private List<String> mergeField;
    private String mergeFlag;
    private String mergeCustomFlag;
    private String targetField;
    // 行列转换
    private List<String> rowField;
    private String rowNum;
    // 快照
    private String snapshotTableName;
    private String snapshotType;
    // 建模保存
    private String modeId;
    // dml语句
    private String dmlType;             // 1: 执行一次 2: 逐行执行
    /**
     * Kept encoded; nothing in this class decodes or encodes it.
     */
    private String dmlSql;              // base64
    /**
     * Raw JSON text that this class never parses, so a malformed value surfaces only where a
     * worker reads it.
     */
    private String params;              // 其余设置(JSON)
    /**
     * Excluded from JSON by the annotations on its accessors, so a config bound from stored or
     * posted JSON has null here until setUser is called.
     */
    private User user;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataLoaderId() {
        return dataLoaderId;
    }

    public void setDataLoaderId(String dataLoaderId) {
        this.dataLoaderId = dataLoaderId;
    }

    public DataLoaderNodeType getType() {
        return type;
    }

    public void setType(DataLoaderNodeType type) {
        this.type = type;
    }

    /**
     * Enum.valueOf matches the exact, case-sensitive name. For example, "filter" gives
     * DataLoaderNodeType.filter, while "Filter", "" or null leave type null instead of failing the
     * whole row.
     */
    public void setTypeStr(String typeStr) {
        try {
            this.type = DataLoaderNodeType.valueOf(typeStr);
        } catch (Exception e) {
            // Catches both the IllegalArgumentException of an unknown name and the
            // NullPointerException of a null one.
            this.type = null;
        }
    }

    public List<String> getSource() {
        return source;
    }

    public void setSource(List<String> source) {
        this.source = source;
    }

    /**
     * Same parse as every Str setter here: unreadable text sets the list to null, overwriting any
     * value set before.
     */
    public void setSourceStr(String sourceStr) {
        this.source = parseArray(sourceStr, String.class);
    }

    public List<String> getTarget() {
        return target;
    }

    public void setTarget(List<String> target) {
        this.target = target;
    }

    public void setTargetStr(String targetStr) {
        this.target = parseArray(targetStr, String.class);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataTable() {
        return dataTable;
    }

    public void setDataTable(String dataTable) {
        this.dataTable = dataTable;
    }

    public List<DataLoaderTargetFieldMapping> getTargetFieldMapping() {
        return targetFieldMapping;
    }

    public void setTargetFieldMapping(List<DataLoaderTargetFieldMapping> targetFieldMapping) {
        this.targetFieldMapping = targetFieldMapping;
    }

    public void setTargetFieldMappingStr(String targetFieldMappingStr) {
        this.targetFieldMapping = parseArray(targetFieldMappingStr, DataLoaderTargetFieldMapping.class);
    }

    public String getDataSet() {
        return dataSet;
    }

    public void setDataSet(String dataSet) {
        this.dataSet = dataSet;
    }

    public List<FilterCondition> getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(List<FilterCondition> filterCondition) {
        this.filterCondition = filterCondition;
    }

    public void setFilterConditionStr(String filterConditionStr) {
        this.filterCondition = parseArray(filterConditionStr, FilterCondition.class);
    }

    public String getTransField() {
        return transField;
    }

    public void setTransField(String transField) {
        this.transField = transField;
    }

    public List<TransData> getTransDataMap() {
        return transDataMap;
    }

    public void setTransDataMap(List<TransData> transDataMap) {
        this.transDataMap = transDataMap;
    }

    public void setTransDataMapStr(String transDataMapStr) {
        this.transDataMap = parseArray(transDataMapStr, TransData.class);
    }

    public List<String> getCountGroupField() {
        return countGroupField;
    }

    public void setCountGroupField(List<String> countGroupField) {
        this.countGroupField = countGroupField;
    }

    public void setCountGroupFieldStr(String countGroupFieldStr) {
        this.countGroupField = parseArray(countGroupFieldStr, String.class);
    }

    public List<CountField> getCountField() {
        return countField;
    }

    public void setCountField(List<CountField> countField) {
        this.countField = countField;
    }

    public void setCountFieldStr(String countFieldStr) {
        this.countField = parseArray(countFieldStr, CountField.class);
    }

    public String getSeqName() {
        return seqName;
    }

    public void setSeqName(String seqName) {
        this.seqName = seqName;
    }

    public String getSplitField() {
        return splitField;
    }

    public void setSplitField(String splitField) {
        this.splitField = splitField;
    }

    public String getSplitFlag() {
        return splitFlag;
    }

    public void setSplitFlag(String splitFlag) {
        this.splitFlag = splitFlag;
    }

    public String getSplitCustomFlag() {
        return splitCustomFlag;
    }

    public void setSplitCustomFlag(String splitCustomFlag) {
        this.splitCustomFlag = splitCustomFlag;
    }

    public List<String> getSplitFields() {
        return splitFields;
    }

    public void setSplitFields(List<String> splitFields) {
        this.splitFields = splitFields;
    }

    public List<String> getMergeField() {
        return mergeField;
    }

    public void setMergeField(List<String> mergeField) {
        this.mergeField = mergeField;
    }

    public void setMergeFieldStr(String mergeFieldStr) {
        this.mergeField = parseArray(mergeFieldStr, String.class);
    }

    public String getMergeFlag() {
        return mergeFlag;
    }

    public void setMergeFlag(String mergeFlag) {
        this.mergeFlag = mergeFlag;
    }

    public String getMergeCustomFlag() {
        return mergeCustomFlag;
    }

    public void setMergeCustomFlag(String mergeCustomFlag) {
        this.mergeCustomFlag = mergeCustomFlag;
    }

    public String getTargetField() {
        return targetField;
    }

    public void setTargetField(String targetField) {
        this.targetField = targetField;
    }

    public List<String> getRowField() {
        return rowField;
    }

    public void setRowField(List<String> rowField) {
        this.rowField = rowField;
    }

    public String getRowNum() {
        return rowNum;
    }

    public void setRowNum(String rowNum) {
        this.rowNum = rowNum;
    }

    public String getSnapshotTableName() {
        return snapshotTableName;
    }

    public void setSnapshotTableName(String snapshotTableName) {
        this.snapshotTableName = snapshotTableName;
    }

    public String getSnapshotType() {
        return snapshotType;
    }

    public void setSnapshotType(String snapshotType) {
        this.snapshotType = snapshotType;
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getDmlType() {
        return dmlType;
    }

    public void setDmlType(String dmlType) {
        this.dmlType = dmlType;
    }

    public String getDmlSql() {
        return dmlSql;
    }

    public void setDmlSql(String dmlSql) {
        this.dmlSql = dmlSql;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * The user running the loader, set by DataLoaderRunner. It is not part of the JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    public User getUser() {
        return user;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * A stored "null", an empty or a malformed value gives null, which the callers treat as "not
     * set".
     */
    private static <T> List<T> parseArray(String str, Class<T> clazz) {
        try {
            // fastjson binds each array element to clazz. For "[]" this gives an empty list, which
            // callers see as set but empty, unlike the null of an unset value.
            return JSON.parseArray(str, clazz);
        } catch (Exception e) {
            // Any exception is swallowed, so one bad column cannot stop a node from being read;
            // the field just ends up null like an unset one.
            return null;
        }
    }

    /**
     * 过滤条件: 字段 filterType(ReportDataSetFilter 的比较方式) value
     */
    public static class FilterCondition {
        private String field;
        private String filterType;
        private String value;

        /**
         * A condition counts only with a field, a comparison and a value, since the matchers
         * read the value without a null check.
         */
        @JSONField(serialize = false)
        public boolean isNotEmpty() {
            // value is only null-checked, not emptiness-checked. So field "age", filterType "=",
            // value "" counts and compares against empty text, while the same condition with value
            // null is dropped. The annotation keeps this getter-shaped method from being written
            // out as a notEmpty property.
            return Util.isNotEmpty(field) && Util.isNotEmpty(filterType) && value != null;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getFilterType() {
            return filterType;
        }

        public void setFilterType(String filterType) {
            this.filterType = filterType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * 转换: 字段值 oldValue 换成 newValue
     */
    public static class TransData {
        private String oldValue;
        private String newValue;

        public String getOldValue() {
            return oldValue;
        }

        public void setOldValue(String oldValue) {
            this.oldValue = oldValue;
        }

        public String getNewValue() {
            return newValue;
        }

        public void setNewValue(String newValue) {
            this.newValue = newValue;
        }
    }

    /**
     * 统计列: 对 field 做 countType(concat/count/sum/max/min/avg/distinctcount), 结果放入 columnName
     */
    public static class CountField {
        private String field;
        private String countType;
        /**
         * Nothing here rejects two entries with the same columnName.
         */
        private String columnName;
        private String concatFlag;      // concat 的分隔符, 默认 ","

        /**
         * Needs a type and a result column; "count" reads no field.
         */
        @JSONField(serialize = false)
        public boolean isNoEmpty() {
            // field is not checked. So countType "count" with columnName "total" and no field
            // counts, and so does "sum" with no field, which leaves any null handling to the
            // worker. The annotation keeps noEmpty out of the written JSON.
            return Util.isNotEmpty(countType) && Util.isNotEmpty(columnName);
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getCountType() {
            return countType;
        }

        public void setCountType(String countType) {
            this.countType = countType;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public String getConcatFlag() {
            return concatFlag;
        }

        public void setConcatFlag(String concatFlag) {
            this.concatFlag = concatFlag;
        }
    }
}
