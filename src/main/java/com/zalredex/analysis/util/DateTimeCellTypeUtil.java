/*
 * Turns a configured date range into a run of time buckets (hour, day, week, month, quarter or
 * year) for analysis results. Both public methods first resolve the range with getDateTimeRange.
 * The range comes from a fixed pair, from request parameters, or from the smallest and largest
 * values of dataset fields. They then step a Joda DateTime from the bucket holding the start until
 * it passes the end day. getListDataByDateTimeProp emits one row map per bucket with its formatted
 * string and epoch milliseconds under t{dateTimeStr} and t{dateTimeMillis}. getListByDateTimeProp
 * walks the same buckets but keeps only those whose milliseconds appear in a given row list, each
 * paired with a display label.
 */
package com.zalredex.analysis.util;

import com.zalredex.action.Params;
import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.common.ListLikeMap;
import com.zalredex.core.consts.DateTimeView;
import com.zalredex.core.entity.DateTimeProp;
import com.zalredex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

public class DateTimeCellTypeUtil {
    /**
     * Only static helpers are offered, so the private constructor blocks instances.
     */
    private DateTimeCellTypeUtil() {
    }

    /**
     * 获取符合条件的时间类型数据
     */
    public static List<ListLikeMap<String, List<Map>>.Entry> getListByDateTimeProp(List<Map> datas, DateTimeProp dateTimeProp, Params params, BaseEngine engine) {
        List<ListLikeMap<String, List<Map>>.Entry> list = new ArrayList<>();
        // This map only serves as the outer instance needed to create Entry objects; nothing is
        // ever put into it, and results go to list.
        ListLikeMap<String, List<Map>> listListLikeMap = new ListLikeMap<>();

        String[] dateTimeRange = getDateTimeRange(dateTimeProp, params, engine);
        DateTimeView dateTimeView = dateTimeProp.getDateTimeView();
        String dateTimeFormart = dateTimeProp.getDateTimeFormart();

        // A null array or a blank start or end yields an empty list without touching datas.
        if (dateTimeRange != null && !StringUtil.isBlank(dateTimeRange[0]) && !StringUtil.isBlank(dateTimeRange[1])) {
            DateTime startTime = new DateTime(dateTimeRange[0]);
            // One day is added so the end day is inclusive: with Day view from day 1 to day 3 the
            // loop stops only once a bucket reaches day 4 at 00:00.
            DateTime endTime = new DateTime(dateTimeRange[1]).plusDays(1);

            // A null dateTime marks the first pass, where each view aligns the start to its bucket
            // boundary; later passes advance by one bucket.
            DateTime dateTime = null;
            // The condition is checked after each bucket is built, and the loop also stops once
            // more than 1000 entries are kept.
            do {
                ListLikeMap<String, List<Map>>.Entry entry = listListLikeMap.new Entry();
                Map<String, String> map = new HashMap<>();
                List<Map> mapArrayList = new ArrayList<>();
                mapArrayList.add(map);
                entry.setValue(mapArrayList);

                switch (dateTimeView) {
                    case Day: {
                        if (dateTime == null) {
                            dateTime = startTime;
                        } else {
                            dateTime = dateTime.plusDays(1);
                        }
                        entry.setKey(getShowStr(dateTime, dateTimeFormart, "yyyy-MM-dd"));
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM-dd"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                        // An entry is kept only if some row in datas carries the same millisecond
                        // string, so buckets without data are skipped.
                        if(datasContains(datas,map)){
                            list.add(entry);
                        }
                    }
                    break;

                    case Hour: {
                        if (dateTime == null) {
                            dateTime = startTime;
                        } else {
                            dateTime = dateTime.plusHours(1);
                        }
                        entry.setKey(getShowStr(dateTime, dateTimeFormart, "yyyy-MM-dd HH"));
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM-dd HH"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                        if(datasContains(datas,map)){
                            list.add(entry);
                        }
                    }
                    break;

                    case Week: {
                        if (dateTime == null) {
                            // Joda numbers Monday as 1, so a Thursday start (day 4) moves back 3
                            // days to that week's Monday.
                            dateTime = startTime.minusDays(startTime.getDayOfWeek() - 1);
                        } else {
                            dateTime = dateTime.plusWeeks(1);
                        }
                        // The key is only the week-of-weekyear number, so the same week in two
                        // different years yields equal keys.
                        int num = dateTime.getWeekOfWeekyear();
                        entry.setKey(String.valueOf(num));
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM-dd"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                        if(datasContains(datas,map)){
                            list.add(entry);
                        }
                    }
                    break;

                    case Year: {
                        if (dateTime == null) {
                            // Moving back dayOfYear - 1 days lands on the first day of the start's
                            // year.
                            dateTime = startTime.minusDays(startTime.getDayOfYear() - 1);
                        } else {
                            dateTime = dateTime.plusYears(1);
                        }
                        entry.setKey(getShowStr(dateTime, dateTimeFormart, "yyyy"));
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                        if(datasContains(datas,map)){
                            list.add(entry);
                        }
                    }
                    break;

                    case Month: {
                        if (dateTime == null) {
                            // Moving back dayOfMonth - 1 days lands on the first of the start's
                            // month.
                            dateTime = startTime.minusDays(startTime.getDayOfMonth() - 1);
                        } else {
                            dateTime = dateTime.plusMonths(1);
                        }
                        entry.setKey(getShowStr(dateTime, dateTimeFormart, "yyyy-MM"));
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                        if(datasContains(datas,map)){
                            list.add(entry);
                        }
                    }
                    break;

                    case Season: {
                        if (dateTime == null) {
                            // First the day goes to the 1st, then the month goes back to the
                            // quarter's first month: month 8 gives (8 - 1) % 3 = 1, so month 7.
                            dateTime = startTime.minusDays(startTime.getDayOfMonth() - 1).minusMonths((startTime.getMonthOfYear() - 1) % 3);
                        } else {
                            dateTime = dateTime.plusMonths(3);
                        }

                        // Months 1-3 map to 1, 4-6 to 2 and so on: month 7 gives (7 - 1) / 3 + 1 =
                        // 3.
                        int season = (dateTime.getMonthOfYear() - 1) / 3 + 1;
                        entry.setKey(String.valueOf(season));
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                        if(datasContains(datas,map)){
                            list.add(entry);
                        }
                    }
                    break;

                    default: {
                        // Any other view jumps one millisecond past endTime, so the loop ends
                        // after this single pass with nothing kept.
                        dateTime = endTime.plus(1l);
                    }
                    break;

                }

            } while (dateTime.getMillis() < endTime.getMillis() && list.size() <= 1000);
        }
        return list;
    }

    /**
     * 从维度和指标中获取日期范围
     */
    private static String[] getDateTimeRange(DateTimeProp dateTimeProp, Params params, BaseEngine engine) {
        String dateTimeRangeType = dateTimeProp.getDateTimeRangeType();
        String[] dateTimeRange = new String[2];
        // Type "0" returns the stored pair as is, which may be null; callers check for that.
        if ("0".equals(dateTimeRangeType)) {
            dateTimeRange = dateTimeProp.getDateTimeRange0();
        } else if ("1".equals(dateTimeRangeType)) {
            String[] temp = dateTimeProp.getDateTimeRange1();

            // Braces are stripped so a placeholder such as {beginDate} looks up the parameter
            // named beginDate.
            dateTimeRange[0] = params.getString(temp[0].replace("{", "").replace("}", ""));
            dateTimeRange[1] = params.getString(temp[1].replace("{", "").replace("}", ""));
        } else if ("2".equals(dateTimeRangeType)) {
            String[] temp = dateTimeProp.getDateTimeRange2();

            // Each setting is split on "_" into a dataset id and two parts that form the field
            // name, e.g. ds_a_b reads field ta_b from dataset ds.
            String[] startStrs = temp[0].split("_");
            String[] endStrs = temp[1].split("_");

            AnalysisParams analysisParams = new AnalysisParams(params);

            // Non-blank field values are sorted as strings, which orders timestamps correctly only
            // when they share one fixed-width format.
            List<Object> startList = engine.getDatasByDataSetId(startStrs[0], analysisParams, null).stream().map(d -> d.get("t" + startStrs[1] + "_" + startStrs[2])).filter(str -> StringUtil.isNotBlank((String) str)).sorted().collect(Collectors.toList());
            List<Object> endList = engine.getDatasByDataSetId(endStrs[0], analysisParams, null).stream().map(d -> d.get("t" + endStrs[1] + "_" + endStrs[2])).filter(str -> StringUtil.isNotBlank((String) str)).sorted().collect(Collectors.toList());

            // The start is the smallest start-field value and the end the largest end-field value;
            // an empty dataset leaves null, which callers treat as no range.
            dateTimeRange[0] = startList.isEmpty() ? null : String.valueOf(startList.get(0));
            dateTimeRange[1] = endList.isEmpty() ? null : String.valueOf(endList.get(endList.size() - 1));
        }
        // Any other range type returns the two-null array, so callers produce empty results.
        return dateTimeRange;
    }


    /**
     * listMap中是否存在指定数据
     *
     * @param datas 数据
     * @param map   数据
     */
    private static boolean datasContains(List<Map> datas, Map<String, String> map) {
        // Both sides are compared as strings, and a row without the key becomes "null", which
        // never equals a millisecond value.
        long count = datas.stream().map(data -> String.valueOf(data.get("t{dateTimeMillis}")).equals(map.get("t{dateTimeMillis}"))).filter(d -> d).count();
        return count > 0;
    }

    /**
     * 获取时间范围的列表数据
     */
    public static List<Map> getListDataByDateTimeProp(DateTimeProp dateTimeProp, Params params, BaseEngine engine) {
        List<Map> datas = new ArrayList<>();

        String[] dateTimeRange = getDateTimeRange(dateTimeProp, params, engine);
        DateTimeView dateTimeView = dateTimeProp.getDateTimeView();

        // A start after the end still runs one pass: Day view builds the start bucket, fails the
        // check, and the removal below leaves an empty list.
        if (dateTimeRange != null && !StringUtil.isBlank(dateTimeRange[0]) && !StringUtil.isBlank(dateTimeRange[1])) {
            DateTime startTime = new DateTime(dateTimeRange[0]);
            DateTime endTime = new DateTime(dateTimeRange[1]).plusDays(1);

            DateTime dateTime = null;
            // The do-while always adds at least one map, so the removal after the loop never runs
            // on an empty list.
            do {

                Map<String, String> map = new HashMap<>();
                // The map is added before the switch, so in the default case an empty map is added
                // and then removed after the loop.
                datas.add(map);

                switch (dateTimeView) {
                    case Day: {
                        if (dateTime == null) {
                            dateTime = startTime;
                        } else {
                            dateTime = dateTime.plusDays(1);
                        }
                        // Unlike getListByDateTimeProp, no display label is built here; rows hold
                        // only the fixed-format string and the milliseconds.
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM-dd"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                    }
                    break;

                    case Hour: {
                        if (dateTime == null) {
                            dateTime = startTime;
                        } else {
                            dateTime = dateTime.plusHours(1);
                        }
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM-dd HH"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                    }
                    break;

                    case Week: {
                        if (dateTime == null) {
                            dateTime = startTime.minusDays(startTime.getDayOfWeek() - 1);
                        } else {
                            dateTime = dateTime.plusWeeks(1);
                        }
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM-dd"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                    }
                    break;

                    case Year: {
                        if (dateTime == null) {
                            dateTime = startTime.minusDays(startTime.getDayOfYear() - 1);
                        } else {
                            dateTime = dateTime.plusYears(1);
                        }
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                    }
                    break;

                    case Month: {
                        if (dateTime == null) {
                            dateTime = startTime.minusDays(startTime.getDayOfMonth() - 1);
                        } else {
                            dateTime = dateTime.plusMonths(1);
                        }
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                    }
                    break;

                    case Season: {
                        if (dateTime == null) {
                            dateTime = startTime.minusDays(startTime.getDayOfMonth() - 1).minusMonths((startTime.getMonthOfYear() - 1) % 3);
                        } else {
                            dateTime = dateTime.plusMonths(3);
                        }
                        map.put("t{dateTimeStr}", getDateTimeStr(dateTime,"yyyy-MM"));
                        map.put("t{dateTimeMillis}", String.valueOf(dateTime.getMillis()));
                    }
                    break;

                    default: {
                        dateTime = endTime.plus(1l);
                    }
                    break;

                }

            } while (dateTime.getMillis() < endTime.getMillis() && datas.size() <= 1000);
            // the last entry lies past the end of the range
            datas.remove(datas.size() - 1);
        }
        return datas;
    }

    /**
     * The configured pattern wins when set; a pattern Joda rejects falls back to the view's
     * default pattern instead of failing.
     */
    private static String getShowStr(DateTime dateTime, String dateTimeFormart, String defaultDateTimeFormart) {
        try {
            return dateTime.toString(dateTimeFormart == null ? defaultDateTimeFormart : dateTimeFormart);
        } catch (Exception e) {
            return dateTime.toString(defaultDateTimeFormart);
        }
    }

    /**
     * The stored string always uses the fixed pattern, so row values do not change when the
     * display format does.
     */
    private static String getDateTimeStr(DateTime dateTime,String defaultDateTimeFormart){
        return dateTime.toString(defaultDateTimeFormart);
    }

}
