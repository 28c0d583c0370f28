/*
 * Builds a paged list definition for the edc_impexp_report_logdetail table and returns whatever
 * SplitTableUtil.makeListDataResult makes of it. execute declares four displayed columns, the
 * fields to fetch, paging and ordering, and getSqlWhere adds filters from the logid and logtype
 * parameters. The appid and logtype columns are rendered through named TransMethodUtil methods,
 * and logtype also receives the user's language as an extra parameter.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导入导出明细日志
 */
public class GetImpExpDetailLogCmd extends Params<Map<String, Object>>
{

    public GetImpExpDetailLogCmd(Map<String, Object> params, User user)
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
        tableColBean.setColumn("tablename");
        // Header texts come from numeric label ids in the user's language; the appid column below
        // reads its language from CommonUtil.getLanguage() instead of from the user.
        tableColBean.setText(CommonUtil.getHtmlLabelName(514383, user.getLanguage()));
        tableColBean.setOrderkey("tablename");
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
        tableColBean.setColumn("message");
        tableColBean.setText(CommonUtil.getHtmlLabelName(514385, user.getLanguage()));
        tableColBean.setOrderkey("message");
        tableColBean.setWidth("10%");
        cols.add(tableColBean);

        tableColBean = new SplitTableColBean();
        tableColBean.setColumn("logtype");
        tableColBean.setText(CommonUtil.getHtmlLabelName(514386, user.getLanguage()));
        tableColBean.setOrderkey("logtype");
        tableColBean.setOtherpara(user.getLanguage() + "");
        tableColBean.setTransmethod("com.zalredex.core.util.TransMethodUtil.getLogType");
        tableColBean.setWidth("10%");
        cols.add(tableColBean);

        // Backfields lists every selected column, including id, which has no displayed column but
        // serves as the primary key and ordering key set next.
        stb.setBackfields("id, tablename, appid, logtype, message");
        stb.setPageID("edc-impexp-detaillog");
        stb.setPageUID("edc-impexp-detaillog");

        stb.setSqlprimarykey("id");
        stb.setSqlorderby("id");

        stb.setPagesize("10");

        stb.setCols(cols);

        stb.setSqlform(" from edc_impexp_report_logdetail ");
        stb.setSqlwhere(getSqlWhere());

        return SplitTableUtil.makeListDataResult(stb);
    }

    private String getSqlWhere()
    {
        String logid = getString("logid");
        String logtype = getString("logtype");

        // Starting from 1=1 lets each filter be appended with a leading and, whether or not an
        // earlier filter was added.
        StringBuffer sqlWhere = new StringBuffer(" 1=1 ");
        // Only an optional minus followed by digits is appended, so the value goes into the SQL
        // unquoted; any other value, such as "12a", drops the filter instead of failing. With
        // logid=42 and logtype=1 the result is " 1=1  and logid = 42 and logtype =1".
        if (Util.isNotEmpty(logid) && logid.matches("-?\\d+"))
        {
            sqlWhere.append(" and logid = ").append(logid);
        }
        if (Util.isNotEmpty(logtype) && logtype.matches("-?\\d+"))
        {
            sqlWhere.append(" and logtype =").append(logtype);
        }
        return sqlWhere.toString();
    }


}
