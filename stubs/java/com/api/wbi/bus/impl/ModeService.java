// Stands in for the host platform (not part of the product): its form-mode service.
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.util.DBUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forms are workflow_bill rows; a virtual form has a modeformextend row (formid, isvirtualform,
 * vdatasource, vformtype, vsql) with isvirtualform 1.
 */
public class ModeService extends com.zalredex.bus.service.ModeService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.ModeService.class.getName(), new ModeService());
    }

    /**
     * The host here defines no actions to run after a mode saves its rows.
     */
    @Override
    public void modeAfterSaveAction(int modeId, int formId, List ids) {
    }

    /**
     * A virtual form of type 2 reads its select (vsql), in brackets; any other form its table
     * without the 33-character prefix of a virtual form.
     */
    @Override
    public String VSqlUtilGetRealTable(String formId) {
        Map<String, Object> info = getVFormInfo(formId);
        String vsql = info.get("vsql") == null ? "" : info.get("vsql").toString().trim();
        if ("2".equals(String.valueOf(info.get("vformtype"))) && !vsql.isEmpty()) {
            return vsql.startsWith("(") ? vsql : "(" + vsql + ")";
        }
        String table = DBUtil.queryForObject("select tablename from workflow_bill where id = ?", String.class, formId);
        return table == null ? "" : getRealFromName(table);
    }

    @Override
    public boolean isVirtualForm(String id) {
        return "1".equals(DBUtil.queryForObject("select isvirtualform from modeformextend where formid = ?", String.class, id));
    }

    /**
     * The form's modeformextend row; empty without one.
     */
    @Override
    public Map<String, Object> getVFormInfo(String id) {
        Map<String, Object> info = DBUtil.queryForObject("select formid, isvirtualform, vdatasource, vformtype, vsql from modeformextend where formid = ?", Map.class, id);
        return info == null ? new HashMap<>() : info;
    }

    /**
     * The name of the mobile-mode API of that path.
     */
    @Override
    public String getApiNameById(String path) {
        String name = DBUtil.queryForObject("select name from mobilemode_api where front_path = ?", String.class, path);
        return name == null ? "" : name;
    }

    /**
     * A select of the ids of the form's rows that the user created in that mode, in brackets, as
     * the product reads it as a table; "" when the form has no table.
     */
    @Override
    public String getModeRightSql(int formId, int modeId, long uid) {
        String table = DBUtil.queryForObject("select tablename from workflow_bill where id = ?", String.class, formId);
        if (table == null || table.isEmpty()) {
            return "";
        }
        return "(select t1.id from " + getRealFromName(table) + " t1 where t1.formmodeid = " + modeId + " and t1.modedatacreater = " + uid + ")";
    }
}
