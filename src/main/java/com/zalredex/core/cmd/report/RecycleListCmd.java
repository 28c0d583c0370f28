/*
 * Builds the paged, checkbox-selectable recycle bin list for either data sets or report sheets and
 * returns what SplitTableUtil.makeListDataResult makes of it. The type parameter chooses the
 * table, the fetched fields and one of two column sets. The shared settings that follow apply to
 * both types, and getSqlWhere restricts rows to those marked deleted, optionally filtered by name.
 * No row actions are offered because the operate list is empty.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.entity.Checkboxpopedom;
import com.zalredex.core.entity.Operate;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.entity.SplitTableOperateBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 回收站数据列表
 */
public class RecycleListCmd extends Params<Map<String, Object>>
{

    public RecycleListCmd(Map<String, Object> params, User user)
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
        // Page size comes from the pageSize parameter, with 10 passed as the default argument to
        // getInt.
        int pageSize = getInt("pageSize", 10);

        SplitTableBean splitTableBean = new SplitTableBean();

        String type = getString("type");
        if ("dataSet".equals(type))
        {
            // uuid is fetched a second time under the alias type, which feeds the data source type
            // column rendered by getDataSourceType.
            splitTableBean.setBackfields("uuid, name, groupId, templateId, creator, createTime, uuid as type");
            splitTableBean.setCols(getDataSetColumns());
            splitTableBean.setSqlform(" from edc_reportDataSet ");
        }
        else if ("sheetList".equals(type))
        {
            splitTableBean.setBackfields("uuid, name, groupId, creator, createTime, quicktype");
            splitTableBean.setSqlorderby(" showorder desc,  createTime desc ");
            splitTableBean.setCols(getReportSheetColumns());
            splitTableBean.setSqlform(" from edc_reportSheet ");
        }
        // The settings from here on apply to both types, so they must stay after the branch.
        splitTableBean.setPageID("edc-report-recycle-list");
        splitTableBean.setPageUID("edc-report-recycle-list");
        splitTableBean.setSqlisdistinct("false");
        splitTableBean.setSqlprimarykey("uuid");
        splitTableBean.setSqlsortway("desc");
        splitTableBean.setSqlorderby(" showorder desc,  createTime desc ");
        splitTableBean.setPagesize(pageSize + "");
        splitTableBean.setSqlwhere(getSqlWhere());

        // An empty operate list is attached, so the table has an operates element but no row
        // actions.
        SplitTableOperateBean operates = new SplitTableOperateBean();
        List<Operate> operateList = new ArrayList<>();
        operates.setOperate(operateList);
        splitTableBean.setOperates(operates);

        // Each row gets a checkbox with id checkbox and showmethod true, matching the checkbox
        // table type set below.
        Checkboxpopedom checkboxpopedom = new Checkboxpopedom();
        checkboxpopedom.setId("checkbox");
        checkboxpopedom.setShowmethod("true");
        splitTableBean.setCheckboxpopedom(checkboxpopedom);

        splitTableBean.setTableType("checkbox");
        return SplitTableUtil.makeListDataResult(splitTableBean);
    }

    /**
     * Six data set columns whose widths sum to 100%. Group, source type and creator are turned
     * into readable text by TransMethod methods, while uuid, name and createTime are shown as
     * stored.
     */
    private List<SplitTableColBean> getDataSetColumns()
    {
        return Arrays.asList(
                new SplitTableColBean("20%", "ID", "uuid"),
                new SplitTableColBean("30%", CommonUtil.getHtmlLabelName(22009, Util.getIntValue(CommonUtil.getLanguage())) + "", "name", "name"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(81313, Util.getIntValue(CommonUtil.getLanguage())) + "", "groupId", "groupId", "com.zalredex.core.biz.dataset.TransMethod.getGroupName"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(22256, Util.getIntValue(CommonUtil.getLanguage())) + "", "type", "uuid", "com.zalredex.core.biz.dataset.TransMethod.getDataSourceType"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(513914, Util.getIntValue(CommonUtil.getLanguage())) + "", "creator", "creator", "com.zalredex.core.biz.dataset.TransMethod.getCreatorName"),
                new SplitTableColBean("20%", CommonUtil.getHtmlLabelName(26446, Util.getIntValue(CommonUtil.getLanguage())) + "", "createTime", "createTime")
        );
    }

    /**
     * Same layout for report sheets, with ReportSheetBiz methods rendering group and creator, and
     * quicktype shown as stored.
     */
    private List<SplitTableColBean> getReportSheetColumns()
    {
        return Arrays.asList(
                new SplitTableColBean("20%", "ID", "uuid"),
                new SplitTableColBean("30%", CommonUtil.getHtmlLabelName(22009, Util.getIntValue(CommonUtil.getLanguage())) + "", "name", "name"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(81313, Util.getIntValue(CommonUtil.getLanguage())) + "", "groupId", "groupId", "com.zalredex.core.biz.board.ReportSheetBiz.getGroupName"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(22256, Util.getIntValue(CommonUtil.getLanguage())) + "", "quicktype", "quicktype"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(125357, Util.getIntValue(CommonUtil.getLanguage())) + "", "creator", "creator", "com.zalredex.core.biz.board.ReportSheetBiz.getCreatorName"),
                new SplitTableColBean("20%", CommonUtil.getHtmlLabelName(30436, Util.getIntValue(CommonUtil.getLanguage())) + "", "createTime", "createTime")
        );
    }

    private String getSqlWhere()
    {
        List<String> sqls = new ArrayList<>();

        // isdeleted = 1 is always the first condition, so only recycled rows appear.
        sqls.add(" isdeleted = 1 ");

        //搜索框
        String searchValue = getString("searchValue");
        if (Util.isNotEmpty(searchValue))
        {
            // The search is case-insensitive because both sides are lowercased. Backslashes become
            // the LIKE single-character wildcard and single quotes are doubled, so "A'b" yields
            // lower(name) like '%a''b%'.
            sqls.add(" lower(name) like '%" + searchValue.toLowerCase().replace("\\", "_").replace("'", "''") + "%' ");
        }

        // Conditions are joined with and; without a search value, the result is just the isdeleted
        // condition.
        return sqls.stream().collect(Collectors.joining(" and "));
    }


}
