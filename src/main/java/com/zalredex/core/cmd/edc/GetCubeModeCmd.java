/*
 * Builds the paged list of modes offered as cube report sources, limited to undeleted modes the
 * current user may use and to an optional name search. It follows the same steps as the form list:
 * query parts as strings, display columns with transforms, then the map SplitTableUtil builds from
 * the SplitTableBean.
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

public class GetCubeModeCmd extends Params<Map<String, Object>> {

    public GetCubeModeCmd(Map<String, Object> request,User user) {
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

        // An empty or missing searchText adds no name filter.
        String searchText = getString("searchText");

        String fromsql = " modeinfo t1 ";

        // id is reused as uuid and imagetype, and formid serves as description, which is passed to
        // the getCubeModeTableName transform.
        String backfields = " t1.id, t1.modename as name, t1.id as uuid, id as imagetype, t1.formid as description ";

        // A null isdelete counts as not deleted. The rights filter appended next mirrors the form
        // list but for cube sources. A mode whose modetype appears among the lowercased cube
        // source ids in edc_appsresource is hidden unless the user holds an hrm grant by user id
        // or belongs to a granted role. Modes never registered stay visible.
        String sqlwhere = " ( t1.isdelete is null or t1.isdelete = 0 ) ";
        // 权限控制
        sqlwhere += " and t1.modetype not in (select distinct lower(appssour.sourceid) from edc_appsresource appssour left join " +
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
                " where source.settinguuid = appright.settinguuid and source.sourcetype = 'cube' " +
                "                  and ((appright.roletype = 'hrm' and appright.roleid =  " + user.getUID() + ") or (appright.roletype = 'roles' and  rolesmember.resourceid =  " + user.getUID() + " and rolesmember.resourceid is not null " +
                "                   ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'cube' and (temp.sourceid is null or temp.sourceid = ''))";

        // Rows sort by dsporder, while paging is keyed on id through the primary key set below.
        String orderby = " dsporder asc ";

        if(Util.isNotEmpty(searchText)) {
            // The search is case-insensitive on modename, with backslashes turned into the _
            // wildcard and single quotes doubled.
            sqlwhere += " and lower(t1.modename) like '%" + searchText.toLowerCase().replace("\\", "_").replace("'", "''") + "%' ";
        }

        List<SplitTableColBean> cols = new ArrayList<>();

        cols.add(new SplitTableColBean("","","uuid","",""));
        cols.add(new SplitTableColBean("","","id","",""));
        cols.add(new SplitTableColBean("","","imagetype","","com.zalredex.core.util.CommonTrans.getCubeModeImage"));
        // name and uuid pass through as selected; only imagetype and description go through
        // transform methods.
        cols.add(new SplitTableColBean("","","name","",""));
        cols.add(new SplitTableColBean("","","description","","com.zalredex.core.util.CommonTrans.getCubeModeTableName"));

        splitTableBean.setSqlform(fromsql);
        splitTableBean.setBackfields(backfields);
        splitTableBean.setSqlwhere(sqlwhere);
        splitTableBean.setCols(cols);
        splitTableBean.setPageID("edcreport-modes");
        splitTableBean.setPageUID("edcreport-modes");
        splitTableBean.setSqlisdistinct("false");
        splitTableBean.setSqlprimarykey("id");
        splitTableBean.setSqlsortway("desc");
        splitTableBean.setSqlorderby(orderby);

        // The util's result is copied into a new map, so the command returns its own HashMap.
        result.putAll(SplitTableUtil.makeListDataResult(splitTableBean));
        return result;
    }
}
