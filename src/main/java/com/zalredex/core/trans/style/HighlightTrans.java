/*
 * Colors a cell's text when its value meets highlight rules. The rules come from params as a JSON
 * array under highlightDatas; each rule has a type naming a ReportDataSetFilter comparison, a
 * value to compare against and a color. Every rule is tested in array order, and each matching
 * rule sets the foreground color, so when several rules match, the last one wins. Without a rule
 * array nothing happens.
 */
package com.zalredex.core.trans.style;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;

public enum HighlightTrans implements Trans {

    instance;

    @Override
    public void setUser(User user) {
    }

    @Override
    public void execute(String paramValue, Map<String, Object> params, WorkSheetCell cell) {
        // params must hold a fastjson JSONArray or nothing under this key; a value of any other
        // type fails the cast.
        JSONArray highlightDatas = (JSONArray) params.get("highlightDatas");//复合条件
        if (highlightDatas != null) {
            int size = highlightDatas.size();
            for (int index = 0; index < size; index++) {
                JSONObject obj = highlightDatas.getJSONObject(index);
                if (obj != null) {
                    String type = obj.getString("type");
                    // Both sides pass through Util.null2String before comparing, and the string
                    // tests below are case-sensitive.
                    String matchValue = Util.null2String(obj.getString("value"));
                    String color = obj.getString("color");
                    String value = Util.null2String(paramValue);
                    boolean match = false;
                    if (ReportDataSetFilter.Equals.equals(type)) {//等于
                        match = matchValue.equals(value);
                    } else if (ReportDataSetFilter.NotEquals.equals(type)) {//不等于
                        match = !matchValue.equals(value);
                    } else if (ReportDataSetFilter.Greater.equals(type)) {//大于
                        // The four ordering tests compare the results of Util.getDoubleValue on
                        // both sides, not the strings themselves.
                        match = Util.getDoubleValue(value) > Util.getDoubleValue(matchValue);
                    } else if (ReportDataSetFilter.GreaterOrEquals.equals(type)) {//大于等于
                        match = Util.getDoubleValue(value) >= Util.getDoubleValue(matchValue);
                    } else if (ReportDataSetFilter.Less.equals(type)) {//小于
                        match = Util.getDoubleValue(value) < Util.getDoubleValue(matchValue);
                    } else if (ReportDataSetFilter.LessOrEquals.equals(type)) {//小于等于
                        match = Util.getDoubleValue(value) <= Util.getDoubleValue(matchValue);
                    } else if (ReportDataSetFilter.StartsWith.equals(type)) {//左包含
                        match = value.startsWith(matchValue);
                    } else if (ReportDataSetFilter.NotStartsWith.equals(type)) {//左不包含
                        match = !value.startsWith(matchValue);
                    } else if (ReportDataSetFilter.EndsWith.equals(type)) {//右包含
                        match = value.endsWith(matchValue);
                    } else if (ReportDataSetFilter.NotEndsWith.equals(type)) {//右不包含
                        match = !value.endsWith(matchValue);
                    } else if (ReportDataSetFilter.Contain.equals(type)) {//包含
                        match = value.contains(matchValue);
                    } else if (ReportDataSetFilter.NotContain.equals(type)) {//不包含
                        match = !value.contains(matchValue);
                    } else if (ReportDataSetFilter.Include.equals(type)) {//属于
                        // Include and NotInclude check for an equal element among the pieces of
                        // the rule value split at commas, not for a substring.
                        List<String> list = Util.splitString2List(matchValue, ",");
                        match = list.contains(value);
                    } else if (ReportDataSetFilter.NotInclude.equals(type)) {//不属于
                        List<String> list = Util.splitString2List(matchValue, ",");
                        match = !list.contains(value);
                    } else if (ReportDataSetFilter.Null.equals(type)) {//为空
                        // Null and NotNull test the cell value after null2String, not the rule
                        // value.
                        match = value.isEmpty();
                    } else if (ReportDataSetFilter.NotNull.equals(type)) {//非空
                        match = !value.isEmpty();
                    }
                    // An unknown or null type leaves match false, so such a rule never colors the
                    // cell.
                    if (match) {
                        // The cell gets a style cloned from its field only when it has none yet,
                        // and only once a rule matches.
                        if(null == cell.getStyle()) cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
                        cell.getStyle().setForeColor(color);
                    }
                }
            }
        }
    }
}
