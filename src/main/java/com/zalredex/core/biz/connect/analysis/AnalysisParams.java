/*
 * Gathers the request parameters and stored settings that drive rendering one sheet of an analysis
 * report, and applies them to a spreadsheet model. The constructor picks the sheet index to use.
 * It then either builds a fresh group-cross sheet from the x, y and z field lists in the request,
 * or loads the stored sheet with its fields, sheet and workbook properties and page split setting.
 * Rendering code later calls analysisTrans to rewrite each field-bound cell, analysisFrozenCell to
 * record freeze counts, and makeupWorkbook to copy properties, condition rules, freeze counts and
 * background onto the workbook. A running cell count stops oversized non-export parsing.
 */
package com.zalredex.core.biz.connect.analysis;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.analysis.engine.Engine;
import com.zalredex.analysis.worker.Field;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.GCONSTUtil;
import com.zalredex.core.biz.board.PageSettingBiz;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.consts.AnalysisThumbnail;
import com.zalredex.core.consts.QuickType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.AnalysisLineField;
import com.zalredex.core.entity.EdcReportSheetProps;
import com.zalredex.core.entity.EdcReportWorkbookProps;
import com.zalredex.core.entity.OffSet;
import com.zalredex.core.entity.PageSetting;
import com.zalredex.core.entity.PageSplitSetting;
import com.zalredex.core.entity.ReportSheet;
import com.zalredex.core.spreadjs.Chart;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.spreadjs.WorkSheetRange;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.core.trans.HreflinkTrans;
import com.zalredex.core.trans.Trans;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.ReportException;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AnalysisParams {
    private PageSetting pageSetting;
    private EdcReportWorkbookProps reportWorkbookProps;
    private List<Chart> charts;
    private EdcReportSheetProps reportSheetProps;
    private String sheetId;
    /**
     * Set true once the constructor has built a new sheet or found the stored one; it stays false
     * when the stored sheet lookup returns null, and in that case pageSetting and the field lists
     * are left unset.
     */
    private boolean isInit;

    private Params params;
    private List<AnalysisLineField> xFields;
    private List<AnalysisLineField> yFields;
    private List<AnalysisLineField> zFields;
    private List<AnalysisField> fields;
    private ReportSheet sheet;
    /**
     * Index used for all database lookups; it may come from realSheetIndex and may be reset to 0
     * for custom sheets, so it can differ from showSheetIndex.
     */
    private int sheetIndex;
    private int showSheetIndex;
    /**
     * The four split flags are set only in the constructor, only for stored non-group-cross
     * sheets, and from a single splitType string, so at most one of them is true.
     */
    private boolean enableFieldSplit;
    private boolean enableWidthHeightSplit;
    private boolean enableRowColSplit;
    private boolean enableDataRowSplit;
    private AnalysisField splitMainField;
    private WorkSheetRange startCell;
    /**
     * -1 means no freeze was recorded; analysisFixedCell leaves the worksheet untouched for that
     * axis.
     */
    private int frozenRowCount = -1;
    private int frozenColumnCount = -1;
    /**
     * Limits read once at class load from the edcReportSplit property group, each falling back to
     * the given default when the property is missing or not numeric.
     */
    public static final int EXPORT_MAX_SIZE = Util.getIntValue(CommonUtil.getPropValue("edcReportSplit", "exportMaxSize"), 10000);
    public static final int MAX_RANGE = Util.getIntValue(CommonUtil.getPropValue("edcReportSplit", "maxRange"), 1000);
    public static final int SPLITNUM = Util.getIntValue(CommonUtil.getPropValue("edcReportSplit", "splitNum"), 100);

    /**
     * -1 marks paging as not yet computed; both fields are public and are also reachable through
     * their accessors.
     */
    public int pageNum = -1;
    public int pageTotal = -1;
    private boolean isOutOfRange = false;
    private Map<String, Integer> dataSizeMap = new HashMap<>();
    private List<String> dataTableList = new ArrayList<>();
    private boolean isMobile = false;

    private int type = 0;
    private int isExport = 0;//是否导出，0-否 1-是

    public ReportSheet getSheet() {
        return sheet;
    }

    public void setSheet(ReportSheet sheet) {
        this.sheet = sheet;
    }

    /**
     * When save is true, or no sheetId was sent, a new group-cross sheet is built from the
     * request's field lists; otherwise the stored sheet and its settings are loaded by sheetId.
     */
    public AnalysisParams(Params params, boolean save) {
        this.params = params;
        sheetId = params.getString("sheetId");
        isExport = params.getInt("isExport", 0);
        sheetIndex = params.getInt("sheetIndex", 0);
        //未传sheetIndex时按sheetName查找
        if(Util.isEmpty(params.getString("sheetIndex")) && Util.isNotEmpty(params.getString("sheetName"))){
            String sheetName = params.getString("sheetName");
            Integer index = new ReportSheetBiz().getSheetIndexBySheetName(sheetId, sheetName);
            if(Util.isNotEmpty(index)){
                sheetIndex = index;
            }
        }
        // Captured before realSheetIndex is applied, so showSheetIndex keeps the index the caller
        // asked to show while sheetIndex may point elsewhere.
        showSheetIndex = sheetIndex;
        //优先使用原始的sheetIndex
        sheetIndex = params.getInt("realSheetIndex", sheetIndex);
        isMobile = "1".equals(params.getString("ismobile"));
        type = Util.getIntValue(params.getString("type"),0);
        boolean noSheetId = Util.isEmpty(sheetId);
        if (save || noSheetId) {
            sheet = new ReportSheet();
            sheet.setQuickType(QuickType.GroupCross);
            // With no sheetId the new sheet takes its uuid from the newId parameter.
            sheet.setUuid(noSheetId ? params.getString("newId") : sheetId);
            xFields = params.getList(AnalysisLineField.class, "xFields");
            yFields = params.getList(AnalysisLineField.class, "yFields");
            zFields = params.getList(AnalysisLineField.class, "zFields");
            // When saving, initFields is skipped, so fields stays null and only the raw x, y and z
            // lists are held.
            if (save == false) {
                initFields();
            }
            pageSetting = new PageSetting();
            pageSetting.setSplit(new PageSplitSetting());
            isInit = true;
        } else {
            //查询分析所对应的Sheet
            sheet = new ReportSheetBiz().getReportSheetById(sheetId, false, isMobile);
            if (sheet != null) {
                // For custom sheets, an index above the highest stored sheetIndex falls back to
                // the first sheet (0).
                if(sheet.getQuickType() == QuickType.Custom){
                    Integer maxIndex = new ReportSheetBiz().getMaxSheetIndexBySheetName(sheetId);
                    if(Util.isNotEmpty(maxIndex) && sheetIndex > maxIndex ){
                        sheetIndex = 0;
                    }
                    // Counts fields per stored sheet index so the styles of this sheet can be
                    // located after those of all earlier sheets.
                    List<Map> list = DBUtil.queryForList("select count(1) total, sheetIndex from edc_reportSheetField where reportSheetId = ? GROUP BY sheetIndex", Map.class, sheet.getUuid());
                    int firstStyleIndex = 0;
                    for(Map<String,Object> map : list){
                        // This local shadows the field; the comparison below uses this.sheetIndex
                        // for the requested sheet. Example: stored indices 0, 1, 2 with 3, 5 and 4
                        // fields and a requested index of 2 give firstStyleIndex 3 + 5 = 8.
                        int sheetIndex = Util.getIntValue(Util.null2String(map.get("sheetIndex")),0);
                        int total = Util.getIntValue(Util.null2String(map.get("total")),0);
                        if(this.sheetIndex > sheetIndex){
                            firstStyleIndex += total;
                        }
                    }
                    sheet.setFirstStyleIndex(firstStyleIndex);
                }
                // The engine chosen by the sheet's quick type fills the sheet's x, y, z and field
                // lists, which are copied out below.
                Engine engine = Engine.getInstance(sheet.getQuickType());
                engine.getFields(sheet, this.sheetIndex, isMobile);
                xFields = sheet.getxFields();
                yFields = sheet.getyFields();
                zFields = sheet.getzFields();
                // Group-cross sheets recompute their layout from the line fields and use a default
                // page setting; they load no sheet or workbook properties.
                if(sheet.getQuickType() == QuickType.GroupCross){
                    initFields();
                    pageSetting = new PageSetting();
                    pageSetting.setSplit(new PageSplitSetting());
                } else {
                    fields = sheet.getFields();
                    this.reportSheetProps = DBUtil.queryForObject(" select gridline, rowHeaderVisible, colHeaderVisible,name, printInfo printInfoStr,printLineVisible, child_merge childMerge, column_config columnConfig from edc_reportSheetProps where sheetid = ?  and sheetIndex = ? ", EdcReportSheetProps.class, sheetId, this.sheetIndex);
                    this.reportWorkbookProps = DBUtil.queryForObject(" select backgroundImage, backgroundImageLayout from edc_reportWorkbookProps where sheetid = ? ", EdcReportWorkbookProps.class, sheetId);
                    pageSetting = new PageSettingBiz().get(sheetId, this.sheetIndex);
                    // The split type is read only when splitting is enabled and a split setting
                    // exists; otherwise all four flags stay false.
                    if (pageSetting.isEnableSplit() && pageSetting.getSplit() != null) {
                        enableFieldSplit = "field".equals(pageSetting.getSplit().getSplitType());
                        enableRowColSplit = "rowcol".equals(pageSetting.getSplit().getSplitType());
                        enableWidthHeightSplit = "widthheight".equals(pageSetting.getSplit().getSplitType());
                        enableDataRowSplit = "dataRow".equals(pageSetting.getSplit().getSplitType());
                    }
                    // column_config holds JSON; only its enableColumn boolean is read, and
                    // enableColumn stays false when the config is null or empty.
                    if(reportSheetProps.getColumnConfig() != null && !reportSheetProps.getColumnConfig().isEmpty()){
                        this.enableColumn = JSONObject.parseObject(reportSheetProps.getColumnConfig()).getBooleanValue("enableColumn");
                    }
                }
                // Reached only when the stored sheet exists.
                this.isInit = true;
            }
        }
    }

    public AnalysisParams(Params params) {
        this(params, false);
    }

    /**
     * Lays out a cross table: x fields run down one column, y fields run across one row, and z
     * fields follow the y fields in that row. Example: two x, one y and two z fields give x cells
     * at (0,1) and (1,1) each spanning 2, the y cell at (2,0) and z cells at (2,1) and (2,2).
     */
    public void initFields() {
        // Both counts are taken before z fields are merged, so the merge does not shift the
        // positions computed from them.
        int col = yFields.size();
        int row = xFields.size();
        // With no y fields the z fields join the x list (this branch also runs when both lists are
        // empty); with no x fields they join the y list. The x or y list is changed in place.
        if (col == 0) {
            xFields.addAll(zFields);
            zFields = new ArrayList<>();
        } else if (row == 0) {
            yFields.addAll(zFields);
            zFields = new ArrayList<>();
        }
        int zSize = zFields.size();
        int index = 0;
        fields = new ArrayList<>();
        for (AnalysisLineField field : xFields) {
            AnalysisField f = field.toField();
            f.setX(index++);
            f.setY(col);
            // Each x field spans one cell per z field, and at least one cell when there are none.
            f.setyCount(Math.max(1, zSize));
            f.setExpandType(AnalysisExpandType.Horizontal);
            f.setThumbnail(AnalysisThumbnail.NoDisplay);
            f.setHiddenContext("0");
            f.setCellType(AnalysisCellType.Field);
            fields.add(f);
        }
        index = 0;
        for (AnalysisLineField field : yFields) {
            AnalysisField f = field.toField();
            f.setY(index++);
            f.setX(row);
            f.setExpandType(AnalysisExpandType.Vertical);
            f.setThumbnail(AnalysisThumbnail.NoDisplay);
            f.setHiddenContext("0");
            f.setCellType(AnalysisCellType.Field);
            fields.add(f);
        }
        index = 0;
        for (AnalysisLineField field : zFields) {
            AnalysisField f = field.toField();
            f.setY(col + index++);
            f.setX(row);
            f.setExpandType(AnalysisExpandType.Vertical);
            f.setThumbnail(AnalysisThumbnail.NoDisplay);
            f.setHiddenContext("0");
            f.setCellType(AnalysisCellType.Field);
            fields.add(f);
        }
    }

    /**
     * setSheetProps runs first because it may rename the sheet and rekey it in the workbook's
     * sheet map before the remaining steps write to it.
     */
    public void makeupWorkbook(Workbook workbook, WorkSheet sheet) {
        setSheetProps(workbook, sheet);
        analysisConditionRule(sheet);
        analysisFixedCell(sheet);
        setWorkbookProps(workbook);
    }

    private void setWorkbookProps(Workbook workbook) {
        EdcReportWorkbookProps props = getReportWorkbookProps();
        if (props != null) {
            workbook.setBackgroundImage(props.getBackgroundImage());
            workbook.setBackgroundImageLayout(props.getBackgroundImageLayout());
        }
    }

    private void analysisFixedCell(WorkSheet sheet) {
        // Freeze counts come from analysisFrozenCell or the setters; it must have run before this
        // for freezes to appear.
        if (frozenRowCount != -1) {
            sheet.setFrozenRowCount(frozenRowCount);
        }
        if (frozenColumnCount != -1) {
            sheet.setFrozenColumnCount(frozenColumnCount);
        }
    }

    private void setSheetProps(Workbook workbook, WorkSheet sheet) {
        EdcReportSheetProps props = getReportSheetProps();
        if (props != null) {
            // Each visibility flag is stored as an int, and only 1 means visible.
            sheet.setRowHeaderVisible(props.getRowHeaderVisible() == 1);
            sheet.setColHeaderVisible(props.getColHeaderVisible() == 1);
            sheet.set__gridline(props.getGridline() == 1);
            sheet.setPrintLineVisible(props.getPrintLineVisible() == 1);
            if (Util.isNotEmpty(props.getPrintInfoStr())) {
                sheet.setPrintInfo(JSONObject.parseObject(props.getPrintInfoStr()));
                // Called only after print info has been set from the stored JSON.
                sheet.equalRatio();
            }
            if (Util.isNotEmpty(props.getName())) {
                // The sheet map is keyed by name, so the entry is removed under the old name and
                // put back under the new one to keep key and name equal.
                workbook.getSheets().remove(sheet.getName());
                sheet.setName(props.getName());
                workbook.getSheets().put(sheet.getName(), sheet);
            }
        }
        //前端动态赋值
        String dynamicValue = params.getString("dynamicValue");
        // Applied after the stored name, so a non-empty dynamicValue wins over it.
        if (Util.isNotEmpty(dynamicValue)) {
            workbook.getSheets().remove(sheet.getName());
            sheet.setName(dynamicValue);
            workbook.getSheets().put(sheet.getName(), sheet);
        }
    }

    /**
     * Walks every cell bound to a field and, in a fixed order, applies value, style, display and
     * hidden-context transforms, then prefix and suffix, multi-language text, QR or bar codes and
     * HTML stripping, and finally the hyperlink transform.
     */
    public void analysisTrans(WorkSheet sheet) {
        // Transform caches keyed by AnalysisField, so each transform is created once per field
        // rather than once per cell, across all the cells that field expands into.
        Map<AnalysisField, Trans> valueTransMap = new HashMap<>();
        Map<AnalysisField, Trans> styleTransMap = new HashMap<>();
        Map<AnalysisField, Trans> displayTransMap = new HashMap<>();
        Map<AnalysisField, Trans> hiddenContextTransMap = new HashMap<>();
        WorkSheetCell workSheetCell = sheet.getData().getEndCell();
        // A sheet with no data has no end cell, and nothing is transformed.
        if(workSheetCell == null){
            return;
        }
        sheet.getData().forEach((row, col, cell) -> {
            Field field = cell.getField(true);
            if (field != null) {
                // The link is set before the value is rewritten, while the raw cell value is still
                // present.
                HreflinkTrans.instance.setHreflink(cell);
                AnalysisField analysisField = field.getField();
                Trans valueTrans = valueTransMap.get(analysisField);
                if (valueTrans == null) {
                    String transType = analysisField.getTransType();
                    valueTrans = Trans.getTransInstance(transType);
                    valueTrans.setUser(getParams().getUser());
                    valueTransMap.put(analysisField, valueTrans);
                }
                // Count display cells hold a count, not a field value, so the value transform is
                // skipped for them.
                if(valueTrans != null && !AnalysisDisplayType.Count.equals(analysisField.getDisplayType())){
                    valueTrans.execute(cell.getValue() == null ? null : cell.getValue().toString(), analysisField.transSelectOptionMap(), cell);
                }
                Trans styleTrans = styleTransMap.get(analysisField);
                if (styleTrans == null) {
                    String styleTransType = analysisField.getStyleTransType();
                    styleTrans = Trans.getStyleTransInstance(styleTransType);
                    styleTransMap.put(analysisField, styleTrans);
                }
                if (styleTrans != null) {
                    styleTrans.execute(cell.getValue() == null ? null : cell.getValue().toString(), analysisField.getStyleTransMap(), cell);
                }
                Trans disPlayTrans = displayTransMap.get(analysisField);
                if (disPlayTrans == null) {
                    AnalysisDisplayType displayType = analysisField.getDisplayType();
                    disPlayTrans = Trans.getDisplayInstance(displayType);
                    displayTransMap.put(analysisField, disPlayTrans);
                }
                if (disPlayTrans != null) {
                    disPlayTrans.execute(cell.getValue() == null ? null : cell.getValue().toString(), analysisField.getStyleTransMap(), cell);
                }
                Trans hiddenContextTrans = hiddenContextTransMap.get(analysisField);
                if (hiddenContextTrans == null) {
                    hiddenContextTrans = Trans.getHiddenContextInstance(analysisField.getHiddenContext());
                    hiddenContextTransMap.put(analysisField, hiddenContextTrans);
                }
                // Hidden-context transforms get the sheet's last row and column, not the current
                // cell's, as strings in the map.
                if (hiddenContextTrans != null && workSheetCell != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("row", String.valueOf(workSheetCell.getRow()));
                    map.put("col", String.valueOf(workSheetCell.getCol()));
                    hiddenContextTrans.execute(cell.getValue() == null ? null : cell.getValue().toString(), map, cell);
                }
                // Applied only when the prefix/suffix list has at least two entries; formula cells
                // have the text wrapped around the formula, others around the value, with an empty
                // string used when it is empty.
                if (analysisField.getPrefixAndSuffix() != null && analysisField.getPrefixAndSuffix().size() > 1) {
                    if(analysisField.getCellType() == AnalysisCellType.Formula ){
                        cell.setFormula(ReportUtil.getFullCellText(analysisField, Util.isEmpty(cell.getFormula()) ? "" : cell.getFormula()).toString());
                    } else {
                        cell.setValue(ReportUtil.getFullCellText(analysisField, Util.isEmpty(cell.getValue()) ? "" : cell.getValue().toString()));
                    }
                }
                if(analysisField.isMutilLanuage() && Util.isNotEmpty(cell.getValue())){
                    cell.setValue(Util.formatMultiLang(cell.getValue().toString()));
                }
                if (Util.isNotEmpty(analysisField.getQrcodeType()) && Util.isNotEmpty(cell.getValue())) {
                    // The style is cloned from the field's style so that setting a background
                    // image affects only this cell.
                    cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
                    if ("qrcode".equals(analysisField.getQrcodeType())) {
                        // The value is Base64-encoded and then URL-encoded before it goes into the
                        // code image URL.
                        cell.getStyle().setBackgroundImage(GCONSTUtil.getContextPath() + "/api/edc/report/board/getQrBarCode?type=qrcode&content=" + Util.encode(Util.toBase64(cell.getValue().toString())));
                        // The QR text is kept only when the field has a PC or mobile link and
                        // qrcodelink is "1"; otherwise only the image shows.
                        if((Util.isEmpty(analysisField.getHreflink()) && Util.isEmpty(analysisField.getMbhreflink()) || !"1".equals(analysisField.getQrcodelink()))){
                            cell.setValue("");
                        }
                    } else if ("barcode".equals(analysisField.getQrcodeType())) {
                        cell.getStyle().setBackgroundImage(GCONSTUtil.getContextPath() + "/api/edc/report/board/getQrBarCode?type=barcode&content=" + Util.encode(Util.toBase64(cell.getValue().toString())));
                        // Barcode cells always show only the image.
                        cell.setValue("");
                    }
                }
                if ("1".equals(analysisField.getIsHtml()) && Util.isNotEmpty(cell.getValue())) {
                    cell.setValue(transHtmlToStr(cell.getValue().toString()));
                }
                HreflinkTrans.instance.trans(cell);
            }
        });
    }

    /**
     * 设置冻结窗格
     */
    public void analysisFrozenCell() {
        if (this.sheet.getQuickType() == QuickType.Custom) {
            // Only the first field with fixed equal to 1 counts; its minimum cell's X gives the
            // frozen row count and its Y the frozen column count.
            Optional<AnalysisField> obj = fields.stream().filter(d -> d.getFixed() == 1).findFirst();
            if (obj.isPresent()) {
                AnalysisField fixedField = obj.get();
                OffSet cell = fixedField.getMinCell();
                setFrozenRowCount(cell.getX());
                setFrozenColumnCount(cell.getY());
            }
        }
    }

    /**
     * 解析条件格式
     */
    private void analysisConditionRule(WorkSheet sheet) {
        // Key is the template field's position as "x@y", so all cells expanded from one field
        // share one rule list whose ranges build up cell by cell.
        final Map<String, List> conditionMap = new HashMap<>();
        sheet.getData().forEach((row, col, cell) -> {
            Field field = cell.getField(true);
            if (field != null) {
                AnalysisField analysisField = field.getField();
                if(analysisField != null){
                    JSONArray conditionRule = analysisField.getConditionRule();
                    if (conditionRule != null && conditionRule.size() > 0) {
                        // Only cells whose field has rules get their value passed through
                        // switchValue before the rule ranges are recorded.
                        cell.setValue(ReportUtil.switchValue(Util.isEmpty(cell.getValue()) ? "" :cell.getValue().toString()));
                        int filedRow = analysisField.getX();
                        int fieldCol = analysisField.getY();
                        if(conditionMap.containsKey(filedRow + "@" + fieldCol)){
                            List<Map<String, Object>> rule = conditionMap.get(filedRow + "@" + fieldCol);
                            // Example: a field at (3,2) that expands into three cells produces the
                            // key "3@2" once; the rules are generated on the first cell and the
                            // other two only add their ranges.
                            ReportUtil.setRange4ConditionRule(rule, row, col);
                        } else {
                            List<Map<String, Object>> rule = ReportUtil.generateConditionRule(conditionRule);
                            ReportUtil.setRange4ConditionRule(rule, row, col);
                            conditionMap.put(filedRow + "@" + fieldCol, rule);
                        }
                    }
                }
            }
        });
        // Each non-empty rule list is added to the sheet once, after all cells have been visited.
        for(List ja : conditionMap.values()){
            if(ja != null && ja.size() > 0){
                sheet.addConditionRule(ja);
            }
        }
    }

    /**
     * Turns rich text into plain text: p and br tags become newlines and carriage returns are
     * dropped before tags are stripped, then common named and numeric entities are replaced with
     * their characters.
     */
    public String transHtmlToStr(String str) {
        try {
            str = Util.HTMLtoTxt(Util.replaceString(Util.replaceString2(str, "(?:<p>|</p>|<br>|<br/>)", "\n"), "\r", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (str.contains("&nbsp;")) {
            str = str.replace("&nbsp;", " ");
        }
        if (str.contains("&quot;")) {
            str = str.replace("&quot;", "\"");
        }
        if (str.contains("&apos;")) {
            str = str.replace("&apos;", "'");
        }
        if (str.contains("&amp;")) {
            // &amp; is replaced before &lt; and &gt;, so the text &amp;lt; ends up as <; moving
            // these steps changes that result.
            str = str.replace("&amp;", "&");
        }
        if (str.contains("&lt;")) {
            str = str.replace("&lt;", "<");
        }
        if (str.contains("&gt;")) {
            str = str.replace("&gt;", ">");
        }

        if (str.contains("&#39;")) {
            str = str.replace("&#39;", "'");
        }
        if (str.contains("&#34;")) {
            str = str.replace("&#34;", "\"");
        }

        if (str.contains("&ldquo;")) {
            str = str.replace("&ldquo;", "“");
        }
        if (str.contains("&rdquo;")) {
            str = str.replace("&rdquo;", "”");
        }
        if (str.contains("&lsquo;")) {
            str = str.replace("&lsquo;", "‘");
        }
        if (str.contains("&rsquo;")) {
            str = str.replace("&rsquo;", "’");
        }
        if (str.contains("&hellip;")) {
            str = str.replace("&hellip;", "…");
        }
        if (str.contains("&mdash;")) {
            str = str.replace("&mdash;", "—");
        }
        if (str.contains("&Oslash;")) {
            str = str.replace("&Oslash;", "Ø");
        }
        if (str.contains("&oslash;")) {
            str = str.replace("&oslash;", "ø");
        }

        return str;
    }

    public EdcReportSheetProps getReportSheetProps() {
        return reportSheetProps;
    }
    /**
     * Returns 0 when no sheet properties were loaded, which is the case for group-cross and new
     * sheets.
     */
    public int getChildMerge() {
        if(reportSheetProps == null){
            return 0;
        }
        return reportSheetProps.getChildMerge();
    }

    public void setReportSheetProps(EdcReportSheetProps reportSheetProps) {
        this.reportSheetProps = reportSheetProps;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public List<AnalysisField> getFields() {
        return fields;
    }

    public void setFields(List<AnalysisField> fields) {
        this.fields = fields;
    }

    public List<AnalysisLineField> getxFields() {
        return xFields;
    }

    public void setxFields(List<AnalysisLineField> xFields) {
        this.xFields = xFields;
    }

    public List<AnalysisLineField> getyFields() {
        return yFields;
    }

    public void setyFields(List<AnalysisLineField> yFields) {
        this.yFields = yFields;
    }

    public List<AnalysisLineField> getzFields() {
        return zFields;
    }

    public void setzFields(List<AnalysisLineField> zFields) {
        this.zFields = zFields;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public List<Chart> getCharts() {
        return charts;
    }

    public void setCharts(List<Chart> charts) {
        this.charts = charts;
    }

    public EdcReportWorkbookProps getReportWorkbookProps() {
        return reportWorkbookProps;
    }

    public void setReportWorkbookProps(EdcReportWorkbookProps reportWorkbookProps) {
        this.reportWorkbookProps = reportWorkbookProps;
    }

    public PageSetting getPageSetting() {
        return pageSetting;
    }

    public void setPageSetting(PageSetting pageSetting) {
        this.pageSetting = pageSetting;
    }

    /**
     * Reads through pageSetting and its split setting; the constructor sets both for group-cross
     * and new sheets, and leaves pageSetting null when the stored sheet is not found.
     */
    public String getSplitStartEmptyText() {
        return pageSetting.getSplit().getStartEmptyText();
    }

    public String getSplitEmptyText() {
        return pageSetting.getSplit().getEmptyText();
    }

    public boolean enableFieldSplit() {
        return enableFieldSplit;
    }

    public boolean enableSplit() {
        return pageSetting.isEnableSplit();
    }

    /**
     * Page splitting is off while exporting (isExport not 0) and when the split type is data-row,
     * even if splitting is enabled in the page setting.
     */
    public boolean enableSplit(int isExport) {
        return pageSetting.isEnableSplit() && isExport == 0 && !enableDataRowSplit;
    }


    public AnalysisField getSplitMainField() {
        return splitMainField;
    }

    public void setSplitMainField(AnalysisField splitMainField) {
        this.splitMainField = splitMainField;
    }

    /**
     * A start cell is a range of zero rows and zero columns at the given position.
     */
    public void setStartCell(int row, int col) {
        setStartCell(new WorkSheetRange(row, col, 0, 0));
    }

    public WorkSheetRange getStartCell() {
        return startCell;
    }

    public void setStartCell(WorkSheetRange startCell) {
        this.startCell = startCell;
    }

    public int getFrozenRowCount() {
        return frozenRowCount;
    }

    public void setFrozenRowCount(int frozenRowCount) {
        this.frozenRowCount = frozenRowCount;
    }

    public int getFrozenColumnCount() {
        return frozenColumnCount;
    }

    public void setFrozenColumnCount(int frozenColumnCount) {
        this.frozenColumnCount = frozenColumnCount;
    }

    public boolean isEnableRowColSplit() {
        return enableRowColSplit;
    }

    public void setEnableRowColSplit(boolean enableRowColSplit) {
        this.enableRowColSplit = enableRowColSplit;
    }

    public boolean isEnableWidthHeightSplit() {
        return enableWidthHeightSplit;
    }

    public void setEnableWidthHeightSplit(boolean enableWidthHeightSplit) {
        this.enableWidthHeightSplit = enableWidthHeightSplit;
    }

    public boolean isEnableDataRowSplit() {
        return enableDataRowSplit;
    }

    public void setEnableDataRowSplit(boolean enableDataRowSplit) {
        this.enableDataRowSplit = enableDataRowSplit;
    }

    public boolean getOutOfRange() {
        return isOutOfRange;
    }

    public void setOutOfRange(boolean outOfRange) {
        isOutOfRange = outOfRange;
    }

    public Map<String, Integer> getDataSizeMap() {
        return dataSizeMap;
    }

    public void setDataSizeMap(Map<String, Integer> dataSizeMap) {
        this.dataSizeMap = dataSizeMap;
    }

    public List<String> getDataTableList() {
        return dataTableList;
    }

    public void setDataTableList(List<String> dataTableList) {
        this.dataTableList = dataTableList;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public int getShowSheetIndex() {
        return showSheetIndex;
    }

    public void setShowSheetIndex(int showSheetIndex) {
        this.showSheetIndex = showSheetIndex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsExport() {
        return isExport;
    }

    public void setIsExport(int isExport) {
        this.isExport = isExport;
    }

    private int count = 0;
    /**
     * Cap on cells parsed per request, read from the maxCellCount property with a default of
     * 100000.
     */
    public static final int DEFAULT_MAX_CELL_COUNT = Util.getIntValue(CommonUtil.getPropValue("edcReportSplit", "maxCellCount"), 100000);
    /**
     * Adds size to the running count and fails when the total passes the cap outside export.
     * Example: at 99990, adding 20 gives 100010 > 100000 and throws with the count unchanged; with
     * isExport 1 the count just becomes 100010.
     */
    public void setCountAndCheck(int size){
        int newCount = count + size;
        if(newCount > DEFAULT_MAX_CELL_COUNT && getIsExport() == 0){
            throw new ReportException("解析单元格数量超过限制" + DEFAULT_MAX_CELL_COUNT + ", 停止解析");
        }
        this.count = newCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Rows per page from the split setting; pageSetting must have been set by the constructor.
     */
    public int getPageRowCount() {
        return pageSetting.getSplit().getPageRowCount();
    }


    /**
     * Set by the constructor from the column config of stored non-group-cross sheets; false
     * otherwise.
     */
    private boolean enableColumn;

    public boolean isEnableColumn() {
        return enableColumn;
    }

    public void setEnableColumn(boolean enableColumn) {
        this.enableColumn = enableColumn;
    }
}
