/*
 * Static helpers for spreadsheet-style report output and for filtering report rows in memory.
 * getTableName keeps a lazily loaded cache of table display names, read from two workflow tables
 * plus fixed entries. The writeJSONStringProperty overloads append JSON properties to a
 * StringBuilder, and replaceLastChar closes the object or array. Condition-rule JSON becomes rule
 * maps whose empty ranges lists setRange4ConditionRule later fills. queryList filters rows: it
 * hands each search group in the request to queryItem, which resolves search keys through
 * getQueryItemId and narrows a shared "list" entry using filterValue, filterIntValue and
 * filterDateValue. Other helpers convert text: gzip to a Latin-1 string and back, dates, fractions
 * and cell prefix/suffix text.
 */
package com.zalredex.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.analysis.entity.FilterMatch;
import com.zalredex.bus.util.ComInfoUtil;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.DataSetTemplateType;
import com.zalredex.core.consts.ReportDataTableFieldType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.MixedNumber;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.report.entity.Form;
import com.zalredex.report.entity.FormField;
import com.zalredex.util.DateUtil;
import com.zalredex.util.StringUtil;
import com.zalredex.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds only static members; the single piece of shared state is tableNameCache, which only the
 * two synchronized methods touch, so every access to it goes through the class lock.
 */
public class ReportUtil {

