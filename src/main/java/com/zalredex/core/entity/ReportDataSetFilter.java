/*
 * Holds one filter condition of a report data set, or a group of child conditions, and turns it
 * into two forms: a SQL predicate fragment through toString, and a QueryConditionDto through the
 * toYun methods. optionType picks the comparison. switchCompareType and toString both test it
 * against the sixteen string constants in the same order, and fall back to "eq" or to an empty
 * string when nothing matches. fieldName is expected to hold a table part and an id part joined by
 * "_", which the converters split apart. conditionSql is kept as JSON text and parsed again into
 * conditionSqlObj each time it is read.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.analysis.entity.FilterMatch;
import com.zalredex.util.Util;

import java.util.List;

/**
 * 这里是设置表单条件的地方
 */
public class ReportDataSetFilter {
    /**
     * Each constant's value equals its own name. optionType is checked against them with equals,
     * so matching is exact and case-sensitive.
     */
    public static String Equals = "Equals";//等于
    public static String NotEquals = "NotEquals";//不等于
    public static String Greater = "Greater";//大于
    public static String GreaterOrEquals = "GreaterOrEquals";//大于等于
    public static String Less = "Less";//小于
    public static String LessOrEquals = "LessOrEquals";//小于等于
    public static String StartsWith = "StartsWith";//以开头
    public static String NotStartsWith = "NotStartsWith";//不以开头
    public static String EndsWith = "EndsWith";//以结尾
    public static String NotEndsWith = "NotEndsWith";//不以结尾
    public static String Contain = "Contain";//包含
    public static String NotContain = "NotContain";//不包含
    public static String Include = "Include";//属于
    public static String NotInclude = "NotInclude";//不属于
    public static String Null = "Null";//为空
    public static String NotNull = "NotNull";//不为空

    private String uuid ; //任务id ,首次编辑时系统会生成
    private String type ; //值为 column 或者 group 当为group 的时候,value = "and"或者"or"
    private String fieldName;  //字段名称 比如:t1_1, 前面是字段所属表名,后面是字段id
    /**
     * Built lazily by initMatch and not rebuilt afterwards.
     */
    private FilterMatch match;

    private String conditionType;//integratePackage,
    private String conditionSql;
    private JSONObject conditionSqlObj;

    private String groupId = null;

    /**
     * Defaults to an empty string rather than null, and is passed unchanged as the conditionType
     * of every QueryConditionDto built here.
     */
    private String fieldtype = ""; //设置该字段的时候,初始化的时候多传几个值: fieldtype ,区分字段类型


    /**
     * Creates the FilterMatch only on the first call, from the optionType and value set at that
     * moment. Later changes to either field do not reach the cached match.
     */
    public FilterMatch initMatch(){
        if(match == null){
            match = new FilterMatch(this.optionType,this.value,null);
        }
        return match ;
    }
    public String getOptionType(){
        return this.optionType;
    }

    // 比较类型:比如 等于 NotEquals 等等,详情看上面的定义....
    private String optionType;

    private String value;  //条件值,比如: 0 / 1 等等......
    /**
     * A non-empty children list is enough for isValid to accept this object, even with no
     * fieldName or optionType.
     */
    private List<ReportDataSetFilter> children ; //值为:  类型不同 比如:"and" 或 "or"


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<ReportDataSetFilter> getChildren() {
        return children;
    }

