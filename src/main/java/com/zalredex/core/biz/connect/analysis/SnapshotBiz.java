/*
 * Takes a snapshot of a report sheet: it resolves the sheet's quick-search fields and stores a
 * header row with the sheet's advanced settings and tab list. It then runs an analysis for each
 * tab and stores each result as a detail row tied to the header's uuid. The one-argument
 * createSnapshot fills in the job name and a system user, then delegates to the four-argument
 * overload, which writes the header and calls createSnapShotDt. One Params object is passed
 * through both levels and reused for every tab, with its parameter map replaced before each tab's
 * analysis.
 */
package com.zalredex.core.biz.connect.analysis;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.UserUtil;
import com.zalredex.bus.util.WbiUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.cmd.board.GetAllSheetCmd;
import com.zalredex.core.cmd.board.SheetViewAdvancedCmd;
import com.zalredex.core.entity.EdcReportSheetProps;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.SheetSnapshot;
import com.zalredex.core.entity.SheetSnapshotDt;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.DateHelper;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnapshotBiz {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnapshotBiz.class);

    public void createSnapshot(Map<String, Object> params) {
        // Without a sheet id nothing is looked up or written.
        if (Util.isEmpty(params.get("sheetId"))) {
            return;
        }
        //获取表格快速搜索字段
        List<QueryField> queryFields = new ReportSheetBiz().getQueryFields(String.valueOf(params.get("sheetId")));
        // A saved snapshot value replaces the field's default, so the later filter and
        // quick-search map use it; fields without one keep their own default.
        queryFields.forEach(queryField -> {
            if (Util.isNotEmpty(queryField.getSnapshotValue())) {
                queryField.setDefaultValue(queryField.getSnapshotValue());
            }
        });
        // The stored snapshot name becomes the job name; if it is empty, the overload below builds
        // one from the sheet name and the current time.
        String snapshotRealName = DBUtil.queryForObject("select snapshotRealName from edc_reportSheet where uuid = ? ", String.class, String.valueOf(params.get("sheetId")));
        params.put("sheetJobName", snapshotRealName);
        // The anonymous Params only carries an empty parameter map and the user for id 1; its
        // execute and log-context methods return null and are not called here.
        createSnapshot(params, UserUtil.getUser(1), queryFields, new Params<Map>(Maps.newHashMap(), UserUtil.getUser(1)) {

            @Override
            public Map execute(CommandContext commandContext) {
                return null;
            }

            @Override
            public BizLogContext getLogContext() {
                return null;
            }
        });
    }

    public void createSnapshot(Map<String, Object> params, User user, List<QueryField> queryFields, Params sheetParams) {
        if (Util.isEmpty(params.get("sheetId"))) {
            return;
        }
        // Example: a sheet named Sales gets a job name of Sales, a hyphen, then the current
        // date-time from DateHelper.
        if (Util.isEmpty(params.get("sheetJobName"))) {
            String sheetName = DBUtil.queryForObject("select name from edc_reportsheet where uuid = ? ", String.class, params.get("sheetId"));
            params.put("sheetJobName", sheetName + "-" + DateHelper.getCurDateTime());
        }
        SheetSnapshot sheetSnapshot = new SheetSnapshot();
        sheetSnapshot.setUuid(ReportUtil.UUID());
        sheetSnapshot.setSheetId(String.valueOf(params.get("sheetId")));
        sheetSnapshot.setName(String.valueOf(params.get("sheetJobName")));

        // The advanced settings are built from the query fields as passed in, so any snapshot
        // values the caller applied are already included.
        Map<String, Object> advanced = new SheetViewAdvancedCmd(params, user).getAdvanced(queryFields);
        sheetSnapshot.setAdvanced(JSONObject.toJSONString(advanced));

        Map<String, Object> allSheets = new GetAllSheetCmd(params, user).execute(null);
        // The tab list is the "sheets" entry of the same map that is stored whole in allSheets,
        // and it yields one detail row per entry.
        List<EdcReportSheetProps> list = (List<EdcReportSheetProps>) allSheets.get("sheets");
        sheetSnapshot.setAllSheets(JSONObject.toJSONString(allSheets));
        //参数解析
        DynamicParamsBuilder dynamicParamsBuilder = new DynamicParamsBuilder();
        // Dynamic parameters in the job name are resolved against sheetParams, so the stored name
        // can differ from the raw job name.
        String name = dynamicParamsBuilder.build(sheetSnapshot.getName(), sheetParams).get();
        sheetSnapshot.setName(name);

        sheetSnapshot.setCreateTime(DateHelper.getCurDateTime());
        String wbiEnv = WbiUtil.getWbiEnv();
        // Each environment binds differently: named :field placeholders with updateByModel, or
        // #{field} placeholders with update; only these two values write the header row.
        if ("ebuilder".equals(wbiEnv)) {
            String insertSql = " insert into EDC_REPORTSHEETSNAPSHOT (uuid, sheetId, name, advanced, allSheets, createTime) values (:uuid,:sheetId,:name,:advanced,:allSheets,:createTime)";
            DBUtil.updateByModel(insertSql, sheetSnapshot);
        }
        if ("ecology".equals(wbiEnv)) {
            String insertSql = " insert into EDC_REPORTSHEETSNAPSHOT (uuid, sheetId, name, advanced, allSheets, createTime) values (#{uuid},#{sheetId},#{name},#{advanced},#{allSheets},#{createTime})";
            DBUtil.update(insertSql, sheetSnapshot);
        }
        // The detail rows are written even when neither branch above matched.
        createSnapShotDt(sheetSnapshot, list, user, queryFields, sheetParams);
    }

    private void createSnapShotDt(SheetSnapshot sheetSnapshot, List<EdcReportSheetProps> edcReportSheetProps, User user, List<QueryField> queryFields, Params sheetParams) {
        //只保留有默认值的查询字段
        queryFields = queryFields.stream().filter(queryField -> {
            return Util.isNotEmpty(queryField.getDefaultValue());
        }).collect(Collectors.toList());
        Map<String, Object> params = getReportParams(queryFields);

        LOGGER.info("add EDC_REPORTSHEETSNAPSHOTDT, size = {}, dto = {}", edcReportSheetProps.size(), JSONObject.toJSONString(edcReportSheetProps));
        for (int i = 0; i < edcReportSheetProps.size(); i++) {
            LOGGER.info("add EDC_REPORTSHEETSNAPSHOTDT start, index={}", i);
            // Each tab has its own try, so a failing analysis or insert is logged and the loop
            // goes on; rows already written stay.
            try {
                EdcReportSheetProps sheetProps = edcReportSheetProps.get(i);

                SheetSnapshotDt sheetSnapshotDt = new SheetSnapshotDt();
                sheetSnapshotDt.setUuid(ReportUtil.UUID());
                LOGGER.info("add EDC_REPORTSHEETSNAPSHOTDT, uuid = {}, sheetIndex={}, i={}", sheetSnapshotDt.getUuid(), sheetProps.getSheetIndex(), i);
                sheetSnapshotDt.setCreateTime(sheetSnapshot.getCreateTime());
                sheetSnapshotDt.setSheetId(sheetSnapshot.getSheetId());
                sheetSnapshotDt.setSheetIndex(sheetProps.getSheetIndex());
                sheetSnapshotDt.setSnapshotId(sheetSnapshot.getUuid());

                //构建当前页签的分析参数
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("quickSearch", JSONObject.toJSONString(params));
                paramMap.put("sheetId", sheetSnapshot.getSheetId());
                paramMap.put("sheetIndex", sheetProps.getSheetIndex());
                paramMap.put("realSheetIndex", sheetProps.getRealSheetIndex());
                paramMap.put("dynamicField", sheetProps.getDynamicField());
                paramMap.put("dynamicValue", sheetProps.getDynamicValue());
                // sheetParams is shared and overwritten for each tab, so AnalysisParams must be
                // built right after this call to see the current tab's map.
                sheetParams.setParams(paramMap);

                AnalysisParams analysisParams = new AnalysisParams(sheetParams);
                // If the parameters do not initialise, the row is still stored, with an empty
                // workbook.
                if (!analysisParams.isInit()) {
                    sheetSnapshotDt.setWorkbook("");
                } else {
                    AnalysisBiz analysisBiz = new AnalysisBiz();
                    Map<String, Object> workbookMap = analysisBiz.analysis(analysisParams);
                    sheetSnapshotDt.setWorkbook(JSONObject.toJSONString(workbookMap));
                    workbookMap = null;
                }
                // Unlike the header insert, every environment other than ebuilder uses the
                // #{field} form here.
                if ("ebuilder".equals(WbiUtil.getWbiEnv())) {
                    String insertSql = " insert into EDC_REPORTSHEETSNAPSHOTDT (uuid, snapshotId, sheetId, sheetIndex, workbook, createTime) values (:uuid,:snapshotId,:sheetId,:sheetIndex,:workbook,:createTime)";
                    DBUtil.updateByModel(insertSql, sheetSnapshotDt);
                } else {
                    String insertSql = " insert into EDC_REPORTSHEETSNAPSHOTDT (uuid, snapshotId, sheetId, sheetIndex, workbook, createTime) values (#{uuid},#{snapshotId},#{sheetId},#{sheetIndex},#{workbook},#{createTime})";
                    DBUtil.update(insertSql, sheetSnapshotDt);
                }
                LOGGER.info("add EDC_REPORTSHEETSNAPSHOTDT end, uuid = {}, index = {}", sheetSnapshotDt.getUuid(), i);
                sheetSnapshotDt = null;
            } catch (Exception e) {
                LOGGER.error("add EDC_REPORTSHEETSNAPSHOTDT error, index = {}", i, e);
            }
        }
    }

    /**
     * Maps each field to a quick-search key: asNameIndex 0 uses the field uuid; otherwise the
     * index is padded to three digits after "searchfield", so 7 gives searchfield007, 42 gives
     * searchfield042 and 150 gives searchfield150. A later field with the same key replaces an
     * earlier one.
     */
    private Map<String, Object> getReportParams(List<QueryField> list) {
        Map<String, Object> result = new HashMap<>();
        list.forEach(field -> {
            int asNameIndex = field.getAsNameIndex();
            String key = asNameIndex == 0 ? field.getUuid() :
                    ("searchfield" + (asNameIndex > 99 ? asNameIndex : asNameIndex > 9 ? "0" + asNameIndex : "00" + asNameIndex));
            String value = field.getDefaultValue();
            result.put(key, value);
        });

        return result;
    }
}
