/*
 * Reads the tables of one data set, joined with their edc_reportDataTable details, and groups them
 * by parent table. From the root group it builds a FROM-clause string in which each table is
 * aliased "t" plus its uuid and followed by its joined children.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GetDataSetDatasCmd extends Params<Map<String, Object>> {

	/**
	 * Set once in the constructor, and used as the only bind value of the table query.
	 */
	private String dataSetId;
	
	public GetDataSetDatasCmd(String dataSetId, Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
		this.dataSetId = dataSetId;
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		List<ReportDataSetTable> tables = DBUtil.queryForList(" select t1.uuid, t1.dataTable, t1.joinType as joinTypeStr, t1.parentTable, "
					+ "t2.tableName, t2.tableType, t2.tableSource from edc_reportDsTable t1, edc_reportDataTable t2 where t1.dataTable= t2.uuid and datasetid = ?", 
					ReportDataSetTable.class, dataSetId);
		// Groups tables by parent: the key is Util.null2String of getRefTable, and each list holds
		// that parent's children in query order.
		Map<String, List<ReportDataSetTable>> tableMap = new HashMap<>();
		tables.forEach( table-> {
			String parentTable = Util.null2String(table.getRefTable());
			List<ReportDataSetTable> children = tableMap.get(parentTable);
			if(children == null) {
				children = new ArrayList<>();
				tableMap.put(parentTable, children);
			}
			children.add(table);
		});
		//查找表关联
		List<ReportDataSetTable> roots = tableMap.getOrDefault("", new ArrayList<>());	
		// Each root becomes one entry, and the entries are joined with commas.
		String sqlFrom = getTableStr(roots, tableMap).stream().collect(Collectors.joining(","));
		
		return null;
	}

	/**
	 * Recursive: a table with no children gives "name as t<uuid> ", and one with children appends
	 * its own joinType, "join" and its children's strings joined with commas. For example, root
	 * orders (uuid 1, joinType left) with child items (uuid 2) gives "orders as t1 left join items
	 * as t2 ".
	 */
	private List<String> getTableStr(List<ReportDataSetTable> roots, Map<String, List<ReportDataSetTable>> tableMap){
		return roots.stream().map( table -> {
			List<ReportDataSetTable> children = tableMap.get(table.getUuid());
			if(children == null || children.size() == 0) {
				return table.getTableName() + " as t" + table.getUuid() + " ";
			}
			return table.getTableName() + " as t" + table.getUuid() + " " + table.getJoinTypeStr() + " join " + 
					getTableStr(children, tableMap).stream().collect(Collectors.joining(","));
				
		}).collect(Collectors.toList());
	}
	
}
