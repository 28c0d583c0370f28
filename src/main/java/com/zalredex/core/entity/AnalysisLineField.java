/*
 * Converts between an AnalysisField and a line form that keeps identity data (name, text,
 * nameIndex, data set id, uuid) at top level and groups display and filter settings in an
 * AnalysisLineFieldProps. The constructor copies an AnalysisField in and fills defaults for
 * missing values. toField builds a fresh AnalysisField back out and caches it in field. The two
 * directions do not carry the same set: uuid is read in but not written back, and qrcodeType is
 * written back but not read in.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSONArray;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.spreadjs.WorkSheetCellStyle;
import com.zalredex.util.Util;

import java.util.ArrayList;

public class AnalysisLineField {
    // uuid  v
    private String name;
    //名称
    private String text;
    //nameIndex  当前数据源的索引 多个名称相同的情况下进行区分
    private String nameIndex;
    //datasetId v
    private String dataSetId;
    //数据集名称 cs
    private String dataSetName;
    // 字段uuid v
    private String uuid;
    // 字段属性 cs
    private AnalysisLineFieldProps fieldProps;

    //toField生成的字段对象
    private AnalysisField field;

    public AnalysisLineField() {
    }

    public AnalysisLineField(AnalysisField field) {

        // The two filter setters run first with the flag true, before the filter lists are read
        // below.
        field.setCustomFilterFieldStr(field.getCustomFilterFieldStr(),true);
        field.setDataFilterFieldStr(field.getDataFilterFieldStr(),true);

        // dataSetName is not taken from the field and stays null.
        this.name = field.getName();
        this.text = field.getText();
        this.nameIndex = field.getNameIndex();
        this.dataSetId = field.getDataSetId();
        this.uuid = field.getUuid();

        // A new props object is built on each construction, and the null substitutes below mean it
        // holds an empty list or JSONArray, a new style and an empty display title instead of
        // null; display type falls back to Group when Util.isEmpty reports it empty.
        this.fieldProps = new AnalysisLineFieldProps();
        this.fieldProps.setCountType(field.getCountType());
        this.fieldProps.setDisplayType(Util.isEmpty(field.getDisplayType()) ? AnalysisDisplayType.Group : field.getDisplayType());
        this.fieldProps.setCustomFilterField(field.getCustomFilterField()==null ? new ArrayList<>() : field.getCustomFilterField());
        this.fieldProps.setDataFilterField(field.getDataFilterField()==null ? new ArrayList<>() : field.getDataFilterField());
        this.fieldProps.setGroupType(field.getGroupType());
        this.fieldProps.setHreflink(field.getHreflink());
        this.fieldProps.setMutiLanguage(field.getMutiLanguage());
        this.fieldProps.setIsHtml(field.getIsHtml());
        this.fieldProps.setOpenType(field.getOpenType());
        this.fieldProps.setOrderType(field.getOrderType());
        this.fieldProps.setPrefixAndSuffix(field.getPrefixAndSuffix());
        this.fieldProps.setStyle(field.getStyle()==null ? new WorkSheetCellStyle() : field.getStyle());
        this.fieldProps.setTransType(field.getTransType());
        // cellText becomes the display title, and toField writes it back as cellText.
        this.fieldProps.setDisplayTitle(Util.null2String(field.getCellText()));
        this.fieldProps.setTransSelectOptions(field.getTransSelectOptions()==null ? new JSONArray() : field.getTransSelectOptions());
        this.fieldProps.setSubordination(field.getSubordination()==null ? new JSONArray() : field.getSubordination());
        this.fieldProps.setTimeVersion(field.getTimeVersion());
        this.fieldProps.setDateTimeProp(field.getDateTimeProp());
        this.fieldProps.setBrowserType(field.getBrowserType()==null ? new JSONArray() : field.getBrowserType());
    }

    /**
     * Creates a new AnalysisField on every call and replaces the cached one; callers holding an
     * earlier result keep that separate object.
     */
    public AnalysisField toField(){
        AnalysisField f = new AnalysisField();
        f.setDataSetId(this.getDataSetId());
        f.setName(this.getName());
        f.setNameIndex(this.getNameIndex());
        f.setText(this.getText());
        // Without props only the identity fields are set, plus order type "no", Group display and
        // a fresh default style.
        if(fieldProps == null){
            f.setOrderType("no");
            f.setDisplayType(AnalysisDisplayType.Group);
            f.setStyle(new WorkSheetCellStyle());
        }else{
            // Values come straight from the props getters with no null substitution here, so a
            // null in props is passed on as null.
            f.setHreflink(this.getFieldProps().getHreflink());
            f.setOpenType(this.getFieldProps().getOpenType());
            f.setOrderType(this.getFieldProps().getOrderType());
            f.setCustomFilterField(this.getFieldProps().getCustomFilterField());
            f.setDataFilterField(this.getFieldProps().getDataFilterField());
            f.setDataFilterField(this.getFieldProps().getDataFilterField());
            f.setPrefixAndSuffix(this.getFieldProps().getPrefixAndSuffix());
            f.setTransType(this.getFieldProps().getTransType());
            f.setTransSelectOptions(this.getFieldProps().getTransSelectOptions());
            f.setSubordination(this.getFieldProps().getSubordination());
            f.setDateTimeProp(this.getFieldProps().getDateTimeProp());
            f.setBrowserType(this.getFieldProps().getBrowserType());
            f.setMutiLanguage(this.getFieldProps().getMutiLanguage());
            f.setIsHtml(this.getFieldProps().getIsHtml());
            f.setDisplayType(this.getFieldProps().getDisplayType());
            f.setStyle(this.getFieldProps().getStyle());
            f.setGroupType(this.getFieldProps().getGroupType());
            f.setCountType(this.getFieldProps().getCountType());
            f.setCellText(this.getFieldProps().getDisplayTitle());
            f.setQrcodeType(this.getFieldProps().getQrcodeType());
            f.setTimeVersion(this.getFieldProps().getTimeVersion());
        }
        // Cached so getField returns the last result without rebuilding it.
        this.field = f;

        return f;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNameIndex() {
        return nameIndex;
    }

    public void setNameIndex(String nameIndex) {
        this.nameIndex = nameIndex;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public AnalysisLineFieldProps getFieldProps() {
        return fieldProps;
    }

    public void setFieldProps(AnalysisLineFieldProps fieldProps) {
        this.fieldProps = fieldProps;
    }

    public AnalysisField getField() {
        return field;
    }

    public void setField(AnalysisField field) {
        this.field = field;
    }
}
