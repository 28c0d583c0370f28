// Stands in for the host platform (not part of the product): the filter of a dashboard widget.
package com.engine.board.biz.dataHadler;

import com.engine.board.entity.Widget;
import com.zalredex.core.entity.ReportDataSet;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import weaver.hrm.User;

public class WidgetHandler {

    private final Widget widget;

    public WidgetHandler(Widget widget, User user, HttpServletRequest request) {
        this.widget = widget;
    }

    /**
     * " where " and the widget's filter, in which each table of the data model, written
     * "tablename_shortindex.field", takes its alias from aliases: "alias.field". "" without a
     * filter.
     */
    public String getWhereSql(Map<String, String> aliases, ReportDataSet dataModel) {
        String sql = widget.getWheresql();
        if (sql == null || sql.trim().isEmpty()) {
            return "";
        }
        for (Map.Entry<String, String> alias : aliases.entrySet()) {
            sql = sql.replaceAll("(?i)\\b" + Pattern.quote(alias.getKey() + "."), Matcher.quoteReplacement(alias.getValue() + "."));
        }
        return " where " + sql;
    }
}
