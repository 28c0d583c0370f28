/*
 * Describes one source table of a report: its alias, unique name, type, and source, which is
 * either a table name or SQL text, along with its connection id and an error message. The type can
 * be given as an enum or as text. The text setter converts it and clears the type when the text
 * does not match.
 */
package com.zalredex.core.entity;

import com.zalredex.core.consts.DataTableType;

public class ReportDataTable {
    private String name;     // 别名: 规则一般是 t1,t2,....t100
    private String tableName;   // 表名，每张表都需要唯一
    private DataTableType tableType;      // 表的类型
    /**
     * Set only by setTableTypeStr. Both constructors leave it null.
     */
    private String tableTypeStr;       
    private String tableSource; // 表名字或 对应的sql
    private String connectId; 
    private String uuid;        // id编号
    private String errMsg;

    public ReportDataTable() {
    }

    /**
     * The four-argument form always sets the type to BaseSql.
     */
    public ReportDataTable(String name, String tableName,String tableSource, String connectId) {
        this.name = name;
        this.tableName = tableName;
        this.tableType = DataTableType.BaseSql;
        this.tableSource = tableSource;
        this.connectId = connectId;
    }

    public ReportDataTable(String name, String tableName,String tableSource,String connectId,  DataTableType dataTableType) {
        this.name = name;
        this.tableName = tableName;
        this.tableType = dataTableType;
        this.tableSource = tableSource;
        this.connectId = connectId;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTableName() { return tableName; }

    public void setTableName(String tableName) { this.tableName = tableName; }

    public DataTableType getTableType() {
        return tableType;
    }

    public void setTableType(DataTableType tableType) {
        this.tableType = tableType;
    }

    public String getTableSource() {
        return tableSource;
    }

    public void setTableSource(String tableSource) {
        this.tableSource = tableSource;
    }

    public String getTableTypeStr() {
        return tableTypeStr;
    }

    public void setTableTypeStr(String tableTypeStr) {
        try{
            // valueOf needs an exact constant name. Null or unknown text throws, so the catch
            // below clears tableType instead of keeping the old value.
            this.tableType = DataTableType.valueOf(tableTypeStr);
        }catch (Exception e){
            this.tableType = null;
        }

        // The raw text is kept even when it did not convert.
        this.tableTypeStr = tableTypeStr;
    }

    public String getConnectId() {
        return connectId;
    }

    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getErrMsg() { return errMsg; }

    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
