/*
 * Maps one target-table column, named by key, to the source field that feeds it, and flags which
 * of these columns act as key columns.
 */
package com.zalredex.core.entity;

/**
 * 数据加载器目标连接的字段映射: 目标表字段(key) <- 源数据字段(sourceField)
 */
public class DataLoaderTargetFieldMapping {
    private String key;
    /**
     * Name of the source data field whose value is written into the target column named by key.
     */
    private String sourceField;
    private String isKey;       // "1": 主键字段, 用于判断更新还是插入

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSourceField() {
        return sourceField;
    }

    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    public String getIsKey() {
        return isKey;
    }

    public void setIsKey(String isKey) {
        this.isKey = isKey;
    }
}
