/*
 * Lays out a group cross table from three axis field lists, and stores those lists for each report
 * sheet. analysis places the x fields, each optionally preceded by a constant title cell, down
 * successive rows of one column. It puts the y fields and their titles in the columns to the left
 * of that column and the z fields in the rows below the x block, linking each axis chain through
 * top and left parents. It then resolves dynamic parameters in every field and hands the result to
 * the base engine. saveFields replaces a sheet's stored rows in one transaction, tagging each with
 * its axis and its order within that axis, and getFields reads them back and splits them by that
 * tag.
 */
package com.zalredex.analysis.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.consts.AnalysisThumbnail;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.AnalysisLineField;
import com.zalredex.core.entity.AnalysisLineFieldProps;
import com.zalredex.core.entity.ReportSheet;
import com.zalredex.core.spreadjs.SpreadUtil;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.UUID;
import com.zalredex.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 组群交叉表引擎
 */
public class GroupCrossEngine extends BaseEngine {
    /**
     * Builds the flat field list and the root list that are handed to the base engine. Coordinates
     * follow AnalysisCell: x is the row, y the column, and xCount the row span. Example with x
     * fields A (with cell text) and B, one y field Y and one z field Z: A's title goes to row 0, A
     * to row 1 and B to row 2, all in column 1. Y's title sits at row 0, column 0, spanning 3
     * rows; Y sits at row 3, column 0, and Z at row 3, column 1.
     */
    @Override
    public Workbook analysis(AnalysisParams params) {
        List<AnalysisLineField> xFields = params.getxFields();
        List<AnalysisLineField> yFields = params.getyFields();
        List<AnalysisLineField> zFields = params.getzFields();
        BaseSqlConnect connect = new BaseSqlConnect();
        List<AnalysisField> allFields = new ArrayList<>();//所有字段
        List<AnalysisField> rootFields = new ArrayList<>();
        int yFieldCount = yFields.size();
        int xFieldCount = xFields.size();
        int zFieldCount = zFields.size();
        // Counts the title cells inserted so far; each one pushes the later x fields down one
        // extra row.
        int xTitleCount = 0;//x字段标题数量
        int yTitleCount = 0;//y字段标题数量
        //生成x字段及其标题
        AnalysisField preXField = null;
        for (int i = 0; i < xFieldCount; i++) {
            AnalysisLineField field = xFields.get(i);
            AnalysisField analysisField = field.getField();
            if (Util.isNotEmpty(analysisField.getCellText())){
                // The title row is computed before xTitleCount is incremented, so the title takes
                // the row the field would otherwise have had, and the field lands one row below
                // it.
                AnalysisField titleField = getTitleField(i+xTitleCount,yFieldCount,analysisField.getCellText());
                titleField.setStyle(analysisField.getStyle());
                allFields.add(titleField);
                if (preXField == null) {
                    rootFields.add(titleField);
                } else {
                    titleField.setTopParent(preXField);
                    // Titles are built with an empty data set id, so a nested title takes its
                    // parent's data set id; a first title keeps the empty one.
                    titleField.setDataSetId(preXField.getDataSetId());
                    preXField.getChildren().add(titleField);
                }
                preXField = titleField;
                xTitleCount++;
            }
            // All x fields sit in column yFieldCount, to the right of the y columns, each one row
            // high.
            analysisField.setX(i+xTitleCount);
            analysisField.setY(yFieldCount);
            analysisField.setxCount(1);
            analysisField.setyCount(1);
            allFields.add(analysisField);
            if (preXField == null) {
                rootFields.add(analysisField);
            } else {
                analysisField.setTopParent(preXField);
                preXField.getChildren().add(analysisField);
            }
            preXField = analysisField;
        }
        //生成y字段及其标题
        AnalysisField preYField = null;
        // Height of the x block in rows, at least 1, so the y titles and the z rows still have a
        // row to work from when there are no x fields.
        int fieldX = Math.max(1, xFieldCount+xTitleCount);
        // Each y field spans one row per z field, and at least one row.
        int fieldRowCount = Math.max(1, zFieldCount);
        for (int i = 0; i < yFieldCount; i++) {
            AnalysisLineField field = yFields.get(i);
            AnalysisField analysisField = field.getField();


            // Every y field gets a title, using a single space when it has no cell text. The title
            // sits in row 0 at the y field's column, spans the whole x block and is its own root.
            AnalysisField titleField = getTitleField(0, i, Util.isEmpty(analysisField.getCellText())?" ":analysisField.getCellText());

            titleField.setStyle(analysisField.getStyle());
            titleField.setxCount(fieldX);
            rootFields.add(titleField);

            allFields.add(titleField);
            analysisField.setX(fieldX);
            analysisField.setY(i);
            analysisField.setxCount(fieldRowCount);
            analysisField.setyCount(1);
            allFields.add(analysisField);

            // The y fields form their own chain through leftParent, alongside the x chain.
            if (preYField == null) {
                rootFields.add(analysisField);
            } else {
                preYField.getChildren().add(analysisField);
                analysisField.setLeftParent(preYField);
            }

            preYField = analysisField;
        }

        //添加Z字段
        int index = 0;
        // Each z field is a child of both the last x node and the last y node, and takes its own
        // row below the x block in the x column. When an axis is empty, the matching parent is
        // null.
        for (AnalysisLineField f : zFields) {
            f.getField().setTopParent(preXField);
            f.getField().setLeftParent(preYField);
            f.getField().setX(fieldX + index);
            f.getField().setY(yFieldCount);
            f.getField().setxCount(1);
            f.getField().setyCount(1);

            allFields.add(f.getField());
            index++;
        }
        params.setFields(allFields);

        // Counter for styleIndex; it is only used in the loop after the lambda, because a lambda
        // could not update it.
        int i = 0;
        // Resolves dynamic parameters from the request in filter values, prefixes and suffixes,
        // links and cell text. Any field without a uuid, such as the titles created above, gets a
        // random one here.
        allFields.stream().forEach(field -> {
            if (field.getCustomFilterField() != null) {
                field.getCustomFilterField().forEach(filter -> {
                    if (filter.getValue() != null) {
                        filter.setValue(connect.replaceDynamicParams(filter.getValue(), params.getParams()));
                    }
                });
            }
            if (field.getPrefixAndSuffix() != null) {
                // Empty entries are kept as they are instead of being passed to
                // replaceDynamicParams.
                field.setPrefixAndSuffix(field.getPrefixAndSuffix().stream().map(d -> Util.isEmpty(d) ? d : connect.replaceDynamicParams(d, params.getParams())).collect(Collectors.toList()));
            }
            if(Util.isNotEmpty(field.getHreflink())){
                // Field parameters are taken from the link before the board filters are appended,
                // so only the configured link is parsed.
                field.setFieldParams(SpreadUtil.getFieldParams(field.getHreflink()));
                field.setHreflink(appendBoardArgs(field.getHreflink(),params.getParams()));
            }
            field.setCellText(connect.replaceDynamicParams(Util.null2String(field.getCellText()), params.getParams()));
            if (Util.isEmpty(field.getUuid())) {
                field.setUuid(UUID.randomKey());
            }
        });

        // styleIndex is the field's position in allFields, so titles, x, y and z fields get
        // consecutive indices in insertion order.
        for (AnalysisField f:allFields){
            f.setStyleIndex(i++);
        }
        // Only the z fields are passed on as cross fields.
        List<AnalysisField> crossFields = zFields.stream().map(d -> d.getField()).collect(Collectors.toList());
        params.setFields(allFields);
        // Stored on the engine instance before delegating to the base analysis: the full list, the
        // roots (the first x node, every y title and the first y field), and the z fields.
        this.allFields = allFields;
        this.fields = rootFields;
        this.crossFields = crossFields;
        return super.analysis(params);
    }

