// Stands in for the host platform (not part of the product): its information on users, organisation, forms, apps and browsers.
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.util.DBUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the host tables each time; "" where the row or value is missing.
 */
public class ComInfoService extends com.zalredex.bus.service.ComInfoService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.ComInfoService.class.getName(), new ComInfoService());
    }

    @Override
    public String getResourceLastName(String id) {
        return value("select lastname from hrmresource where id = ?", id);
    }

    @Override
    public String getResourceWorkCode(String userid) {
        return value("select workcode from hrmresource where id = ?", userid);
    }

    @Override
    public String getResourceLoginId(String userid) {
        return value("select loginid from hrmresource where id = ?", userid);
    }

    @Override
    public String getResourceSubCompanyId(String userid) {
        return value("select subcompanyid1 from hrmresource where id = ?", userid);
    }

    /**
     * The user's subcompany and every subcompany below it, comma-separated.
     */
    @Override
    public String getAllSubCompanyId(String userid) {
        return withChildren(getResourceSubCompanyId(userid), "select id from hrmsubcompany where supsubcomid = ?");
    }

    @Override
    public String getSubCompanyName(String subCompanyId) {
        return value("select subcompanyname from hrmsubcompany where id = ?", subCompanyId);
    }

    @Override
    public String getResourceDepartmentId(String userid) {
        return value("select departmentid from hrmresource where id = ?", userid);
    }

    /**
     * The user's department and every department below it, comma-separated.
     */
    @Override
    public String getAllDepartmentId(String userid) {
        return withChildren(getResourceDepartmentId(userid), "select id from hrmdepartment where supdepid = ?");
    }

    @Override
    public String getDepartmentName(String departmentId) {
        return value("select departmentname from hrmdepartment where id = ?", departmentId);
    }

    @Override
    public String getResourceJobTitle(String userid) {
        return value("select jobtitle from hrmresource where id = ?", userid);
    }

    @Override
    public String getJobTitleName(String jobTitleId) {
        return value("select jobtitlename from hrmjobtitles where id = ?", jobTitleId);
    }

    @Override
    public String getWorkflowTableLabel(String formId) {
        return value("select namelabel from workflow_bill where id = ?", formId);
    }

    @Override
    public String getModeFormId(String modeId) {
        return value("select formid from modeinfo where id = ?", modeId);
    }

    @Override
    public String getWorkflowTableName(String formId) {
        return value("select tablename from workflow_bill where id = ?", formId);
    }

    @Override
    public String getAppName(String templateid) {
        return value("select name from edc_app where uuid = ?", templateid);
    }

    @Override
    public String getBrowserLabelId(String type) {
        return value("select labelid from workflow_browserurl where id = ?", type);
    }

    @Override
    public boolean isExcelApp(String templateid) {
        return "EXCEL".equalsIgnoreCase(value("select displaytype from edc_app where uuid = ?", templateid));
    }

    /**
     * The mode_customtree row; empty without one.
     */
    @Override
    public Map<String, Object> getCustomTreeComInfo(String treeid) {
        Map<String, Object> tree = DBUtil.queryForObject("select id, treename, rootname, expandfirstnode, isshowsearchtab, searchbrowserid from mode_customtree where id = ?", Map.class, treeid);
        return tree == null ? new HashMap<>() : tree;
    }

    private static String value(String sql, String id) {
        String value = DBUtil.queryForObject(sql, String.class, id);
        return value == null ? "" : value;
    }

    /**
     * id followed by the ids below it, found by childSql (the ids whose parent is ?).
     */
    private static String withChildren(String id, String childSql) {
        List<String> all = new ArrayList<>();
        Deque<String> next = new ArrayDeque<>();
        if (!id.isEmpty()) {
            next.add(id);
        }
        while (!next.isEmpty()) {
            String current = next.poll();
            if (!all.contains(current)) {
                all.add(current);
                next.addAll(DBUtil.queryForList(childSql, String.class, current));
            }
        }
        return String.join(",", all);
    }
}
