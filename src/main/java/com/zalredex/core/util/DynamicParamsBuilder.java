/*
 * Fills {name} placeholders in a SQL text with request parameters, details of the current user and
 * current date and time values. init keeps the working text plus a lowercased twin of the same
 * text. replace searches the twin, so matching ignores case, and edits both at the same offsets so
 * that later searches stay aligned. Each build method calls init first and then replace for each
 * placeholder it knows, and get returns the edited text. Callers therefore go through init or a
 * build method, then any further replace calls, then get. Placeholder names passed to replace must
 * be lowercase to match.
 */
package com.zalredex.core.util;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 动态SQL构建器
 */
public class DynamicParamsBuilder {

    /**
     * One logger per builder instance. Failures from value getters and from JSON reading are
     * logged here, so one bad value does not stop the other substitutions.
     */
    Logger log = LoggerFactory.getLogger(DynamicParamsBuilder.class);

    /**
     * Output text. Replacements are applied here at offsets found in lowerCaseBuilder.
     */
    private StringBuilder builder;
    /**
     * Lowercased copy of builder that is only used for searching. It gets the same replacement
     * text at the same offsets, so its length and positions keep matching builder's.
     */
    private StringBuilder lowerCaseBuilder;

    /**
     * Replaces each placeholder in turn and prints "xxxx1/22xxxxx".
     */
    public static void main(String[] args) {
        System.out.println(new DynamicParamsBuilder().init("xxxx{page}/{page2}xxxxx").replace("{page}", () -> "1").replace("{page2}", () -> "22").get());
    }

    /**
     * Supplies a replacement lazily. get runs only when the placeholder is found, and once for
     * each occurrence, so lookups for absent placeholders cost nothing. If it throws, the
     * exception is logged and that occurrence stays in the text.
     */
    public interface ValueGetter {
        String get() throws Exception;
    }

