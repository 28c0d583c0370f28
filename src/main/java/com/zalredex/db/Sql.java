package com.zalredex.db;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained query on the local database. The parts may be given in any order; the statement is
 * built when it runs, as select ... from ... where ... [and ...] [order by ...] [limit ?,?].
 */
public class Sql {

    private String fields;
    private String from;
    private String where;
    private List<String> ands = new ArrayList<>();
    private String orderBy;
    private String primaryKey;
    private Integer start;
    private Integer end;

    private Sql(String fields) {
        this.fields = fields;
    }

    public static Sql select(String fields) {
        return new Sql(fields);
    }

    /**
     * Counts the non-null values of the column.
     */
    public static Sql count(String column, String primaryKey) {
        return new Sql("count(" + column + ")").primaryKey(primaryKey);
    }

    public Sql from(String from) {
        this.from = from;
        return this;
    }

    public Sql where(String where) {
        this.where = where;
        return this;
    }

    /**
     * Adds the condition with "and"; an empty one is left out.
     */
    public Sql and(String condition) {
        if (Util.isNotEmpty(condition) && !condition.trim().isEmpty()) {
            ands.add(condition);
        }
        return this;
    }

    public Sql orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Sql primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    /**
     * Rows start (from 0) up to but not including end, e.g. (20, 30) gives the 21st to 30th.
     */
    public Sql limit(int start, int end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public <T> List<T> execute(Class<T> clazz) {
        List<Object> params = new ArrayList<>();
        return DBUtil.queryForList(toSql(params), clazz, params.toArray());
    }

    public <T> T executeForObject(Class<T> clazz) {
        List<Object> params = new ArrayList<>();
        return DBUtil.queryForObject(toSql(params), clazz, params.toArray());
    }

    private String toSql(List<Object> params) {
        StringBuilder sql = new StringBuilder("select ").append(fields).append(" from ").append(from);
        if (Util.isNotEmpty(where)) {
            sql.append(" where ").append(where);
            ands.forEach(condition -> sql.append(" and ").append(condition));
        } else if (!ands.isEmpty()) {
            sql.append(" where ").append(String.join(" and ", ands));
        }
        if (Util.isNotEmpty(orderBy)) {
            sql.append(" order by ").append(orderBy);
        }
        if (start != null) {
            sql.append(" limit ?,?");
            params.add(start);
            params.add(end - start);
        }
        return sql.toString();
    }
}
