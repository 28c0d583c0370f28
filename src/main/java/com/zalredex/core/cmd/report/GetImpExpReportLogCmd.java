/*
 * Builds a paged list of the edc_impexp_report_log table, ordered by creation date and time, and
 * returns the result of SplitTableUtil.makeListDataResult. execute sets five displayed columns,
 * most rendered by TransMethodUtil methods. getSqlWhere turns request parameters into an SQL
 * condition: a report id matched inside a comma-separated appid field, an operation type, a list
 * of creators and a date range chosen by createDateType. Date bounds are compared as quoted
 * strings built by DateUtil.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 报表导入导出日志CMD
 */
public class GetImpExpReportLogCmd extends Params<Map<String, Object>>
{

    public GetImpExpReportLogCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext)
    {
        SplitTableBean stb = new SplitTableBean();
        List<SplitTableColBean> cols = new ArrayList<>();

        SplitTableColBean tableColBean = new SplitTableColBean();
        tableColBean.setColumn("type");
        tableColBean.setText(CommonUtil.getHtmlLabelName(513355, user.getLanguage()));
        tableColBean.setOrderkey("type");
        tableColBean.setOtherpara(user.getLanguage() + "");
        tableColBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getOpeType");
        tableColBean.setWidth("10%");
        cols.add(tableColBean);

        tableColBean = new SplitTableColBean();
        tableColBean.setColumn("appid");
        tableColBean.setText(CommonUtil.getHtmlLabelName(15517, Util.getIntValue(CommonUtil.getLanguage())) + "");
        tableColBean.setOrderkey("appid");
        tableColBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getReportNames");
        tableColBean.setWidth("10%");
        cols.add(tableColBean);

        tableColBean = new SplitTableColBean();
        tableColBean.setColumn("creator");
        tableColBean.setText(CommonUtil.getHtmlLabelName(502360, user.getLanguage()));
        tableColBean.setOrderkey("creator");
        tableColBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getOperator");
        tableColBean.setWidth("10%");
        cols.add(tableColBean);

        tableColBean = new SplitTableColBean();
        tableColBean.setColumn("createDate");
        tableColBean.setText(CommonUtil.getHtmlLabelName(502361, user.getLanguage()));
        // Sorting this column orders by date and then by time, and otherpara passes createTime as
        // an extra parameter to getDateTime.
        tableColBean.setOrderkey("createDate,createTime");
        tableColBean.setOtherpara("column:createTime");
        tableColBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getDateTime");
        tableColBean.setWidth("10%");
        cols.add(tableColBean);

        tableColBean = new SplitTableColBean();
        // The id column hands the row key to getReportOperateStr, with the user's language as its
        // extra parameter.
        tableColBean.setColumn("id");
        tableColBean.setText(CommonUtil.getHtmlLabelName(513357, user.getLanguage()));
        tableColBean.setOtherpara(user.getLanguage() + "");
        tableColBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getReportOperateStr");
        tableColBean.setWidth("10%");
        cols.add(tableColBean);

        // fileid, datatype, filename, filepath and createTime are fetched even though no column
        // displays them directly.
        stb.setBackfields("id, appid, creator, createDate, createTime, fileid, datatype, filename, filepath, type");
        stb.setPageID("edc-impexp-report-log");
        stb.setPageUID("edc-impexp-report-log");

        stb.setSqlprimarykey("id");
        stb.setSqlorderby("createdate, createtime");

        stb.setPagesize("10");

        stb.setCols(cols);

        stb.setSqlform(" from edc_impexp_report_log ");
        stb.setSqlwhere(getSqlWhere());

        return SplitTableUtil.makeListDataResult(stb);
    }

    private String getSqlWhere()
    {
        String type = getString("type");
        String appid = getString("appid");
        String creator = getString("creator");
        int createDateType = getInt("createDateType");
        String start = getString("start");
        String end = getString("end");

        StringBuffer sqlWhere = new StringBuffer(" 1=1 ");
        // appid is wrapped in commas on both sides and matched with LIKE, so a stored value
        // "3,17,25" becomes ",3,17,25,", which the pattern '%,17,%' matches while '%,1,%' does
        // not.
        if (Util.isNotEmpty(appid))
        {
            // The concatenation syntax depends on the database: || for Oracle and for any
            // unrecognised type, + for SQL Server, and CONCAT for MySQL.
            String dbType = DBUtil.getDbType(null);
            String appidsql = "";
            if ("oracle".equals(dbType))
            {
                appidsql = "','||appid||','";
            }
            else if ("sqlserver".equals(dbType))
            {
                appidsql = "','+appid+','";
            }
            else if ("mysql".equals(dbType))
            {
                appidsql = "CONCAT(',', appid, ',')";
            }
            else
            {
                appidsql = "','||appid||','";
            }

            // Single quotes in appid are doubled so the value stays inside the quoted LIKE
            // pattern.
            sqlWhere.append(" and " + appidsql + "like '%," + appid.replace("'", "''") + ",%' ");
        }
        // A value of -1 means no type filter; any other value is appended only when it is a whole
        // number.
        if (Util.isNotEmpty(type) && !"-1".equals(type) && type.matches("-?\\d+"))
        {
            sqlWhere.append(" and type =").append(type);
        }
        // creator may hold only digits, commas and whitespace, so "5, 8" becomes in (5, 8);
        // anything else drops the filter.
        if (Util.isNotEmpty(creator) && creator.matches("[\\d,\\s]+"))
        {
            sqlWhere.append(" and creator in (").append(creator).append(")");
        }

        // createDateType selects the range: 1 today, 2 the current week, 3 the current month, 5
        // the current year, 7 the previous month, 8 the previous year and 6 the given start and
        // end; any other value adds no date filter.
        if (createDateType == 1)
        {
            sqlWhere.append(" and createdate = '" + DateUtil.getCurrentDate() + "'");
        }
        else if (createDateType == 2)
        {
            Date firstDate = DateUtil.getCurrentWeekFirstDay();
            String lastdate = DateUtil.getLastDayOfWeek(firstDate);
            sqlWhere.append(" and createdate >= '").append(DateUtil.getDate(firstDate)).append("' and createdate <= '")
                    .append(lastdate).append("' ");
        }
        else if (createDateType == 3)
        {
            String month = DateUtil.getCurrentMonth();
            sqlWhere.append(" and createdate >= '").append(month).append("-01' and createdate <= '").append(month)
                    .append("-31' ");
        }
        else if (createDateType == 5)
        {
            String year = DateUtil.getCurrentYear();
            sqlWhere.append(" and createdate >= '").append(year).append("-01-01' and createdate <= '").append(year)
                    .append("-12-31' ");
        }
        else if (createDateType == 7)
        {
            // Previous month: from the first day of this month, moving back one month gives the
            // start and moving back one day gives the end. If this month starts at YYYY-03-01, the
            // range runs from YYYY-02-01 to the day before YYYY-03-01.
            String date = DateUtil.getCurrentMonth() + "-01";
            String lastMonth1 = DateUtil.monthMove(date, -1);
            String lastMonth2 = DateUtil.dayMove(date, -1);
            sqlWhere.append(" and createdate >= '").append(lastMonth1).append("' and createdate <= '")
                    .append(lastMonth2).append("' ");
        }
        else if (createDateType == 8)
        {
            // Moving one day back from January 1 of this year lands in the previous year, and its
            // year part is then used for a full-year range.
            String year = DateUtil.dayMove(DateUtil.getCurrentYear() + "-01-01", -1).split("-")[0];
            sqlWhere.append(" and createdate >= '").append(year).append("-01-01' and createdate <= '").append(year)
                    .append("-12-31' ");
        }

        else if (createDateType == 6)
        {
            // Custom range: each bound is optional and independent, so giving only start yields an
            // open-ended range; quotes are doubled as they are for appid.
            if (Util.isNotEmpty(start))
            {
                sqlWhere.append(" and createdate >= '").append(start.replace("'", "''")).append("' ");
            }
            if (Util.isNotEmpty(end))
            {
                sqlWhere.append(" and createdate <= '").append(end.replace("'", "''")).append("' ");
            }

        }

        return sqlWhere.toString();
    }


}
