/*
 * Lists the rows of edc_task whose isdelete is 0, newest first, with an optional case-insensitive
 * name search. execute fills a SplitTableBean with SQL fragments and columns and returns the
 * entries of the map that SplitTableUtil.makeListDataResult builds from it. escapeLiteral keeps
 * quotes in the search text inside the SQL literal.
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

public class GetEdcTaskCmd extends Params<Map<String, Object>> {

	public GetEdcTaskCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	public BizLogContext getLogContext() {
		return null;
	}

	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> result = new HashMap<String, Object>();
		SplitTableBean splitTableBean = new SplitTableBean();

		String searchText = getString("searchText");

		String fromsql = " edc_task t1";
		String backfields = " t1.id, t1.uuid, t1.name ";
		// A row with a null isdelete fails = 0 as well, so only rows explicitly set to 0 are
		// listed.
		String sqlwhere = " t1.isdelete = 0 ";
		// Creation date and then creation time order the rows, newest first.
		String orderby = " createdate desc,createtime desc ";

		if (Util.isNotEmpty(searchText)) {
			// Both sides are lower-cased, so "Daily" also matches a task named DAILY sync.
			sqlwhere += " and lower(t1.name) like '%" + escapeLiteral(searchText.toLowerCase()) + "%' ";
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
		splitTableBean.setPageID("edcreport-task");
		splitTableBean.setPageUID("edcreport-task");
		splitTableBean.setSqlisdistinct("false");
		// id is the key the paged list uses to identify rows.
		splitTableBean.setSqlprimarykey("id");
		splitTableBean.setSqlsortway("desc");
		splitTableBean.setSqlorderby(orderby);

		result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
		return result;
	}

	/**
	 * Doubles single quotes, so it's becomes it''s. On MySQL it also doubles backslashes, so a\b
	 * becomes a\\b, because MySQL reads a backslash in a literal as an escape.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value.replace("'", "''");
		if ("mysql".equalsIgnoreCase(DBUtil.getDbType(null))) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}
}
