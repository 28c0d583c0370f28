/*
 * Turns stored data set values into display text for list columns: a designer link, a group name,
 * a data source type and a creator name.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.GCONSTUtil;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.util.Util;

public class TransMethod {
    public String getName(String name, String uuid) {
        // Both uuid and name are HTML-escaped, so neither can break out of the href attribute or
        // the link text. A null value becomes the text "null" in the result.
        return "<a href=\"" + GCONSTUtil.getContextPath() + "/spa/edc/static4engine/report/engine.html#/edcreportengine/dsDesigner?id=" + escapeHtml(uuid) + "\" target=\"_blank\" >" + escapeHtml(name) + "</a>";
    }

    /**
     * Escapes the five characters & < > " and ', leaves all others as they are, and returns null
     * for null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getGroupName(String uuid) {
        // An empty or "default" uuid gives a localized label with no query; any other uuid is
        // looked up in edc_reportDsGroup.
        if (Util.isEmpty(uuid) || "default".equals(uuid)) {
            return CommonUtil.getHtmlLabelName(389151,Util.getIntValue(CommonUtil.getLanguage()))+"";
        }
        return DBUtil.queryForObject("select name from edc_reportDsGroup where uuid = ? ", String.class, uuid);
    }

    public String getDataSourceType(String uuid) {
        // Connect.getInstance resolves the data source from the uuid and reports its type.
        return Connect.getInstance(uuid).getDataSourceType();
    }
    public String getCreatorName(String creator) {
        return ComInfoUtil.getResourceLastName(creator);
    }

    public String getCheckState(){
        // Returns the constant "true" whatever the row is.
        return "true";
    }

}
