/*
 * Copies the incoming rows into a snapshot table and passes the list on unchanged. The copy
 * happens in writerDataListToSnapshot. It reads snapshotTableName and snapshotType from the
 * config's JSON params and renames keys (dots become underscores, then upper case). It infers a
 * column type per field from the values, widening across rows with getNewType. It then creates the
 * table or adds missing columns, and inserts one row per record. Every SQL string and type choice
 * branches on DBUtil.getDbType: mysql, sqlserver, or an oracle-style default. With snapshotType
 * newTable, the rows go into an empty copy of the table suffixed with epoch seconds.
 */
package com.zalredex.core.biz.loader.worker;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.loader.DataLoaderWorker;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.util.DateHelper;
import com.zalredex.util.ProgressStatus;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 快照
 */
public class SnapshotWorker extends DataLoaderWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotWorker.class);

    /**
     * Snapshotting is only a side effect: the original list with its original keys goes to the
     * next worker, not the renamed copy.
     */
    @Override
    public List<Map> get(List<Map> dataList) {
        // 快照落库
        writerDataListToSnapshot(dataList, getConfig());
        return dataList;
    }

    private void writerDataListToSnapshot(List<Map> dataList, DataLoaderConfig config) {
        LOGGER.info("com.zalredex.core.biz.loader.worker.SnapshotWorker, dataLoaderId={}", config.getDataLoaderId());
        // Both the JSON params and the data must be non-empty; otherwise nothing is written and no
        // progress is reported.
        if(Util.isNotEmpty(config.getParams()) && Util.isNotEmpty(dataList)) {
            // Every later step uses this renamed copy, whose upper-case keys match the
            // fieldTypeMap keys and the upper-cased column list.
            List<Map> dataListNew = this.getDataListNew(dataList);

            String params = config.getParams();
            JSONObject json = JSONObject.parseObject(params);
            //快照存储表名
            String snapshotTableName = json.getString("snapshotTableName");
            //快照落库方式： add2Table-增量，newTable-新表
            String snapshotType = json.getString("snapshotType");

            if(Util.isNotEmpty(snapshotTableName) && Util.isNotEmpty(snapshotType)) {
                // Computed once so every row of this run gets the same EDCDATETIME value; the
                // seconds value is used only to name a newTable copy.
                String dateTime = DateHelper.getCurDateTime();
                String timestamp = String.valueOf(new Date().getTime()/1000);

                //快照表的字段及类型
                Map<String, String> fieldTypeMap = this.getFieldTypeMap(dataListNew);
                if (Util.isEmpty(fieldTypeMap)){
                    return ;
                }

                // Table name is "edc_" plus the data loader id from character 24 on, then "_" and
                // the configured name. A 32-character id contributes its last 8 characters; an id
                // shorter than 24 characters makes substring throw.
                String tableName = "edc_" + config.getDataLoaderId().substring(24) + "_" + snapshotTableName;
                List<String> list = null;
                try{
                    //查询表能否获取列信息
                    list = DBUtil.getAllColumns("", tableName);
                    // Upper-casing the existing column names lets the exact-match lookup in
                    // getAddField compare them with the upper-case field keys.
                    list = list.stream().map(String::toUpperCase).collect(Collectors.toList());

                    // Only fields missing from the existing table are added; columns already
                    // present keep their declared type even if new values would widen it.
                    Map<String, String> addFieldTypeMap = this.getAddField(fieldTypeMap, list);
                    if (Util.isNotEmpty(addFieldTypeMap)){
                        //添加 列  =  alter table table_name ADD column_name datatype
                        this.addField2Table(addFieldTypeMap, tableName);
                    }
                }catch (Exception e){
                    // A non-null list means the columns were read and the failure came later (for
                    // example from the ALTER), so it is rethrown. A failure while reading columns
                    // is taken to mean the table does not exist, and it is created from
                    // fieldTypeMap.
                    if(list != null){
                        throw new RuntimeException(e);
                    }
                    //库中没有此表，抛异常，则新建表
                    this.createNewTable(fieldTypeMap, tableName);
                }

                //add2Table 增量落库，与全量的不同是：补充到原表（补充新字段），不生成新表
                if("add2Table".equals(snapshotType)){

                }else if("newTable".equals(snapshotType)){
                    //新表：基于当前时间戳，拷贝原表--生成新表（字段补充，no数据）,
                    String tableNameNew = tableName + "_" + timestamp;
                    // The copy takes the structure after any columns were added, but no rows;
                    // inserts then go to the copy, while add2Table leaves tableName pointing at
                    // the base table.
                    this.createNewTableByOldTable(tableNameNew, tableName);
                    tableName = tableNameNew;
                }

                LOGGER.info("com.zalredex.core.biz.loader.worker.SnapshotWorker insert, dataLoaderId={}, dateListSize={}", config.getDataLoaderId(), dataListNew.size());
                // Column order is fixed once from the key set, so the columns string and each
                // row's value list stay aligned position by position.
                List fieldList = new ArrayList(fieldTypeMap.keySet());
                String dbType = DBUtil.getDbType(null);
                // Each name is quoted for the current dialect, so names that are reserved words or
                // contain spaces still form valid column references.
                String columns = ((List<Object>) fieldList).stream().map(f -> this.quoteColumn(String.valueOf(f), dbType)).collect(Collectors.joining(","));
                for(Map data : dataListNew){
                    List valueList = new ArrayList();

                    for(int i=0; i<fieldList.size(); i++){
                        // EDCDATETIME is always filled with the run time, overriding any value the
                        // row carried under that key.
                        if("EDCDATETIME".equals(fieldList.get(i))) {
                            valueList.add(dateTime);
                        } else {
                            // 空值以null入库
                            if(Util.isEmpty(data.get(fieldList.get(i)))) {
                                valueList.add(null);
                            } else {
                                valueList.add(data.get(fieldList.get(i)));
                            }
                        }
                    }

                    // One insert statement per row, with one "?" per column and values bound
                    // positionally.
                    String insertSql = "insert into "+ tableName + " ( " + columns +") values ( "+ valueList.stream().map(d -> "?").collect(Collectors.joining(",")) + " ) ";

                    DBUtil.executeUpdate(insertSql, valueList.toArray());
                }

                // Progress jumps straight to process plus size once all rows are inserted.
                ProgressStatus.progress(getConfig().getDataLoaderId(), "dataLoader", getProcess() + getSize());
            }

        }
    }

    /**
     * Builds an empty copy of the table in each dialect's syntax. WHERE 1=2 matches no row, so
     * only the columns carry over. Any type other than mysql or sqlserver gets CREATE TABLE ... AS
     * SELECT.
     */
    private void createNewTableByOldTable(String tableNameNew, String tableName) {
        String dbType = DBUtil.getDbType(null);
        String sql = "";
        if("mysql".equals(dbType)){
            sql = " CREATE TABLE " + tableNameNew +" SELECT * FROM " + tableName + " WHERE 1=2 ";
        }else if("sqlserver".equals(dbType)){
            sql = " SELECT * INTO " + tableNameNew + " FROM " + tableName + " WHERE 1=2 ";
        }else{
            //oracle
            sql = " CREATE TABLE " + tableNameNew +" AS SELECT * FROM " + tableName + " WHERE 1=2 ";
        }

        DBUtil.update(sql);
    }

    /**
     * Each row is copied into a new map under a new key. For example, "order.id" becomes
     * "ORDER_ID". Two keys that differ only by case or by dot versus underscore collapse into one,
     * and the one iterated later keeps its value.
     */
    private List<Map> getDataListNew(List<Map> dataList) {
        List<Map> dataListNew = new ArrayList<>();
        for(Map map : dataList){
            Map mapNew = new HashMap();
            for(Object key : map.keySet()){
                // 字段名包含.的，入库时进行处理
                Object name = key;
                if(String.valueOf(key).contains(".")){
                    name = (String.valueOf(key).replace('.', '_'));
                }

                mapNew.put(String.valueOf(name).toUpperCase(), map.get(key));
            }
            dataListNew.add(mapNew);
        }
        return dataListNew;
    }

    //添加字段
    private void addField2Table(Map<String, String> addFieldTypeMap, String tableName) {
        LOGGER.info("com.zalredex.core.biz.loader.worker.SnapshotWorker.addField2Table, tableName={}", tableName);
        String dbType = DBUtil.getDbType(null);
        // Builds "ALTER TABLE t ADD ( c1 type , c2 type )". The loop leaves a trailing " , ", of
        // which substring(length-2) removes ", " before the closing " ) " is appended.
        String sql = " ALTER TABLE " + tableName + " ADD ( ";
        for(Map.Entry<String, String> entry : addFieldTypeMap.entrySet()){
            sql = sql + this.quoteColumn(entry.getKey(), dbType) + " " + entry.getValue() + " , ";
        }
        sql = sql.substring(0, sql.length() - 2);
        sql += " ) ";

        if("sqlserver".equals(dbType)){
            String head = " ALTER TABLE " + tableName + " ADD ";
            // SQL Server takes no parenthesised list. The head is rebuilt,
            // substring(head.length()+2) skips the "( ", and length()-3 drops the closing " ) ".
            // The result reads ALTER TABLE t ADD [A] int , [B] varchar(1).
            sql = head + sql.substring(head.length() + 2, sql.length() - 3) + " ";
        }

        LOGGER.info("com.zalredex.core.biz.loader.worker.SnapshotWorker.addField2Table, tableName={}, sql={}", tableName, sql);
        DBUtil.update(sql);
    }

    //获取要新增的字段 map
    private Map<String, String> getAddField(Map<String, String> fieldTypeMap, List<String> list) {
        // A null column list is treated as a table with no columns, so every field is returned for
        // adding.
        if(null == list){
            list = Lists.newArrayList();
        }

        Map<String, String> map = new HashMap<>();
        for(Map.Entry<String, String> entry : fieldTypeMap.entrySet()){

            if (!list.contains(entry.getKey())){
                map.put(entry.getKey(), entry.getValue());
            }
        }

        return map;
    }

    //根据字段名称、字段类型创建新表
    private void createNewTable(Map<String, String> fieldTypeMap, String tableName) {
        LOGGER.info("com.zalredex.core.biz.loader.worker.SnapshotWorker.createNewTable, tableName={}", tableName);
        String dbType = DBUtil.getDbType(null);
        // Same list building and trailing-separator trimming as the ALTER statement; column order
        // follows the map's iteration order.
        String sql = "CREATE TABLE " + tableName + " ( ";
        for(Map.Entry<String, String> entry : fieldTypeMap.entrySet()){
            sql = sql + this.quoteColumn(entry.getKey(), dbType) + " " + entry.getValue() + " , ";
        }
        sql = sql.substring(0, sql.length() - 2);
        sql += " ) ";
        LOGGER.info("com.zalredex.core.biz.loader.worker.SnapshotWorker.createNewTable, tableName={}, sql={}", tableName, sql);
        DBUtil.update(sql);
    }

    //按数据库类型引用字段名
    private String quoteColumn(String name, String dbType) {
        // Wraps the name in the dialect's identifier quotes and doubles any embedded closing
        // quote. For example, mysql a`b becomes `a``b` and sqlserver x]y becomes [x]]y].
        if("mysql".equals(dbType)){
            return "`" + name.replace("`", "``") + "`";
        }else if("sqlserver".equals(dbType)){
            return "[" + name.replace("]", "]]") + "]";
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    //获取数据列的字段-类型 map
    private Map<String, String> getFieldTypeMap(List<Map> dataList) {
        // EDCDATETIME is preset before the scan, so the snapshot table always carries the load
        // time column.
        Map<String, String> fieldTypeMap = new ConcurrentHashMap<>();

        // 默认预置EDCDATETIME字段，快照入库时间
        String dbType = DBUtil.getDbType(null);
        if("oracle".equals(dbType)){
            fieldTypeMap.put("EDCDATETIME","varchar2(100)");
        } else {
            fieldTypeMap.put("EDCDATETIME","varchar(100)");
        }

        for(Map map : dataList){
            for(Object key : map.keySet()){
                String type = this.getTypeByValue(map.get(key));

                // A field seen again combines its stored type with this row's type. For example,
                // "12" gives int, a later "3.5" gives decimal(15,4), and the kept result is
                // decimal(15,4).
                if(fieldTypeMap.containsKey(key)){
                    fieldTypeMap.put(String.valueOf(key), this.getNewType( fieldTypeMap.get(key), type));
                }else{
                    fieldTypeMap.put(String.valueOf(key), type);
                }
            }
        }
        return fieldTypeMap;
    }

    /**
     * String 几种类型： 从一到多排序： <br>
     * oracle：integer, number(15,4), varchar2(2000), clob, <br>
     * mysql：int, decimal(15,4), varchar(2000), longtext<br>
     * sqlserver：int, decimal(15,4), varchar(2000), varchar(MAX)
     */
    private String getNewType(String newType, String type){
        // The checks run from the widest type down, so the wider of the two inputs wins. If
        // neither input is a listed type (for example both came from empty values), the
        // one-character varchar is returned.
        String dbType = DBUtil.getDbType(null);
        if("oracle".equals(dbType)){
            if("clob".equals(newType) || "clob".equals(type)){
                return "clob";
            }else if("varchar2(2000)".equals(newType) || "varchar2(2000)".equals(type)){
                return "varchar2(2000)";
            }else if("number(15,4)".equals(newType) || "number(15,4)".equals(type)){
                return "number(15,4)";
            } else if("integer".equals(newType) || "integer".equals(type)){
                return "integer";
            }
            return "varchar2(1)";
        } else if("mysql".equals(dbType)){
            if("longtext".equals(newType) || "longtext".equals(type)){
                return "longtext";
            }else if("varchar(2000)".equals(newType) || "varchar(2000)".equals(type)){
                return "varchar(2000)";
            }else if("decimal(15,4)".equals(newType) || "decimal(15,4)".equals(type)){
                return "decimal(15,4)";
            } else if("int".equals(newType) || "int".equals(type)){
                return "int";
            }
            return "varchar(1)";
        } else{
            if("varchar(MAX)".equals(newType) || "varchar(MAX)".equals(type)){
                return "varchar(MAX)";
            }else if("varchar(2000)".equals(newType) || "varchar(2000)".equals(type)){
                return "varchar(2000)";
            }else if("decimal(15,4)".equals(newType) || "decimal(15,4)".equals(type)){
                return "decimal(15,4)";
            } else if("int".equals(newType) || "int".equals(type)){
                return "int";
            }
            return "varchar(1)";
        }
    }

    //根据数据值推断入库字段类型
    private String getTypeByValue(Object value){
        String dbType = DBUtil.getDbType(null);
        // Empty values get a one-character varchar, which any non-empty value seen for the same
        // field later widens.
        if(Util.isEmpty(value)){
            if("oracle".equals(dbType)){
                return "varchar2(1)";
            }else{
                return "varchar(1)";
            }
        }
        // Nine characters at most, so any string that parses here fits in an int: "999999999" is
        // below the int maximum.
        if(String.valueOf(value).length()<10){
            try{
                Integer.parseInt(String.valueOf(value));

                if("oracle".equals(dbType)){
                    return "integer";
                }else{
                    return "int";
                }
            }catch (Exception e){
                // 非整数，继续判断
            }
        }
        if(String.valueOf(value).length()<15){
            try{
                // Under 15 characters and absolute value below 1e11. That leaves at most 11
                // integer digits, the room decimal(15,4) has before its 4 decimals. "123456789012"
                // fails both tests and becomes varchar(2000).
                if(Math.abs(Double.parseDouble(String.valueOf(value))) < 1e11){
                    if("oracle".equals(dbType)){
                        return "number(15,4)";
                    }else{
                        return "decimal(15,4)";
                    }
                }
            }catch (Exception e){
                // 非数值，继续判断
            }
        }
        // Under 500 characters gets a 2000-length varchar; anything longer falls to the dialect's
        // large text type.
        if(String.valueOf(value).length()<500){
            if("oracle".equals(dbType)){
                return "varchar2(2000)";
            }else{
                return "varchar(2000)";
            }
        }
        if("oracle".equals(dbType)){
            return "clob";
        } else if("mysql".equals(dbType)){
            return "longtext";
        } else{
            return "varchar(MAX)";
        }
    }
}
