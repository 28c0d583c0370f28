/*
 * Deletes data sets through DataSetBiz, then writes one operation-log entry naming every removed
 * set. The biz call returns maps of the deleted sets, and saveLog builds its description from
 * them, so it must run after the delete.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DeleteDataSetCmd extends Params<Void> {
	public DeleteDataSetCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Void execute(CommandContext commandContext) {

		List<Map> list = new DataSetBiz(this).delete();

		this.saveLog(list);

		return null;
	}

	private void saveLog(List<Map> datasetList){
		// A null or empty result means nothing was deleted, so no log is written.
		if( datasetList != null && datasetList.size() > 0 ){
			// Each map contributes "uuid(name)", joined by commas; sets a1/Sales and b2/Cost give
			// "a1(Sales),b2(Cost)".
			String log = datasetList.stream().map( m -> m.get("uuid") + "(" + m.get("name") +")").collect(Collectors.joining("," ));
			LogUtil logUtil = new LogUtil();
			logUtil.setUser(this.getUser());
			// The raw "keys" request value serves as both the main key and the target id of the
			// log.
			logUtil.setMainPrimarykey(this.getString("keys"));
			logUtil.setTargetId(this.getString("keys"));
			logUtil.setModetype("edcreport");
			logUtil.setPagetype("dataset");
			logUtil.setOperateType("DELETE");
			logUtil.setDescription("删除数据集合[" + log + "]");
			logUtil.setOperate("deleteDataset");
			logUtil.setParams(this.getParams());
			logUtil.generateMainLog();
		}
	}
}
