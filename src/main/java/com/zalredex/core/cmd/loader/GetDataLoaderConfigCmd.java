/*
 * Builds the configuration view of one data loader. It reads the loader's graph XML straight from
 * edc_reportDataLoader and fetches its configs through DataLoaderBiz. It then unpacks each
 * config's JSON params string into typed split, row, merge, target and snapshot fields and returns
 * the graph and configs together.
 */
package com.zalredex.core.cmd.loader;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.loader.DataLoaderBiz;
import com.zalredex.core.entity.DataLoaderConfig;
import com.zalredex.core.entity.DataLoaderConfigs;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;

public class GetDataLoaderConfigCmd extends Params<DataLoaderConfigs> {
	
	public GetDataLoaderConfigCmd(Map<String,Object> request2Map, User user) {
		super(request2Map, user);
	}
	
	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public DataLoaderConfigs execute(CommandContext commandContext) {
		String uuid = getString("uuid");
		
		DataLoaderConfigs configs = new DataLoaderConfigs();
		// The query uses the same uuid param as the config lookup below, so the graph and the
		// configs describe one loader.
		configs.setGraphXml(DBUtil.queryForObject("select graphXml from edc_reportDataLoader where uuid = ? ", String.class, uuid)); 
		
		List<DataLoaderConfig> list = new DataLoaderBiz(user).getConfigs(uuid);
		
		list.forEach(dataLoaderConfig -> {
			String params = dataLoaderConfig.getParams();
			// A params string that fails to parse is printed and skipped. That config stays in the
			// list with its split, row and merge fields unset, and the remaining configs are still
			// processed.
			try {
				JSONObject json = JSONObject.parseObject(params);
				if(Util.isNotEmpty(json)) {
					dataLoaderConfig.setSplitCustomFlag(json.getString("splitCustomFlag"));
					dataLoaderConfig.setSplitField(json.getString("splitField"));
					// The list-valued fields are stored as JSON array text inside the params
					// object, so each one is parsed a second time into a List of strings.
					dataLoaderConfig.setSplitFields(JSONObject.parseArray(json.getString("splitFields"), String.class));
					dataLoaderConfig.setSplitFlag(json.getString("splitFlag"));
					
					dataLoaderConfig.setRowNum(json.getString("rowNum"));
					dataLoaderConfig.setRowField(JSONObject.parseArray(json.getString("rowField"), String.class));
					
					dataLoaderConfig.setMergeField(JSONObject.parseArray(json.getString("mergeField"), String.class));
					dataLoaderConfig.setMergeFlag(json.getString("mergeFlag"));
					dataLoaderConfig.setMergeCustomFlag(json.getString("mergeCustomFlag"));
					
					dataLoaderConfig.setTargetField(json.getString("targetField"));
					
					dataLoaderConfig.setSnapshotTableName(json.getString("snapshotTableName"));
					dataLoaderConfig.setSnapshotType(json.getString("snapshotType"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		configs.setConfigs(list);
		
		return configs;
	}
}
