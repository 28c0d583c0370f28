/*
 * Lists report resources for a paged browser. It builds an optional filter on group and lowercase
 * name search, reads one page of either datasets or custom report sheets, and counts non-deleted
 * rows in both tables under the same filter. Two static translators then turn the creator ids and
 * group ids in the page into display names, and the list is returned with both counts.
 */
package com.zalredex.core.cmd.resource;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.db.Sql;
import com.zalredex.util.SimpleSplitSqlUtil;
import com.zalredex.util.SimpleSplitSqlUtilTrans;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetResourceListCmd extends Params<Map<String, Object>>{
	/**
	 * Shared by all instances. Maps the reserved id default to a fixed label, and any other id to
	 * the group name looked up by uuid.
	 */
	private static SimpleSplitSqlUtilTrans groupTrans = new SimpleSplitSqlUtilTrans("groupId") {
		@Override
		public String execute(String... params) {
			if("default".equals(params[0])){
				return "默认分组";
			}
			return DBUtil.queryForObject("select name from edc_reportDsGroup where uuid = ?",
					String.class, params);
		}
	};
	/**
	 * Replaces the creator id in each row with that resource's last name.
	 */
	private static SimpleSplitSqlUtilTrans creatorTrans = new SimpleSplitSqlUtilTrans("creator") {
		@Override
		public String execute(String... params) {
			return ComInfoUtil.getResourceLastName(params[0]);
		}
	};

	public GetResourceListCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}

	@Override
	public Map<String,Object> execute(CommandContext commandContext) {
		String resourceType = this.getString("resourceType"); // 获取资源类型
		int current = this.getInt("current", 1);
		int pageSize = this.getInt("pageSize", 10);
		String groupId = this.getString("groupId");  // all所有 default默认
		String searchText = this.getString("searchText");
		
		// 构造where条件，字符串字面量转义
		String tempSqlWhere = "";
		if(Util.isNotEmpty(groupId) && !groupId.equals("all")){
			tempSqlWhere  = " groupId = '"+escapeLiteral(groupId) +"' ";
		}
		if(Util.isNotEmpty(searchText)){
			if(!tempSqlWhere.isEmpty()){
				tempSqlWhere += " and ";
			}
			tempSqlWhere  += "lower(name) like '%"+escapeLiteral(searchText.toLowerCase()) +"%' ";
		}
		
		// Page window from a one-based page number: current 3 with pageSize 10 gives end 30 and
		// start 20; the defaults give rows 0 to 10.
		int end = (current * pageSize), start = end - pageSize;
		Integer dataSetCount = 0,reportCount = 0;
		
		List resourceList = null;
		try {
        	// resourceType must be non-null here; any value other than dataset selects custom
        	// report sheets.
        	if(resourceType.equals("dataset")){
        		resourceList = Sql.select("uuid, name, creator,groupId, template,templateid,createTime").from("edc_reportDataSet")
        				.orderBy(" showorder asc ")
                        .where("isdeleted = 0 ").primaryKey("uuid").limit(start,end)
                        .and(tempSqlWhere)
                        .execute(Map.class);
        	}else{
	        	 resourceList = Sql
	                     .select("uuid, name, creator,groupId,createTime,previewImage").from("edc_reportSheet")
	                     .where("isdeleted = 0 and quicktype = 'Custom' ").orderBy(" showorder asc ")
	                     .primaryKey("uuid").and(tempSqlWhere).execute(Map.class);
         	}
        	// 查询数量
	        dataSetCount = Sql
                    .count("uuid", "uuid").from("edc_reportDataSet")
                    .where("isdeleted = 0 ").and(tempSqlWhere)
                    .executeForObject(Integer.class);
	        reportCount = Sql
                    .count("uuid", "uuid").from("edc_reportSheet")
                    .where("isdeleted = 0 and quicktype = 'Custom' ")
                    .and(tempSqlWhere).executeForObject(Integer.class);
        } catch (Exception e) {
        	// Any failure is passed on to the caller.
        	throw new RuntimeException(e);
        }
		
		// 数据转换
		SimpleSplitSqlUtil.trans(resourceList, creatorTrans, groupTrans);
		
		Map<String,Object> result = new HashMap<>();
		result.put("resourceList", resourceList);
		result.put("dataSetCount", dataSetCount);
		result.put("reportCount", reportCount);
		return result;
	}

	@Override
    public BizLogContext getLogContext() {
        return null;
    }

	/**
	 * Doubles single quotes so the value stays inside its quoted literal, e.g. O'Neil becomes
	 * O''Neil. On MySQL backslashes are doubled too, because MySQL treats them as escape
	 * characters inside string literals.
	 */
	private static String escapeLiteral(String value) {
		String escaped = value.replace("'", "''");
		if ("mysql".equals(DBUtil.getDbType(null))) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped;
	}

}
