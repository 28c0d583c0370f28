/*
 * Tests whether a data set's generated query runs. It loads the data set and picks the connection
 * pool from its connect template. It then builds the full SQL through the Connect engine for the
 * requested tab, blanks dynamic parameters and executes it once on that pool. The reply holds flag
 * "1" if the query ran or "0" if it threw, plus the SQL in Base64 either way.
 */
package com.zalredex.core.cmd.dataset;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.ECException;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.report.entity.EdcTask;
import com.zalredex.util.Util;

import java.util.Map;

public class GetCheckSqlCmd extends Params<Map<String, Object>> {
	public GetCheckSqlCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {

		String dataSetId = this.getString("dataSetId"); // 数据集合定义的id
		String tab = this.getString("showTab");

		JSONObject result = new JSONObject();
		DataSetBiz biz = new DataSetBiz(this);
		ReportDataSet dataSet = biz.getDataSetById(dataSetId);
		// Defaults to the local pool; only the branches below switch it.
		String vdatasource = GCONST.SYS_LOCAL_POOLNAME;
		SplitTableBean splitTableBean = new SplitTableBean();

		try {
			
			// DataBase is matched case-sensitively and only for a non-local pool; a DataBase set
			// on the local pool falls through every branch and keeps the default.
			if(dataSet.getConnectTemplate().equals("DataBase") && !dataSet.getConnectTemplateId().equals(GCONST.SYS_LOCAL_POOLNAME)){
		          
				splitTableBean.setPoolname(dataSet.getConnectTemplateId()); // 设置动态数据源

				vdatasource = dataSet.getConnectTemplateId();
		      
		    }else if(dataSet.getConnectTemplate().equalsIgnoreCase("CubeForm")){
		      // CubeForm and CubeMode both take the virtual form's own vdatasource when the form
		      // is virtual, otherwise the local pool.
		      boolean isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
		      if(isVirtual){
		        Map<String,Object> map= ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
		        vdatasource = Util.null2String(map.get("vdatasource"));
		      }
		      splitTableBean.setPoolname(vdatasource); // 设置动态数据源
		  	}else if("CubeMode".equalsIgnoreCase(dataSet.getConnectTemplate())){
		  		vdatasource = GCONST.SYS_LOCAL_POOLNAME;
		  		EdcTask form = DBUtil.queryForObject("select formid as id, modename as name from modeinfo where id = ?", EdcTask.class, dataSet.getConnectTemplateId());
		  		if(form != null){
		  			// The set's template id is replaced by the form id before Connect.getInstance
		  			// below, so the engine receives the form rather than the mode id.
		  			dataSet.setConnectTemplateId(form.getId());
		  			
		  			boolean isVirtual = ModeUtil.isVirtualForm(dataSet.getConnectTemplateId());
				      if(isVirtual){
				        Map<String,Object> map= ModeUtil.getVFormInfo(dataSet.getConnectTemplateId());
				        vdatasource = Util.null2String(map.get("vdatasource"));
				      }
		  		}
		  		splitTableBean.setPoolname(vdatasource); // 设置动态数据源
		  	}

			Connect connect = Connect.getInstance(dataSet);
			String sql = this.getSql(connect, dataSetId, vdatasource, tab, this);
			sql = new BaseSqlConnect().replaceDynamicParamsToEmpty(sql);
			try {
				// The row is discarded; the call only proves the SQL executes, and any exception
				// is caught so it reports flag 0 instead of failing.
				DBUtil.queryForObject(vdatasource, sql, Map.class);
				result.put("flag", "1");
				result.put("sql", Util.toBase64(sql));
			} catch (Exception e) {
				result.put("flag", "0");
				result.put("sql", Util.toBase64(sql ));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ECException(e.getMessage(), e);
		}
		return result;
	}

	private String getSql(Connect connect, String dataSetId, String vdatasource, String showTab, Params params) {
		String sql = connect.getSql(dataSetId, vdatasource, showTab, params);
		// With base SQL S, where W, aggregate fields F, group-by G and aggregate where A, the
		// result is select * from( select F from ( select * from (S) tmp1 where W) tmp2 G) tmp3
		// where A; without F it stops at the tmp1 layer.
		sql = " select * from (" + sql + ") tmp1 where "+ connect.getSqlWhere(dataSetId, showTab);
		if(Util.isNotEmpty(connect.aggSqlField())) {
			sql = "select * from( select "+connect.aggSqlField()+" from (" + sql + ") tmp2 "+ connect.getSqlGroupBy()+") tmp3 where "+ connect.getAggSqlWhere(dataSetId);
		}
		return sql;
	}
}
