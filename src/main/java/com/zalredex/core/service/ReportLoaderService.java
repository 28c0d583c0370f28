/*
 * Declares the operations behind data loaders: listing sources, tables and fields, saving loaders
 * and their configs, listing, reading, running, deleting and resetting them, reporting run status,
 * and exporting and importing them. Every method except uploadLoader takes the request map.
 */
package com.zalredex.core.service;

import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.DataLoaderConfigs;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.ReportDataLoader;
import com.zalredex.core.entity.ReportDataLoaderWithGroupList;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;

import java.util.List;
import java.util.Map;

/**
 * Data loaders: their sources, their node configs, and running them. runDataLoader, getDataLoader
 * and resetStatus take the loader's uuid next to the request map.
 */
public interface ReportLoaderService {

	List<LeftGroup> getDataSourceList(Map<String, Object> params);

	List<ReportDataTable> getAllTables(Map<String, Object> params);

	List<ReportDataTableField> getAllFields(Map<String, Object> params);

	void saveDataLoaderConfig(Map<String, Object> params);

	void saveDataLoader(Map<String, Object> params);

	List<ReportDataLoader> getDataLoaderList(Map<String, Object> params);

	DataLoaderConfigs getDataLoaderConfig(Map<String, Object> params);

	/**
	 * Returns a string-to-string map rather than a typed result.
	 */
	Map<String, String> runDataLoader(Map<String, Object> params, String uuid);

	/**
	 * Returns raw Map rows with no type parameters, so callers must cast.
	 */
	List<Map> getModeInfo(Map<String, Object> params);

	Map<String, Object> getRunStatus(Map<String, Object> params);

	List<ReportDataTableField> getDataSetFieldList(Map<String, Object> params);

	void delDataLoader(Map<String, Object> params);

	ReportDataLoaderWithGroupList getDataLoader(Map<String, Object> params, String uuid);

	void resetStatus(Map<String, Object> params, String uuid);

	/**
	 * Returns a single String.
	 */
	String exportLoader(Map<String, Object> params);

	/**
	 * Takes a group id, a zip location, a raw untyped field map and the user instead of the
	 * request map.
	 */
	Map<String, String> uploadLoader(String groupId, String zipurl, Map fieldMap, User user);

}
