/*
 * Abstract database contract covering metadata lookups, updates, typed queries and explicit
 * transaction control. Overloads with a leading DS or dataSource argument name a data source,
 * while the others take none.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;

import java.util.List;
import java.util.Map;

public abstract class DBUtilService extends AbstractService {
    public abstract String BaseFrom();

    public abstract String getDbType(String dataSource);

    public abstract List<Map<String, Object>> getTablesByDS(String dataSource);

    public abstract List<Map<String, Object>> getFieldsByTable(String tableName, String dataSource);

    public abstract List<String> getAllColumns(String tableName, String dataSource);

    public abstract boolean executeUpdate(String sql, Object... args);

    public abstract boolean executeUpdateWithDatasource(String DS , String sql, Object... args);

    /**
     * T is inferred at the call site and the compiler does not tie it to requiredType, so a
     * mismatch shows up as a ClassCastException in the caller.
     */
    public abstract <T> T queryForObject(String sql, Class requiredType, Object... args);

    public abstract <T> T queryForObject(String DS, String sql, Class requiredType, Object... args);

    /**
     * Same inference rule per element: the list's declared T is not checked against requiredType.
     */
    public abstract <T> List<T> queryForList(String sql, Class requiredType, Object... args);

    public abstract <T> List<T> queryForList(String DS, String sql, Class requiredType, Object... args);

    public abstract void beginTransaction();

    public abstract void commitTransaction();

    public abstract void rollbackTransaction();

    public abstract void update(String sql, Object... rrd);

    public abstract void updateByModel(String sql,Object obj);
}
