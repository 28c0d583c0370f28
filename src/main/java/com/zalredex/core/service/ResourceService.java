/*
 * Declares dataset, template and component operations driven by a parameter map; getDataSet
 * returns a ReportDataSet, deleteResource a boolean, the rest maps.
 */
package com.zalredex.core.service;

import com.zalredex.core.entity.ReportDataSet;

import java.util.Map;

public interface ResourceService {

	/**
	 * 获取数据集、组件、模板列表
	 */
	Map<String, Object> getResourceList(Map<String, Object> params);
	
	/**
	 * 获取模板列表
	 */
	Map<String,Object> getTemplateList(Map<String, Object> params);

	/**
	 * 保存数据集
	 */
	Map<String, Object> saveDataset(Map<String, Object> params);

	/**
	 * 根据数据集id获取数据
	 */
	ReportDataSet getDataSet(Map<String, Object> params);

	/**
	 * 删除数据集/模板/组件
	 */
	boolean deleteResource(Map<String, Object> params);

}
