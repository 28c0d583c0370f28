/*
 * Lists rows of edc_reportDsFiles, newest first, filtered by a name search and a file-type tab.
 * execute fills a SplitTableBean with SQL fragments and columns and returns the entries of the map
 * that SplitTableUtil.makeListDataResult builds from it. escapeLiteral prepares both user values
 * for quoted SQL literals.
 */
package com.zalredex.core.cmd.edc;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetFilesCmd extends Params<Map<String, Object>> {

	public GetFilesCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> result = new HashMap<String, Object>();
		SplitTableBean splitTableBean = new SplitTableBean();

		String searchText = getString("searchText");
		String selectedTabKey = getString("selectedTabKey");

		String fromsql = " edc_reportDsFiles t1";
		// The table's uuid is returned as both id and uuid and is also the primary key below, so
		// the rows are keyed by uuid.
		String backfields = " t1.uuid id, t1.uuid, t1.name ";
		// 1=1 lets the filters below start with " and ".
		String sqlwhere = " 1=1 ";
		String orderby = " createDateTime desc";

		if (Util.isNotEmpty(searchText)) {
			// Both sides are lower-cased, so the name search ignores case.
			sqlwhere += " and lower(t1.name) like '%" + escapeLiteral(searchText.toLowerCase()) + "%' ";
		}
		// Any non-empty tab other than "all" is escaped and compared exactly, without changing
		// case, with fileType. For example, "xlsx" matches only fileType 'xlsx', not 'XLSX'.
		if (Util.isNotEmpty(selectedTabKey) && !"all".equals(selectedTabKey)) {
			sqlwhere += " and fileType =  '" + escapeLiteral(selectedTabKey) + "' ";
		}

		List<SplitTableColBean> cols = new ArrayList<SplitTableColBean>();
		// col前4位依次为列的isdisplay,isfilter,key,style,
		cols.add(new SplitTableColBean("", "", "id", "", ""));
		cols.add(new SplitTableColBean("", "", "uuid", "", ""));
		cols.add(new SplitTableColBean("", "", "name", "", ""));

		splitTableBean.setSqlform(fromsql);
		splitTableBean.setBackfields(backfields);
		splitTableBean.setSqlwhere(sqlwhere);
		splitTableBean.setCols(cols);
		splitTableBean.setPageID("edcreport-files");
		splitTableBean.setPageUID("edcreport-files");
		splitTableBean.setSqlisdistinct("false");
		// uuid, not an id column, identifies rows for paging, matching the id alias above.
		splitTableBean.setSqlprimarykey("uuid");
		splitTableBean.setSqlsortway("desc");
		// createDateTime desc lists the most recent files first.
		splitTableBean.setSqlorderby(orderby);

		result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
		return result;
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	/**
	 * Doubles single quotes, so it's becomes it''s. On MySQL, where a backslash escapes inside
	 * literals, it also doubles backslashes.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value.replace("'", "''");
		if ("mysql".equalsIgnoreCase(DBUtil.getDbType(null))) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}
}
