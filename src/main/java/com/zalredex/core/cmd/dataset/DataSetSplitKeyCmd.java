/*
 * Builds a paged, checkbox list of data sets the current user may see, and returns the output of
 * SplitTableUtil.makeListDataResult. execute fills a SplitTableBean with the selected columns,
 * page ids, sort order, page size, the display columns from getColumns, a FROM clause that applies
 * resource rights, and the filters from getSqlWhere. Only data sets whose group is not an analysis
 * resource withheld from the user pass the combined clauses.
 */
package com.zalredex.core.cmd.dataset;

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

public class DataSetSplitKeyCmd extends Params<Map<String, Object>> {
    public DataSetSplitKeyCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // The page size defaults to 10 when absent and is stored on the bean as a string.
        int pageSize = getInt("pageSize", 10);
        SplitTableBean splitTableBean = new SplitTableBean();
        // uuid is selected again under the names type and opt, so getColumns can bind its type and
        // opt columns to those aliases.
        splitTableBean.setBackfields("uuid, name, groupId, templateId, creator, createTime, uuid as type, uuid opt");
        splitTableBean.setPageID("edc-report-ds-list");
        splitTableBean.setPageUID("edc-report-ds-list");
        splitTableBean.setSqlisdistinct("false");
        splitTableBean.setSqlprimarykey("uuid");
        splitTableBean.setSqlsortway("desc");
        // Rows come out by showorder descending, then by createTime descending among equal
        // showorder values.
        splitTableBean.setSqlorderby(" showorder desc,  createTime desc ");
        splitTableBean.setPagesize("" + pageSize);
        splitTableBean.setCols(getColumns());
        // temp collects the analysis source ids the current user holds a right on, either directly
        // (roletype hrm with the user's id) or through a role whose members, unioned over the
        // HrmRoleMembers resource types shown, include the user. tmp then keeps the lower-cased
        // analysis source ids with no such right. Each data set is left-joined to tmp by group id.
        splitTableBean.setSqlform(" from edc_reportDataSet t left join " +
                "(select distinct lower(appssour.sourceid) sourceid from edc_appsresource appssour left join (select distinct source.sourceid " +
                "from edc_appsresource source, edc_appsrgiht appright left join " +
                "(SELECT distinct resourceid, roleid , rolelevel FROM ( \n" +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b  \n" +
                "                   WHERE (a.id=b.resourceid and b.resourcetype=1)  \n" +
                "                   UNION ALL  \n" +
                "                    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b  \n" +
                "                   WHERE (a.id=b.resourceid and b.resourcetype IN(7,8))  \n" +
                "                   UNION ALL \n" +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b \n" +
                "                   WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2)  \n" +
                "                   UNION ALL \n" +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b \n" +
                "                   WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3) \n" +
                "                   UNION ALL  \n" +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b \n" +
                "                    WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) \n" +
                "                         OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ) rolesmember " +
                "on appright.roletype = 'roles' AND  appright.roleid = rolesmember.roleid and rolesmember.resourceid = " + user.getUID() + "  where source.settinguuid = appright.settinguuid and source.sourcetype = 'analysis' \n" +
                "                  and ((appright.roletype = 'hrm' and appright.roleid = " + user.getUID() + ") or (appright.roletype = 'roles' and  " +
                "rolesmember.resourceid = " + user.getUID() + " and rolesmember.resourceid is not null \n" +
                "                   ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'analysis' and (temp.sourceid is null or temp.sourceid = '')) tmp on t.groupid = tmp.sourceid ");
        // The where clause relies on the tmp alias defined in the FROM clause above.
        splitTableBean.setSqlwhere(getSqlWhere());
        //操作按钮
        SplitTableOperateBean operates = new SplitTableOperateBean();
        // The operate list is empty, so no per-row operation buttons are configured.
        List<Operate> operateList = new ArrayList<Operate>();
        operates.setOperate(operateList);
        splitTableBean.setOperates(operates);
        //复选框
        Checkboxpopedom checkboxpopedom = new Checkboxpopedom();
        checkboxpopedom.setId("checkbox");
        checkboxpopedom.setShowmethod("true");
        splitTableBean.setCheckboxpopedom(checkboxpopedom);
        // Together with the checkboxpopedom above, this gives each row a checkbox.
        splitTableBean.setTableType("checkbox");
        return SplitTableUtil.makeListDataResult(splitTableBean);
    }

    /**
     * Column widths total 100 percent (12, 20, four of 10, and 28). Headings come from
     * CommonUtil.getHtmlLabelName for the current language, and the name, group, type and creator
     * cells are rendered through the named TransMethod methods, with name also receiving the row's
     * uuid.
     */
    private List<SplitTableColBean> getColumns() {
        return Arrays.asList(
                new SplitTableColBean("12%", "ID", "uuid"),
                new SplitTableColBean("20%", CommonUtil.getHtmlLabelName(22009, Util.getIntValue(CommonUtil.getLanguage())) + "", "name", "name", "com.zalredex.core.biz.dataset.TransMethod.getName", "column:uuid"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(81313, Util.getIntValue(CommonUtil.getLanguage())) + "", "groupId", "groupId", "com.zalredex.core.biz.dataset.TransMethod.getGroupName"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(22256, Util.getIntValue(CommonUtil.getLanguage())) + "", "type", "uuid", "com.zalredex.core.biz.dataset.TransMethod.getDataSourceType"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(513914, Util.getIntValue(CommonUtil.getLanguage())) + "", "creator", "creator", "com.zalredex.core.biz.dataset.TransMethod.getCreatorName"),
                new SplitTableColBean("10%", CommonUtil.getHtmlLabelName(26446, Util.getIntValue(CommonUtil.getLanguage())) + "", "createTime", "createTime"),
                new SplitTableColBean("28%", "", "opt")
        );
    }

    /**
     * 查询条件
     */
    private String getSqlWhere() {
        // Conditions are joined with " and ", so every added filter narrows the result; the first
        // two always apply.
        List<String> sqls = new ArrayList<>();
        // Keeps only data sets whose group matched no withheld source in tmp.
        sqls.add(" (tmp.sourceid = '' or tmp.sourceid is null) ");
        sqls.add(" isdeleted = 0 ");
        String groupId = getString("groupId");
        String searchValue = getString("searchValue");
        // A groupId of "all" drops the group filter; any other value becomes an exact match.
        if (!groupId.equals("all")) {
            // Single quotes are doubled inside the literal, e.g. O'Neil becomes 'O''Neil'.
            sqls.add(" groupid = '" + groupId.replace("'", "''") + "' ");
        }
        if (Util.isNotEmpty(searchValue)) {
            // The search is lower-cased on both sides, a backslash becomes the one-character
            // wildcard _ and quotes are doubled, e.g. "A\b" becomes like '%a_b%'.
            sqls.add(" lower(name) like '%" + searchValue.toLowerCase().replace("\\", "_").replace("'", "''") + "%' ");
        }
        return sqls.stream().collect(Collectors.joining(" and "));
    }


}
