/*
 * Serves the template picker for data sets. The templateType request value selects one of six
 * sources: forms, modes, apps, tasks, data sources or APIs. Each builder assembles a query whose
 * columns are aliased to a common id, uuid, name, description, image and extra shape, adds an
 * optional lowercase name search and a detailType filter, then returns the total count and one
 * page under the same conditions. Request values are read in field initializers, which run after
 * the superclass constructor has stored the request map.
 */
package com.zalredex.core.cmd.resource;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.consts.GCONST;
import com.zalredex.core.consts.DataSetTemplateType;
import com.zalredex.util.SimpleSplitSqlUtil;
import com.zalredex.util.SimpleSplitSqlUtilTrans;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

public class GetTemplateListCmd extends Params<Map<String, Object>>{

	private String detailType = getString("detailType");
	// 字符串字面量转义后用于拼接查询条件
	private String searchText = escapeLiteral(getString("searchText").toLowerCase());
	private int current = getInt("current");
	private int pageSize = getInt("pageSize");
	
	public GetTemplateListCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}
	@Override
	public Map<String, Object> execute(CommandContext commandContext) {
		
		// valueOf throws IllegalArgumentException for a name outside the enum; an enum constant
		// without a branch below yields null.
		DataSetTemplateType type = DataSetTemplateType.valueOf(getString("templateType"));
		if(type == DataSetTemplateType.CubeForm){
			return getCubeForm();
		}else if(type == DataSetTemplateType.CubeMode){
			return getCubeMode();
		}else if(type == DataSetTemplateType.EdcApps){
			return getEdcApps();
		} else if(type == DataSetTemplateType.EdcTask){
			return getEdcTask();
		}else if(type == DataSetTemplateType.DataBase){
			return getDataBase();
		}else if(type == DataSetTemplateType.Interfaces){
			return getInterfaces();
		}
		return null;
	}
	
	
	/**
	 * Enabled API entries, newest first; the lowercase type fills both image and extra.
	 */
	private Map<String, Object> getInterfaces() {
		SimpleSplitSqlUtil util = new SimpleSplitSqlUtil()
				.select("t1.id, t1.id uuid, t1.name, t1.front_path, t1.server_addr description, t1.server_path, lower(t1.type) image, lower(t1.type) extra")
				.from("Mobilemode_API t1")
				.where("t1.is_enabled = 1")
				.orderBy("create_time desc, id desc")
				.primaryKey("t1.id");
		if (Util.isNotEmpty(searchText)) {
			util.where(" and lower(t1.name) like '%" + searchText.toLowerCase() + "%' ");
		}
		// An empty value or all leaves every type; anything else is escaped and matched exactly
		// against the lowercase type.
		if(Util.isNotEmpty(detailType)&&!"all".equals(detailType)){
			util.where( " and lower(t1.type) = '" + escapeLiteral(detailType.toLowerCase()) + "' ");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total", util.count(null));
		result.put("templateList", util.execute(null, current, pageSize));
		return result;
	}
	/**
	 * Lists data sources with a synthetic row for the local pool. Its sortid of -99999999 places
	 * it ahead of the configured entries, and its extra holds the local database type so the type
	 * filter treats it like the others.
	 */
	private Map<String, Object> getDataBase() {
		String localType = DBUtil.getDbType(GCONST.SYS_LOCAL_POOLNAME);
		SimpleSplitSqlUtil util = new SimpleSplitSqlUtil()
				.select("t1.pointid as id, t1.datasourcename as name, t1.pointid as uuid, 'sql' image,t1.description, t1.extra ")
				.from(" (select '"+GCONST.SYS_LOCAL_POOLNAME+"' as pointid,'local' as datasourcename,'"+localType+"' as extra, -99999999 as sortid , 'local' as description "+DBUtil.BaseFrom()+" union all select pointid, datasourcename, type as extra, sortid, host as description from datasourcesetting )  t1 ")
				.orderBy("sortid asc").primaryKey("t1.pointid");
		if (Util.isNotEmpty(searchText)) {
			util
					.where(" lower(t1.datasourcename) like '%" + searchText.toLowerCase() + "%' ");
		}else{
			// Gives the later clauses, which begin with and, a condition to follow when there is
			// no search.
			util.where("1=1");
		}
		// The three known types match as substrings of the lowercased type, other excludes all
		// three, and any other detailType leaves the list unfiltered.
		if("sqlserver".equals(detailType) || "oracle".equals(detailType) || "mysql".equals(detailType)){
			util.where(" and lower(t1.extra) like '%" + detailType + "%' ");
		}else if("other".equals(detailType)){
			util.where(" and lower(t1.extra) not like '%sqlserver%' and  lower(t1.extra) not like '%oracle%' and lower(t1.extra) not like '%mysql%'");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total", util.count(null));
		result.put("templateList", util.execute(null, current, pageSize));
		return result;
	}
	/**
	 * Non-deleted tasks with the owning app's name as description, newest by creation date and
	 * time.
	 */
	private Map<String, Object> getEdcTask() {
		SimpleSplitSqlUtil util = new SimpleSplitSqlUtil()
				.select("t1.id, t1.uuid, t1.name, 'task' image, t2.name description ")
				.from("edc_task t1, edc_app t2")
				.where("t1.appid = t2.id and t1.isdelete = 0")
				.orderBy("t1.createdate desc,t1.createtime desc, t1.id desc")

				.primaryKey("t1.id");
		if (Util.isNotEmpty(searchText)) {
			util
					.where(" and lower(t1.name) like '%" + searchText.toLowerCase() + "%' ");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total", util.count(null));
		result.put("templateList", util.execute(null, current, pageSize));
		return result;
	}
	/**
	 * Apps whose isdeleted is null or not 1; the description shows the creation date.
	 */
	private Map<String, Object> getEdcApps() {
		SimpleSplitSqlUtil util = new SimpleSplitSqlUtil()
				.select("t1.id, t1.uuid, t1.name, t1.createdate description, lower(t1.displayType) image,  lower(t1.displayType) extra ")
				.from("edc_app t1")
				.where("( t1.isdeleted is null or t1.isdeleted <> 1 )")
				.orderBy("t1.createdate desc,t1.createtime desc, t1.id desc")
				.primaryKey("t1.id");
		if (Util.isNotEmpty(searchText)) {
			util
					.where(" and lower(t1.name) like '%" + searchText.toLowerCase() + "%' ");
		}
		// html maps to FORM and excel to EXCEL displayType; other detailType values keep both.
		if("html".equals(detailType)){
			util.where(" and displayType = 'FORM'");
		}else if("excel".equals(detailType)){
			util.where(" and displayType = 'EXCEL' ");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total", util.count(null));
		result.put("templateList", util.execute(null, current, pageSize));
		return result;
	}
	/**
	 * Modes joined to their form's table and ordered by display order; the search matches either
	 * the mode name or the table name.
	 */
	private Map<String, Object> getCubeMode() {
		SimpleSplitSqlUtil util = new SimpleSplitSqlUtil()
				.select("t1.id, t1.modename as name, t1.id as uuid, 'mode' as image, t2.tableName as description")
				.from("modeinfo t1, workflow_bill t2")
				.where("t1.formid = t2.id and ( t1.isdelete is null or t1.isdelete = 0 )")
				.orderBy("t1.dsporder asc, t1.id desc")

				.primaryKey("t1.id");
		if (Util.isNotEmpty(searchText)) {
			util.where(" and (lower(t1.modename) like '%" + searchText.toLowerCase() + "%'" + 
					" or lower(t2.tablename) like '%" + searchText.toLowerCase() + "%')");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total", util.count(null));
		result.put("templateList", util.execute(null, current, pageSize));
		return result;
	}

	/**
	 * Lists only bills with negative ids, named by their label in the user's language, or in
	 * language 7 when none is set. The left join keeps only virtual-form extension rows, so t2 is
	 * null for ordinary forms, and the base and virtual filters test exactly that.
	 */
	private Map<String, Object> getCubeForm() {
		SimpleSplitSqlUtil util = new SimpleSplitSqlUtil()
				.select(" t1.id, h3.labelName as name, t1.tableName, t1.id as uuid , t1.tableName as description,t1.id as extra, t2.isvirtualform image ")
				.from(" workflow_bill t1 left join  ModeFormExtend t2 on t1.id = t2.formid and t2.isvirtualform = '1'   "
						+ "left join htmllabelinfo h3 on t1.namelabel = h3.indexid and h3.languageid = "
						+ (Util.isEmpty(user.getLanguage())?7:user.getLanguage()) +" ")
				.where("t1.id < 0")
				.orderBy("t1.id asc").primaryKey("t1.id")
				.trans(new SimpleSplitSqlUtilTrans("image") {
					@Override
					public String execute(String... values) {
						// An empty isvirtualform means no virtual extension row was joined, giving
						// dbtable; otherwise virtualtable.
						return Util.isEmpty(values[0]) ? "dbtable" : "virtualtable";
					}
				}).trans(new SimpleSplitSqlUtilTrans("extra") {
					@Override
					public String execute(String... values) {
						// Counts the detail tables for this row's bill id: a bill with 2 gives
						// "2", and one with none gives an empty string.
						int count = DBUtil.queryForObject(
								"select count(id) from workflow_billDetailTable where billid = ? ",
								Integer.class, values).intValue();
						return count > 0 ? String.valueOf(count) : "";
					}
				});
				
		if (Util.isNotEmpty(searchText)) {
			util.where(" and (lower(t1.tableName) like '%" + searchText.toLowerCase() + "%' "
					+ " or (lower(h3.labelname) like '%" + searchText.toLowerCase() + "%'))");
		}
		if("base".equals(detailType)){//普通表单
			util.where(" and t2.formid is null ");
		}else if("virtual".equals(detailType)){//虚拟表单
			util.where(" and t2.formid is not null ");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("total", util.count(null));
		result.put("templateList", util.execute(null, current, pageSize));
		return result;
	}
	@Override
    public BizLogContext getLogContext() {
        return null;
    }

	/**
	 * Doubles single quotes, e.g. a'b becomes a''b; on MySQL it doubles backslashes as well.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value.replace("'", "''");
		if ("mysql".equals(DBUtil.getDbType(null))) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}

}
