/*
 * Formatting helpers that turn table labels, data source details and type codes into display
 * strings or HTML image tags under the context path. They keep no state, and getCubeFormExtra runs
 * a count query through DBUtil.
 */
package com.zalredex.core.util;

import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.GCONSTUtil;
import com.zalredex.bus.util.ModeUtil;
import com.zalredex.util.Util;

public class CommonTrans {

    private String getTableName(String label, String tableName, int language) {
        return CommonUtil.getHtmlLabelName(Util.getIntValue(label), language) + "(" + tableName + ")";
    }

    /**
     * params is "tableName" or "tableName+language", so label "123" with "t1+8" gives that label's
     * text in language 8 followed by "(t1)"; without a language part, 7 is used.
     */
    public String getTableName(String label, String params) {
        String[] paramArray = Util.splitString(params, "+");
        if (paramArray.length == 1) {
            return getTableName(label, paramArray[0], 7);
        } else if (paramArray.length > 1) {
            return getTableName(label, paramArray[0], Util.getIntValue(paramArray[1]));
        } else if (paramArray.length < 1) {
            return getTableName(label, "", 7);
        } else {
            return "";
        }
    }

    public String getDataSourceName(String dsName, String type) {
        return dsName + "(" + type + ")";
    }

    public String getDataSourceImage(String type) {
        String str = Util.null2String(type).toLowerCase();
        // Checks are case-insensitive substring matches in this order, so "MySQL 8" picks
        // mysql.png and an unmatched type gets database.png.
        if (str.indexOf("sqlserver") > -1) {
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/sqlserver.png\"></img>";
        } else if (str.indexOf("oracle") > -1) {
            return "<img style=\"width:74px;height:auto;\" src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/oracle.png\"></img>";
        } else if (str.indexOf("mysql") > -1) {
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/mysql.png\"></img>";
        } else {
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/database.png\"></img>";
        }
    }

    /**
     * modeid is not read, so every call returns the same tag.
     */
    public String getCubeModeImage(String modeid) {
        return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/mode.png\"></img>";
    }

    public String getTableImage(String formid) {
        //判断是否为虚拟表单
        if (ModeUtil.isVirtualForm(formid)) {
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/virtualform.png\"></img>";
        } else {
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/basicform.png\"></img>";
        }
    }

    public String getEdcAppImage(String displayType) {
        // Only an exact "EXCEL" gets the spreadsheet icon; any other value, including null, gets
        // the HTML one.
        if ("EXCEL".equals(displayType))
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/edcexcel.png\"></img>";
        else
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/edchtml.png\"></img>";
    }

    public String getAPIImage(String type) {
        // EXTERNAL and INTERNAL share the REST icon at a fixed 50px height; every other type gets
        // the web services icon.
        if ("EXTERNAL".equals(type) || "INTERNAL".equals(type))
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/rest.png\" style=\"height:50px;\"></img>";
        else
            return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/webservices.png\"></img>";
    }

    public String getESBImage(String type) {
        // type is not read.
        return "<img src=\"" + GCONSTUtil.getContextPath() + "/edc/imgs/webservices.png\"></img>";
    }

    public String getDataSourceDesc(String url, String dbtype) {
        return dbtype + " | " + url;
    }

    public String getCubeModeTableName(String formid) {
        return ComInfoUtil.getWorkflowTableName(formid);
    }

    public String getCubeFormExtra(String formid) {
        // Counts the rows in workflow_billdetailTable whose billid matches the form id.
        int ct = Util.getIntValue(DBUtil.queryForObject(" select count(1) from workflow_billdetailTable where billid = ? ",String.class,formid));
        // A positive count is followed by label 82140 in the current language, so 2 gives "2" and
        // that label; zero gives an empty string.
        return ct > 0 ? ct + CommonUtil.getHtmlLabelName(82140,Util.getIntValue(CommonUtil.getLanguage())) + "" : "";
    }

    public String getAPIDescription(String server, String url) {
        // For ECOLOGY the url stands alone; otherwise server and url are joined with no separator,
        // so "srv" and "/api" give "srv/api".
        if ("ECOLOGY".equals(server)) {
            return url;
        }
        return server + url;
    }
}
