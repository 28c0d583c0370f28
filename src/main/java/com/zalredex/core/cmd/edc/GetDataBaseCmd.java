/*
 * Lists data sources for a paged picker: one built-in local entry plus each row of
 * datasourcesetting, filtered by a name search and a database-type tab. execute builds FROM,
 * column, WHERE and ORDER BY fragments, stores them with the column definitions in a
 * SplitTableBean, and copies every entry of the map that SplitTableUtil.makeListDataResult returns
 * into its result. escapeLiteral prepares the search text for use inside a quoted SQL literal.
 */
package com.zalredex.core.cmd.edc;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDataBaseCmd extends Params<Map<String, Object>> {

	public GetDataBaseCmd(Map<String, Object> request2Map, User user) {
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
		// The current database type decides both the dual clause and the imagetype shown for the
		// local row.
		String dbType = DBUtil.getDbType(null);
		
		String defaultTable = "";
		// Oracle cannot select literals without naming a table, so on Oracle the synthetic local
		// row reads from dual.
		if (dbType.equals("oracle")) {
			defaultTable = " from dual ";
		}
		// The literal local row gets sortid -99999999, so under the ascending sortid order it
		// sorts ahead of configured sources with larger sortid values.
		String fromsql = " (select '" + GCONST.SYS_LOCAL_POOLNAME + "' as pointid,'local' as datasourcename,'" + dbType
				+ "' as imagetype, -99999999 as sortid , 'local' as description " + defaultTable
				+ " union all select pointid, datasourcename, type as imagetype, sortid, host as description from datasourcesetting )  t1 ";
		
		String backfields = " t1.pointid as id, t1.datasourcename as name, t1.pointid as uuid, t1.imagetype,t1.description ";
		String sqlwhere = "";
		String orderby = " sortid asc ";

		// Lower-casing both the column and the text makes the name search case-insensitive. With
		// no text, 1=1 lets the tab clause below still begin with " and ".
		if (Util.isNotEmpty(searchText)) {
			sqlwhere += " lower(t1.datasourcename) like '%" + escapeLiteral(searchText.toLowerCase()) + "%' ";
		} else {
			sqlwhere += "1=1";
		}
		// Only these three fixed names are written into the SQL. For example, "mysql" adds and
		// lower(imagetype) like '%mysql%'. "other" excludes all three, and any other value,
		// including an empty one, adds no type filter.
		if ("sqlserver".equals(selectedTabKey) || "oracle".equals(selectedTabKey) || "mysql".equals(selectedTabKey)) {
			sqlwhere += " and lower(imagetype) like '%" + selectedTabKey + "%' ";
		} else if ("other".equals(selectedTabKey)) {
			sqlwhere += " and lower(imagetype) not like '%sqlserver%' and  lower(imagetype) not like '%oracle%' and lower(imagetype) not like '%mysql%'";
		}

		List<SplitTableColBean> cols = new ArrayList<SplitTableColBean>();
		// col前4位依次为列的isdisplay,isfilter,key,style,
		cols.add(new SplitTableColBean("", "", "uuid", "", ""));
		cols.add(new SplitTableColBean("", "", "id", "", ""));

		cols.add(new SplitTableColBean("", "", "imagetype", "",
				"com.zalredex.core.util.CommonTrans.getDataSourceImage"));
		// The name and description cells are rendered by transform methods that also receive the
		// row's imagetype.
		cols.add(new SplitTableColBean("", "", "name", "", "com.zalredex.core.util.CommonTrans.getDataSourceName",
				"column:imagetype"));
		cols.add(new SplitTableColBean("", "", "description", "",
				"com.zalredex.core.util.CommonTrans.getDataSourceDesc", "column:imagetype"));

		splitTableBean.setSqlform(fromsql);
		splitTableBean.setBackfields(backfields);
		splitTableBean.setSqlwhere(sqlwhere);
		splitTableBean.setCols(cols);
		splitTableBean.setPageID("edcreport-dbs");
		splitTableBean.setPageUID("edcreport-dbs");
		splitTableBean.setSqlisdistinct("false");
		// pointid holds the pool name for the local row and the stored pointid for every other
		// row. It serves as id, uuid and primary key.
		splitTableBean.setSqlprimarykey("pointid");
		splitTableBean.setSqlsortway("desc");
		splitTableBean.setSqlorderby(orderby);

		result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
		return result;
	}

	/**
	 * Doubles single quotes, so O'Brien becomes O''Brien. On MySQL, where a backslash escapes
	 * inside string literals, it also doubles backslashes, so a\b becomes a\\b.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value.replace("'", "''");
		if ("mysql".equalsIgnoreCase(DBUtil.getDbType(null))) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}
}
