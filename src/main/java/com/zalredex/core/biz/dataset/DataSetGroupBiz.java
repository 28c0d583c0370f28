/*
 * Manages the groups that data sets, report sheets and dashboards are filed under. It creates a
 * group with an undo log entry, deletes a group only when nothing references it, and lists the
 * groups visible to the current user, with or without their data sets attached. Visibility comes
 * from a permission subquery that hides a group registered as an analysis resource unless the user
 * holds a right to it directly or through a role. queryGroupCount supplies the referenced group
 * ids behind the canDelete flag.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.logger.LoggerRefType;
import com.zalredex.core.logger.LoggerType;
import com.zalredex.core.logger.RollbackLogger;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DataSetGroupBiz {

    /**
     * Supplies the UID concatenated into the permission SQL and the logger's user; listGroup and
     * listGroupWithDsList call user.getUID(), so they need an instance built with the user-taking
     * constructor.
     */
    private User user;

    public DataSetGroupBiz(User user) {
        this.user = user;
    }

    public DataSetGroupBiz() {
    }

    /**
     * Returns the new group's uuid. The insert and its log entry share one transaction, and any
     * failure rolls it back and is rethrown wrapped in a RuntimeException.
     */
    public String newGroup(String name) {
        LeftGroup group = new LeftGroup();
        group.setName(name);
        group.setUuid(ReportUtil.UUID());
        DBUtil.beginTransaction();
        try {
            // Places the group after all others: with a current maximum showorder of 4 the new
            // group gets 5.
            group.setShoworder(Util.getIntValue(DBUtil.queryForObject(" select max(showorder) from edc_reportDsGroup ", String.class)) + 1);
            DBUtil.update("insert into edc_reportDsGroup (uuid, name, showorder) values (#{uuid},#{name},#{showorder})", group);
            RollbackLogger logger = new RollbackLogger(user);
            logger.setLogType(LoggerType.addGroup);
            logger.setLogRefType(LoggerRefType.group);
            logger.setLogContent("新增分组:" + name);
            // Records a delete of the new row by its uuid as the statement that reverses this
            // creation.
            logger.addRollbackSql(" delete from edc_reportDsGroup where uuid = '" + group.getUuid() + "' ");
            logger.setLogRef(group.getUuid());

            // Submitted before commit, so an exception from it also rolls back the group insert.
            logger.submit();
            DBUtil.commitTransaction();
        } catch (Exception e) {
            DBUtil.rollbackTransaction();
            throw new RuntimeException(e);
        }

        return group.getUuid();
    }

    /**
     * Returns visible groups by ascending showorder, each flagged canDelete 1 only when no sheet,
     * data set or dashboard references it.
     */
    public List<LeftGroup> listGroup() {
    	//读权限控制sql
    	String sqlwhere = "";
    	// Excludes a group whose uuid equals the lowercased sourceid of an analysis resource for
    	// which the user holds no right. A right matches when an edc_appsrgiht row of the same
    	// setting has roletype hrm with roleid equal to the UID, or roletype roles with a role the
    	// user belongs to. Membership is resolved from HrmRoleMembers by the user's id, manager
    	// entry, subcompany, department or job title depending on resourcetype, with seclevel
    	// ranges for subcompany and department. Groups absent from edc_appsresource stay visible.
    	sqlwhere += " where uuid not in (select distinct lower(appssour.sourceid) from edc_appsresource appssour left join "
    	   + " (select distinct source.sourceid from edc_appsresource source, edc_appsrgiht appright "
    	   + " left join "
    	   + " (SELECT distinct resourceid, roleid , rolelevel FROM ( \n"
    	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
    	   + "                    WHERE (a.id=b.resourceid and b.resourcetype=1) "
    	   + "                   UNION ALL "
    	   + "                    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b "
    	   + "                  WHERE (a.id=b.resourceid and b.resourcetype IN(7,8)) "
    	   + "                   UNION ALL "
    	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
    	   + "                   WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2) "
    	   + "                   UNION ALL "
    	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
    	   + "                   WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3) "
    	   + "                   UNION ALL "
    	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
    	   + "                    WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) "
    	   + "                         OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ) rolesmember "
    	   + " on appright.roletype = 'roles' AND appright.roleid = rolesmember.roleid and rolesmember.resourceid =  "+user.getUID()
    	   + " where source.settinguuid = appright.settinguuid and source.sourcetype = 'analysis' "
    	   + "                  and ((appright.roletype = 'hrm' and appright.roleid =  "+user.getUID()+") or (appright.roletype = 'roles' and  rolesmember.resourceid =  "
    	   + user.getUID() + " and rolesmember.resourceid is not null "
    	   + "                   ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'analysis' and (temp.sourceid is null or temp.sourceid = ''))";
		List<LeftGroup> list = DBUtil.queryForList(" select uuid, name, showorder from edc_reportDsGroup "+ sqlwhere +" order by showorder asc ", LeftGroup.class);

        // Uses the same three tables that deleteGroup checks, so the flag matches whether deletion
        // would currently succeed.
        Set<String> groupSet = queryGroupCount();
        list.stream().forEach(group -> {
            group.setCanDelete(groupSet.contains(group.getUuid()) ? 0 : 1);
        });

        return list;
    }

    /**
     * Deletes the group only when no report sheet, data set or dashboard has it as groupid;
     * otherwise it returns result fail with a localized errMsg and leaves the row in place.
     */
    public Map<String, String> deleteGroup(String groupid) {
        Map<String, String> resMap = new HashMap<>();
        Integer count1 = DBUtil.queryForObject(" select count(1) total from edc_reportSheet where groupid = ?", Integer.class, groupid);
        Integer count2 = DBUtil.queryForObject(" select count(1) total from edc_reportDataSet where groupid = ?", Integer.class, groupid);
        Integer count3 = DBUtil.queryForObject("select count(1) total from edc_board_dashboard where groupid = ?", Integer.class, groupid);
        if (count1 == 0 && count2 == 0 && count3 == 0) {
            DBUtil.update("delete from edc_reportDsGroup where uuid = ?", groupid);
            resMap.put("result", "success");
        } else {
            resMap.put("result", "fail");
            // The label is looked up for the current language, and concatenating "" turns it into
            // a String.
            resMap.put("errMsg", CommonUtil.getHtmlLabelName(10004972, Util.getIntValue(CommonUtil.getLanguage())) + "");
        }
        return resMap;
    }

    /**
     * Only the distinct groupid values are kept: the three result lists are merged and each row's
     * groupid added to the set, so a group referenced from several tables appears once.
     */
    public Set<String> queryGroupCount() {
        Set<String> groupSet = new HashSet<>();
        List<Map> sheetGroup = DBUtil.queryForList(" select count(1) total, groupid from edc_reportSheet group by groupid", Map.class);
        List<Map> datasetGroup = DBUtil.queryForList(" select count(1) total, groupid from edc_reportDataSet group by groupid", Map.class);
        sheetGroup.addAll(datasetGroup);
        List<Map> dashBoardGroup = DBUtil.queryForList("select count(1) total, groupid from edc_board_dashboard group by groupid", Map.class);
        sheetGroup.addAll(dashBoardGroup);

        for(Map<String, String> map: sheetGroup){
            groupSet.add(map.get("groupid"));
        }
        return groupSet;
    }

    public List<LeftGroup> listGroupWithDsList() {
    	 //报表读权限控制sql 
        String reportsqlWhere = "";
        // Receives the same subquery as listGroup, tested against the group uuid itself.
        String groupsqlWhere = "";
        // The same permission subquery is tested against each data set's groupId, so data sets
        // filed in a group hidden from the user are left out.
        reportsqlWhere += " and t1.groupId not in (select distinct lower(appssour.sourceid) from edc_appsresource appssour left join "
         	   + " (select distinct source.sourceid from edc_appsresource source, edc_appsrgiht appright "
         	   + " left join "
         	   + " (SELECT distinct resourceid, roleid , rolelevel FROM ( \n"
         	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
         	   + "                    WHERE (a.id=b.resourceid and b.resourcetype=1) "
         	   + "                   UNION ALL "
         	   + "                    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b "
         	   + "                  WHERE (a.id=b.resourceid and b.resourcetype IN(7,8)) "
         	   + "                   UNION ALL "
         	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
         	   + "                   WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2) "
         	   + "                   UNION ALL "
         	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
         	   + "                   WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3) "
         	   + "                   UNION ALL "
         	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
         	   + "                    WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) "
         	   + "                         OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ) rolesmember "
         	   + " on appright.roletype = 'roles' AND appright.roleid = rolesmember.roleid and rolesmember.resourceid =  "+user.getUID()
         	   + " where source.settinguuid = appright.settinguuid and source.sourcetype = 'analysis' "
         	   + "                  and ((appright.roletype = 'hrm' and appright.roleid =  "+user.getUID()+") or (appright.roletype = 'roles' and  rolesmember.resourceid =  "
         	   + user.getUID() + " and rolesmember.resourceid is not null "
         	   + "                   ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'analysis' and (temp.sourceid is null or temp.sourceid = ''))";
         
       	//目录分组读取权限控制
       	groupsqlWhere += " where uuid not in (select distinct lower(appssour.sourceid) from edc_appsresource appssour left join "
       	   + " (select distinct source.sourceid from edc_appsresource source, edc_appsrgiht appright "
       	   + " left join "
       	   + " (SELECT distinct resourceid, roleid , rolelevel FROM ( \n"
       	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
       	   + "                    WHERE (a.id=b.resourceid and b.resourcetype=1) "
       	   + "                   UNION ALL "
       	   + "                    SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResourceManager a, HrmRoleMembers b "
       	   + "                  WHERE (a.id=b.resourceid and b.resourcetype IN(7,8)) "
       	   + "                   UNION ALL "
       	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
       	   + "                   WHERE (a.subcompanyid1 = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=2) "
       	   + "                   UNION ALL "
       	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
       	   + "                   WHERE (a.departmentid = b.resourceid AND a.seclevel>=b.seclevelfrom AND a.seclevel<=b.seclevelto AND b.resourcetype=3) "
       	   + "                   UNION ALL "
       	   + "                   SELECT a.id AS resourceid, b.roleid , b.rolelevel FROM HrmResource a, HrmRoleMembers b "
       	   + "                    WHERE  (a.jobtitle = b.resourceid AND b.resourcetype=5 AND (b.jobtitlelevel=1 OR (b.jobtitlelevel=2 AND a.subcompanyid1 IN(b.subdepid)) "
       	   + "                         OR (b.jobtitlelevel=3 AND a.departmentid IN(b.subdepid))))) t ) rolesmember "
       	   + " on appright.roletype = 'roles' AND appright.roleid = rolesmember.roleid and rolesmember.resourceid =  "+user.getUID()
       	   + " where source.settinguuid = appright.settinguuid and source.sourcetype = 'analysis' "
       	   + "                  and ((appright.roletype = 'hrm' and appright.roleid =  "+user.getUID()+") or (appright.roletype = 'roles' and  rolesmember.resourceid =  "
       	   + user.getUID() + " and rolesmember.resourceid is not null "
       	   + "                   ))) temp on appssour.sourceid = temp.sourceid where appssour.sourcetype = 'analysis' and (temp.sourceid is null or temp.sourceid = ''))";
		
        // isdeleted is bound to 0 so soft-deleted data sets are skipped; the newest come first.
        List<ReportDataSet> dsList = DBUtil.queryForList(" select t1.uuid, t1.name, t1.groupId from edc_reportDataSet t1 where t1.isdeleted = ? "+reportsqlWhere+" order by createTime desc", ReportDataSet.class, 0);
        List<LeftGroup> groups = DBUtil.queryForList(" select uuid, name from edc_reportDsGroup "+ groupsqlWhere +" order by showorder desc ", LeftGroup.class);

        // Buckets data sets by groupId in one pass; a groupId never seen has no entry, so later
        // lookups return null rather than an empty list.
        Map<String, List<ReportDataSet>> dsMap = new HashMap<>();
        dsList.forEach(ds -> {
            List<ReportDataSet> list = dsMap.get(ds.getGroupId());
            if (list == null) {
                list = new ArrayList<>();
                dsMap.put(ds.getGroupId(), list);
            }
            list.add(ds);
        });

        groups.forEach(group -> {
            // A group whose lookup finds no bucket keeps a null list and is removed by the final
            // filter.
            group.setDataSetList(dsMap.get(group.getGroupId()));
        });
        // A synthetic group with uuid default is appended last to hold data sets filed under that
        // id; its name is a localized label.
        LeftGroup defaultGroup = new LeftGroup();
        defaultGroup.setUuid("default");
        defaultGroup.setName(CommonUtil.getHtmlLabelName(389151, Util.getIntValue(CommonUtil.getLanguage())) + "");
        defaultGroup.setDataSetList(dsMap.get("default"));
        groups.add(defaultGroup);
        // Every group without visible data sets is dropped, including default when it has none.
        return groups.stream().filter(d -> d.getDataSetList() != null).collect(Collectors.toList());
    }
}
