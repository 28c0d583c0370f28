/*
 * Builds the paged list of workflow forms offered as report sources, filtered by the current
 * user's rights, an optional search text and a base/virtual tab. execute assembles the from,
 * select and where parts of the query as strings and defines the display columns with their
 * transform methods. It then returns the map SplitTableUtil builds from the SplitTableBean.
 */
package com.zalredex.core.cmd.edc;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.core.entity.SplitTableColBean;
import com.zalredex.core.util.SplitTableUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetCubeFormCmd extends Params<Map<String, Object>> {

    public GetCubeFormCmd(Map<String, Object> request,User user) {
        super(request,user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> result = new HashMap<String, Object>();

        SplitTableBean splitTableBean = new SplitTableBean();

        String searchText = getString("searchText");

        String selectedTabKey = getString("selectedTabKey");

        // The virtual-form join only matches extend rows with isvirtualform 1. The label join
        // picks the user's language, falling back to 7 when the language is empty, so that
        // h3.labelname can be searched.
        String fromsql = 
                " workflow_bill t1 "
                        + "left join  ModeFormExtend t2 on t1.id = t2.formid and t2.isvirtualform = '1'"
         + "   left join htmllabelinfo h3 on t1.namelabel = h3.indexid and h3.languageid = " +  (Util.isEmpty(user.getLanguage()) ? 7 : user.getLanguage() )  + " ";

        // id is repeated as uuid, imagetype and extra, and tableName as description, giving one
        // alias per display column.
        String backfields = " t1.id, t1.namelabel as name, t1.tableName, t1.id as uuid , t1.id as imagetype, t1.tableName as description,t1.id as extra ";

        // Only bills with negative ids start in the list. The rights filter appended next hides a
        // table whose lowercased name is registered as a dataset source in edc_appsresource unless
        // a grant reaches the user. A grant reaches the user either as roletype hrm with roleid
        // equal to the user id, or through a role found by a five-way union: direct members,
        // managers, subcompany and department members within the seclevel range, and job title
        // members by level. Registered but ungranted sources are those whose temp.sourceid is null
        // or empty; tables never registered stay visible.
        String sqlwhere = "  t1.id < 0 ";
        // 权限控制
        sqlwhere += " and lower(t1.tableName) not in (select distinct lower(appssour.sourceid) from edc_appsresource appssour left join " +
                "(select distinct source.sourceid from edc_appsresource source, edc_appsrgiht appright left join " +
                "(SELECT distinct resourceid, roleid , rolelevel FROM ( \n" +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b " +
                "                    WHERE (a.id=b.resourceid and b.resourcetype=1) " +
                "                   UNION ALL " +
                "                    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b " +
                "                  WHERE (a.id=b.resourceid and b.resourcetype IN(7,8)) " +
                "                   UNION ALL " +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b " +
                "                   WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2) " +
                "                   UNION ALL " +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b " +
                "                   WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3) " +
                "                   UNION ALL " +
                "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b " +
                "                    WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) " +
                "                         OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ) rolesmember on appright.roletype = 'roles' AND appright.roleid = rolesmember.roleid and rolesmember.resourceid =  " + user.getUID() + " " +
                " where source.settinguuid = appright.settinguuid and source.sourcetype = 'dataset' " +
                "                  and ((appright.roletype = 'hrm' and appright.roleid =  " + user.getUID() + ") or (appright.roletype = 'roles' and  rolesmember.resourceid =  " + user.getUID() + " and rolesmember.resourceid is not null " +
                "                   ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'dataset' and (temp.sourceid is null or temp.sourceid = ''))";

        String orderby = " id asc ";

        if(Util.isNotEmpty(searchText)) {
            // The search matches either the table name or the label text, both lowercased, with
            // the same escaping of backslashes and quotes.
            sqlwhere += " and (lower(t1.tableName) like '%" + searchText.toLowerCase().replace("\\", "_").replace("'", "''") + "%'  or (lower(h3.labelname) like '%" + searchText.toLowerCase().replace("\\", "_").replace("'", "''") + "%'))";
        }

        // The base tab keeps forms without a virtual extend row and the virtual tab keeps those
        // with one. Any other key keeps both.
        if("base".equals(selectedTabKey)) {
            sqlwhere += " and t2.formid is null ";
        } else if("virtual".equals(selectedTabKey)) {
            sqlwhere += " and t2.formid is not null ";
        }

        List<SplitTableColBean> cols = new ArrayList<>();

        cols.add(new SplitTableColBean("","","uuid","",""));
        cols.add(new SplitTableColBean("","","id","",""));
        cols.add(new SplitTableColBean("","","imagetype","","com.zalredex.core.util.CommonTrans.getTableImage"));
        // The name transform receives the tableName column value plus the user's language as its
        // extra argument.
        cols.add(new SplitTableColBean("","","name","","com.zalredex.core.util.CommonTrans.getTableName"
                ,"column:tableName+" + user.getLanguage()));
        cols.add(new SplitTableColBean("","","description","",""));
        cols.add(new SplitTableColBean("","","extra", "", "com.zalredex.core.util.CommonTrans.getCubeFormExtra"));

        splitTableBean.setSqlform(fromsql);
        splitTableBean.setBackfields(backfields);
        splitTableBean.setSqlwhere(sqlwhere);
        splitTableBean.setCols(cols);
        splitTableBean.setPageID("edcreport-forms");
        splitTableBean.setPageUID("edcreport-forms");
        splitTableBean.setSqlisdistinct("false");
        splitTableBean.setSqlprimarykey("id");
        splitTableBean.setSqlsortway("asc");
        splitTableBean.setSqlorderby(orderby);

        result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
        return result;
    }
}
