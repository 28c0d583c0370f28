/*
 * Abstract base for connectors, selected by a data set's connect template name, that turns report
 * query parameters into condition objects. Instances live in the static connectCache. getInstance
 * also stores the data set in YunConnectThreadLocal for the current thread, and getCacheKey reads
 * that thread's cache key, so both rely on thread-local state set earlier on the same thread.
 * getYunQueryFieldParams resolves each query parameter's field mappings for one data set. It then
 * builds one condition per mapping through ReportDataSetFilter, using getRangeValue for numbers
 * and getDateCondition for date options.
 */
package com.zalredex.core.biz.connect.engine.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.entity.QueryConditionDto;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataSetTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.DateUtil;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class YunConnect implements Connect {

    private static final Logger log = LoggerFactory.getLogger(YunConnect.class);

    protected String cacheGroup = "AnalysisDataOptionCache:";
    /**
     * Registry from connect template name to one shared connector instance; getInstance and check
     * read it, and it is static, so all threads see the same map.
     */
    public static final Map<String, YunConnect> connectCache = new HashMap<>();

    /**
     * Returns null when the template name has no registered connector. The data set goes into the
     * thread-local holder only on a hit, so on a miss the thread keeps whatever data set was
     * stored before. The instance is shared across callers, so per-call data has to come from
     * YunConnectThreadLocal.
     */
    public static Connect getInstance(ReportDataSet dataSet) {
        YunConnect yunConnect = connectCache.get(dataSet.getConnectTemplate());
        log.info(">>>>>>>>>>>>" + dataSet.getConnectTemplate());
        log.info("<<<<<<<<<<" + (yunConnect == null ? null : yunConnect.getClass()));
        if (yunConnect != null) {
            YunConnectThreadLocal.setDataSet(dataSet);
        }
        return yunConnect;
    }

    public static boolean check(String connectTemplate) {
        return connectCache.containsKey(connectTemplate);
    }

    /**
     * If no cache key was set on this thread, string concatenation yields the prefix followed by
     * "null", e.g. "AnalysisDataOptionCache:null".
     */
    public String getCacheKey() {
        return cacheGroup + YunConnectThreadLocal.getCacheKey();
    }

    public Object getCacheValue(String key) {
        return null;
    }

    /**
     * Only a string of exactly 13 characters is treated as epoch milliseconds and formatted in the
     * JVM's default time zone; other lengths come back unchanged. A 13-character non-number, or a
     * null input, throws inside the try, is logged, and the input itself is returned.
     */
    public String switchDate(String longtime) {
        try {
            if (longtime.length() != 13) {
                return longtime;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(Long.valueOf(longtime));
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return longtime;
    }


    /**
     * 获取数据表相关信息
     */
    @Override
    public List<ReportDataTableField> getFields(String tableName) {
        // Delegates to the two-argument overload, passing null as the second argument.
        return getFields(tableName, null);
    }

    @Override
    public List<ReportDataSetTable> getReportSetTables(String dataSetId, Params params) {
        return null;
    }

    @Override
    public List<ReportDataSetTable> getReportSetTables(String dataSetId,String poolname, Params params) {
        return null;
    }

    /**
     * 获取Sql
     */
    @Override
    public String getSql(String dataSetId, Params params) {
        return null;
    }

    /**
     * 获取Sql(聚合)
     */
    @Override
    public String getSql(String dataSetId, String datapool, Params params) {
        return null;
    }

    /**
     * 获取分页Sql(聚合)
     */
    @Override
    public String getSql(String dataSetId, String datapool, String tab, Params params) {
        return null;
    }

    /**
     * sql中的where
     */
    @Override
    public String getSqlWhere(String dataSetId) {
        return null;
    }

    @Override
    public String getAggSqlWhere(String dataSetId) {
        return null;
    }

    /**
     * sql中的where
     */
    @Override
    public String getSqlWhere(String dataSetId,String tab) {
        return null;
    }

    /**
     * sql中的排序
     */
    @Override
    public String getOrderBy(String dataSetId,String tab) {
        return null;
    }

    @Override
    public String getSqlGroupBy() {
        return null;
    }

    /**
     * sql中的聚合
     */
    @Override
    public List<Map<String, String>> aggColumns() {
        return null;
    }

    /**
     * sql中的聚合字段
     */
    @Override
    public String aggSqlField() {
        return null;
    }


    @Override
    public String getQueryFieldParams(JSONObject params, String sheetId, String dataSetId, Map<String, QueryField> fieldMap) {
        return null;
    }

    /**
     * Each parameter key, combined with sheetId, resolves a query field. That field's fieldOptions
     * entry under dataSetId holds a list of mappings, each naming a data set field in dataSetField
     * and, for text, a relation. One condition is built per mapping for every non-empty value.
     * Empty or null params give an empty list.
     */
    public List<QueryConditionDto> getYunQueryFieldParams(JSONObject params, String sheetId, String dataSetId) {
        if (Util.isEmpty(params)) {
            return new ArrayList<>();
        }

        List<QueryConditionDto> result = new ArrayList<>();
        params.forEach((key, value) -> {
            QueryField field = new ReportSheetBiz().getQueryItemById(ReportUtil.getQueryItemId(Util.null2String(key), sheetId));
            JSONObject fieldOptions = field.getFieldOptions();
            // Group id counter, restarted for every parameter key. A list with more than one
            // mapping uses the current value as the group id shared by all its conditions; a
            // single mapping gets a null group. JSON object keys are unique, so at most one option
            // entry matches dataSetId, and a grouped list here gets "0".
            AtomicInteger groupindex=new AtomicInteger();
            fieldOptions.forEach((k, v) -> {
                if (dataSetId.equals(k)) {
                    List<Map> list = (List<Map>) v;
                    String group=null;
                    if(list.size()>1){
                        group=groupindex+"";
                        groupindex.getAndIncrement();
                    }
                    // Copied into an effectively final variable because the lambda below cannot
                    // capture the reassigned group.
                    String finalGroup = group;
                    List<QueryConditionDto> collect = list.stream().map(f -> {
                        // 条件值
                        String paramValue = Util.null2String(value);
                        // 字段
                        String fieldKey = Util.null2String(f.get("dataSetField"));
                        // 判空
                        if (paramValue.isEmpty()) {
                            // Nulls returned from this lambda are removed by the filter after the
                            // map, so an empty value adds no condition.
                            return null;
                        }
                        // A field without a display type is treated as text, and the shared field
                        // object itself is updated to "text".
                        if (Util.isEmpty(field.getDisplayType())) {
                            field.setDisplayType("text");
                        }
                        if ("text".equals(field.getDisplayType())) {
                            // The mapping's relation becomes the filter's option type; only the
                            // text branch sets one.
                            String relation = Util.null2String(f.get("relation"));
                            ReportDataSetFilter filter = new ReportDataSetFilter();
                            filter.setGroupId(finalGroup);
                            filter.setOptionType(relation);
                            filter.setFieldName(fieldKey);
                            filter.setFieldtype("String");
                            filter.setValue(paramValue);

                            return filter.toYunTextCondition();
                        } else if ("number".equals(field.getDisplayType())) {
                            // 支持多选
                            if (Util.isNotEmpty(JSONArray.parseArray(paramValue))) {
                                // A JSON array value from a multi-select is first joined with
                                // commas, e.g. "[10,20]" becomes "10,20", which getRangeValue then
                                // turns into "10~20".
                                paramValue = StringUtil.join4JSON(JSONArray.parseArray(paramValue), ",");
                            }
                            ReportDataSetFilter filter = new ReportDataSetFilter();
                            filter.setGroupId(finalGroup);
                            filter.setFieldName(fieldKey);
                            filter.setFieldtype("Number");
                            filter.setValue(getRangeValue(paramValue));
                            return filter.toYunNumberCondition();
                        } else if ("date".equals(field.getDisplayType())) {
                            //傳入值為枚舉，0：無 1：今天 2：本周  3：本月  4：本季度  5：本年度 6：自定义 7:上月 8、去年 9、前后2天  10、前后4天 11、前后6天
                            ReportDataSetFilter filter = new ReportDataSetFilter();
                            filter.setGroupId(finalGroup);
                            filter.setFieldName(fieldKey);
                            filter.setFieldtype("Date");
                            // Only the custom option uses the companion parameters named key plus
                            // "_start" and key plus "_end" as its bounds.
                            filter.setValue(getDateCondition(fieldKey, paramValue, Util.null2String(params.get(key + "_start")), Util.null2String(params.get(key + "_end"))));
                            // Option 0 and unrecognised codes yield null, so no date condition is
                            // added.
                            if (Util.isEmpty(filter.getValue())) {
                                return null;
                            }
                            return filter.toYunDateCondition();
                        } else if ("select".equals(field.getDisplayType())) {
                            ReportDataSetFilter filter = new ReportDataSetFilter();
                            filter.setGroupId(finalGroup);
                            filter.setFieldName(fieldKey);
                            filter.setFieldtype("Select");
                            // Select values pass through unchanged, with no range or date
                            // conversion.
                            filter.setValue(paramValue);
                            return filter.toYunSelectCondition();
                        }
                        return null;
                    }).filter(f -> f != null).collect(Collectors.toList());
                    result.addAll(collect);
                }
            });
        });
        // Returns a new list holding the collected conditions rather than result itself.
        return result.stream().collect(Collectors.toList());
    }

    /**
     * Maps a date option code, as listed above the date branch, to a "start~end" string; code 0
     * and unrecognised codes give null.
     */
    private String getDateCondition(String fieldname, String selectValue, String start, String end) {
        StringBuffer result = new StringBuffer();
        int type = Util.getIntValue(selectValue);
        Date currentDate = new Date();
        switch (type) {
            case 0:
                return null;
            case 1:
                return DateUtil.getCurrentDate() + "~" + DateUtil.getCurrentDate();
            case 2:
                return DateUtil.getFirstDayOfWeek(currentDate) + "~" + DateUtil.getLastDayOfWeek(currentDate);
            case 3:
                return DateUtil.getFirstDayOfMonthWeek(currentDate) + "~" + DateUtil.getLastDayOfMonthWeek(currentDate);
            case 4:
                // 获取时间的季度
                Calendar today = Calendar.getInstance();
                // Calendar months are zero-based, hence the +1; Calendar.MAY (4) gives month 5,
                // which falls in season 2.
                int month = today.get(Calendar.MONTH) + 1;
                int season = 1;
                if (month >= 1 && month <= 3) season = 1;
                if (month >= 4 && month <= 6) season = 2;
                if (month >= 7 && month <= 9) season = 3;
                if (month >= 10 && month <= 12) season = 4;
                return DateUtil.getSeasonStart(season) + "~" + DateUtil.getSeasonend(season);
            case 5:
                String year = DateUtil.getCurrentYear();
                return year + "-01-01" + "~" + year + "-12-31";
            case 6:
                // Missing bounds become "*", so only a start gives "start~*" and neither gives
                // "*~*".
                String v1 = "*";
                String v2 = "*";
                if (Util.isNotEmpty(start)) v1 = start;
                if (Util.isNotEmpty(end)) v2 = end;
                return v1 + "~" + v2;
            case 7:
                Calendar last = Calendar.getInstance();
                // Steps back one month from now, then takes that month's first and last day from
                // DateUtil.
                last.add(Calendar.MONTH, -1);
                Date d = last.getTime();
                return DateUtil.getFirstDayOfMonthWeek(d) + "~" + DateUtil.getLastDayOfMonthWeek(d);
            case 8:
                int y = Util.getIntValue(DateUtil.getCurrentYear()) - 1;
                return y + "-01-01~" + y + "-12-31";
            case 9:
                // Codes 9, 10 and 11 span 2, 4 and 6 days either side of today.
                return DateUtil.dayMove(DateUtil.getCurrentDate(), -2) + "~" + DateUtil.dayMove(DateUtil.getCurrentDate(), 2);
            case 10:
                return DateUtil.dayMove(DateUtil.getCurrentDate(), -4) + "~" + DateUtil.dayMove(DateUtil.getCurrentDate(), 4);
            case 11:
                return DateUtil.dayMove(DateUtil.getCurrentDate(), -6) + "~" + DateUtil.dayMove(DateUtil.getCurrentDate(), 6);
            default:
                return null;
        }
    }

    /**
     * Builds a "low~high" range from a comma-separated pair, where a missing or literal "null"
     * part becomes empty. For example "10,20" gives "10~20", "5" gives "5~", and "null,20" gives
     * "~20".
     */
    private static String getRangeValue(String paramValue) {
        String value1 = "";
        String value2 = "";
        String[] values = Util.splitString(paramValue, ",");
        if (Util.isNotEmpty(values[0]) && !"null".equals(values[0])) value1 = values[0];
        if (values.length > 1 && Util.isNotEmpty(values[1]) && !"null".equals(values[1])) value2 = values[1];
        return value1 + "~" + value2;
    }

    @Override
    public String getDataSourceType() {
        return null;
    }


}
