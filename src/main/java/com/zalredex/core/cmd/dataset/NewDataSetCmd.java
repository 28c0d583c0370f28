/*
 * Creates or saves a report data set from the request. execute has DataSetBiz build the data set,
 * lets its connect Template report a rights error, and then saves. In the callback passed to then,
 * a data set that is not an update gets its template initialised and its tables recorded, and
 * either kind is logged. The response carries the uuid under datasetId, or only errMsg when the
 * check fails.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.biz.connect.template.Template;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

public class NewDataSetCmd extends Params<Map<String,Object>> {

	/**
	 * Written inside the save callback because a lambda can only capture effectively final locals;
	 * read back afterwards for the response.
	 */
	private String dataSetId;
	
	public NewDataSetCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> resMap = new HashMap<>();
		DataSetBiz biz = new DataSetBiz(this);
		// The rights check runs on the built but unsaved data set, so a refusal returns before
		// save writes anything.
		ReportDataSet rds = biz.initDataSet(false);
		String errMsg = Template.getInstance(rds, user).checkNoright();
		//权限控制
		if(Util.isNotEmpty(errMsg)) {
			resMap.put("errMsg", errMsg);
			return resMap;
		}
		biz.save().then(dataSet->{
			if(!dataSet.isUpdate()){
				Template template = Template.getInstance(dataSet, user);
				template.init();
				biz.updateDataSetTables(dataSet);
			}
			dataSetId = dataSet.getUuid();
			saveLog(dataSet);
			return null;
		});
		resMap.put("datasetId",dataSetId);
		return resMap;
	}

	private void saveLog(ReportDataSet dataSet) {		
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());
		logUtil.setMainPrimarykey(dataSet.getUuid());
		logUtil.setTargetId(dataSet.getUuid());
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("dataset");
		logUtil.setOperateType(dataSet.isUpdate() ? "SAVE" : "INSERT");
		// The description joins a label chosen by update versus insert, a further label and the
		// data set name in brackets.
		logUtil.setDescription((dataSet.isUpdate() ? CommonUtil.getHtmlLabelName(33797, Util.getIntValue(CommonUtil.getLanguage()))+"" : CommonUtil.getHtmlLabelName(83946, Util.getIntValue(CommonUtil.getLanguage()))+"") + CommonUtil.getHtmlLabelName(503306, Util.getIntValue(CommonUtil.getLanguage()))+"[" + dataSet.getName() + "]");
		logUtil.setOperate("newDataSet");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();
	}


}
