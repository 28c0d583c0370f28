/*
 * Fetches the interface definition behind a data set, along with its front-end parameters. It only
 * does this when the data set's connect template is "Interfaces". execute loads the data set by
 * the request's dataSetId, reads the matching Mobilemode_API row, then lists that API's parameters
 * with the values this data set has saved. An unknown id or any other template gives an empty map.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.InterfaceParam;
import com.zalredex.core.entity.ReportDataSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceParamsCmd extends Params<Map<String, Object>> {

	public InterfaceParamsCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> result = new HashMap<>();
		DataSetBiz biz = new DataSetBiz(this);
		ReportDataSet dataSet = biz.getDataSetById(getString("dataSetId"));
		// The connect template id holds the API's front_path, which both queries match on.
		if(dataSet != null && "Interfaces".equals(dataSet.getConnectTemplate())){
			Map<String, Object> map = DBUtil.queryForObject(
					" select name, front_path path, front_request_method \"method\" from Mobilemode_API where front_path = ?  "
					,Map.class ,dataSet.getConnectTemplateId());
			if(map != null){
				result.putAll(map);
			}
			// The dataSetId test sits in the join condition rather than the where clause, so
			// parameters with no saved value still appear, with a null paramValue.
			List<InterfaceParam> params = DBUtil.queryForList("select t1.id, t1.name, t1.required, t1.default_value defaultValue, t1.remark, t2.front_path, t3.paramValue from Mobilemode_API_Front_Param t1  "
					+ " left join Mobilemode_API t2 on t1.api_id = t2.id  "
					+ " left join edc_reportDsInfParams t3 on t2.front_path=t3.tableid and t1.name=t3.paramName and t3.dataSetId = ?  "
					+ " where t2.front_path = ? order by show_order asc " 
					,InterfaceParam.class,dataSet.getUuid() ,dataSet.getConnectTemplateId());
			result.put("params", params);
		}
		return result;
	}

}
