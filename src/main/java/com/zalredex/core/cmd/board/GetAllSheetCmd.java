/*
 * Builds the worksheet list shown for a report sheet, along with its workbook properties. When a
 * snapshotId is given, the stored snapshot JSON is returned and nothing else is read. Otherwise
 * the sheets come from edc_reportSheetProps, and getNewList may expand them: a sheet is copied
 * once for each distinct value of a data-set column tied to it. The fields that drive this
 * expansion come either from a single dynamicFieldId or from the sheet's split settings. They are
 * applied one after another in list order.
 */
package com.zalredex.core.cmd.board;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.analysis.engine.impl.CustomEngine;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.EdcReportSheetProps;
import com.zalredex.core.entity.EdcReportWorkbookProps;
import com.zalredex.core.entity.PageSplitSetting;
import com.zalredex.core.entity.SheetSnapshot;
import com.zalredex.core.spreadjs.SpreadUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

/**
 * 获取所有的工作页
 */
public class GetAllSheetCmd extends Params<Map<String, Object>> {

    public GetAllSheetCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }
    /**
     * 存储部分
     * edc_reportSheetSplit:工作页拆分表
     * edc_reportSheetField:工作页自定义查询表
     * EDC_REPORTSHEETSNAPSHOT：工作页快照表
     */
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        // A snapshot short-circuits every live query. It is matched on both its uuid and sheetId,
        // so a snapshot that belongs to another sheet counts as missing.
        String snapshotId = getString("snapshotId");
        if (Util.isNotEmpty(snapshotId)) {
            SheetSnapshot sheetSnapshot = DBUtil.queryForObject(" select uuid, sheetId, name, allSheets, createTime from EDC_REPORTSHEETSNAPSHOT where uuid = ? and sheetId = ? ", SheetSnapshot.class, getString("snapshotId"), getString("sheetId"));
            // A missing snapshot still returns the same keys the live path fills, with an empty
            // sheet list and a null workbookProps, so the result shape does not change.
            if (Util.isEmpty(sheetSnapshot)) {
                Map<String, Object> result = new HashMap<>();
                result.put("msg", "snapshot is not exist");
                result.put("workbookProps", null);
                result.put("sheets", Lists.newArrayList());
                return result;
            }
            // The stored allSheets text is taken to hold the whole result map, so it is parsed and
            // returned with no further lookups.
            return JSONObject.parseObject(sheetSnapshot.getAllSheets());
        }
        Map<String, Object> result=new HashMap<>();
        String reportSheetId = getString("sheetId");
        List<EdcReportSheetProps> list = DBUtil.queryForList(" select sheetIndex, name from edc_reportSheetProps where sheetId = ? order by sheetIndex asc ", EdcReportSheetProps.class, reportSheetId);
        // realSheetIndex starts equal to sheetIndex, so every entry keeps its stored position even
        // after expansion renumbers sheetIndex.
        list.forEach(edcReportSheetProps -> edcReportSheetProps.setRealSheetIndex(edcReportSheetProps.getSheetIndex()));
        // The plain list is the default result. It is replaced below only by a non-empty expanded
        // list.
        result.put("sheets",list);
        List<EdcReportSheetProps> newList=null;
        // An explicit dynamicFieldId takes precedence, and the split settings are then not read.
        // If that field row is missing, newList stays null and the plain sheets are returned.
        if (Util.isNotEmpty(getString("dynamicFieldId"))) {
            AnalysisField analysisField= DBUtil.queryForObject(" select name, nameIndex, sheetIndex, dataSetId from edc_reportSheetField where uuid = ? ", AnalysisField.class, getString("dynamicFieldId"));
            if (Util.isNotEmpty(analysisField)) {
                newList=getNewList(list, Lists.newArrayList(analysisField), 0);
            }
        }
        else {
            List<PageSplitSetting> splits=DBUtil.queryForList(" select sheetId, sheetIndex, dynamicSheetCell  from edc_reportSheetSplit where sheetId = ? ", PageSplitSetting.class, reportSheetId);
            List<AnalysisField> analysisFields=new ArrayList<>();
            for (PageSplitSetting pageSplitSetting : splits) {
                // Split rows without a dynamic cell do not drive any expansion.
                if (Util.isEmpty(pageSplitSetting.getDynamicSheetCell())) {
                    continue;
                }
                // The cell reference becomes row and column numbers, which are matched against the
                // field's x and y columns. A cell with no field defined on that sheet is skipped.
                int row= SpreadUtil.getRow(pageSplitSetting.getDynamicSheetCell());
                int col= SpreadUtil.getCol(pageSplitSetting.getDynamicSheetCell());
                AnalysisField analysisField =DBUtil.queryForObject(" select name, nameIndex, sheetIndex, dataSetId  from edc_reportSheetField where reportSheetId = ? and sheetIndex = ? and x = ? and y = ? ", AnalysisField.class, reportSheetId, pageSplitSetting.getSheetIndex(), row, col);
                if (Util.isNotEmpty(analysisField)) {
                    analysisFields.add(analysisField);
                }
            }
            // When no fields were found, getNewList returns list itself.
            newList=getNewList(list, analysisFields, 0);
        }
        if (Util.isNotEmpty(newList)) {
            result.put("sheets", newList);
        }
        // Workbook properties come from a separate table. The aliases map scrollbarShowMax and
        // excelSheet onto the entity's intScrollbarShowMax and intExcelSheet properties.
        result.put("workbookProps", DBUtil.queryForObject(" select backgroundImage, backgroundImageLayout, scrollbarShowMax intScrollbarShowMax, excelSheet intExcelSheet from edc_reportWorkbookProps where sheetId = ? ", EdcReportWorkbookProps.class, reportSheetId));
        return result;
    }

    /**
     * Applies analysisFields[index] to list, then recurses on the result with index + 1, and stops
     * once index reaches the field count. For one field, the sheet at the field's sheetIndex is
     * replaced by one copy per distinct value, and the sheets after it are renumbered. Example:
     * sheets 0, 1, 2 with the field on sheet 1 and values A, B give sheet 0 at 0, A at 1, B at 2,
     * and the old sheet 2 at 3.
     */
    private List<EdcReportSheetProps> getNewList(List<EdcReportSheetProps> list, List<AnalysisField> analysisFields, int index) {
        if (analysisFields.size() <= index) {
            return list;
        }
        List<EdcReportSheetProps> newList=new ArrayList<>();
        AnalysisField analysisField =analysisFields.get(index);
        //t13_xmid
        String dynamicField ="t" + analysisField.getNameIndex() + "_" + analysisField.getName();
        List<String> valueList=new ArrayList<>();
        // Rows are loaded from the field's data set using this command's parameters. Each row is a
        // map read through the composed column key.
        List<Map> datas = new CustomEngine().getDatasByDataSetId(analysisField.getDataSetId(), new AnalysisParams(this, false),null);
        // Values are compared as strings and kept in first-seen order, so duplicate values and
        // null cells produce no extra sheet.
        for (Map map : datas) {
            Object value=map.get(dynamicField);
            if (value != null) {
                String s = String.valueOf(value);
                if (!valueList.contains(s)) {
                    valueList.add(s);
                }
            }
        }
        // A field with no values leaves the list unchanged, and the next field is applied.
        if (valueList.isEmpty()) {
            return getNewList(list, analysisFields, index+1);
        }
        // The expanded sheet turns into valueList.size() copies, so the output grows by one entry
        // per value beyond the first. For example, 3 sheets and 2 values give 4.
        int size=list.size()+valueList.size()-1;
        // j walks the input list while i walks output positions. The two drift apart by the number
        // of extra copies inserted.
        int j=0;
        for (int i = 0; i < size; i++) {
            // Positions before the field's sheet index map one-to-one onto the input, so this
            // branch is reached once.
            if (analysisField.getSheetIndex() == i) {
                if (!valueList.isEmpty()) {
                    EdcReportSheetProps edcReportSheetProps = list.get(analysisField.getSheetIndex());
                    for (String item : valueList) {
                        EdcReportSheetProps temp = new EdcReportSheetProps();
                        // Each copy takes every property of the template sheet, then gets its own
                        // output position. It also gets the value as both its dynamic value and
                        // its name, and the data set id joined to the column key as dynamicField.
                        // realSheetIndex points back to the stored sheet.
                        BeanUtils.copyProperties(edcReportSheetProps, temp);
                        temp.setSheetIndex(i);
                        temp.setRealSheetIndex(analysisField.getSheetIndex());
                        temp.setDynamicValue(item);
                        temp.setName(item);
                        temp.setDynamicField(analysisField.getDataSetId() + "_" + dynamicField);
                        newList.add(temp);
                        i++;
                    }
                   // i advances once per copy inside the loop. This decrement undoes the last
                   // step, so the outer increment lands on the first position after the copies.
                   i--;
                }
                // j skips the template sheet, which is not itself carried into the output.
                j++;
            } else {
                // Other sheets are moved over as the same objects, so their sheetIndex also
                // changes in place on the caller's entries.
                EdcReportSheetProps edcReportSheetProps = list.get(j);
                edcReportSheetProps.setSheetIndex(i);
                newList.add(edcReportSheetProps);
                j++;
            }
        }
        return getNewList(newList, analysisFields, index+1);
    }
}