    /**
     * Returns a random UUID as 32 lowercase hex digits with the four hyphens removed. Inside the
     * body, UUID names the imported java.util.UUID class, not this method.
     */
    public static String UUID(){
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Maps lowercase physical table names to display names. getTableName fills it on first use and
     * reads it; updateTableName writes single entries.
     */
    private static Map<String, String> tableNameCache = new HashMap<>();

    /**
     * Adds or replaces one entry. The key is stored exactly as passed, while getTableName always
     * looks keys up in lowercase.
     */
    public static synchronized void updateTableName(String tableName, String name) {
        tableNameCache.put(tableName, name);
    }

    /**
     * Returns the display name for a table, matching case-insensitively by lowercasing the
     * argument. When no entry exists it returns the argument itself, with its case unchanged. A
     * null argument throws at toLowerCase.
     */
    public static synchronized String getTableName(String tableName) {
        // The load runs only while the map is empty. The fixed entries added at the end of this
        // block leave it non-empty, so once the block completes, later calls skip the database
        // entirely.
        if (tableNameCache.isEmpty()) {
            // Main bill tables. The aliases bind namelabel onto Form's id and tablename onto its
            // name.
            List<Form> forms = DBUtil.queryForList("select namelabel id , tablename as name from workflow_bill ", Form.class);
            forms.forEach(form -> {
                // The key is lowercased to match the lookup below. A row with a label id gets that
                // label in language 7. A row without one gets label 391117 in the current
                // language.
                tableNameCache.put(Util.null2String(form.getName()).toLowerCase(),
                        Util.isNotEmpty(form.getId()) ? CommonUtil.getHtmlLabelName(form.getId().intValue(), 7) :
                                CommonUtil.getHtmlLabelName(391117, Util.getIntValue(CommonUtil.getLanguage())));
            });
            // Detail tables. billid, tableName and orderid are aliased onto Form's id, name and
            // uuid. The display name is the parent bill's label, then a fixed label in the current
            // language, then the orderid text. Detail tables of the same bill therefore differ
            // only by that orderid suffix.
            forms = DBUtil.queryForList(" select billid id, tableName as name, orderid uuid from workflow_billdetailtable", Form.class);

            forms.forEach(form -> {
                        tableNameCache.put(Util.null2String(form.getName()).toLowerCase(),
                                CommonUtil.getHtmlLabelName(Util.getIntValue(ComInfoUtil.getWorkflowTableLabel(String.valueOf(form.getId()))), 7) + 
                                        CommonUtil.getHtmlLabelName(126218, Util.getIntValue(CommonUtil.getLanguage())) + form.getUuid());
                    }
            );

            // Fixed names for the platform's own tables. They are put after the queried rows, so
            // they replace any queried entry that has the same key.
            tableNameCache.put("edc_app", CommonUtil.getHtmlLabelName(10004989, Util.getIntValue(CommonUtil.getLanguage())));
            // The label texts are joined with the literals EXCEL and HTML, which keeps the two
            // page tables' names apart even though both start with label 16371.
            tableNameCache.put("edc_page", CommonUtil.getHtmlLabelName(16371, Util.getIntValue(CommonUtil.getLanguage())) + "EXCEL" + CommonUtil.getHtmlLabelName(128134, Util.getIntValue(CommonUtil.getLanguage())));
            tableNameCache.put("edc_form_page", CommonUtil.getHtmlLabelName(16371, Util.getIntValue(CommonUtil.getLanguage())) + "HTML" + CommonUtil.getHtmlLabelName(19532, Util.getIntValue(CommonUtil.getLanguage())));
            tableNameCache.put("edc_form_field", CommonUtil.getHtmlLabelName(10004990, Util.getIntValue(CommonUtil.getLanguage())));

            tableNameCache.put("workflow_selectitem", CommonUtil.getHtmlLabelName(10004991, Util.getIntValue(CommonUtil.getLanguage())));
            tableNameCache.put("edc_task", CommonUtil.getHtmlLabelName(10004992, Util.getIntValue(CommonUtil.getLanguage())));
            tableNameCache.put("edc_tasknode", CommonUtil.getHtmlLabelName(10004993, Util.getIntValue(CommonUtil.getLanguage())));
            tableNameCache.put("edc_pagedatas", CommonUtil.getHtmlLabelName(10004994, Util.getIntValue(CommonUtil.getLanguage())));
        }

        // A missing entry returns the caller's original string, not the lowercased key.
        String name = tableNameCache.get(tableName.toLowerCase());
        return name == null ? tableName : name;
    }

    /**
     * Sets position col in the list, first padding with nulls so the index exists. Example: with
     * size 2 and col 4, the loop appends three nulls at indexes 2, 3 and 4, then set replaces
     * index 4. The list must be growable. A negative col skips the loop and set throws.
     */
    public static <T> void setArray(final List<T> columns, int col, T obj) {
        while (columns.size() <= col) {
            columns.add(null);
        }
        columns.set(col, obj);
    }


    /**
     * Maps a template name to a display label. Only EdcApps yields a label; every other constant
     * yields an empty string. A name that is not a constant, or null, makes valueOf throw, and the
     * catch also returns an empty string.
     */
    public static String getConnectName(String connectTemplate){
        try {
            DataSetTemplateType type = DataSetTemplateType.valueOf(connectTemplate);
            switch (type){

                case EdcApps:
                    return CommonUtil.getHtmlLabelName(10004969, Util.getIntValue(CommonUtil.getLanguage()))+"";
                default:
                    return "";
            }
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Appends "key":value plus a trailing comma, choosing between quoted and bare output from the
     * text of str. Leading-zero text other than 0 or 0.x is quoted. Integer-looking or
     * decimal-looking text shorter than 17 characters is written bare, and longer numeric text is
     * quoted. Example: "007" gives "k":"007", "12" gives "k":12, and "12345678901234567" gives
     * "k":"12345678901234567".
     */
    public static void writeJSONStringProperty(StringBuilder builder, String key, Object str) {
        // switchValueToString returns a String on every path. The instanceof Integer and Double
        // tests therefore never hold, and the regex tests decide the branch. In the bare branches,
        // value equals the original numeric text.
        Object value = ReportUtil.switchValueToString(Util.null2String(str));
        // With matches(), the float pattern accepts an optional minus, digits, an optional point
        // and optional digits, such as 3, 3. or -3.25. It does not accept .5 or +3.5, which fall
        // through to the quoted branch.
        Pattern intpattern = Pattern.compile("^[-\\+]?[\\d]+$"); //整数
        Pattern floatpattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        // Text such as 0012 or 00 is kept as a string, so the leading zeros are not lost when the
        // JSON is read as a number. Plain 0 and 0.5 fall through to the numeric tests.
        if (Util.null2String(str).startsWith("0") && !Util.null2String(str).startsWith("0.") && !Util.null2String(str).equals("0")) {
            writeJSONStringProperty(builder, key, str, true, false);
        } else if (value instanceof Integer || intpattern.matcher(Util.null2String(str)).matches()) {
            // The length counts the sign too, so -1234567890123456 (17 characters) is quoted.
            // Without the quotes, a reader that parses numbers as doubles could round values this
            // long.
            if (Util.null2String(str).length() < 17)
                writeJSONStringProperty(builder, key, value, false, false);
            else
                writeJSONStringProperty(builder, key, str, true, false);
        } else if (value instanceof Double || floatpattern.matcher(Util.null2String(str)).matches()) {
            if (Util.null2String(str).length() < 17)
                writeJSONStringProperty(builder, key, value, false, false);
            else
                writeJSONStringProperty(builder, key, str, true, false);
        } else if (value instanceof String) {
            // Reached by all remaining text, such as abc or 1e5, which is written quoted and
            // escaped by the five-argument overload.
            writeJSONStringProperty(builder, key, str, true, false);
        }
    }

    /**
     * Booleans are written bare as true or false, followed by a comma.
     */
    public static void writeJSONStringProperty(StringBuilder builder, String key, boolean str) {
        writeJSONStringProperty(builder, key, Boolean.valueOf(str), false, false);
    }

    /**
     * Ints are written bare, followed by a comma.
     */
    public static void writeJSONStringProperty(StringBuilder builder, String key, int str) {
        writeJSONStringProperty(builder, key, Integer.valueOf(str), false, false);
    }

    /**
     * Strings are always quoted and escaped here, even when they look numeric; a null str writes a
     * bare null.
     */
    public static void writeJSONStringProperty(StringBuilder builder, String key, String str) {
        writeJSONStringProperty(builder, key, str, true, false);
    }

    /**
     * Lets the caller choose quoting while still adding the trailing comma.
     */
    public static void writeJSONStringProperty(StringBuilder builder, String key, Object str, boolean isStr) {
        writeJSONStringProperty(builder, key, str, isStr, false);
    }

    /**
     * Core writer. With isStr, a null value becomes a bare null and any other value is quoted
     * after escaping. Without isStr, the value's string form is appended as is, so the caller must
     * pass valid JSON text. islast suppresses the trailing comma.
     */
    public static void writeJSONStringProperty(StringBuilder builder, String key, Object str, boolean isStr, boolean islast) {
        if (isStr) {
            String strStr = null;
            if (str != null) {
                strStr = String.valueOf(str);
            }
            if (strStr == null) {
                builder.append("\"").append(key).append("\":null");
            } else {
                // Backslashes are doubled before quotes are escaped, so the backslash inserted
                // before each quote is not doubled again. Example: a"b becomes a\"b. The key
                // itself is appended without escaping.
                strStr = Util.replaceString(strStr, "\\", "\\\\");
                strStr = Util.replaceString(strStr, "\"", "\\\"");
                strStr = Util.replaceString2(strStr, "\\n", "\\\\n");
                builder.append("\"").append(key).append("\":\"").append(strStr).append("\"");
            }
        } else {
            // StringBuilder.append(Object) writes null for a null value and the value's toString
            // otherwise.
            builder.append("\"").append(key).append("\":").append(str);
        }
        // Every property but the last ends with a comma. replaceLastChar can later turn that comma
        // into the closing brace or bracket.
        if (!islast)
            builder.append(",");
    }

    /**
     * Classifies a form field from its HTML type and subtype. HTML type "1" with any subtype
     * except 1 is Number. HTML type "3" with subtype 2 or 19 is Date. Everything else is String,
     * including a field missing either value. Example: ("1",3) gives Number, ("1",1) gives String,
     * ("3",19) gives Date.
     */
    public static ReportDataTableFieldType getFieldType(FormField formField) {
        if (formField.getFieldHtmlType() == null || formField.getType() == null) {
            return ReportDataTableFieldType.String;
        }
        if (formField.getFieldHtmlType().equals("1") && formField.getType().intValue() != 1) {
            return ReportDataTableFieldType.Number;
        } else if (formField.getFieldHtmlType().equals("3") && (formField.getType().intValue() == 2 || formField.getType().intValue() == 19)) {
            return ReportDataTableFieldType.Date;
        }
        return ReportDataTableFieldType.String;
    }

    /**
     * Builds a SQL expression that joins s, paramName and s1 as text, in the dialect named by
     * dbType. mysql gets nested concat calls, sqlserver gets + with the middle operand converted
     * to varchar(max), and any other value, null included, gets ||. The operands are inserted
     * verbatim, so quoting is up to the caller. Example: ("mysql", "'%'", "?", "'%'") gives
     * concat(concat('%', ?),'%').
     */
    public static String concat(String dbType, String s, String paramName, String s1) {
        if ("mysql".equals(dbType)) {
            return " concat(concat(" + s + ", " + paramName + ")," + s1 + ") ";
        } else if ("sqlserver".equals(dbType)) {
            return " " + s + " + convert(varchar(max), " + paramName + ") + " + s1 + " ";
        } else {
            return " " + s + " || " + paramName + " || " + s1 + " ";
        }
    }

    /**
     * Reduced form of generateConditionRule that converts only databar entries and drops every
     * other rule type. Gradient bars get a border, a red negative border and a red negative fill;
     * solid bars get gradient false. The ranges values are fastjson JSONArrays, which implement
     * List, so setRange4ConditionRule can append to them.
     */
    public static List<Map<String, Object>> generateConditionRule1(JSONArray conditionRule){
        List<Map<String, Object>> list = new ArrayList<>();
        if(conditionRule!=null&&conditionRule.size()>0){
            for(int i=0;i<conditionRule.size();i++){
                JSONObject jo = conditionRule.getJSONObject(i);
                String ruleType = jo.getString("ruleType");
                if("databar".equals(ruleType)){
                    String color = jo.getString("color");
                    String gradient = jo.getString("gradient");
                    if("gradient".equals(gradient)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("axisColor","#000000");
                        map.put("borderColor",color);
                        map.put("color",color);
                        map.put("ranges",new JSONArray());
                        map.put("negativeBorderColor","#ff0000");
                        map.put("negativeFillColor","#ff0000");
                        map.put("ruleType",12);
                        map.put("showBorder",true);
                        map.put("useNegativeBorderColor",true);
                        list.add(map);

                    }else{
                        Map<String, Object> map = new HashMap<>();
                        map.put("axisColor","#000000");
                        map.put("color",color);
                        map.put("ranges",new JSONArray());
                        map.put("gradient",false);
                        map.put("negativeFillColor","#ff0000");
                        map.put("ruleType",12);
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Turns condition-rule JSON into spreadsheet rule maps, one map per recognised entry, in input
     * order. An unknown ruleType, or an unknown highlight type, produces no map. databar gives
     * ruleType 12, iconset gives 13, and highlight gives 1, 2, 4, 6 or 7 depending on its type.
     * Each map starts with an empty, growable ranges list for setRange4ConditionRule to fill.
     */
    public static List<Map<String, Object>> generateConditionRule(JSONArray conditionRule){
        List<Map<String, Object>> list = new ArrayList<>();
        if(conditionRule!=null&&conditionRule.size()>0){
            for(int i=0;i<conditionRule.size();i++){
                JSONObject jo = conditionRule.getJSONObject(i);
                String ruleType = jo.getString("ruleType");
                if("databar".equals(ruleType)){
                    String color = jo.getString("color");
                    String gradient = jo.getString("gradient");
                    String minType = jo.getString("minType");
                    String minValue = jo.getString("minValue");
                    String maxType = jo.getString("maxType");
                    String maxValue = jo.getString("maxValue");
                    String negativeFillColor = jo.getString("negativeFillColor");
                    // Only the gradient style carries min/max settings and a custom negative
                    // colour. The solid style uses fixed defaults and ignores those keys.
                    if("gradient".equals(gradient)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("axisColor","#000000");
                        map.put("color",color);
                        map.put("ranges",new ArrayList<>());
                        if(Util.isNotEmpty(negativeFillColor)) {
                            map.put("negativeFillColor", negativeFillColor);
                        }else{
                            map.put("negativeFillColor","#ff0000");
                        }
                        map.put("ruleType",12);
                        // Bounds pass through switchValue, so numeric text is stored as a number.
                        // A value is written only when its type is present, so a minValue without
                        // a minType is dropped.
                        if(Util.isNotEmpty(minType)){
                            map.put("minType",switchValue(minType));
                            if(Util.isNotEmpty(minValue)){
                                map.put("minValue",switchValue(minValue));
                            }
                        }
                        if(Util.isNotEmpty(maxType)){
                            map.put("maxType",switchValue(maxType));
                            if(Util.isNotEmpty(maxValue)){
                                map.put("maxValue",switchValue(maxValue));
                            }
                        }
                        list.add(map);
                    }else{
                        Map<String, Object> map = new HashMap<>();
                        map.put("axisColor","#000000");
                        map.put("color",color);
                        map.put("ranges",new ArrayList<>());
                        map.put("gradient",false);
                        map.put("negativeFillColor","#ff0000");
                        map.put("ruleType",12);
                        list.add(map);
                    }
                }else if("highlight".equals(ruleType)){
                    String value1 = jo.getString("value1");
                    String backColor = jo.getString("backColor");
                    String foreColor = jo.getString("foreColor");
                    String value2 = jo.getString("value2");
                    String isSame = jo.getString("isSame");
                    String type = jo.getString("type");
                    // The key is read as underlline, exactly as spelled. Any non-empty value sets
                    // textDecoration to 1.
                    String underline = jo.getString("underlline");
                    String font = jo.getString("font");
                    //仅当type为happenDate时使用
                    int happendDate = Util.getIntValue(jo.getString("happendDate"),0);
                    // One style map serves whichever rule this entry becomes. Only non-empty
                    // attributes are set, so an entry with no colours or font gets an empty style.
                    Map<String, Object> styleMap = new HashMap<>();
                    if(Util.isNotEmpty(backColor)){
                        styleMap.put("backColor",backColor);
                    }
                    if(Util.isNotEmpty(foreColor)){
                        styleMap.put("foreColor",foreColor);
                    }
                    if(Util.isNotEmpty(underline)){
                        styleMap.put("textDecoration",1);
                    }
                    if(Util.isNotEmpty(font)){
                        // Double quotes in the font text become single quotes, so a family written
                        // as "Arial Black" is stored as 'Arial Black'.
                        styleMap.put("font", font.replace("\"","'"));
                    }
                    // The greater, less and equals branches differ only in their formula text and
                    // operator code. An empty value2 falls back to value1, so a one-value
                    // comparison still sends both values.
                    if("greater".equals(type)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("formula","9");
                        map.put("operator",2);
                        map.put("ruleType",1);
                        map.put("ranges",new ArrayList<>());
                        map.put("style",styleMap);
                        map.put("value1",value1);
                        map.put("value2",Util.isEmpty(value2)?value1:value2);
                        list.add(map);
                    }else if("less".equals(type)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("formula","10");
                        map.put("operator",4);
                        map.put("ruleType",1);
                        map.put("ranges",new ArrayList<>());
                        map.put("style",styleMap);
                        map.put("value1",value1);
                        map.put("value2",Util.isEmpty(value2)?value1:value2);
                        list.add(map);
                    }else if("equals".equals(type)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("formula","12");
                        map.put("operator",0);
                        map.put("ruleType",1);
                        map.put("ranges",new ArrayList<>());
                        map.put("style",styleMap);
                        map.put("value1",value1);
                        map.put("value2",Util.isEmpty(value2)?value1:value2);
                        list.add(map);
                    }else if("interval".equals(type)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("operator",6);
                        map.put("ruleType",1);
                        map.put("ranges",new ArrayList<>());
                        map.put("style",styleMap);
                        map.put("value1",value1);
                        map.put("value2",Util.isEmpty(value2)?value1:value2);
                        list.add(map);
                    }else if("include".equals(type)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("operator",0);
                        map.put("ruleType",2);
                        map.put("ranges",new ArrayList<>());
                        map.put("style",styleMap);
                        map.put("text",value1);
                        list.add(map);
                    }else if("happenDate".equals(type)){
                        Map<String, Object> map = new HashMap<>();
                        map.put("ruleType",4);
                        map.put("type",happendDate);
                        map.put("ranges",new ArrayList<>());
                        map.put("style",styleMap);
                        list.add(map);
                    }else if("sameValue".equals(type)){//重复值
                        Map<String, Object> map = new HashMap<>();
                        map.put("ruleType","1".equals(isSame)?6:7);
                        map.put("ranges",new ArrayList<>());
                        map.put("style",styleMap);
                        list.add(map);
                    }
                }else if("iconset".equalsIgnoreCase(ruleType)){//图标集
                    Map<String, Object> map = new HashMap<>();
                    List iconCriteria = jo.getJSONArray("iconCriteria");
                    List icons = jo.getJSONArray("icons");
                    String iconSetType = jo.getString("iconSetType");
                    map.put("iconCriteria",iconCriteria);
                    map.put("icons",icons);
                    map.put("ranges",new ArrayList<>());
                    if(Util.isNotEmpty(iconSetType)){
                        map.put("iconSetType",iconSetType);
                    }
                    map.put("ruleType",13);
                    list.add(map);
                }
            }
        }
        return list;
    }

    /**
     * Appends a one-cell range at row x, column y to every rule in the list. Calling it once per
     * cell collects all the cells a rule covers. Example: calls for (3,1) and then (4,1) leave
     * each rule's ranges holding two one-cell entries. Each ranges value must already be a
     * growable List. The put after add stores the same list back.
     */
    public static void setRange4ConditionRule(List<Map<String, Object>> list, int x, int y){
        for(int i=0;i<list.size();i++){
            Map<String, Object> rule = list.get(i);
            List<Map<String, Object>> ja =(List) rule.get("ranges");
            Map<String, Object> jo = new HashMap<>();
            jo.put("col",y);
            jo.put("row",x);
            jo.put("colCount",1);
            jo.put("rowCount",1);
            ja.add(jo);
            rule.put("ranges",ja);
        }
    }

    /**
     * Converts text for the condition-rule maps. Empty gives "", and leading-zero text such as
     * "0012" stays a String. Integers shorter than 17 characters become Integer, or Long when
     * they do not fit in an int, and other
     * decimal-looking text becomes BigDecimal, so "0.50" gives 0.50. A leading "+" is accepted
     * only on the integer path.
     */
    public static Object switchValue(String str){
        Pattern intpattern = Pattern.compile("^[-\\+]?[\\d]+$"); //整数
        Pattern floatpattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        if(Util.isEmpty(str)){
            return "";
        }else if (str.startsWith("0") && !str.startsWith("0.") && !str.equals("0")) {
            return str;
        } else if (intpattern.matcher(str).matches()) {
            if (str.length() < 17) {
                // Text under 17 characters holds at most 16 digits, well inside long range, so
                // parseLong cannot overflow here; it also accepts a leading plus. The cast check
                // keeps values that fit in 32 bits as Integer. Example: -12 gives an Integer,
                // 3000000000 gives a Long, and -05 gives Integer -5, because the leading-zero test
                // only looks at the first character.
                long l = Long.parseLong(str);
                return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
            } else
                return str;
        } else if (floatpattern.matcher(str).matches()) {
            // Reached only by non-integer decimal text such as 1.5 or 3., both valid BigDecimal
            // input. Integer text of 17 or more characters has already returned as a string.
            return new BigDecimal(str);
        }else{
            return str;
        }
    }


    /**
     * Applies the same tests as switchValue but returns a yes or no. Integers under 17 characters,
     * decimal text of any length, and the literals true and false give true. Empty text,
     * leading-zero text and integers of 17 or more characters give false. Example: 42 and 4.20
     * give true, 042 gives false. switchDate and formatDate use it to spot numeric input.
     */
    public static boolean checkIntValue(String str){
        Pattern intpattern = Pattern.compile("^[-\\+]?[\\d]+$"); //整数
        Pattern floatpattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        if(Util.isEmpty(str)){
            return false;
        }else if (str.startsWith("0") && !str.startsWith("0.") && !str.equals("0")) {
            return false;
        } else if (intpattern.matcher(str).matches()) {
            if (str.length() < 17)
                return true;
            else
                return false;
        } else if (floatpattern.matcher(str).matches()) {
            return true;
        }else if ("true".equals(str) || "false".equals(str)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the JSON text of a value. Numbers come back bare; everything else is wrapped in
     * double quotes without escaping, and empty input becomes a pair of quotes. Unlike
     * switchValue, it puts no length limit on integers. Example: 12 gives 12, 012 gives "012", and
     * a gives "a".
     */
    public static Object switchValueToString(String str){
        Pattern intpattern = Pattern.compile("^[-\\+]?[\\d]+$"); //整数
        Pattern floatpattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        if(Util.isEmpty(str)){
            return "\"\"";
        }else if (str.startsWith("0") && !str.startsWith("0.") && !str.equals("0")) {
            return "\""+str+"\"";
        } else if (intpattern.matcher(str).matches()) {
            return str;
        } else if (floatpattern.matcher(str).matches()) {
            return str;
        }else{
            return "\""+str+"\"";
        }
    }

    /**
     * Turns a trailing comma into c, or appends c when the last character is something else. This
     * closes an object or array built with the comma-adding writers. Example: {"a":1, with '}'
     * becomes {"a":1}. An empty builder makes charAt(-1) throw.
     */
    public static void replaceLastChar(StringBuilder builder, char c) {
        int index = builder.length() - 1;
        if (builder.charAt(index) == ',') {
            builder.setCharAt(index, c);
        } else {
            builder.append(c);
        }
    }
    /**
     * Orders two values of exactly the same class by that class's public compareTo(sameClass),
     * found by reflection. For Integer, BigDecimal or String this gives the natural order.
     * Different classes, a missing method, or a failing call fall back to comparing their string
     * forms. Example: Integers 9 and 10 compare negative, but Integer 9 and Long 10 compare "9"
     * with "10", which is positive. A null argument throws at getClass.
     */
    public static int compare(Object aValue, Object bValue) {
        Class aClazz = aValue.getClass();
        Class bClazz = bValue.getClass();
        if (aClazz.equals(bClazz)) {
            try {
                Method compareTo = aClazz.getMethod("compareTo", aClazz);
                return (Integer)(compareTo.invoke(aValue, bValue));
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {}
        }
        return Util.null2String(aValue).compareTo(Util.null2String(bValue));
    }

    /**
     * 压缩字符串 以字符串的形式返回
     * @param str 需要压缩的字符串
     * @return 返回一个经过压缩之后的字符串
     */
    public static String compress(String str) {
        // Null and empty input come back unchanged, whereas uncompress turns empty input into
        // null.
        if (str == null || str.length() == 0) {
            return str;
        }
        String res = "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            // The text is encoded as UTF-8 before compression. close must run before reading the
            // buffer, because it writes the remaining deflated data and the gzip trailer.
            gzip.write(str.getBytes("UTF-8"));
            gzip.close();
            // ISO-8859-1 maps each byte value 0-255 to exactly one char, so the compressed bytes
            // survive as a String and uncompress can recover them with the same charset.
            res = out.toString("ISO-8859-1");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 解压缩，解压缩一个被压缩了的字符串
     * @param str 需要解压缩的字符串
     * @return 返回解压缩之后的字符串
     */
    public static String uncompress(String str) {
        // Null or empty input gives null. Input that is not gzip data fails in the GZIPInputStream
        // constructor, is caught below, and returns an empty string.
        if (str == null || str.length() == 0) {
            return null;
        }
        String res = "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        try {
            // Reverses the Latin-1 step of compress: each char becomes back the one byte it came
            // from.
            byte[] bytes = str.getBytes("ISO-8859-1");
            in = new ByteArrayInputStream(bytes);
            try (GZIPInputStream ungzip = new GZIPInputStream(in)) {
                byte[] buffer = new byte[256];
                int n;
                // Copies the data in 256-byte chunks until read returns -1 at the end of the
                // stream.
                while ((n = ungzip.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8, matching the encoding compress used.
            res = out.toString("UTF-8");
        } catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Maps a decimal value to fraction text from the MixedNumber table. Values at or below the
     * lower threshold give empty text, and values above the upper threshold give "1". Otherwise
     * the entries are walked in list order: a value at or below an entry takes that entry, and a
     * value strictly between an entry and the next takes the nearer one. Text that BigDecimal
     * cannot parse throws NumberFormatException, and null throws.
     */
    public static String switchmixedNumber(String value){

        String res = "";
        BigDecimal val = new BigDecimal(value);
        if(val.compareTo(new BigDecimal("0.05555555555"))<=0){
            return "";
        }
        if(val.compareTo(new BigDecimal("0.94444444444"))>0){
            return "1";
        }
        MixedNumber mix = MixedNumber.getInstance();
        // Each entry carries a BigDecimal under number and its display text under numberStr.
        List<Map<String, Object>> list = mix.getMixedNumberMap();
        for(int i=0;i<list.size();i++){
            Map<String, Object> nMap = list.get(i);
            BigDecimal number = (BigDecimal)nMap.get("number");
            if(val.compareTo(number)<=0){
                res = nMap.get("numberStr").toString();
                break;
            }
            // A value beyond the last entry takes the last entry's text.
            if(i>=list.size()-1){
                res = nMap.get("numberStr").toString();
                break;
            }
            Map<String, Object> nMap2 = list.get(i+1);
            BigDecimal number2 = (BigDecimal)nMap2.get("number");
            // A value at or past the next entry is settled on a later pass of the loop.
            if(val.compareTo(number2)>=0){
                continue;
            }
            // Dividing by 2 always gives an exact decimal, so BigDecimal.divide without a scale or
            // rounding mode cannot throw here.
            BigDecimal avg = number.add(number2).divide(new BigDecimal(2));
            // A tie at the midpoint goes to the earlier entry. Example: for entries 0.25 and 0.5
            // the midpoint is 0.375; 0.375 takes the 0.25 entry's text and 0.4 takes the 0.5
            // entry's.
            if(val.compareTo(avg)<=0){
                res = nMap.get("numberStr").toString();
            }else{
                res = nMap2.get("numberStr").toString();
            }
            break;
        }
        return res;
    }

    /**
     * Formats in scientific notation with one integer digit and at most two fraction digits, using
     * DecimalFormat's default half-even rounding. Example: 12345.0 gives 1.23E4 and 0.000456 gives
     * 4.56E-4. A null argument goes to format(Object), which rejects it and throws.
     */
    public static String scientificNotation2String(Double d) {
        String value = null;
        DecimalFormat decimalFormat = new DecimalFormat("0.##E0");
        value = decimalFormat.format(d);
        return value;
    }

    /**
     * Reformats date or time text into format. A pattern starting with y reads the input as
     * yyyy-MM-dd; any other pattern reads it as HH:mm:ss. When parsing fails, or format is empty,
     * the original value comes back unchanged.
     */
    public static String switchDate(String value,String format){
        // res keeps the untouched input, so every early return hands back exactly what the caller
        // passed.
        String res = value;
        if(ReportUtil.checkIntValue(value)){
            double v = Double.parseDouble(value);
            // Negative numbers return the input unchanged.
            if(!(v>=0)){
                return res;
            }
            // The number becomes the day of a base month and is left to the lenient parser.
            // Example: 45 becomes 1900-01-45.0. yyyy-MM-dd reads day 45, rolls the excess days
            // into the next month, and ignores the trailing .0. With a time pattern this text
            // cannot parse, so numeric input comes back unchanged.
            value = "1900-01-"+v;
        }else{
            value = value.replace("/","-");
        }
        if(Util.isNotEmpty(value)&&Util.isNotEmpty(format)){
            SimpleDateFormat sf = new SimpleDateFormat(format);
            SimpleDateFormat sf1 = null;
            if(format.startsWith("y")){//日期类型
               sf1 = new SimpleDateFormat("yyyy-MM-dd");
            }else{//时间类型
               sf1 = new SimpleDateFormat("HH:mm:ss");
            }
            try {
                res = sf.format(sf1.parse(value));
            }catch (Exception ex){

              return res;
            }
        }
        return res;
    }

    /**
     * Wraps a cell value with the field's prefix and suffix when the list holds at least two
     * entries; any further entries are ignored. Formula cells get formula text that joins the
     * quoted prefix and suffix to the value with &. Other cells get plain concatenation. Example:
     * prefix $, suffix " USD" and value A1*2 give "$"&A1*2&" USD" for a formula cell. With fewer
     * than two entries the value is returned as is.
     */
    public static Object getFullCellText(AnalysisField analysisField,String value){
        List<String> prefixAndSuffix = analysisField.getPrefixAndSuffix();
        if(prefixAndSuffix.size()>1) {
            String prefix = prefixAndSuffix.get(0);
            String suffix = prefixAndSuffix.get(1);
            if(analysisField.getCellType() == AnalysisCellType.Formula){
                return new StringBuilder("\"").append(prefix).append("\"").append("&").append(value).append("&").append("\"").append(suffix).append("\"").toString();
            }else {
                return prefix + value + suffix;
            }
        }else{
            return value;
        }
    }

    /**
     * Normalises date text towards yyyy-MM-dd. Where conversion fails, it returns the text with
     * only the separator rewrites applied. The steps run in order: slashes, then CJK date
     * characters, then numeric text as epoch milliseconds, then text containing CST.
     */
    public static String formatDate(String date) {
        if (Util.isEmpty(date)) {
            return "";
        }
        if (date.contains("/")) {
            date = date.replace("/", "-");
        }

        if (date.contains("年")) {
            // The character class also contains a comma, so commas become hyphens too. The result
            // is not zero-padded: a year, a one-digit month and a one-digit day keep their widths.
            date = date.replaceAll("[年,月]", "-");
            date = date.replaceAll("日", "");
        }

        // checkIntValue also accepts decimals and true/false. Such text makes parseLong throw; the
        // error is printed and the text continues unchanged.
        if (checkIntValue(date)) {
            try {
                Date d = new Date(Long.parseLong(date));
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                date = sd.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Date(String) understands the layout Date.toString produces, such as a day name, month
        // name, time, CST and year. Both conversions format in the JVM's default time zone.
        if (date.toUpperCase().contains("CST")) {
            try {
                Date d = new Date(date);
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                date = sd.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return date;
    }


    /**
     * 根据range的key匹配QueryItemId
     * @param key 查询项的key
     * @param sheetId 报表页id
     * @return 查询项id
     */
    public static String getQueryItemId(String key, String sheetId) {
        // Both range suffixes are stripped first, so searchfield003_start, searchfield003_end and
        // searchfield003 resolve to the same query item. Keys without the searchfield prefix are
        // returned with just the suffixes removed.
        String fieldKey = key.replace("_start", "")
                .replace("_end", "");
        if (fieldKey.startsWith("searchfield")) {
            // arr[1] holds the text after the prefix. A key that is exactly searchfield leaves
            // nothing at index 1 and throws.
            String[] arr = fieldKey.split("searchfield");
            String asNameIndex = arr[1];
            char[] chars = asNameIndex.toCharArray();
            int index = 0;

            // Finds the first non-zero character to drop leading zeros, so searchfield007 looks up
            // asNameIndex 7. If every character is zero, index stays 0 and the text is kept whole,
            // so 000 is looked up as 000.
            for(int i = 0; i < asNameIndex.length(); i++) {
                if ('0' != chars[i]) {
                    index = i;
                    break;
                }
            }

            asNameIndex = asNameIndex.substring(index).replace("_start", "")
                    .replace("_end", "");
             // The uuid found for this sheet and index replaces the key as the return value.
             fieldKey = DBUtil.queryForObject("select uuid from edc_reportQueryField where sheetId =? and asNameIndex = ?", String.class, sheetId, asNameIndex);
        }
        return fieldKey;
    }

    /**
     * 对查询项里的条件进行处理
     * @param params 请求参数
     */
    public static List<Map> queryList(List<Map> list,String dataSetId,Params params) {
        String sheetId = params.getString("sheetId");
        JSONObject quickSearch = params.getJSONObject("quickSearch");
        JSONObject advanced = params.getJSONObject("advanced");
        JSONObject topSearch = params.getJSONObject("topSearch");
        JSONObject conditionGroup = params.getJSONObject("conditionGroup");
        // The list is kept in a map because the lambdas in queryItem cannot reassign a local
        // variable. Each filter step puts a narrower list back under "list".
        Map<String, List> result = new HashMap<>();
        result.put("list",list);
        //快速过滤
        if (Util.isNotEmpty(quickSearch)){
            queryItem(quickSearch,dataSetId,sheetId,result);
        }
        //高级筛选
        if (Util.isNotEmpty(advanced)){
            queryItem(advanced,dataSetId,sheetId,result);
        }
        if (Util.isNotEmpty(topSearch)){
            queryItem(topSearch,dataSetId,sheetId,result);
        }
        if (Util.isNotEmpty(conditionGroup)){
            queryItem(conditionGroup,dataSetId,sheetId,result);
        }
        return result.get("list");
    }

    /**
     * Handles each searchfield key of one search group. Keys ending in _start or _end are read
     * only as companions of their base key. For a query item whose filterType is default, it
     * builds filters from the field options listed for dataSetId. It then narrows the shared list
     * by text, select, number and date filters in turn. Within one kind a row is kept when any
     * filter matches; across kinds and across keys, the conditions must all hold.
     */
    public static void queryItem(JSONObject search,String dataSetId,String sheetId,Map<String,List> map){
        search.forEach((key,value)->{
            if (key.startsWith("searchfield") && !key.endsWith("_start") && !key.endsWith("_end")){
                // A new ReportSheetBiz loads the query item for each key, after getQueryItemId
                // maps the key to an item id.
                QueryField field = new ReportSheetBiz().getQueryItemById(getQueryItemId(Util.null2String(key),sheetId));
                List<ReportDataSetFilter> textFilters = new ArrayList<>();
                List<Map> selectFilters = new ArrayList<>();
                List<Map> numberFilters = new ArrayList<>();
                List<Map> dateFilters = new ArrayList<>();
                if ("default".equals(field.getFilterType())){
                    JSONObject fieldOptions = field.getFieldOptions();
                    // fieldOptions maps data set ids to lists of option maps, and only the list
                    // for the current dataSetId is used. Each option names one dataSetField, so
                    // one search key can filter several columns.
                    fieldOptions.forEach((dsId,fieldContent)->{
                        if (dataSetId.equals(dsId)){
                            List<Map> fieldList = (List<Map>)fieldContent;
                            fieldList.forEach(f->{
                                String paramValue = Util.null2String(value);
                                String sqlName = Util.null2String(f.get("dataSetField"));
                                // An empty search value adds no filter, so that key leaves the
                                // list untouched.
                                if (!paramValue.isEmpty()){
                                    // A missing display type is treated as text, and
                                    // setDisplayType writes that default into the loaded field
                                    // object.
                                    if (Util.isEmpty(field.getDisplayType())){
                                        field.setDisplayType("text");
                                    }
                                    //复杂筛选
                                    if ("text".equals(field.getDisplayType())){
                                        // The option's relation becomes the filter's option type
                                        // and the raw search value its value. filterValue then
                                        // matches through the filter's own matcher.
                                        String relation = Util.null2String(f.get("relation"));
                                        ReportDataSetFilter filter = new ReportDataSetFilter();
                                        filter.setOptionType(relation);
                                        filter.setFieldName(sqlName);
                                        filter.setValue(paramValue);
                                        textFilters.add(filter);
                                    }
                                    //select：常规筛选
                                    else if ("browser".equals(field.getDisplayType())||"select".equals(field.getDisplayType())){
                                        boolean flag = true;//判断是否为日期
                                        if ("browser".equals(field.getDisplayType())) {
                                            // For browser items, element 1 of browserType carries
                                            // a value. The values 19 and 290 turn the search into
                                            // a time or datetime range instead of a list of
                                            // values.
                                            JSONObject obj = (JSONObject) field.getBrowserType().get(1);
                                            if (Util.isNotEmpty(obj) && ("19".equals(obj.getString("value")) || "290".equals(obj.getString("value")))) {
                                                flag = false;
                                                // A JSON array such as ["10:00","12:00"] is joined
                                                // into comma text before splitting into start and
                                                // end.
                                                if (Util.isNotEmpty(JSONArray.parseArray(paramValue))) {
                                                    paramValue = StringUtil.join4JSON(JSONArray.parseArray(paramValue), ",");
                                                }
                                                String[] values = Util.splitString(paramValue, ",");
                                                // The filter is skipped only when there are exactly
                                                // two parts and both are empty or the text null,
                                                // which leaves the range open on both sides. A
                                                // single part gives an empty end.
                                                if (values.length != 2 || (!Util.isEmpty(values[0]) && !"null".equals(values[0]))
                                                        || (!Util.isEmpty(values[1]) && !"null".equals(values[1]))) {

                                                    Map<String, Object> filter = new HashMap<>();
                                                    filter.put("fieldName", sqlName);
                                                    filter.put("start", values[0]);
                                                    filter.put("end", values.length > 1 ? values[1] : "");
                                                    filter.put("type", "19".equals(obj.getString("value")) ? "time" : "datetime");
                                                    dateFilters.add(filter);
                                                }
                                            }
                                        }
                                        // All other select and browser values are matched as a
                                        // comma-separated list of allowed values.
                                        if (flag) {
                                            Map<String, Object> filter = new HashMap<>();
                                            filter.put("fieldName", sqlName);
                                            filter.put("values", paramValue);
                                            selectFilters.add(filter);
                                        }
                                    }
                                    //范围条件
                                    else if ("number".equals(field.getDisplayType())){
                                        // Number ranges use the same array joining and the same
                                        // rule for skipping an open range as the browser ranges
                                        // above.
                                        if (Util.isNotEmpty(JSONArray.parseArray(paramValue))){
                                            paramValue = StringUtil.join4JSON(JSONArray.parseArray(paramValue),",");
                                        }
                                        String[] values = Util.splitString(paramValue, ",");
                                        if (values.length != 2 || (!Util.isEmpty(values[0]) && !"null".equals(values[0]))
                                                || (!Util.isEmpty(values[1]) && !"null".equals(values[1]))){
                                            Map<String,Object> filter = new HashMap<>();
                                            filter.put("fieldName",sqlName);
                                            filter.put("values",values);
                                            numberFilters.add(filter);
                                        }
                                    }
                                    //日期
                                    else if ("date".equals(field.getDisplayType())){
                                        // "0" adds no filter. Any other value is a preset code for
                                        // filterDateValue, with custom bounds taken from the
                                        // key_start and key_end entries of the same group.
                                        if (!"0".equals(paramValue)){
                                            Map<String,Object> filter = new HashMap<>();
                                            filter.put("fieldName",sqlName);
                                            filter.put("values",paramValue);
                                            filter.put("start",Util.null2String(search.get(key+"_start")));
                                            filter.put("end",Util.null2String(search.get(key+"_end")));
                                            dateFilters.add(filter);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
                // Text filters for one key are combined with OR: a row stays if any one of them
                // matches.
                if (textFilters.size()>0){
                    List<Map> data = map.get("list");
                    map.put("list",data.stream().filter(d->{
                        for(ReportDataSetFilter filter : textFilters){
                            if(filterValue(filter,d)){
                                return true;
                            }
                        }
                        return false;
                    }).collect(Collectors.toList()));
                }
                if (selectFilters.size()>0){
                    List<Map> data = map.get("list");
                    map.put("list",data.stream().filter(d->{
                        for(Map<String,Object> filter : selectFilters){
                            String fieldName = (String)filter.get("fieldName");
                            // Both the allowed values and the cell value are wrapped in commas, so
                            // 1 does not match inside 11 or 21. A null cell is looked up as the
                            // text null.
                            String values = "," + filter.get("values") + ",";
                            if (values.contains("," + d.get(fieldName) +",")){
                                return true;
                            }
                        }
                        return false;
                    }).collect(Collectors.toList()));
                }
                if (numberFilters.size()>0){
                    List<Map> data = map.get("list");
                    map.put("list",data.stream().filter(d->{
                        for(Map<String,Object> filter : numberFilters){
                            if(filterIntValue(filter,d)){
                                return true;
                            }
                        }
                        return false;
                    }).collect(Collectors.toList()));
                }
                if (dateFilters.size()>0){
                    List<Map> data = map.get("list");
                    map.put("list",data.stream().filter(d->{
                        for(Map<String,Object> filter : dateFilters){
                            // The type is time or datetime for browser ranges and absent for date
                            // items, which then take the preset branch of filterDateValue.
                            if(filterDateValue(filter,d, Util.null2String(filter.get("type")))){
                                return true;
                            }
                        }
                        return false;
                    }).collect(Collectors.toList()));
                }
            }
        });
    }

    /**
     * 复杂筛选过滤
     * @param filter 过滤条件
     * @param d 数据行
     * @return 是否匹配
     */
    public static boolean filterValue(ReportDataSetFilter filter,Map d){
        // A filter with children is a group. Type and, in any case, requires every child to match;
        // any other type requires at least one. An empty children list is treated as a leaf.
        if (filter.getChildren()!=null&&filter.getChildren().size()>0){
            if ("and".equalsIgnoreCase(filter.getType())){
                for(ReportDataSetFilter child : filter.getChildren()){
                    if (!filterValue(child,d)){
                        return false;
                    }
                }
                return true;
            }else {
                for(ReportDataSetFilter child : filter.getChildren()){
                    if (filterValue(child,d)){
                        return true;
                    }
                }
                return false;
            }
        }else{
            FilterMatch match = filter.initMatch();
            // A leaf compares the row's field, as text, through the matcher built from the filter.
            return match.match(Util.null2String(d.get(filter.getFieldName())));
        }
    }
    /**
     * Tests a row's field against an inclusive integer range from values[0] and values[1]; either
     * bound may be empty or the text null. With neither bound the result is false. The field and
     * bounds must be plain int text. Decimals, out-of-range numbers, a missing or non-String
     * field, or an empty array throw inside the try, so the row fails. Example: bounds 10 and null
     * keep 10 and above.
     */
    public static boolean filterIntValue(Map<String,Object> filter,Map d){
        try {
            boolean flag = false;
            String fieldName = (String) filter.get("fieldName");
            String[] values = (String[]) filter.get("values");
            int fieldValue = Integer.parseInt((String) d.get(fieldName));
            if (Util.isNotEmpty(values[0]) && !"null".equals(values[0])) {
                flag = fieldValue >= Integer.parseInt(values[0]);
            }
            // When an upper bound exists, flag is recomputed from both bounds, replacing the
            // lower-bound-only result.
            if (values.length > 1 && Util.isNotEmpty(values[1]) && !"null".equals(values[1])) {
                if (Util.isNotEmpty(values[0]) && !"null".equals(values[0])) {
                    flag = fieldValue >= Integer.parseInt(values[0]) && fieldValue <= Integer.parseInt(values[1]);
                } else {
                    flag = fieldValue <= Integer.parseInt(values[1]);
                }
            }
            return flag;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * key selects the mode. time and datetime compare parsed times against optional inclusive
     * start and end bounds, using HH:mm or yyyy-MM-dd HH:mm. Any other key reads values as a
     * preset code and checks the row's yyyy-MM-dd date against a period around the current date.
     * Any parse failure prints the error and rejects the row.
     */
    public static boolean filterDateValue(Map<String,Object> filter,Map data,String key){
        boolean flag = false;
        String fieldName = Util.null2String(filter.get("fieldName"));
        String selectValue = Util.null2String(filter.get("values"));
        String start = Util.null2String(filter.get("start"));
        String end = Util.null2String(filter.get("end"));
        String fieldValue = Util.null2String(data.get(fieldName));
        // A missing or non-numeric code falls into no case below, so the row is rejected.
        int type = Util.getIntValue(selectValue);
        Date date = new Date();
        //时间、日期时间
        if ("time".equals(key) || "datetime".equals(key)){
            // parse ignores text after the pattern, so a value with seconds still parses and the
            // seconds are dropped. Example: 10:30:45 is read as 10:30.
            SimpleDateFormat sdf = new SimpleDateFormat("time".equals(key)?"HH:mm":"yyyy-MM-dd HH:mm");
            try {
                long time = sdf.parse(fieldValue).getTime();
                // Either bound may be empty or the text null. With both missing, flag stays false.
                if (Util.isNotEmpty(start) && !"null".equals(start)){
                    flag = time >= sdf.parse(start).getTime();
                }
                if (Util.isNotEmpty(end) && !"null".equals(end)){
                    if (Util.isNotEmpty(start) && !"null".equals(start)){
                        flag = (time >= sdf.parse(start).getTime() && time <= sdf.parse(end).getTime());
                    }else{
                        flag = time <= sdf.parse(end).getTime();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                flag = false;
            }
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The row value and every bound are parsed with the same pattern to midnight of
                // their day, so the inclusive comparisons work per day. Even code 0 needs a
                // parsable row date, because this parse runs first.
                long time = sdf.parse(fieldValue).getTime();
                long time1 = 0;
                long time2 = 0;
                // Codes 0 to 12 are handled. 0 accepts any parsable date. 5 and 8 span 01-01 to
                // 12-31 of the current and the previous year. 9, 10 and 11 run from two, four or
                // six days before the current date up to it. 12 matches exactly one day back. 2,
                // 3, 4 and 7 take bounds from DateUtil's week, month and season helpers. Other
                // codes leave flag false.
                switch (type) {
                    case 0:
                        flag = true; break;
                    case 1://今天
                        // Code 1 compares the raw field text with DateUtil.getCurrentDate rather
                        // than the parsed time.
                        if (DateUtil.getCurrentDate().equals(fieldValue)) {
                            flag = true;
                        }
                        break;
                    case 2://本周
                        time1 = sdf.parse(DateUtil.getFirstDayOfWeek(date)).getTime();
                        time2 = sdf.parse(DateUtil.getLastDayOfWeek(date)).getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 3://本月
                        time1 = sdf.parse(DateUtil.getFirstDayOfMonthWeek(date)).getTime();
                        time2 = sdf.parse(DateUtil.getLastDayOfMonthWeek(date)).getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 4://本季度
                        Calendar today = Calendar.getInstance();
                        // Calendar.MONTH is zero-based, hence the + 1. (month - 1) / 3 + 1 then
                        // gives the quarter; for example, month 8 gives 7 / 3 + 1 = 3.
                        int month = today.get(Calendar.MONTH) + 1;
                        int season = (month - 1) / 3 + 1;
                        time1 = sdf.parse(DateUtil.getSeasonStart(season)).getTime();
                        time2 = sdf.parse(DateUtil.getSeasonend(season)).getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 5://本年
                        String year = DateUtil.getCurrentYear();
                        time1 = sdf.parse(year + "-01-01").getTime();
                        time2 = sdf.parse(year + "-12-31").getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 6://自定义
                        // An empty bound becomes 0 and is never compared. With both bounds empty,
                        // flag stays false, so a custom range without bounds rejects every row.
                        time1 = Util.isNotEmpty(start) ? sdf.parse(start).getTime() : 0L;
                        time2 = Util.isNotEmpty(end) ? sdf.parse(end).getTime() : 0L;
                        if (Util.isNotEmpty(start) && Util.isEmpty(end)) {//只存在开始日期
                            flag = time >= time1;
                        } else if (Util.isEmpty(start) && Util.isNotEmpty(end)) {//只存在结束日期
                            flag = time <= time2;
                        } else if (Util.isNotEmpty(start) && Util.isNotEmpty(end)) {
                            flag = time >= time1 && time <= time2;
                        }
                        break;
                    case 7://上月
                        Calendar last = Calendar.getInstance();
                        // Stepping the calendar back one month before asking for month bounds
                        // targets the previous month. Calendar clamps the day, so the 31st moves
                        // to the last day of a shorter month.
                        last.add(Calendar.MONTH, -1);
                        Date d = last.getTime();
                        time1 = sdf.parse(DateUtil.getFirstDayOfMonthWeek(d)).getTime();
                        time2 = sdf.parse(DateUtil.getLastDayOfMonthWeek(d)).getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 8://去年
                        int y = Util.getIntValue(DateUtil.getCurrentYear()) - 1;
                        time1 = sdf.parse(y + "-01-01").getTime();
                        time2 = sdf.parse(y + "-12-31").getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 9://最近三天
                        // Two days back through the current date covers three calendar days,
                        // inclusive.
                        time1 = sdf.parse(DateUtil.dayMove(DateUtil.getCurrentDate(),-2)).getTime();
                        time2 = sdf.parse(DateUtil.getCurrentDate()).getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 10://最近五天
                        time1 = sdf.parse(DateUtil.dayMove(DateUtil.getCurrentDate(),-4)).getTime();
                        time2 = sdf.parse(DateUtil.getCurrentDate()).getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 11://最近七天
                        time1 = sdf.parse(DateUtil.dayMove(DateUtil.getCurrentDate(), -6)).getTime();
                        time2 = sdf.parse(DateUtil.getCurrentDate()).getTime();
                        flag = time >= time1 && time <= time2;
                        break;
                    case 12://昨天
                        time1 = sdf.parse(DateUtil.dayMove(DateUtil.getCurrentDate(), -1)).getTime();
                        // Exact equality works because both sides are midnight values parsed with
                        // the same pattern.
                        flag = time == time1;
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }
}
