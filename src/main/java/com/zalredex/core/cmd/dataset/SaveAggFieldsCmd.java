/*
 * Replaces the stored aggregation settings of one data set. execute reads dataSetId, groupby and
 * aggColumns from the request. saveFields then rewrites edc_reportDsAggregate: it deletes the data
 * set's rows, adds a group-by row and adds one row per aggregate column. An empty map is returned.
 */
package com.zalredex.core.cmd.dataset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SaveAggFieldsCmd  extends Params<Map<String, Object>>{
	
	public SaveAggFieldsCmd(Map<String, Object> request2Map, User user) {
		super(request2Map,user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String , Object> resMap = new HashMap<>();
		String dataSetId = getString("dataSetId");
		String groupby =getString("groupby");
		String aggColumns =getString("aggColumns");
		saveFields(dataSetId,groupby,aggColumns);
		return resMap;
	}
	
	private void saveFields(String dataSetId, String groupby, String aggColumns) {
		   // 保存聚合字段数据 
			DBUtil.update("delete from edc_reportDsAggregate where dataSetId = ?",dataSetId);
			
			if(Util.isNotEmpty(groupby)) {
				DBUtil.update("insert into edc_reportDsAggregate (uuid, dataSetId, groupBy) values(?,?,?)"
						,ReportUtil.UUID() ,dataSetId ,groupby);
			}
			if(Util.isNotEmpty(aggColumns)) {
				JSONArray ja = JSONArray.parseArray(aggColumns);
				int size = ja == null ? 0 : ja.size();
				if(ja !=null && size>0) {
					for (int i = 0; i < size; i++) {
						JSONObject jo = ja.getJSONObject(i);
						String countType = jo.getString("counttype");
						String fieldname = jo.getString("fieldname");
						String field = jo.getString("field");
						// dsorder keeps the array position: two columns get rows 0 and 1, and with
						// a group-by row that makes three rows in all.
						DBUtil.update(" insert into edc_reportDsAggregate (uuid, dataSetId, countType, fieldname, field, dsorder) values(?,?,?,?,?,?) "
								,ReportUtil.UUID() ,dataSetId ,countType ,fieldname ,field ,i);
					}
				}
			}
			
		}
	
}
