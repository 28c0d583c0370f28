/*
 * Adds columns to a data set by building DataSetBiz with this command, so that class reads its
 * inputs from the request parameters held here. execute returns null as its map result.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.util.LogUtil;
import com.zalredex.util.Util;

import java.util.Map;

public class AddDataSetColumnsCmd extends Params<Map<String, Object>> {
	
	public AddDataSetColumnsCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
        
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		
		// Nothing from the biz call is returned to the caller, and any exception it throws
		// propagates out of execute.
		new DataSetBiz(this).addDataSetColumns();
		
		return null;
	}
	
	private void saveLog(String sheetid) {
		String sheetId =getString("sheetId");
		

		LogUtil logUtil = new LogUtil();
		logUtil.setUser(getUser());		
		logUtil.setMainPrimarykey(sheetid);
		logUtil.setTargetId(sheetid);
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("sheet");
		logUtil.setOperateType(Util.isEmpty(sheetId)?"INSERT":"SAVE");
		logUtil.setDescription((Util.isEmpty(sheetId)?"新增":"保存")+"报表["+sheetid+"("+getString("name")+")"+"]");
		logUtil.setOperate("saveCustomSheet");
		logUtil.setParams(getParams());
		logUtil.generateMainLog();		
		
    }

}
