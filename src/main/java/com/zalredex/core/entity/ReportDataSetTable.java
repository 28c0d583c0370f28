/*
 * Describes one table that takes part in a data set join: its unique table name, its alias, how it
 * joins, the key pairs it joins on, and the fields it offers, plus display data. The join type can
 * be set as an enum or as a string. The string setter tries to convert the text to the enum and
 * keeps the raw text as well.
 */
package com.zalredex.core.entity;

import com.zalredex.core.consts.DataSetTableJoinType;

import java.util.List;

public class ReportDataSetTable {

    private String uuid;        		// id编号
    private String tableName;   		// 表名，每张表都需要唯一
    /**
     * Kept in step with joinTypeStr only through setJoinTypeStr. setJoinType changes this field
     * alone.
     */
    private DataSetTableJoinType joinType;  // 表连接类型:INNER LEFT RIGHT
    private String joinTypeStr;  		    //表连接类型字符串
    private List<List<String>> relatedFields ; 	// 例如：[[t1,id],[t3,t1id]]； relatedFields[0]= [t1,id]; [t3,t1id] 表示且与且关系  [[t1,id],[t3,t1id]] [[t2,id],[null,t2id]] ; relatedFields[0]= [t1,id]; relatedFields[1] = [t2,id];[t1,id]或者[t2,id]  这种表示或与或关系
    private List<ReportDataTableField> fields; // 该表以及有多少字段可供使用
    private String refTable;      // 根据前端的数据明白其中的逻辑关系
    private String dataSetId;
    
    private String name ;     // 别名: 规则一般是 t1,t2,....t100
    private String nameIndex ;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int shortIndex ;
    private String shortName ; //0 - 值,1-简称,2-多币种
    private String showName ;
    private String tempTableId;

    public ReportDataSetTable() {
    }

    /**
     * Sets the join and alias data only. uuid, fields, dataSetId, shortName, showName and
     * joinTypeStr stay null, so getJoinTypeStr returns null even when a joinType was passed.
     */
    public ReportDataSetTable(String tableName, String name, DataSetTableJoinType joinType, List<List<String>> relatedFields , String refTable,String nameIndex,int shortIndex) {
        this.tableName = tableName;
        this.joinType = joinType;
        this.relatedFields = relatedFields;
        this.refTable  = refTable ;
        this.name  = name;
        this.nameIndex  = nameIndex ;
        this.shortIndex = shortIndex;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DataSetTableJoinType getJoinType() {
        return joinType;
    }

    public void setJoinType(DataSetTableJoinType joinType) {
        this.joinType = joinType;
    }

    public List<List<String>> getRelatedFields() {
        return relatedFields;
    }

    public void setRelatedFields(List<List<String>> relatedFields) {
        this.relatedFields = relatedFields;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getJoinTypeStr() {
        return joinTypeStr;
    }

    public void setJoinTypeStr(String joinTypeStr) {
        // valueOf needs the exact constant name. Null or unknown text throws, the exception is
        // discarded, and joinType keeps its previous value.
        try{
            this.joinType=DataSetTableJoinType.valueOf(joinTypeStr);
        }catch (Exception e){

        }
        // Stored even when conversion failed, so joinTypeStr and joinType can then disagree.
        this.joinTypeStr = joinTypeStr;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTableName() { return tableName; }

    public void setTableName(String tableName) { this.tableName = tableName; }

    public String getNameIndex() { return nameIndex; }

    public void setNameIndex(String nameIndex) { this.nameIndex = nameIndex; }

    public int getShortIndex() {
        return shortIndex;
    }

    public void setShortIndex(int shortIndex) {
        this.shortIndex = shortIndex;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getRefTable() {
        return refTable;
    }

    public void setRefTable(String refTable) {
        this.refTable = refTable;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public List<ReportDataTableField> getFields() {
        return fields;
    }

    public void setFields(List<ReportDataTableField> fields) {
        this.fields = fields;
    }

    public String getTempTableId() {
        return tempTableId;
    }

    public void setTempTableId(String tempTableId) {
        this.tempTableId = tempTableId;
    }
}
