/*
 * Static facade over DBUtilService for SQL queries, updates and transaction control, fetching the
 * service on each call. Queries map rows to the requested class, and the overloads that take a
 * dsName or poolName target that named data source instead of the one the shorter overloads use.
 * Callers that need several statements to succeed or fail together call beginTransaction first,
 * then commitTransaction on success or rollbackTransaction on failure, as PageSettingBiz.save
 * does.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.DBUtilService;

import java.util.List;
import java.util.Map;

/**
 * 内部工具类
 */
public class DBUtil {
	/**
	 * 获取服务
	 *
	 * @return 服务
	 */
	private static DBUtilService getService() {
		return Service.getService(DBUtilService.class);
	}

	/**
	 * 查询List，根据参数进行查询
	 *
	 * @param sql    sql
	 * @param clazz  类型
	 * @param params 参数
	 * @return list
	 */
	public static <T> List<T> queryForList(String sql, Class<T> clazz, Object... params) {
		return getService().queryForList(sql, clazz, params);
	}


	/**
	 * 查询返回单个对象
	 */
	public static <T> T queryForObject(String sql, Class<T> clazz, Object... params) {
		// Callers treat a null result as no matching row, as PageSettingBiz.get does, and read
		// single aggregate values such as max(showorder) as a String.
		return getService().queryForObject(sql, clazz, params);
	}

	public static <T> T queryForObject(String dsName, String sql, Class<T> clazz, Object... params) {
		return getService().queryForObject(dsName, sql, clazz, params);
	}

	public static String getDbType(String poolName) {
		return getService().getDbType(poolName);
	}

	public static void commitTransaction() {
		getService().commitTransaction();
	}

	public static void rollbackTransaction() {
		getService().rollbackTransaction();
	}

	public static void beginTransaction() {
		getService().beginTransaction();
	}

	/**
	 * 执行更新，根据参数进行更新
	 *
	 * @param sql    sql
	 * @param params 参数
	 */
	public static void update(String sql, Object... params) {
		// Callers pass either positional values for ? placeholders or a single bean whose
		// properties fill #{name} placeholders, as BoardBiz.newBoard and BoardGroupBiz.newGroup
		// do; the service decides which form applies.
		getService().update(sql, params);
	}

	/**
	 * PageSettingBiz uses this in its ebuilder branch, with :name placeholders filled from a bean.
	 */
	public static void updateByModel(String sql, Object params) {
		getService().updateByModel(sql, params);
	}


	public static boolean executeUpdate(String sql, Object... params) {
		return getService().executeUpdate(sql, params);
	}

	public static boolean executeUpdateWithDatasource(String sql, String dataSource, Object... params) {
		// Argument order differs from the service call: this wrapper takes sql first, but the
		// service takes the data source first, so swapping them here would send the statement to
		// the wrong place.
		return getService().executeUpdateWithDatasource(dataSource, sql, params);
	}

	public static List<Map<String, Object>> getFieldsByTable(String dsName, String tableName) {
		// The service receives tableName before dsName, the reverse of this wrapper's parameter
		// order.
		return getService().getFieldsByTable(tableName, dsName);
	}

	public static List<Map<String, Object>> getTablesByDS(String dsName) {
		return getService().getTablesByDS(dsName);
	}

	public static <T> List<T> queryForList(String dsName, String sql, Class<T> clazz, Object... params) {
		return getService().queryForList(dsName, sql, clazz, params);
	}

	public static List<String> getAllColumns(String poolname, String sql) {
		// Same reversal as above: this wrapper takes poolname first, while the service takes sql
		// first.
		return getService().getAllColumns(sql, poolname);
	}

	public static String BaseFrom(){
		return getService().BaseFrom();
	}

}
