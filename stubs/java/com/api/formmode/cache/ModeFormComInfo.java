// Stands in for the host platform (not part of the product): its information on virtual forms.
package com.api.formmode.cache;

import com.zalredex.bus.util.DBUtil;

/**
 * Reads the form's modeformextend row; "" where it is missing.
 */
public class ModeFormComInfo {

    public String getVformtype(int formid) {
        return value("select vformtype from modeformextend where formid = ?", formid);
    }

    public String getVsql(int formid) {
        return value("select vsql from modeformextend where formid = ?", formid);
    }

    private static String value(String sql, int formid) {
        String value = DBUtil.queryForObject(sql, String.class, formid);
        return value == null ? "" : value;
    }
}