    /**
     * Appends the request's board filters to a link as query arguments. boardFilters is a JSON
     * array of objects with filter and value, and each pair is added as &name=value, with the name
     * lower-cased and the value URL-encoded as UTF-8. Example: [{filter:"Dept",value:"A B"}] adds
     * &dept=A+B. A repeated filter name keeps its last value, and every other key is ignored.
     */
    private String appendBoardArgs(String hreflink, Params params){
        StringBuilder hreflinkBuilder = new StringBuilder(hreflink);
        Set<String> keys = params.getParams().keySet();
        for (String key : keys) {
            try {
                if ("boardFilters".equals(key) && Util.isNotEmpty(params.getString("boardFilters"))) {
                    JSONObject jo = new JSONObject();
                    params.getJSONArray("boardFilters").forEach(j -> {
                        JSONObject filter = JSONObject.parseObject(j.toString());
                        jo.put(filter.getString("filter"), filter.getString("value"));
                    });

                    for (Object jok : jo.keySet()) {
                        hreflinkBuilder.append("&").append(jok.toString().toLowerCase()).append("=").append(URLEncoder.encode(String.valueOf(jo.getString(jok.toString())), "UTF-8"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hreflinkBuilder.toString();
    }

    //获取纯文本字段
    private AnalysisField getTitleField(int x, int y, Object cellText) {
        // Builds a one-cell constant group cell at the given position with horizontal expand, no
        // thumbnail, hidden context "0" and an empty data set id; callers set style, spans and
        // parents afterwards.
        AnalysisField field = new AnalysisField();
        field.setX(x);
        field.setY(y);
        field.setxCount(1);
        field.setyCount(1);
        field.setCellType(AnalysisCellType.Const);
        field.setCellText(cellText);
        field.setDisplayType(AnalysisDisplayType.Group);
        field.setExpandType(AnalysisExpandType.Horizontal);
        field.setThumbnail(AnalysisThumbnail.NoDisplay);
        field.setHiddenContext("0");
        field.setDataSetId("");
        return field;
    }

    //保存一个字段
    private void saveField(AnalysisLineField xField, int index, String asis, String sheetId, long timeVersion) {
        // Inserts one row for a configured field. A field without props gets defaults built from
        // the field; index becomes showOrder, asis the axis tag, and sheetIndex is fixed at 0.
        // Lists, filters and style are stored as JSON strings, and the cellText column receives
        // the props' display title.
        String uuid = ReportUtil.UUID();
        AnalysisLineFieldProps fieldProps = xField.getFieldProps() == null ? new AnalysisLineFieldProps().getDefault(xField) : xField.getFieldProps();
        fieldProps.setTimeVersion(timeVersion);
        // A missing nameIndex is stored as "0".
        String nameIndex = Util.isEmpty(xField.getNameIndex()) ? "0" : xField.getNameIndex();
        DBUtil.update(" insert into edc_reportSheetField (uuid, name, text, nameIndex, reportSheetId," +
                        "dataSetId, showOrder, asis, sheetIndex, displayType, groupType, countType, orderType," +
                        " hreflink, openType, transType, transSelectOptions, subordination, dateTimeProp," +
                        " browserType,  prefixAndSuffix, mutiLanguage, isHtml, customFilterField, dataFilterField, style, cellText, timeVersion) " +
                        " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", uuid, xField.getName(), xField.getText(), nameIndex, sheetId,
                xField.getDataSetId(), index, asis, 0, fieldProps.getDisplayType().toString(), fieldProps.getGroupType(),
                fieldProps.getCountType(), fieldProps.getOrderType(), fieldProps.getHreflink(), fieldProps.getOpenType(),
                fieldProps.getTransType(), fieldProps.getTransSelectOptions(true), fieldProps.getSubordination(true),
                fieldProps.getDateTimePropStr(), fieldProps.getBrowserType(true), JSON.toJSONString(fieldProps.getPrefixAndSuffix()),
                fieldProps.getMutiLanguage(), fieldProps.getIsHtml(), JSON.toJSONString(fieldProps.getCustomFilterField()),
                JSON.toJSONString(fieldProps.getDataFilterField()), JSON.toJSONString(fieldProps.getStyle()), fieldProps.getDisplayTitle(), fieldProps.getTimeVersion());
    }

    /**
     * Rewrites a report sheet's stored fields from the command. The index restarts at 0 for each
     * axis, so showOrder is the position within its axis; getFields sorts by it and then splits by
     * asis, which restores each axis in its saved order.
     */
    @Override
    public void saveFields(AnalysisBiz analysisBiz) {
        AnalysisParams analysisParams = new AnalysisParams(analysisBiz.getCmd(), true);
        List<AnalysisLineField> xFields = analysisParams.getxFields();
        List<AnalysisLineField> yFields = analysisParams.getyFields();
        List<AnalysisLineField> zFields = analysisParams.getzFields();

        // The delete and the re-inserts run in one transaction, and every row shares one
        // timeVersion. On any failure the sheet's previous fields are kept and the exception is
        // rethrown.
        DBUtil.beginTransaction();
        try {
            long timeVersion = new Date().getTime();
            DBUtil.update(" delete from edc_reportSheetField where reportSheetId = ?", analysisBiz.getReportSheetId());
            int index = 0;
            for (AnalysisLineField xField : xFields) {
                saveField(xField, index, "x", analysisBiz.getReportSheetId(), timeVersion);
                index++;
            }
            index = 0;
            for (AnalysisLineField yField : yFields) {
                saveField(yField, index, "y", analysisBiz.getReportSheetId(), timeVersion);
                index++;
            }
            index = 0;
            for (AnalysisLineField zField : zFields) {
                saveField(zField, index, "z", analysisBiz.getReportSheetId(), timeVersion);
                index++;
            }
            DBUtil.commitTransaction();
        } catch (Exception e) {
            DBUtil.rollbackTransaction();
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads a sheet's stored fields in showOrder and splits them by the asis tag into x, y and z
     * lists on the sheet; rows with any other tag are dropped. Columns holding JSON or string
     * forms are read into the matching AnalysisField properties ending in Str.
     */
    @Override
    public void getFields(ReportSheet reportSheet, int index, boolean isMobile) {
        List<AnalysisField> fields = DBUtil.queryForList(" select uuid, name, text, nameIndex, asis, sheetIndex, dataSetId, displayType, groupType, countType, " +
                "style as styleStr," +
                "transType, transSelectOptions transSelectOptionsStr, subordination subordinationStr, dateTimeProp dateTimePropStr, " +
                "browserType browserTypeStr, orderType, openType,  hreflink," +
                "customFilterField customFilterFieldStr,dataFilterField dataFilterFieldStr, " +
                "prefixAndSuffix prefixAndSuffixStr,  mutilanguage, isHtml, cellText, timeVersion," +
                "allNeedFields" +
                " from edc_reportSheetField where reportSheetId = ? order by showOrder asc",AnalysisField.class, reportSheet.getUuid());
        reportSheet.setxFields(fields.stream().filter(d -> "x".equals(d.getAsis())).map(d -> new AnalysisLineField(d)).collect(Collectors.toList()));
        reportSheet.setyFields(fields.stream().filter(d -> "y".equals(d.getAsis())).map(d -> new AnalysisLineField(d)).collect(Collectors.toList()));
        reportSheet.setzFields(fields.stream().filter(d -> "z".equals(d.getAsis())).map(d -> new AnalysisLineField(d)).collect(Collectors.toList()));
    }
}
