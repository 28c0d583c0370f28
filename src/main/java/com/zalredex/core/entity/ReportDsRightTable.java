/*
 * Describes a data set's virtual permission table, backed by a method type and a server path, with
 * its request parameters and fields kept as JSON text. The two array getters parse that text on
 * every call. The string therefore stays the stored form, and each call returns a fresh JSONArray.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSONArray;
import com.zalredex.util.Util;

/**
 * 高级数据集虚拟表(权限表)
 */
public class ReportDsRightTable {
    private String uuid;
    private String dataSetId;
    private String name;
    /**
     * Stored as set; nothing in this class builds it from uuid.
     */
    private String tableName;    // 虚拟表名: edc_rightsql_ + uuid
    private String rightTableType;
    private String methodType;    // get / post
    private String serverPath;    // 接口地址
    private String paramDatas;    // 参数 [{paramName, paramValue}]
    private String rightTableFields;    // 字段 [{fieldName, remark}]

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getRightTableType() {
        return rightTableType;
    }

    public void setRightTableType(String rightTableType) {
        this.rightTableType = rightTableType;
    }

    public String getMethodType() {
        return methodType;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getParamDatas() {
        return paramDatas;
    }

    public void setParamDatas(String paramDatas) {
        this.paramDatas = paramDatas;
    }

    public String getRightTableFields() {
        return rightTableFields;
    }

    public void setRightTableFields(String rightTableFields) {
        this.rightTableFields = rightTableFields;
    }

    /**
     * Never returns null: an empty or unset paramDatas gives an empty array.
     */
    public JSONArray getParamDatasArr() {
        // Parses on each call and returns a new array, so edits to the result do not reach
        // paramDatas. Malformed JSON is not caught here, so fastjson's parse exception reaches the
        // caller.
        return Util.isEmpty(paramDatas) ? new JSONArray() : JSONArray.parseArray(paramDatas);
    }

    public JSONArray getRightTablefieldsArr() {
        // Follows the same rule as getParamDatasArr: empty text yields a new empty array, anything
        // else is parsed fresh on each call, and parse errors pass through.
        return Util.isEmpty(rightTableFields) ? new JSONArray() : JSONArray.parseArray(rightTableFields);
    }
}
