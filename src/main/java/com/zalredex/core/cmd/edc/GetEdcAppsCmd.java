/*
 * Lists rows of edc_app that are not marked deleted, newest first, filtered by a name search and a
 * form/Excel tab. execute fills a SplitTableBean with SQL fragments and column definitions and
 * returns the entries of the map that SplitTableUtil.makeListDataResult builds from it.
 * escapeLiteral prepares the search text for a quoted SQL literal.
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

public class GetEdcAppsCmd extends Params<Map<String, Object>> {

	public GetEdcAppsCmd(Map<String, Object> params, User user) {
		super(params, user);
	}

	public BizLogContext getLogContext() {
		return null;
	}

	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> result = new HashMap<String, Object>();
		SplitTableBean splitTableBean = new SplitTableBean();

		String searchText = getString("searchText");
		String selectedTabKey = getString("selectedTabKey");

		String fromsql = " edc_app t1 ";
		String backfields = " t1.id, t1.uuid, t1.name, t1.displayType imagetype ";
		// A null isdeleted counts as not deleted. That case is tested explicitly because a
		// comparison with null is never true in SQL, so isdeleted <> 1 alone would drop those
		// rows.
		String sqlwhere = " ( t1.isdeleted is null or t1.isdeleted <> 1 ) ";
		// Creation date and then creation time order the rows, so apps made on the same day are
		// still newest first.
		String orderby = " createdate desc,createtime desc ";

		if (Util.isNotEmpty(searchText)) {
			// Lower-casing both sides makes the search case-insensitive. Searching "Sales" matches
			// a name stored as SALES Report.
			sqlwhere += " and lower(t1.name) like '%" + escapeLiteral(searchText.toLowerCase()) + "%' ";
		}

		// The html tab keeps only FORM apps and the excel tab keeps only EXCEL apps. Any other tab
		// value shows every display type.
		if ("html".equals(selectedTabKey)) {
			sqlwhere += " and displayType = 'FORM'";
		} else if ("excel".equals(selectedTabKey)) {
			sqlwhere += " and displayType = 'EXCEL' ";
		}

		List<SplitTableColBean> cols = new ArrayList<SplitTableColBean>();
		// col前4位依次为列的isdisplay,isfilter,key,style,
		cols.add(new SplitTableColBean("", "", "id", "", ""));
		cols.add(new SplitTableColBean("", "", "uuid", "", ""));
		cols.add(new SplitTableColBean("", "", "name", "", ""));
		// displayType, aliased as imagetype, is turned into an icon by getEdcAppImage.
		cols.add(new SplitTableColBean("", "", "imagetype", "",
				"com.zalredex.core.util.CommonTrans.getEdcAppImage"));

		splitTableBean.setSqlform(fromsql);
		splitTableBean.setBackfields(backfields);
		splitTableBean.setSqlwhere(sqlwhere);
		splitTableBean.setCols(cols);
		splitTableBean.setPageID("edcreport-apps");
		splitTableBean.setPageUID("edcreport-apps");
		splitTableBean.setSqlisdistinct("false");
		splitTableBean.setSqlprimarykey("id");
		splitTableBean.setSqlsortway("desc");
		splitTableBean.setSqlorderby(orderby);

		result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
		return result;
	}

	/**
	 * Doubles single quotes, so it's becomes it''s. On MySQL it also doubles backslashes, because
	 * MySQL treats a backslash as an escape inside string literals.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value.replace("'", "''");
		if ("mysql".equalsIgnoreCase(DBUtil.getDbType(null))) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}
}