    public void setChildren(List<ReportDataSetFilter> children) {
        this.children = children;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public String getConditionSql() {
        return conditionSql;
    }

    public void setConditionSql(String conditionSql) {
        this.conditionSql = conditionSql;
    }

    /**
     * When conditionSql is non-empty, it is parsed again on every call and replaces whatever
     * setConditionSqlObj stored. Only when conditionSql is empty does the stored object come back
     * as set. Invalid JSON makes parseObject throw.
     */
    public JSONObject getConditionSqlObj() {
        if(Util.isNotEmpty(conditionSql)){
            this.setConditionSqlObj(JSONObject.parseObject(conditionSql));
        }
        return conditionSqlObj;
    }

    public void setConditionSqlObj(JSONObject conditionSqlObj) {
        this.conditionSqlObj = conditionSqlObj;
    }

    /**
     * Example: fieldName "t1_1" splits into ["t1","1"]. substring(1) drops the leading character,
     * so objId becomes "1" and conditionId becomes "1". A name with no "_" has no second element
     * and throws, and a null name throws on split.
     */
    public QueryConditionDto toYunTextCondition(){  // wbi数据集查询条件转云文文本查询条件
        String[] fieldnames = fieldName.split("_");
        QueryConditionDto queryConditionDto = new QueryConditionDto();
        queryConditionDto.setObjId(fieldnames[0].substring(1));
        queryConditionDto.setConditionId(fieldnames[1]);
        queryConditionDto.setConditionType(fieldtype);
        queryConditionDto.setCompareType(switchCompareType());
        queryConditionDto.setConditionValue(value);
        queryConditionDto.setGroupId(groupId);
        return queryConditionDto;
    }

    /**
     * Same field mapping as the text variant, but the compare type is always "eq" whatever
     * optionType holds.
     */
    public QueryConditionDto toYunSelectCondition(){  // wbi数据集查询条件转云选择查询条件
        String[] fieldnames = fieldName.split("_");
        QueryConditionDto queryConditionDto = new QueryConditionDto();
        queryConditionDto.setObjId(fieldnames[0].substring(1));
        queryConditionDto.setConditionId(fieldnames[1]);
        queryConditionDto.setConditionType(fieldtype);
        queryConditionDto.setCompareType("eq");
        queryConditionDto.setConditionValue(value);
        queryConditionDto.setGroupId(groupId);
        return queryConditionDto;
    }

    /**
     * Same field mapping, with the compare type fixed to "range". The value is passed through as
     * it stands.
     */
    public QueryConditionDto toYunNumberCondition(){  // wbi数据集查询条件转云数字查询条件
        String[] fieldnames = fieldName.split("_");
        QueryConditionDto queryConditionDto = new QueryConditionDto();
        queryConditionDto.setObjId(fieldnames[0].substring(1));
        queryConditionDto.setConditionId(fieldnames[1]);
        queryConditionDto.setConditionType(fieldtype);
        queryConditionDto.setCompareType("range");
        queryConditionDto.setConditionValue(value);
        queryConditionDto.setGroupId(groupId);
        return queryConditionDto;
    }

    /**
     * Builds exactly the same object as toYunNumberCondition: fixed "range" with the raw value.
     */
    public QueryConditionDto toYunDateCondition(){  // wbi数据集查询条件转云日期查询条件
        String[] fieldnames = fieldName.split("_");
        QueryConditionDto queryConditionDto = new QueryConditionDto();
        queryConditionDto.setObjId(fieldnames[0].substring(1));
        queryConditionDto.setConditionId(fieldnames[1]);
        queryConditionDto.setConditionType(fieldtype);
        queryConditionDto.setCompareType("range");
        queryConditionDto.setConditionValue(value);
        queryConditionDto.setGroupId(groupId);
        return queryConditionDto;
    }

    /**
     * NotStartsWith, NotEndsWith and NotContain all map to "notLike", so the result alone cannot
     * tell them apart. A null or unrecognised optionType returns "eq".
     */
    public String switchCompareType(){   // 查询条件转云查询条件类型转换
        if(Equals.equals(optionType)) {
            return "eq";//等于
        } else if(NotEquals.equals(optionType)) {
            return "neq";//不等于
        }else if(Greater.equals(optionType)) {
            return "gt";//大于
        }else if(GreaterOrEquals.equals(optionType)) {
            return "gtAndEq";//大于等于
        }else if(Less.equals(optionType)) {
            return "lt";//小于
        }else if(LessOrEquals.equals(optionType)) {
            return "ltAndEq";//小于等于
        }else if(StartsWith.equals(optionType)) {
            return "startWith";//以开头
        }else if(NotStartsWith.equals(optionType)) {
            return "notLike";//不以开头
        }else if(EndsWith.equals(optionType)) {
            return "endWith";//以结尾
        }else if(NotEndsWith.equals(optionType)) {
            return "notLike";//不以结尾
        }else if(Contain.equals(optionType)) {
            return "like";//包含
        }else if(NotContain.equals(optionType)) {
            return "notLike";//不包含
        }else if(Include.equals(optionType)) {
            return "in";//属于
        }else if(NotInclude.equals(optionType)) {
            return "notIn";//不属于
        }else if(Null.equals(optionType)) {
            return "isNull";//为空
        }else if(NotNull.equals(optionType)) {
            return "isNotNull";//不为空
        }
        return "eq";
    }

    @Override
    public String toString() {
    	 
         // Works on a local copy, so the field itself is never rewritten. A null fieldName throws
         // here.
         String fieldName = this.fieldName;
         // Example: "agg_sum1" becomes "sum1". Only the first occurrence is removed.
         if(fieldName.startsWith("agg_")) {
        	 fieldName = fieldName.replaceFirst("agg_", "");
         }else if(fieldName.startsWith("t") && (fieldName.indexOf("_") < 0 || fieldName.indexOf(".")<= fieldName.indexOf("_")) ) {
        	 fieldName = fieldName.replaceFirst("\\.", "_");
         }


        // The value is placed inside single quotes exactly as stored. A null value yields the text
        // 'null'.
        if(Equals.equals(optionType)) {
            return " "+fieldName+" = '"+getValue()+"' ";//等于
        } else if(NotEquals.equals(optionType)) {
            return " "+fieldName+" <> '"+getValue()+"' ";//不等于
        }else if(Greater.equals(optionType)) {
            return " "+fieldName+" > '"+getValue()+"' ";//大于
        }else if(GreaterOrEquals.equals(optionType)) {
            return " "+fieldName+" >= '"+getValue()+"' ";//大于等于
        }else if(Less.equals(optionType)) {
            return " "+fieldName+" < '"+getValue()+"' ";//小于
        }else if(LessOrEquals.equals(optionType)) {
            return " "+fieldName+" <= '"+getValue()+"' ";//小于等于
        }else if(StartsWith.equals(optionType)) {
            // The starts-with, ends-with and contains forms put "%" on the side or sides of the
            // value that may vary.
            return " "+fieldName+" like '"+getValue()+"%' ";//以开头
        }else if(NotStartsWith.equals(optionType)) {
            return " "+fieldName+" not like '"+getValue()+"%' ";//不以开头
        }else if(EndsWith.equals(optionType)) {
            return " "+fieldName+" like '%"+getValue()+"' ";//以结尾
        }else if(NotEndsWith.equals(optionType)) {
            return " "+fieldName+" not like '%"+getValue()+"' ";//不以结尾
        }else if(Contain.equals(optionType)) {
            return " "+fieldName+" like '%"+getValue()+"%' ";//包含
        }else if(NotContain.equals(optionType)) {
            return " "+fieldName+" not like '%"+getValue()+"%' ";//不包含
        }else if(Include.equals(optionType)) {
            // Unlike the other comparisons, the value is put inside the parentheses unquoted, so
            // it must already be a list of literals. Example: value "'a','b'" gives " f in
            // ('a','b') ".
            return " "+fieldName+" in ("+getValue()+") ";//属于
        }else if(NotInclude.equals(optionType)) {
            return " "+fieldName+" not in ("+getValue()+") ";//不属于
        }else if(Null.equals(optionType)) {
            // The null checks ignore value entirely.
            return " "+fieldName+" is null ";//为空
        }else if(NotNull.equals(optionType)) {
            return " "+fieldName+" is not null ";//不为空
        }

        // An unrecognised or null optionType produces an empty fragment, not a condition.
        return "";
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    /**
     * Valid when it is a group with at least one child, or a leaf with both a field name and a
     * comparison type. The value is not checked.
     */
    public boolean isValid(){
        return ( this.children != null && this.children.size()  > 0) || (Util.isNotEmpty(fieldName) && Util.isNotEmpty(optionType)) ;
    }

    public String getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(String fieldtype) {
        this.fieldtype = fieldtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
