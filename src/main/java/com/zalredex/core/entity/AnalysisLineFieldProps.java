/*
 * Holds the display, conversion, filter and ordering settings of one line field. Several settings
 * come in two forms: string setters parse JSON text into objects (style, prefix and suffix,
 * date-time prop), and boolean-argument getters turn the JSONArrays back into text, giving "[]"
 * for null. getDefault fills a minimal set of values in place on an existing instance.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.analysis.entity.CustomFilter;
import com.zalredex.analysis.entity.DataFilter;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.spreadjs.WorkSheetCellStyle;
import com.zalredex.util.Util;

import java.util.List;

public class AnalysisLineFieldProps {
    // 显示名称 cs
    private String displayTitle;
    // 样式 json
    private WorkSheetCellStyle style;
    // 样式字符串 cs
    private String styleStr;
    // 转换  zdbjson v
    private String transType;
    private JSONArray transSelectOptions;
    private JSONArray subordination;
    private DateTimeProp dateTimeProp;
    private JSONArray browserType;
    // 分组类型 v
    private String groupType;
    // 计数类型 v
    private String countType;
    //打开方式 v
    private String openType;
    //超链接 v
    private String hreflink;

    //自定义过滤器  v
    private List<CustomFilter> customFilterField;
    //数据权限条件过滤器
    private List<DataFilter> dataFilterField;
    // 前后缀 cs
    private String prefixAndSuffixStr;

    /**
     * Parsed list form of prefixAndSuffixStr; it can also be set directly.
     */
    private List<String> prefixAndSuffix;
    // 多语言 zdbjson v
    private String mutiLanguage;
    // 是否html v
    private String isHtml;
    // 排序   v
    private String orderType;
    // 二维码/条形码
    private String qrcodeType;
    // 展示类型  cs
    private AnalysisDisplayType displayType;
    //时间版本
    private long timeVersion ;

    /**
     * Mutates this instance and returns it rather than creating a new one, setting a new style,
     * Group display, openType "blank" and the field's text as title; other fields keep their
     * current values, and field must not be null.
     */
    public AnalysisLineFieldProps getDefault(AnalysisLineField field){
        this.style = new WorkSheetCellStyle();
        this.displayType = AnalysisDisplayType.Group;
        this.openType = "blank";
        this.displayTitle = field.getText();
        return this;
    }

    public WorkSheetCellStyle getStyle() {
        return style;
    }

    public void setStyle(WorkSheetCellStyle style) {
        this.style = style;
    }

    /**
     * A non-empty string replaces style with the parsed object; null or empty only records
     * styleStr and keeps the previous style.
     */
    public void setStyleStr(String styleStr) {
        this.styleStr = styleStr;
        if(Util.isNotEmpty(styleStr)){
            this.style = JSON.parseObject(styleStr, WorkSheetCellStyle.class);
        }
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getCountType() {
        return countType;
    }

    public void setCountType(String countType) {
        this.countType = countType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getHreflink() {
        return hreflink;
    }

    public void setHreflink(String hreflink) {
        this.hreflink = hreflink;
    }

    public List<CustomFilter> getCustomFilterField() {
        return customFilterField;
    }

    public void setCustomFilterField(List<CustomFilter> customFilterField) {
        this.customFilterField = customFilterField;
    }

    public List<DataFilter> getDataFilterField() {
        return dataFilterField;
    }

    public void setDataFilterField(List<DataFilter> dataFilterField) {
        this.dataFilterField = dataFilterField;
    }

    /**
     * Same pattern as setStyleStr: non-empty text is parsed as a JSON array of strings into
     * prefixAndSuffix, otherwise the previous list is kept.
     */
    public void setPrefixAndSuffixStr(String prefixAndSuffixStr) {
        this.prefixAndSuffixStr = prefixAndSuffixStr;
        if(prefixAndSuffixStr!=null && !prefixAndSuffixStr.isEmpty())
            this.prefixAndSuffix = JSON.parseArray(prefixAndSuffixStr, String.class);
    }

    public List<String> getPrefixAndSuffix() {
        return prefixAndSuffix;
    }

    /**
     * Setting the list directly does not update prefixAndSuffixStr.
     */
    public void setPrefixAndSuffix(List<String> prefixAndSuffix) {
        this.prefixAndSuffix = prefixAndSuffix;
    }

    public String getMutiLanguage() {
        return mutiLanguage;
    }

    public void setMutiLanguage(String mutiLanguage) {
        this.mutiLanguage = mutiLanguage;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getQrcodeType() {
        return qrcodeType;
    }

    public void setQrcodeType(String qrcodeType) {
        this.qrcodeType = qrcodeType;
    }

    public AnalysisDisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(AnalysisDisplayType displayType) {
        this.displayType = displayType;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getIsHtml() {
        return isHtml;
    }

    public void setIsHtml(String isHtml) {
        this.isHtml = isHtml;
    }

    public JSONArray getTransSelectOptions() {
        return transSelectOptions;
    }

    public JSONArray getSubordination() {
        return subordination;
    }

    public DateTimeProp getDateTimeProp() {
        return dateTimeProp;
    }

    /**
     * Serializes dateTimeProp with fastjson, the text counterpart of setDateTimeProp(String).
     */
    public String getDateTimePropStr() {
        return JSONObject.toJSONString(dateTimeProp);
    }

    public JSONArray getBrowserType() {
        return browserType;
    }

    /**
     * The boolean argument only selects this text overload and is not read; null yields "[]",
     * otherwise the array's JSON text, e.g. an array holding 1 and 2 gives "[1,2]".
     */
    public String getTransSelectOptions(boolean b) {
        return transSelectOptions==null ? "[]" : transSelectOptions.toString();
    }

    public String getSubordination(boolean b) {
        return subordination==null ? "[]" : subordination.toString();
    }

    public String getBrowserType(boolean b) {
        return browserType==null ? "[]" : browserType.toString();
    }

    public void setTransSelectOptions(JSONArray transSelectOptions) {
        this.transSelectOptions = transSelectOptions;
    }

    public void setSubordination(JSONArray subordination) {
        this.subordination = subordination;
    }

    public void setDateTimeProp(DateTimeProp dateTimeProp) {
        this.dateTimeProp = dateTimeProp;
    }

    /**
     * Always replaces dateTimeProp with the parsed result, unlike setStyleStr, which keeps the old
     * value for empty input.
     */
    public void setDateTimeProp(String dateTimeProp) {
        this.dateTimeProp = JSONObject.parseObject(dateTimeProp,DateTimeProp.class);
    }

    public void setBrowserType(JSONArray browserType) {
        this.browserType = browserType;
    }

    public long getTimeVersion() {
        return timeVersion;
    }

    /**
     * Primitive, so it is 0 rather than null when never set.
     */
    public void setTimeVersion(long timeVersion) {
        this.timeVersion = timeVersion;
    }
}
