/*
 * Builds and runs a select from parts set through chained calls, optionally paged, then rewrites
 * columns of each result row through SimpleSplitSqlUtilTrans hooks. Callers set the fields, from,
 * where, order by and, for count, the primary key. They then call execute for rows or count for
 * the total, passing the same extra condition and parameters. Each hook reads the columns it names
 * from a row, and its result replaces the value of the first of them.
 */
package com.zalredex.util;

import com.zalredex.bus.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SimpleSplitSqlUtil {

    /**
     * Null unless poolName is called; it is passed unchanged to DBUtil on every query.
     */
    private String poolName = null;

    private String fieldStr;
    private List<String> fieldList;

    private String sqlFrom;
    private String sqlWhere;
    private String orderBy;

    private String tempSqlWhere;

    private int current;
    private boolean enableSplit = false;
    private int pageSize;

    private String primaryKey;

    private List<SimpleSplitSqlUtilTrans> transList = null;

    /**
     * Hooks run in the order they were added, and each one sees the values written by earlier
     * hooks.
     */
    public SimpleSplitSqlUtil trans(SimpleSplitSqlUtilTrans trans){
        if(transList == null){
            transList = new ArrayList<>();
        }
        transList.add(trans);
        return this;
    }
    public SimpleSplitSqlUtil poolName(String poolName){
        this.poolName = poolName;
        return this;
    }

    /**
     * The select text and the field entries are joined with no separator between them, so when
     * both are used the select text must end with a comma.
     */
    public SimpleSplitSqlUtil select(String s){
        this.fieldStr = s;
        return this;
    }

    public SimpleSplitSqlUtil field(String s){
        if(fieldList == null){
            fieldList = new ArrayList<>();
        }
        fieldList.add(s);
        return this;
    }

    public SimpleSplitSqlUtil from(String sqlFrom){
        this.sqlFrom = sqlFrom;
        return this;
    }
    /**
     * A repeated call appends its text directly with no joiner, so each later part must bring its
     * own leading space and connective such as and. A where clause must be set before execute or
     * count, because both always append it after where.
     */
    public SimpleSplitSqlUtil where(String sqlWhere){
        if(this.sqlWhere == null){
            this.sqlWhere = sqlWhere;
        }else{
            this.sqlWhere += sqlWhere;
        }
        return this;
    }
    /**
     * execute always appends this after order by, so it must be set even when paging is off.
     */
    public SimpleSplitSqlUtil orderBy(String orderBy){
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Used only by count, inside count(...).
     */
    public SimpleSplitSqlUtil primaryKey(String primaryKey){
        this.primaryKey = primaryKey;
        return this;
    }

    /**
     * Paging is on only when current is at least 0 and pageSize is at least 1; otherwise every
     * matching row is returned. Bound values are the params in order, followed by offset and size
     * when paging, so params must match the placeholders in the where text and in tempSqlWhere.
     */
    public List<Map> execute(String tempSqlWhere, int current, int pageSize, Object... params){
        boolean enableSplit = true;
        if(current < 0 || pageSize < 1 ){
            enableSplit = false;
        }
        StringBuilder sql = new StringBuilder();
        List<Object> values = new ArrayList<>(Arrays.asList(params));
        if(enableSplit){
            sql.append(" select ").append(Util.null2String(fieldStr));
            if(fieldList != null){
                sql.append(fieldList.stream().collect(Collectors.joining(",")));
            }
            sql.append(" from ").append(sqlFrom)
                    .append(" where ").append(sqlWhere);
            if(Util.isNotEmpty(tempSqlWhere)){
                sql.append(" and ").append(tempSqlWhere);
            }
            // Page current (from 1) of pageSize rows: current 2 and pageSize 10 give rows 11 to 20.
            sql.append(" order by ").append(orderBy).append(" limit ?,?");
            // current 0 and current 1 both give offset 0, because max clamps the negative result
            // of current minus 1.
            values.add(Math.max(current - 1, 0) * pageSize);
            values.add(pageSize);
        }else{
            sql.append(" select ").append(Util.null2String(fieldStr));
            if(fieldList != null){
                sql.append(fieldList.stream().collect(Collectors.joining(",")));
            }
            sql.append(" from ").append(sqlFrom)
                    .append(" where ").append(sqlWhere);
            if(Util.isNotEmpty(tempSqlWhere)){
                sql.append(" and ").append(tempSqlWhere);
            }
            sql.append(" order by ").append(orderBy);
        }
        // Rows come back as raw maps and are changed in place by the hooks below.
        List<Map> list = DBUtil.queryForList(poolName, sql.toString(), Map.class, values.toArray());
        if(transList != null){
            list.stream().forEach(row -> {
                transList.stream().forEach(trans -> {
                    // Named columns are read as strings through Util.null2String in the order of
                    // getNames, and the result overwrites the first named column, so getNames must
                    // have at least one entry.
                    String[] transParams = new String[trans.getNames().length];
                    int index = 0;
                    for (String name : trans.getNames()) {
                        transParams[index++] = Util.null2String(row.get(name));
                    }
                    row.put(trans.getNames()[0], trans.execute(transParams));
                });
            });
        }
        return list;
    }

    /**
     * Uses the same from, where and extra condition as execute but no order by or limit, counting
     * the non-null primaryKey values; a null result becomes 0.
     */
    public int count(String tempSqlWhere, Object... params){
        StringBuilder sql = new StringBuilder();
        sql.append(" select count(").append(primaryKey).append(") from ").append(sqlFrom)
                .append(" where ").append(sqlWhere);
        if(Util.isNotEmpty(tempSqlWhere)){
            sql.append(" and ").append(tempSqlWhere);
        }
        Integer count = DBUtil.queryForObject(poolName, sql.toString(), Integer.class, params);
        return count == null ? 0 : count;
    }

    /**
     * Applies hooks to an already loaded list, changing each row in place. Each hook runs over all
     * rows before the next hook starts.
     */
    public static void trans(final List<Map<String, Object>> list, SimpleSplitSqlUtilTrans ... transList){
        Arrays.stream(transList).forEach(trans -> {
            list.stream().forEach(row -> {
                String[] transParams = new String[trans.getNames().length];
                int index = 0;
                for (String name : trans.getNames()) {
                    transParams[index++] = Util.null2String(row.get(name));
                }
                row.put(trans.getNames()[0], trans.execute(transParams));
            });
        });
    }
}