    /**
     * Replaces every occurrence of from, scanning left to right. from must already be lowercase
     * because the search runs on the lowercased twin.
     */
    public DynamicParamsBuilder replace(String from, ValueGetter getter) {
        int formIndex = 0;
        boolean hasNext = true;
        while (hasNext) {
            int start = lowerCaseBuilder.indexOf(from, formIndex);
            if (start > -1) {
                int end = start + from.length();
                try {
                    String value = getter.get();
                    this.builder.replace(start, end, value);
                    lowerCaseBuilder.replace(start, end, value);
                    // Resumes after the inserted value, so a value that itself contains the
                    // placeholder is not expanded again. For example, "{a}" replaced by "x{a}"
                    // does not loop.
                    formIndex = start + value.length();
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
                // When the getter fails, formIndex still holds its earlier value, which is at or
                // before start. Taking the max moves the search at least one character past this
                // match, so the loop always advances and ends.
                formIndex = Math.max(formIndex, start + 1);
            } else {
                hasNext = false;
            }
        }
        return this;
    }

    public String get() {
        return builder.toString();
    }

    /**
     * Starts a new build from a copy of sql. Any earlier state is dropped.
     */
    public DynamicParamsBuilder init(String sql) {
        builder = new StringBuilder(sql);
        lowerCaseBuilder = new StringBuilder(sql.toLowerCase());
        return this;
    }

    /**
     * builder is the caller's own StringBuilder, so every replacement also changes the caller's
     * object. Only the lowercased twin is a fresh copy.
     */
    public DynamicParamsBuilder init(StringBuilder sql) {
        builder = sql;
        lowerCaseBuilder = new StringBuilder(sql.toString().toLowerCase());
        return this;
    }

    /**
     * Replaces {key} for every map key, with the key lowercased and a null value turned into a
     * string by null2String. Unlike the Params overload, it does not first check for braces.
     */
    public DynamicParamsBuilder build(String sql, Map params) {
        init(sql);
        Set<String> keys = params.keySet();
        keys.stream().forEach(key -> replace("{" + key.toLowerCase() + "}", () -> Util.null2String(params.get(key))));
        return this;
    }

    /**
     * Substitutes in this order: request parameters, values nested in the known search structures,
     * user details, fixed date and time values, and finally offset forms like {date:+1}. An
     * earlier step wins for the same placeholder, because once it is replaced the text is gone.
     */
    public DynamicParamsBuilder build(String sql, Params params) {
        init(sql);
        // Without both braces nothing is replaced, and get returns sql unchanged.
        if (!Util.isEmpty(sql) && sql.contains("{") && sql.contains("}")) {
            Set<String> keys = params.getParams().keySet();
            for (String key : keys) {
                // 参数值
                replace("{" + key.toLowerCase() + "}", () -> params.getString(key));

                // For the listed keys the value is also read as JSON, and each of its own keys
                // fills a placeholder. Only "advanced" is compared case-insensitively; the others
                // must match exactly.
                try {
                    // 查询条件
                    if ("quickSearch".equals(key) && Util.isNotEmpty(params.getString("quickSearch"))) {
                        JSONObject jo = params.getJSONObject("quickSearch");
                        for (Object jok : jo.keySet()) {
                            replace("{" + jok.toString().toLowerCase() + "}", () -> jo.getString(jok.toString()));
                        }
                    } else if ("advanced".equals(key.toLowerCase()) && Util.isNotEmpty(params.getString("advanced"))) {
                        JSONObject jo = params.getJSONObject("advanced");
                        for (Object jok : jo.keySet()) {
                            replace("{" + jok.toString().toLowerCase() + "}", () -> jo.getString(jok.toString()));
                        }
                    } else if ("topSearch".equals(key) && Util.isNotEmpty(params.getString("topSearch"))) {
                        JSONObject jo = params.getJSONObject("topSearch");
                        for (Object jok : jo.keySet()) {
                            replace("{" + jok.toString().toLowerCase() + "}", () -> jo.getString(jok.toString()));
                        }
                    } else if ("conditionGroup".equals(key) && Util.isNotEmpty(params.getString("conditionGroup"))) {
                        JSONObject jo = params.getJSONObject("conditionGroup");
                        for (Object jok : jo.keySet()) {
                            replace("{" + jok.toString().toLowerCase() + "}", () -> jo.getString(jok.toString()));
                        }
                    } else if ("boardFilters".equals(key) && Util.isNotEmpty(params.getString("boardFilters"))) {
                        // boardFilters is an array of objects with "filter" and "value". It is
                        // flattened into one object, so a later entry with the same filter name
                        // overwrites an earlier one.
                        JSONObject jo = new JSONObject();
                        params.getJSONArray("boardFilters").forEach(j -> {
                            JSONObject filter = JSONObject.parseObject(j.toString());
                            jo.put(filter.getString("filter"), filter.getString("value"));
                        });
                        for (Object jok : jo.keySet()) {
                            replace("{" + jok.toString().toLowerCase() + "}", () -> jo.getString(jok.toString()));
                        }
                    }
                } catch (Exception e) {
                    // A parse error here stops only this key's nested values. The loop goes on
                    // with the next request key.
                    log.error(e.getMessage());
                }
            }
            // 当前用户信息
            User user = params.getUser();
            // With no user, the user placeholders become empty strings so no raw {userid}-style
            // text stays in the SQL.
            if (Util.isEmpty(user)) {
                replace("{userid}", () -> "");
                replace("{lastname}", () -> "");
                replace("{workcode}", () -> "");
                replace("{loginid}", () -> "");
                replace("{subcompanyid}", () -> "");
                replace("{allsubcompanyid}", () -> "");
                replace("{subcompanyname}", () -> "");
                replace("{departmentid}", () -> "");
                replace("{alldepartmentid}", () -> "");
                replace("{departmentname}", () -> "");
                replace("{jobtitle}", () -> "");
                replace("{jobtitlename}", () -> "");
            } else {
                // The UID is turned into a string once. Each lookup then goes through ComInfoUtil
                // by that id, and names are resolved from the looked-up ids.
                String userid = String.valueOf(user.getUID());
                replace("{userid}", () -> userid);
                replace("{lastname}", () -> ComInfoUtil.getResourceLastName(userid));
                replace("{workcode}", () -> ComInfoUtil.getResourceWorkCode(userid));
                replace("{loginid}", () -> ComInfoUtil.getResourceLoginId(userid));
                replace("{subcompanyid}", () -> ComInfoUtil.getResourceSubCompanyId(userid));
                replace("{allsubcompanyid}", () -> ComInfoUtil.getAllSubCompanyId(userid));
                replace("{subcompanyname}", () -> ComInfoUtil.getSubCompanyName(ComInfoUtil.getResourceSubCompanyId(userid)));
                replace("{departmentid}", () -> ComInfoUtil.getResourceDepartmentId(userid));
                replace("{alldepartmentid}", () -> ComInfoUtil.getAllDepartmentId(userid));
                replace("{departmentname}", () -> ComInfoUtil.getDepartmentName(ComInfoUtil.getResourceDepartmentId(userid)));
                replace("{jobtitle}", () -> ComInfoUtil.getResourceJobTitle(userid));
                replace("{jobtitlename}", () -> ComInfoUtil.getJobTitleName(ComInfoUtil.getResourceJobTitle(userid)));
            }
            // 常用时间参数
            replace("{date}", () -> DateUtil.getCurrentDate());
            replace("{time}", () -> DateUtil.getCurrentTime());
            replace("{year}", () -> DateUtil.getCurrentYear());
            // Takes the characters from index 5 on, which is the part after a four-character year
            // and a separator.
            replace("{month}", () -> DateUtil.getCurrentMonth().substring(5));
            replace("{day}", () -> DateUtil.getCurrentDate().substring(8));
            // 去补0
            replace("{month1}", () -> Util.getIntValue(DateUtil.getCurrentMonth().substring(5)) + "");
            replace("{day1}", () -> Util.getIntValue(DateUtil.getCurrentDate().substring(8)) + "");

            // Hour, minute and second come from fixed positions 0–2, 3–5 and from 6 to the end of
            // the time string.
            replace("{hour}", () -> DateUtil.getCurrentTime().substring(0, 2));
            replace("{minute}", () -> DateUtil.getCurrentTime().substring(3, 5));
            replace("{second}", () -> DateUtil.getCurrentTime().substring(6));
            // 本周各天日期
            replace("{mon}", () -> DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()));
            replace("{tue}", () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 1));
            replace("{wed}", () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 2));
            replace("{thu}", () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 3));
            replace("{fri}", () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 4));
            replace("{sat}", () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 5));
            replace("{sun}", () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 6));

            // 动态加减时间，如 {date:+1}、{month:-2}
            String reg = "\\{([a-zA-Z]*1?):(\\+|-)([0-9]*)\\}";
            // Matched against the original sql rather than builder. The plain placeholders
            // replaced above never contain a colon, so these offset forms are still present in
            // builder.
            List<String> matchList = Util.matchAll(sql, reg, 0, -1);
            if (matchList.size() > 0) {
                for (String match : matchList) {
                    // For "{month:-2}", type is "month" and numStr is "-2", so num is -2. A
                    // leading "+" is stripped before parsing, and 0 is given as the fallback.
                    String type = match.substring(1, match.indexOf(":"));
                    String numStr = match.substring(match.indexOf(":") + 1, match.length() - 1);
                    int num = numStr.startsWith("+") ? Util.getIntValue(numStr.substring(1), 0) : Util.getIntValue(numStr, 0);

                    // Any type not listed is left in the text untouched.
                    switch (type) {
                        case "year":
                            replace(match, () -> Util.null2String(Integer.valueOf(Util.getIntValue(DateUtil.getCurrentYear()) + num)));
                            break;
                        case "month":
                            // Wraps within 1..12 and pads to two digits. Month 11 with +3 gives
                            // (10+3)%12=1, then +1, giving "02". Month 2 with -5 gives
                            // (1-5)%12=-4, then (-4+12)%12=8, then +1, giving "09".
                            replace(match, () -> String.format("%02d", Integer.valueOf(((Util.getIntValue(DateUtil.getCurrentMonth().substring(5)) - 1 + num) % 12 + 12) % 12 + 1)));
                            break;
                        case "day":
                            // Shifts the whole date with dayMove, so crossing a month is handled
                            // there, and then keeps the day part from index 8.
                            replace(match, () -> DateUtil.dayMove(DateUtil.getCurrentDate(), num).substring(8));
                            break;
                        case "month1":
                            replace(match, () -> Util.null2String(Integer.valueOf(((Util.getIntValue(DateUtil.getCurrentMonth().substring(5)) - 1 + num) % 12 + 12) % 12 + 1)));
                            break;
                        case "day1":
                            // Integer.valueOf drops the leading zero of the shifted day.
                            replace(match, () -> Util.null2String(Integer.valueOf(DateUtil.dayMove(DateUtil.getCurrentDate(), num).substring(8))));
                            break;
                        case "hour":
                            // The offset is added straight to the parsed hour, and likewise for
                            // minute and second. The result has no zero padding.
                            replace(match, () -> Util.null2String(Integer.valueOf(Util.getIntValue(DateUtil.getCurrentTime().substring(0, 2)) + num)));
                            break;
                        case "minute":
                            replace(match, () -> Util.null2String(Integer.valueOf(Util.getIntValue(DateUtil.getCurrentTime().substring(3, 5)) + num)));
                            break;
                        case "second":
                            replace(match, () -> Util.null2String(Integer.valueOf(Util.getIntValue(DateUtil.getCurrentTime().substring(6)) + num)));
                            break;
                        case "date":
                            replace(match, () -> DateUtil.dayMove(DateUtil.getCurrentDate(), num));
                            break;
                        case "mon":
                            // num adds to the weekday's base offset, so "{tue:-7}" gives the
                            // Tuesday position of the previous week.
                            replace(match, () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), num));
                            break;
                        case "tue":
                            replace(match, () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 1 + num));
                            break;
                        case "wed":
                            replace(match, () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 2 + num));
                            break;
                        case "thu":
                            replace(match, () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 3 + num));
                            break;
                        case "fri":
                            replace(match, () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 4 + num));
                            break;
                        case "sat":
                            replace(match, () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 5 + num));
                            break;
                        case "sun":
                            replace(match, () -> DateUtil.dayMove(DateUtil.getDate(DateUtil.getCurrentWeekFirstDay()), 6 + num));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return this;
    }

    /**
     * Same start-up and brace check as build, but only the current-user placeholders are filled.
     */
    public DynamicParamsBuilder buildUser(String sql, Params params) {
        init(sql);
        if (!Util.isEmpty(sql) && sql.contains("{") && sql.contains("}")) {
            // 当前用户信息
            User user = params.getUser();
            if (Util.isEmpty(user)) {
                replace("{userid}", () -> "");
                replace("{lastname}", () -> "");
                replace("{workcode}", () -> "");
                replace("{loginid}", () -> "");
                replace("{subcompanyid}", () -> "");
                replace("{allsubcompanyid}", () -> "");
                replace("{subcompanyname}", () -> "");
                replace("{departmentid}", () -> "");
                replace("{alldepartmentid}", () -> "");
                replace("{departmentname}", () -> "");
                replace("{jobtitle}", () -> "");
                replace("{jobtitlename}", () -> "");
            } else {
                String userid = String.valueOf(user.getUID());
                replace("{userid}", () -> userid);
                replace("{lastname}", () -> ComInfoUtil.getResourceLastName(userid));
                replace("{workcode}", () -> ComInfoUtil.getResourceWorkCode(userid));
                replace("{loginid}", () -> ComInfoUtil.getResourceLoginId(userid));
                replace("{subcompanyid}", () -> ComInfoUtil.getResourceSubCompanyId(userid));
                replace("{allsubcompanyid}", () -> ComInfoUtil.getAllSubCompanyId(userid));
                replace("{subcompanyname}", () -> ComInfoUtil.getSubCompanyName(ComInfoUtil.getResourceSubCompanyId(userid)));
                replace("{departmentid}", () -> ComInfoUtil.getResourceDepartmentId(userid));
                replace("{alldepartmentid}", () -> ComInfoUtil.getAllDepartmentId(userid));
                replace("{departmentname}", () -> ComInfoUtil.getDepartmentName(ComInfoUtil.getResourceDepartmentId(userid)));
                replace("{jobtitle}", () -> ComInfoUtil.getResourceJobTitle(userid));
                replace("{jobtitlename}", () -> ComInfoUtil.getJobTitleName(ComInfoUtil.getResourceJobTitle(userid)));
            }

        }
        return this;
    }

}
