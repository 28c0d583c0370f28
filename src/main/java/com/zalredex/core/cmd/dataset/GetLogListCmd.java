/*
 * Builds a paged listing of edc_operate_log entries. execute describes six display columns, some
 * with order keys and named converter methods. It fixes pages of 10 rows sorted by operatedate
 * then operatetime. Its WHERE text comes from getSqlWhere, which turns optional request filters
 * into quoted conditions through escapeSql, and SplitTableUtil turns the whole definition into the
 * returned list data.
 */
package com.zalredex.core.cmd.dataset;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GetLogListCmd extends Params<Map<String,Object>> {
	public GetLogListCmd(Map<String, Object> request2Map, User user) {
		super(request2Map, user);
	}
	@Override
	public BizLogContext getLogContext() {
		return null;
	}
	@Override
	public Map<String,Object> execute(CommandContext commandContext) {

		SplitTableBean splitTableBean = new SplitTableBean();
		List<SplitTableColBean> columns = new ArrayList<>();
		SplitTableColBean colBean;

		colBean = new SplitTableColBean();
		colBean.setColumn("operatetype");
		// Header text comes from numbered labels in the current language; the value is rendered
		// through the named converter, which also receives the user's language.
		colBean.setText( CommonUtil.getHtmlLabelName(15503,Util.getIntValue(CommonUtil.getLanguage()))+"");
		colBean.setOrderkey("operatetype");
		colBean.setOtherpara(user.getLanguage()+"");
		colBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getOperateName");
		columns.add(colBean);

		colBean = new SplitTableColBean();
		colBean.setColumn("operate");
		colBean.setText(CommonUtil.getHtmlLabelName(604, Util.getIntValue(CommonUtil.getLanguage())) + "" );
		columns.add(colBean);

		colBean = new SplitTableColBean();
		colBean.setColumn("description");
		colBean.setText(CommonUtil.getHtmlLabelName(81710, Util.getIntValue(CommonUtil.getLanguage())) + "" );
		columns.add(colBean);

		colBean = new SplitTableColBean();
		colBean.setColumn("operator");
		colBean.setText(CommonUtil.getHtmlLabelName(502894, user.getLanguage()));
		colBean.setOrderkey("operator");
		colBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getOperator");
		columns.add(colBean);

		colBean = new SplitTableColBean();
		colBean.setColumn("clientip");
		colBean.setText("IP");
		colBean.setOrderkey("clientip");
		columns.add(colBean);

		colBean = new SplitTableColBean();
		colBean.setColumn("operatedate");
		colBean.setText(CommonUtil.getHtmlLabelName(502377, user.getLanguage()));
		colBean.setOrderkey("operatedate,operatetime");
		// operatetime is passed to the getDateTime converter as its extra parameter, and ordering
		// uses both date and time.
		colBean.setOtherpara("column:operatetime");
		colBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getDateTime");
		columns.add(colBean);


		// Fetched fields include ones not displayed, such as modetype, pagetype and targetid.
		splitTableBean.setBackfields("id, operator, modetype, pagetype, targetid, description, operate, operatetype, clientip, operatedate, operatetime");
		splitTableBean.setPageID("edc_operate_log_uid");
		splitTableBean.setPageUID("edc_operate_log_uid");
		splitTableBean.setSqlprimarykey("id");
		splitTableBean.setSqlorderby("operatedate, operatetime");
		splitTableBean.setPagesize("10");
		splitTableBean.setCols(columns);
		splitTableBean.setSqlform(" from edc_operate_log ");
		splitTableBean.setSqlwhere(this.getSqlWhere());

		return  SplitTableUtil.makeListDataResult(splitTableBean);
	}


	private String getSqlWhere() {

		String modetype = this.getString("modetype");
		String pagetype = this.getString("pagetype");
		String targetid = this.getString("targetid");
		String creator = this.getString("operator");
		String operateType = this.getString("operateType");
		String targetName = this.getString("targetName");

		int createDateType = this.getInt("createDateType");
		String start = this.getString("start");
		String end = this.getString("end");

		// "1=1" lets every later filter start with " and" whether or not an earlier one was added.
		StringBuffer sqlWhere = new StringBuffer(" 1=1 ");

		if (Util.isNotEmpty(modetype))
			sqlWhere.append(" and modetype = '").append(escapeSql(modetype)).append("' ");

		if (Util.isNotEmpty(operateType)){
			// UPDATE is widened to also match SAVE, so "DELETE,UPDATE" becomes
			// 'DELETE','UPDATE','SAVE'; pieces are not trimmed here.
			operateType = operateType.replace("UPDATE","UPDATE,SAVE");
			String type = Arrays.stream(operateType.split(",")).map(t -> "'" + escapeSql(t) + "'" ).collect(Collectors.joining(","));
			sqlWhere.append(" and operatetype in (" + type + ")");
		}

		if (Util.isNotEmpty(pagetype))
			sqlWhere.append(" and pagetype = '").append(escapeSql(pagetype)).append("' ");

		if (Util.isNotEmpty(targetName))
			sqlWhere.append(" and description like '%").append(escapeSql(targetName)).append("%' ");

		if (Util.isNotEmpty(targetid))
			sqlWhere.append(" and targetid = '").append(escapeSql(targetid)).append("' ");

		if (Util.isNotEmpty(creator)) {
			// 每个操作人id单独加引号，避免拼接注入
			String operators = Arrays.stream(creator.split(",")).map(c -> "'" + escapeSql(c.trim()) + "'").collect(Collectors.joining(","));
			// "3, 7" becomes operator in ('3','7') because each piece is trimmed before quoting.
			sqlWhere.append(" and operator in (").append(operators).append(")");
		}

		// Date ranges filter createdate with inclusive bounds; any createDateType other than 1, 2,
		// 3, 5, 6, 7 or 8 adds no date condition.
		if (createDateType == 1) { // 今天
			sqlWhere.append(" and createdate = '" + DateUtil.getCurrentDate()+"'");

		} else if (createDateType == 2) { // 本周
			Date first = DateUtil.getCurrentWeekFirstDay();
			String last = DateUtil.getLastDayOfWeek(first);
			// The week runs from the current week's first day to the last day DateUtil derives
			// from it.
			sqlWhere.append(" and createdate >= '").append(DateUtil.getDate(first)).append("' and createdate <= '").append(last).append("' ");

		} else if (createDateType == 3) { // 本月

			String month = DateUtil.getCurrentMonth();
			sqlWhere.append(" and createdate >= '").append(month).append("-01' and createdate <= '").append(month).append("-31' ");

		}  else if (createDateType == 5) { // 本年

			String year = DateUtil.getCurrentYear();
			sqlWhere.append(" and createdate >= '").append(year).append("-01-01' and createdate <= '").append(year).append("-12-31' ");

		}  else if (createDateType == 7) { // 上月

			String month = DateUtil.getCurrentMonth() + "-01";
			// From the first of the current month, monthMove gives the first of the previous
			// month, and stepping back one day gives its last day.
			String month1 = DateUtil.monthMove(month, -1);
			String month2 = DateUtil.dayMove(month, -1);
			sqlWhere.append(" and createdate >= '").append(month1).append("' and createdate <= '").append(month2).append("' ");

		} else if (createDateType == 8) { // 去年

			// Stepping back one day from January 1 of this year lands in last year, whose year
			// part the split extracts.
			String year = DateUtil.dayMove(DateUtil.getCurrentYear() + "-01-01", -1).split("-")[0];
			sqlWhere.append(" and createdate >= '").append(year).append("-01-01' and createdate <= '").append(year).append("-12-31' ");
		} else if (createDateType == 6) { // 指定范围
			// Either bound may be omitted, leaving that side open.
			if(Util.isNotEmpty(start)){
				sqlWhere.append(" and createdate >= '").append(escapeSql(start)).append("' " );
			}
			if(Util.isNotEmpty(end)){
				sqlWhere.append(" and createdate <= '").append(escapeSql(end)).append("' " );
			}

		}

		return sqlWhere.toString();
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value inside its literal, so O'Neil becomes O''Neil; callers
		// pass only non-empty strings or pieces split from them.
		return value.replace("'", "''");
	}


}
