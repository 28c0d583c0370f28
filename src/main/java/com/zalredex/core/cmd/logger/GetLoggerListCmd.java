/*
 * Builds a paged, checkbox-selectable table of edc_log rows, newest logid first, and returns it
 * together with the lists of log types and log reference types. execute fills a SplitTableBean
 * with the columns from getColumns and the where clause from getSqlWhere. It then hands the bean
 * to SplitTableUtil.makeListDataResult and adds two extra entries to the map that call returns.
 */
package com.zalredex.core.cmd.logger;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.Checkboxpopedom;
import com.zalredex.core.entity.Operate;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.entity.SplitTableOperateBean;
import com.zalredex.core.logger.LoggerRefType;
import com.zalredex.core.logger.LoggerType;
import com.zalredex.core.util.SplitTableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GetLoggerListCmd extends Params<Map<String, Object>> {

	public GetLoggerListCmd(Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		
		SplitTableBean splitTableBean = new SplitTableBean();
		// operatorName is aliased to operator because that is the key the 操作者 column in getColumns
		// reads; isCancel is selected so every row carries its undone state for the hidden
		// isCancel column.
		splitTableBean.setBackfields("logid, uuid, logcontent,operatorName operator,operateDatetime,logtype,logRef,logRefType, isCancel");

    	splitTableBean.setPageID("wdd-doc-search-list");
    	splitTableBean.setPageUID("wdd-doc-search-list");
    	splitTableBean.setSqlisdistinct("false");
    	splitTableBean.setSqlprimarykey("logid");
    	// Sorting descending on logid, the primary key, puts the most recently inserted log first,
    	// ten rows per page.
    	splitTableBean.setSqlsortway("desc");
    	splitTableBean.setSqlorderby("logid");
    	splitTableBean.setPagesize("10");
    	splitTableBean.setCols(getColumns());
    	splitTableBean.setSqlform("edc_log");
    	// The where clause depends on the loggerTab request parameter; see getSqlWhere.
    	splitTableBean.setSqlwhere(getSqlWhere());
		
		// An empty operate list is attached, so the table is built with no per-row operations.
		SplitTableOperateBean operates = new SplitTableOperateBean();
		List<Operate> operateList = new ArrayList<>();
		operates.setOperate(operateList);
		splitTableBean.setOperates(operates);

    	Checkboxpopedom checkboxpopedom = new Checkboxpopedom();
    	checkboxpopedom.setId("checkbox");
    	checkboxpopedom.setShowmethod("true");
    	splitTableBean.setCheckboxpopedom(checkboxpopedom);
		
    	splitTableBean.setTableType("checkbox");
    	
    	// The type lists are added after the table data, as extra keys in the same result map.
    	Map<String, Object> result =  SplitTableUtil.makeListDataResult(splitTableBean);
    	result.put("loggerTypeList", LoggerType.toList());
    	result.put("loggerRefTypeList", LoggerRefType.toList());
		
		return result;
	}

	/**
	 * Starts from " 1 = 1 " so a condition can be appended with "and". "base" keeps rows with
	 * isCancel = 0, "redo" keeps isCancel = 1, and any other tab adds nothing, so every row is
	 * shown; for example "redo" gives " 1 = 1  and isCancel = 1 ".
	 */
	private String getSqlWhere() {
		String loggerTab = getString("loggerTab");
		StringBuilder sql = new StringBuilder(" 1 = 1 ");
		if(loggerTab.equals("base"))
			sql.append(" and isCancel = 0 ");
		else if(loggerTab.equals("redo"))
			sql.append(" and isCancel = 1 ");
		return sql.toString();
	}
	/**
	 * Each visible column is given as width, header and data key, and the keys must match the
	 * names selected in setBackfields. The final entry uses the two-argument form and carries only
	 * isCancel, with no width or header.
	 */
	private List<SplitTableColBean> getColumns() {

		return Arrays.asList(new SplitTableColBean[] { //序号/日志类型/操作内容/操作对象/详细信息/操作者/操作时间, isCancel 用来区别是否已撤销
				new SplitTableColBean("5%", "序号", "logid"),
				new SplitTableColBean("10%", "操作类型", "logtype"),
				new SplitTableColBean("10%", "操作内容", "logRefType"),
				new SplitTableColBean("10%", "操作对象", "logRef"),
				new SplitTableColBean("20%", "详细信息", "logcontent"),
				new SplitTableColBean("10%", "操作者", "operator"),
				new SplitTableColBean("10%", "操作时间", "operateDatetime"),
				new SplitTableColBean("true", "isCancel"),
				});
	}	

}
