/*
 * Holds one field reference taken from a hyperlink: the full key, plus the data set id and field
 * name that make it up.
 */
package com.zalredex.core.entity;

/**
 * 超链接中的字段参数, 例如 $dataSetId.fieldName$
 */
public class FieldParam {
    private String fieldKey;    // dataSetId.fieldName
    private String dataSetId;
    private String fieldName;

    public FieldParam() {
    }

    /**
     * Stores the three parts as given and does not check that fieldKey equals dataSetId.fieldName,
     * so callers must keep them consistent.
     */
    public FieldParam(String fieldKey, String dataSetId, String fieldName) {
        this.fieldKey = fieldKey;
        this.dataSetId = dataSetId;
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
