/*
 * Lists enabled entries of Mobilemode_API for a paged picker, filtered by a name search and a type
 * tab. execute fills a SplitTableBean with SQL fragments and column definitions and returns the
 * entries of the map that SplitTableUtil.makeListDataResult builds from it. escapeLiteral prepares
 * both user values for quoted SQL literals.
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

public class InterfacesCmd extends Params<Map<String, Object>> {

	public InterfacesCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	public BizLogContext getLogContext() {
		return null;
	}

	public Map<String, Object> execute(CommandContext commandContext) {
		Map<String, Object> result = new HashMap<String, Object>();
		SplitTableBean splitTableBean = new SplitTableBean();

		String searchText = getString("searchText");
		String selectedTabKey = getString("selectedTabKey");

		String fromsql = " Mobilemode_API t1";
		// front_path is returned as both id and uuid. Through the id alias it also serves as the
		// primary key. server_addr is shown as the description and type as imagetype.
		String backfields = " t1.front_path id, t1.front_path uuid, t1.name, t1.front_path, t1.server_addr description, t1.server_path, t1.type imagetype";
		// Only entries with is_enabled = 1 appear. A null or any other value hides the entry.
		String sqlwhere = " t1.is_enabled = 1 ";
		String orderby = " create_time desc ";

		if (Util.isNotEmpty(searchText)) {
			// Lower-casing both sides makes the name search case-insensitive.
			sqlwhere += " and lower(t1.name) like '%" + escapeLiteral(searchText.toLowerCase()) + "%' ";
		}
		if (Util.isNotEmpty(selectedTabKey) && !"all".equals(selectedTabKey)) {
			// The tab is lower-cased and compared with the lower-cased type, so a tab of "Http"
			// matches a type stored as HTTP. An empty tab or "all" lists every type.
			sqlwhere += " and lower(t1.type) = '" + escapeLiteral(selectedTabKey.toLowerCase()) + "' ";
		}

		List<SplitTableColBean> cols = new ArrayList<SplitTableColBean>();
		// col前4位依次为列的isdisplay,isfilter,key,style,
		cols.add(new SplitTableColBean("", "", "id", "", ""));
		cols.add(new SplitTableColBean("", "", "uuid", "", ""));
		cols.add(new SplitTableColBean("", "", "name", "", ""));
		// getAPIImage turns the type value in imagetype into the icon.
		cols.add(new SplitTableColBean("", "", "imagetype", "",
				"com.zalredex.core.util.CommonTrans.getAPIImage"));
		// The description cell starts from server_addr, and getAPIDescription also receives
		// server_path to render it.
		cols.add(new SplitTableColBean("", "", "description", "",
				"com.zalredex.core.util.CommonTrans.getAPIDescription", "column:server_path"));

		splitTableBean.setSqlform(fromsql);
		splitTableBean.setBackfields(backfields);
		splitTableBean.setSqlwhere(sqlwhere);
		splitTableBean.setCols(cols);
		splitTableBean.setPageID("edcreport-httpapi");
		splitTableBean.setPageUID("edcreport-httpapi");
		splitTableBean.setSqlisdistinct("false");
		splitTableBean.setSqlprimarykey("id");
		splitTableBean.setSqlsortway("desc");
		splitTableBean.setSqlorderby(orderby);

		result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
		return result;
	}

	/**
	 * Doubles single quotes, so it's becomes it''s. On MySQL it also doubles backslashes, because
	 * MySQL reads a backslash in a literal as an escape.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value.replace("'", "''");
		if ("mysql".equalsIgnoreCase(DBUtil.getDbType(null))) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}
}
