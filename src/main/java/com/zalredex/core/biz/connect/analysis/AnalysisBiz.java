/*
 * Saves custom and group-cross report sheets and renders them for display, either live from the
 * report engine or from a stored snapshot. The save paths first get the sheet id from
 * ReportSheetBiz. For custom sheets they then turn the workbook's styled cells into AnalysisField
 * objects kept in connectedFields. Each save path then hands this object to the engine, which
 * reads the id and fields back through the getters. saveCustomSheet also upserts workbook and
 * per-sheet display properties and runs a cycle check over the cells' left and top parent links,
 * leaving a message in errMsg when one is found. The render paths return either split pages or the
 * whole workbook as compressed text cut into chunks, stored under random keys in the util table
 * map so the response carries only keys.
 */
package com.zalredex.core.biz.connect.analysis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Params;
import com.zalredex.action.ServiceUtil;
import com.zalredex.analysis.engine.Engine;
import com.zalredex.analysis.util.SplitUtil;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.board.ReportSheetBiz;
import com.zalredex.core.biz.connect.engine.impl.YunConnectThreadLocal;
import com.zalredex.core.cmd.board.SaveCustomSheetCmd;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.QuickType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.QueryField;
import com.zalredex.core.entity.SheetSnapshot;
import com.zalredex.core.entity.SheetSnapshotDt;
import com.zalredex.core.service.impl.ReportDataSetServiceImpl;
import com.zalredex.core.spreadjs.AnalysisFieldCellType;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCellStyle;
import com.zalredex.core.spreadjs.WorkSheetRange;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.core.util.FieldAnalysisUtil;
import com.zalredex.core.util.LogUtil;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.ReportException;
import com.zalredex.util.StringUtil;
import com.zalredex.util.UUID;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Instances carry state between steps: the save methods set cmd, reportSheetId and connectedFields
 * before calling engine.saveFields(this), and the cycle check accumulates visited cells in
 * hasCheckField.
 */
public class AnalysisBiz {

    /**
     * Null until saveCustomSheet, saveAsCustom or setConnectedFields fills it.
     */
    private List<AnalysisField> connectedFields ;

	//计算Sheet
    private String reportSheetId;
    
    /**
     * Keys (sheetIndex@x@y) of cells the cycle check has already walked. It spans every start cell
     * of a check and nothing in this class clears it, so a cell walked once counts as cycle-free
     * on later visits by this instance.
     */
    private List<String> hasCheckField = new ArrayList<>();

    /**
     * Set when saveCustomSheet finds a cycle, or through setErrMsg; nothing here resets it.
     */
    private String errMsg;

	/**
	 * Request of the last save call; getEngine takes the user from it and saveAsCustom logs its
	 * params.
	 */
	private Params cmd;

	public Params getCmd() {
		return cmd;
	}

	/**
	 * Builds AnalysisParams from the request and renders live; unlike analysisBySheetId it does
	 * not return early when the params are not initialised.
	 */
	public JSONObject analysis(Params cmd){

		AnalysisParams analysisParams = new AnalysisParams(cmd);

    	return this.analysisByAnalysisParams(analysisParams);

	}

	public void saveAsCustom(Params cmd){

    	// cmd must be set before getEngine runs, because getEngine reads the user from it.
    	this.cmd = cmd;

		this.reportSheetId = new ReportSheetBiz().updateSheet(cmd,QuickType.Custom);

		// A missing workbook yields an empty list rather than null, so the engine gets a list here
		// either way.
		this.connectedFields = getFieldsFromWorkbook((Workbook) cmd.getObjectFromBase64(Workbook.class, "workbook"));

		Engine engine = getEngine(QuickType.Custom);

		engine.saveFields(this);
		
		// The audit log is written only after the fields are saved, with the sheet id as both main
		// key and target, and the request's name as description.
		LogUtil logUtil = new LogUtil();
		logUtil.setUser(this.cmd.getUser());
		logUtil.setMainPrimarykey(reportSheetId);
		logUtil.setTargetId(reportSheetId);
		logUtil.setModetype("edcreport");
		logUtil.setPagetype("board");
		logUtil.setOperateType("SAVE");
		logUtil.setOperate("saveAsCustom");
		logUtil.setDescription(cmd.getString("name"));
		logUtil.setParams(this.cmd.getParams());
		logUtil.generateMainLog();

	}

	/**
	 * Unlike saveAsCustom, a null workbook stops after the sheet record is updated: fields,
	 * properties and charts are left as they are, and connectedFields keeps whatever it held
	 * before.
	 */
	public void saveCustomSheet(SaveCustomSheetCmd cmd){

    	this.cmd = cmd;

		this.reportSheetId = new ReportSheetBiz().updateSheet(cmd,QuickType.Custom);

		Workbook workbook = cmd.getObjectFromBase64(Workbook.class, "workbook");

    	if( workbook != null ){

    		this.connectedFields = getFieldsFromWorkbook( workbook);

            updateSheetProps( workbook);

			Engine engine = getEngine(QuickType.Custom);
			
			//计算单元格依赖的父单元格
			new FieldAnalysisUtil().analysisFieldParent(this.connectedFields);

			// Parent analysis above runs first, so the engine saves the fields after
			// FieldAnalysisUtil has processed them.
			engine.saveFields(this);

			engine.saveCharts(workbook,reportSheetId);

			// The check runs after fields and charts are saved, so a cycle does not undo the save;
			// it only sets errMsg, which callers read through getErrMsg. The message is a label
			// looked up in the current language.
			if(checkCyclicDependence()){//循环检测
				this.errMsg = CommonUtil.getHtmlLabelName(528436, Util.getIntValue(CommonUtil.getLanguage()));
			}

		}

	}

	/**
	 * 检测循环依赖
	 */
	private boolean checkCyclicDependence(){
        // Only cells with a complete left pair or top pair join the map, keyed sheetIndex@x@y,
        // e.g. "0@4@2". A parent link that points to a cell with no links of its own finds nothing
        // in the map and ends that branch.
        Map<String,AnalysisField> fieldMap = new HashMap<>();
        List<AnalysisField> fieldList = new ArrayList<>();
        for(AnalysisField field : connectedFields){
            if(field.getLeftX() > -1 && field.getLeftY() > -1 || field.getTopX() > -1 && field.getTopY() > -1){
                fieldList.add(field);
                fieldMap.put(field.getSheetIndex() + "@" + field.getX() + "@" + field.getY(),field);
            }
        }
        // Each linked cell starts a walk, but cells already in hasCheckField end at once, so the
        // first walk that reaches a cell does all its work.
        for(AnalysisField filed:fieldList){
            // One parents list serves both the left and the top branch of a start cell, and each
            // cell leaves it again once its own walk ends.
            List<String> parents = new ArrayList<>();
            if(startCheckCyclic(filed,fieldMap,parents)){
                // Stops at the first cycle found; later cells are not checked.
                return true;
            }
        }
		return false;
	}


    /**
     * 开始循环依赖检测
     */
	private boolean startCheckCyclic(AnalysisField filed,Map<String,AnalysisField> fieldMap,List<String> parents){

		// A null field comes from a parent key missing in fieldMap and counts as no cycle.
		if(filed == null) {
			return false;
        }

		// Finding the key already on the current path means the walk came back to it. Example: A
		// at 0@1@1 has left parent 2,2 and B at 0@2@2 has left parent 1,1; starting at A the path
		// becomes [A, B], the lookup from B finds A on it, and the result is true.
		if(parents.contains(filed.getSheetIndex() + "@" + filed.getX() + "@" + filed.getY())){
			return true;
		}else {
			parents.add(filed.getSheetIndex() + "@" + filed.getX() + "@" + filed.getY());
		}

		// A cell already walked from an earlier start or branch is popped off the path and treated
		// as acyclic, so its parents are not walked again.
		if(hasCheckField.contains(filed.getSheetIndex() + "@" + filed.getX() + "@" + filed.getY())){
			parents.remove(filed.getSheetIndex() + "@" + filed.getX() + "@" + filed.getY());
			return false;
		}else {
            hasCheckField.add(filed.getSheetIndex() + "@" + filed.getX() + "@" + filed.getY());
        }

		// A cell whose left and top parents are the same cell is reported as a cycle outright.
		if(filed.getLeftX() > -1 && filed.getLeftY() > -1 && filed.getTopX() > -1 &&  filed.getTopY() > -1) {
			if(filed.getLeftX() == filed.getTopX()) {
		    	if(filed.getLeftY() == filed.getTopY()) {
		        	return true;
		        }
		    }
        }

        boolean isLC = false;
        boolean isTc = false;
        if(filed.getLeftX() > -1 && filed.getLeftY() > -1) {
        	// Parent lookups reuse the cell's own sheetIndex, so links only reach cells on the
        	// same sheet.
        	isLC = startCheckCyclic(fieldMap.get(filed.getSheetIndex() + "@" + filed.getLeftX() + "@" + filed.getLeftY()),fieldMap,parents);
        }
        if(filed.getTopX() > -1 && filed.getTopY() > -1) {
        	// The top branch runs even when the left one already found a cycle; the two results
        	// are ORed at the end.
        	isTc = startCheckCyclic(fieldMap.get(filed.getSheetIndex() + "@" + filed.getTopX() + "@" + filed.getTopY()),fieldMap,parents);
        }
        // Popping the key after both branches keeps the path equal to the chain from the start
        // cell, so a cell reached through two separate branches is not mistaken for a cycle.
        parents.remove(filed.getSheetIndex() + "@" + filed.getX() + "@" + filed.getY());
        return (isLC || isTc);
	}

	/**
	 * Persists workbook-level and per-sheet display settings for reportSheetId, reconciling the
	 * stored per-sheet rows against the sheets now in the workbook.
	 */
	private void updateSheetProps(Workbook workbook){

        String backgroundImage = workbook.getBackgroundImage();
        int backgroundImageLayout = workbook.getBackgroundImageLayout();
        // Upsert: an existing row for the sheet id is updated, otherwise one is inserted.
        String sheetId = DBUtil.queryForObject(" select sheetId from edc_reportWorkbookProps where sheetId = ?",String.class,reportSheetId);
        if(StringUtil.isNotBlank(sheetId)) {
            DBUtil.update(" update edc_reportWorkbookProps set backgroundImage = ?, backgroundImageLayout = ?, scrollbarShowMax = ?, excelSheet = ?, secondauth = ?, doubleauth = ?, authverifier = ? where sheetId = ?",backgroundImage,backgroundImageLayout,workbook.getIntScrollbarShowMax(),workbook.getIntExcelSheet(),workbook.getIntSecondauth(),workbook.getIntDoubleauth(),workbook.getIntAuthverifier(),sheetId);
        } else {
            DBUtil.update(" insert into edc_reportWorkbookProps (sheetId, backgroundImage, backgroundImageLayout, scrollbarShowMax, excelSheet, secondauth, doubleauth, authverifier)  values (?,?,?,?,?,?,?,?)",reportSheetId,backgroundImage,backgroundImageLayout,workbook.getIntScrollbarShowMax(),workbook.getIntExcelSheet(),workbook.getIntSecondauth(),workbook.getIntDoubleauth(),workbook.getIntAuthverifier());
        }

        List<Map> list = DBUtil.queryForList(" select uuid, sheetId, sheetIndex from edc_reportSheetProps where sheetId = ?",Map.class,reportSheetId);

        Map<String,Object> map = new HashMap<>();
        // Existing per-sheet rows are indexed by "sheetId-sheetIndex" to their uuid, e.g. "abc-1";
        // entries still left after the loop belong to sheets no longer in the workbook.
        list.forEach(obj -> map.put(obj.get("sheetId") + "-" + obj.get("sheetIndex"),obj.get("uuid")));

        workbook.getSheets().forEach((s, sheet) -> {
            String key = reportSheetId + "-" + sheet.getIndex();
            if(map.containsKey(key)){
                // An existing row is updated in place but also gets a fresh uuid; its map entry is
                // removed so the delete step below leaves it alone.
                DBUtil.update(" update edc_reportSheetProps set uuid = ?, gridline = ?, rowHeaderVisible = ?, colHeaderVisible = ?, name = ?, printinfo = ?, printLineVisible = ?, child_merge = ?, column_config = ?  where uuid = ? ", ReportUtil.UUID(), sheet.is__gridline()?1:0, sheet.is__rowColHeaderVisible()?1:0, sheet.is__rowColHeaderVisible()?1:0, sheet.getName(), Util.isEmpty(sheet.getPrintInfo())?"":sheet.getPrintInfo().toJSONString(), sheet.is__printLineVisible()?1:0, sheet.getTag() != null ? sheet.getTag().getIntValue("childMerge"):0, sheet.getTag() != null ? Util.null2String(sheet.getTag().getString("columnConfig")):"", map.get(key));
                map.remove(key);
            } else {
                DBUtil.update(" insert into edc_reportSheetProps (uuid, sheetId, sheetIndex, gridline, rowHeaderVisible, colHeaderVisible, name,printinfo,printLineVisible, child_merge, column_config) values (?,?,?,?,?,?,?,?,?,?,?)",ReportUtil.UUID(),reportSheetId,sheet.getIndex(),sheet.is__gridline()?1:0,sheet.is__rowColHeaderVisible()?1:0,sheet.is__rowColHeaderVisible()?1:0,sheet.getName(), Util.isEmpty(sheet.getPrintInfo())?"":sheet.getPrintInfo().toJSONString(), sheet.is__printLineVisible()?1:0, sheet.getTag() != null ? sheet.getTag().getIntValue("childMerge"):0, sheet.getTag() != null ? Util.null2String(sheet.getTag().getString("columnConfig")):"");
            }
        });

        if(!map.isEmpty()){
            // Rows for sheet indexes absent from the workbook are deleted by their old uuid.
            map.forEach((str,value) -> DBUtil.update(" delete from edc_reportSheetProps where uuid = ? ",value));
        }

        // Any sheetIndex left with more than one row for this sheet is cut down to the row with
        // the largest uuid.
        String sql = "select sheetindex from edc_reportSheetProps where sheetId = ? group by sheetIndex HAVING count(1) > 1";

        List<Map> repeatList = DBUtil.queryForList(sql,Map.class,reportSheetId);

        if(repeatList != null && repeatList.size() > 0){
            for(Map<String,String> repeatMap : repeatList){
                String nodeleteid = DBUtil.queryForObject("select max(uuid) from edc_reportSheetProps where sheetId = ? and sheetIndex = ?",String.class,reportSheetId,repeatMap.get("sheetindex"));
                DBUtil.update("delete from edc_reportSheetProps where sheetId = ? and sheetIndex = ? and uuid != ?",reportSheetId,repeatMap.get("sheetindex"),nodeleteid);
            }
        }

    }

	private void saveQueryFields(List<QueryField> queryFields){
	    DBUtil.update("delete from edc_reportQueryField where sheetId = ? ",reportSheetId);

        String advancedSearchType = "default";
        for (QueryField q : queryFields) {
            if(Util.isNotEmpty(q.getAdvancedSearchType())) {
                if(!advancedSearchType.equals(q.getAdvancedSearchType())) {
                    advancedSearchType = q.getAdvancedSearchType();
                    break;
                }
            }
        }

        String finalAdvancedSearchType = advancedSearchType;
        queryFields.forEach(field -> {
            String showWhere = Util.isNotEmpty(field.getShowWhere()) ? field.getShowWhere() : "advancedSearch";
            DBUtil.update(" insert into edc_reportQueryField(uuid, sheetId, dataSetId,  nameIndex, name, text, displayType, browserType, selectOptions, showWhere, advancedSearchType, defaultValueType, defaultValue, showOrder, fieldOptions) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", ReportUtil.UUID(),reportSheetId,field.getDataSetId(),field.getNameIndex(),field.getName(),field.getText(), field.getDisplayType(),field.getBrowserType().toString(),field.getSelectOptions().toString(), showWhere, finalAdvancedSearchType, field.getDefaultValueType(), field.getDefaultValue(),field.getShowOrder(),field.getFieldOptions().toString());
        });
    }

	/**
	 * Turns each styled cell of every sheet into an AnalysisField, copying its
	 * AnalysisFieldCellType settings; cells without a style produce no field.
	 */
	private List<AnalysisField> getFieldsFromWorkbook(Workbook workbook){
		if(workbook == null)
			return new ArrayList<>();

		List<AnalysisField> fields = new ArrayList<>();
		workbook.getSheets().forEach((s, workSheet) -> {

			//处理合并单元格字段
			Map<String,WorkSheetRange> spans = new HashMap<>();
			// Every cell a merge covers maps to that merge: a span at row 2, col 3 with 2 rows and
			// 3 cols fills keys 2,3 through 3,5, six in all.
			workSheet.getSpans().forEach(span -> {
				for(int rowIndex = 0; rowIndex < span.getRowCount(); rowIndex++) {
					int currentRow = span.getRow() + rowIndex;
					for (int colIndex = 0; colIndex < span.getColCount(); colIndex++) {
						int currentCol = span.getCol() + colIndex;
						spans.put(currentRow + "," + currentCol, span);
					}
				}
			});

			workSheet.getData().forEach((row, col, cell) -> {
				WorkSheetRange span = spans.get(row + "," + col);
				if (span != null) {
					// Only the merge's top-left cell yields a field; the other covered cells are
					// skipped.
					if (span.getRow() != row || span.getCol() != col) {
						return;
					}
				}
				AnalysisField field = new AnalysisField();
				WorkSheetCellStyle style = cell.getStyle();
				if(span != null){
					// xCount takes the row count and yCount the column count, matching x as row
					// and y as column below.
					field.setxCount(span.getRowCount());
					field.setyCount(span.getColCount());
				}
				field.setX(row);
				field.setY(col);
				field.setStyle(cell.getStyle());
				field.setCellText(cell.getValue());
				AnalysisFieldCellType cellType = null;

				if(style != null){
					cellType = style.getAnalysisFieldCellType();
					if(cellType == null){
						// Styled cells with no cell type fall back to the shared default, whose -1
						// coordinates mean no left, top or ref parent, so such cells stay out of
						// the cycle check.
						cellType = defaultCellType;
					}
					// A non-empty text from the cell type overrides the raw cell value.
					if(Util.isNotEmpty(cellType.getCellText())){
						field.setCellText(cellType.getCellText());
					}
					field.setLeftX(cellType.getLeftX());
					field.setLeftY(cellType.getLeftY());
					field.setTopX(cellType.getTopX());
					field.setTopY(cellType.getTopY());
					field.setRefX(cellType.getRefX());
					field.setRefY(cellType.getRefY());
					field.setCellType(cellType.getCellType());
					field.setExpandType(cellType.getExpandType());
					field.setThumbnail(cellType.getThumbnail());
					field.setHiddenContext(cellType.getHiddenContext());
					field.setDisplayType(cellType.getDisplayType());
					field.setName(cellType.getName());
					field.setText(cellType.getText());
					field.setNameIndex(cellType.getNameIndex());
					field.setDataSetId(cellType.getDataSetId());
					field.setDateTimeView(cellType.getDateTimeView());
					field.setDateRange(cellType.getDateRange());
					field.setCustomTimes(cellType.getCustomTimes());
					field.setHeight(workSheet.getHeight(row));
					field.setTransType(cellType.getTransType());
					field.setTransSelectOptions(cellType.getTransSelectOptions());
					field.setSubordination(cellType.getSubordination());
					field.setDateTimeProp(cellType.getDateTimeProp());
					field.setBrowserType(cellType.getBrowserType());
					field.setMutiLanguage(cellType.getMutiLanguage());
					field.setQrcodeType(cellType.getQrcodeType());
					field.setQrcodelink(cellType.getQrcodelink());
					field.setIsHtml(cellType.getIsHtml());
					field.setStyleTransType(cellType.getStyleTransType());
					field.setProgressBaseValue(cellType.getProgressBaseValue());
					field.setProgressColor(cellType.getProgressColor());
					field.setHighlightDatas(cellType.getHighlightDatas());
					field.setLeftFilterFieldStr(cellType.getLeftFilterField().toJSONString());
					field.setTopFilterFieldStr(cellType.getTopFilterField().toJSONString());
					// A missing custom or data filter is stored as an empty JSON array "[]".
					field.setCustomFilterFieldStr(cellType.getCustomFilterField() == null ? "[]" : cellType.getCustomFilterField().toJSONString());
					field.setDataFilterFieldStr(cellType.getDataFilterField()  == null ? "[]" : cellType.getDataFilterField().toJSONString());
					field.setConditionRule(cellType.getConditionRule());
					field.setGroupType(cellType.getGroupType());
					field.setCountType(cellType.getCountType());
					// fixed is 1 only when the cell has a tag marked fixed; otherwise 0.
					field.setFixed(cell.getTag() != null && cell.getTag().isFixed() ? 1 : 0);
					if(cell.getTag() != null && cell.getTag().getFormatterType() != null) {
						field.setFormatterType(cell.getTag().getFormatterType().toJSONString());
					}
					field.setOrderType(cellType.getOrderType());
					field.setOpenType(cellType.getOpenType());
					field.setHreflink(cellType.getHreflink());
					field.setMbhreflink(cellType.getMbhreflink());
					field.setPrefixAndSuffixStr(cellType.getPrefixAndSuffix().toJSONString());
					// Formula cells store the formula itself as their text, replacing both the
					// cell value and any cell-type text.
					if(field.getCellType() == AnalysisCellType.Formula){
						field.setCellText(cell.getFormula());
					}
					field.setWidth(workSheet.getWidth(col));
					field.setColVisible(workSheet.getColVisible(col));
					field.setRowVisible(workSheet.getRowVisible(row));
					field.setSheetIndex(workSheet.getIndex());
					//内容为空的公式单元格不保存
					if(field.getCellType() != AnalysisCellType.Formula || !Util.isEmpty(field.getCellText())) {
						fields.add(field);
					}
				}
			});

		});

		return fields;

    }


	/**
	 * When AnalysisParams reports it is not initialised, only the sheet index is returned and
	 * nothing is rendered.
	 */
	public JSONObject analysisBySheetId(Params params){
		AnalysisParams analysisParams = new AnalysisParams(params);
		JSONObject ob = new JSONObject();
		ob.put("sheetIndex",analysisParams.getShowSheetIndex());
		if(!analysisParams.isInit()){
		    return ob;
		}

		return analysisByAnalysisParams(analysisParams);
	}

	/**
	 * Renders a sheet live for the client, returning sheet index, name and a timing plugin plus
	 * either split-page data or keys to chunks of the compressed workbook. A ReportException ends
	 * early with only sheetIndex and errMsg.
	 */
	public JSONObject analysisByAnalysisParams(AnalysisParams analysisParams){
		long startTime = System.currentTimeMillis();
		JSONObject ob = new JSONObject();
		ob.put("sheetIndex",analysisParams.getShowSheetIndex());
		User user = analysisParams.getParams().getUser();
		if(user != null){
			// The language is set before analysis so labels produced during it follow the user's
			// language.
			CommonUtil.setLanguage(""+analysisParams.getParams().getUser().getLanguage());
		}

        Engine engine = Engine.getInstance(analysisParams.getSheet().getQuickType());
    	engine.setUser(user);
    	// 结果集
		List<String> dataSetIdList = DBUtil.queryForList(" select distinct(dataSetId) from edc_reportSheetField where reportSheetId = ?  and sheetIndex = ?  and dataSetId  is not null and dataSetId <> '' ",String.class,analysisParams.getSheetId(),analysisParams.getSheetIndex());
		dataSetIdList.forEach(dataSetId -> engine.getDatasByDataSetId(dataSetId,analysisParams,null));

        long endTime1 = System.currentTimeMillis();
        Workbook workbook = null;

        try {
        	workbook = engine.analysis(analysisParams);
        	workbook.setFields(analysisParams.getFields());
		} catch (ReportException e) {
			ob.put("errMsg",e.getMessage());
			return ob;
		}

		// Out-of-range results are split by the engine, except on export. Otherwise AnalysisParams
		// decides whether the rendered workbook is split into pages, and only when neither applies
		// is the whole workbook sent.
		if(analysisParams.getOutOfRange() && analysisParams.getIsExport() == 0){
			ob.putAll(engine.analysisSplit(analysisParams));
			ob.put("splitPage",true);
		} else if(analysisParams.enableSplit(analysisParams.getIsExport())){
			ob.putAll(SplitUtil.makeSplitBean(workbook,analysisParams));
			ob.put("splitPage",true);
		} else{
			if(analysisParams.getIsExport() == 1){
				Map<String, WorkSheet> workSheetMap = workbook.getSheets();
				// When exporting a single-sheet workbook, that sheet's index is reset to 0.
				if(workSheetMap != null && workSheetMap.size() == 1){
					workSheetMap.values().forEach(item -> item.setIndex(0));
				}
			}

			if(analysisParams.isEnableDataRowSplit()){
				 int pageRowCount = analysisParams.getPageRowCount();
				 int maxCount = YunConnectThreadLocal.getMaxCount();
				 if(maxCount > pageRowCount){
					 // Page count is the row count from YunConnectThreadLocal divided by
					 // pageRowCount, rounded up: 250 rows at 100 per page gives 2 with remainder
					 // 50, so total is 3. Nothing is added when all rows fit on one page.
					 int total = maxCount % pageRowCount == 0 ? maxCount / pageRowCount : maxCount / pageRowCount + 1;
					 ob.put("total",total);
					 ob.put("enableDataRowSplit",true);
				 }
			}

			StringBuilder builder = new StringBuilder();
			if("html".equals(analysisParams.getParams().getString("displayType"))) {
                workbook.toHtmlTableString(builder);
            } else {
                workbook.toJSONString(builder);
            }

            List<String> keys = new ArrayList<>();
			// The list is put in the result before the loop fills it, so the result ends up
			// holding every chunk key.
			ob.put("json",keys);
			// The compressed text is cut into 40000-character chunks, each stored under its own
			// random key: 90000 characters give chunks starting at 0, 40000 and 80000, so three
			// keys, the last chunk holding 10000.
			String json = ReportUtil.compress(builder.toString());
			int length = json.length();
			for(int index = 0; index < length; index += 40000){
				String sessionkey = UUID.randomKey();
				keys.add(sessionkey);
				sessionkey = CommonUtil.setValueFormUtilTableMap(sessionkey,json.substring(index,Math.min(length,index + 40000)));
			}
			builder = null;
		}
		long endTime2 = System.currentTimeMillis();
		ob.put("name",analysisParams.getSheet().getName());

		// Timings go into the workbook's plugin map, which is returned as "plugin".
		workbook.getPlugin().put("getData cost",endTime1 - startTime + "ms");
		workbook.getPlugin().put("analysis all cost",endTime2 - startTime + "ms");

		ob.put("plugin",workbook.getPlugin());

		workbook = null;

		return ob;

	}

	
	/**
	 * Needs cmd to be set, since it passes cmd's user to the engine.
	 */
	private Engine getEngine(QuickType quickType) {
		Engine engine = Engine.getInstance(quickType);
		engine.setUser(cmd.getUser());
		return engine;
	}

	/**
	 * Saves a group-cross sheet: updates the sheet record, links the chosen dataset to it, then
	 * lets the engine save fields from this object. It reads no workbook, so connectedFields is
	 * left as it was.
	 */
	public String updateQuickReportSheet(Params cmd) {
		
		this.cmd = cmd;

		this.reportSheetId = new ReportSheetBiz().updateSheet(cmd,QuickType.GroupCross);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sheetId", this.reportSheetId);
		map.put("dataSetId", cmd.getString("dataSetId"));
		ReportDataSetServiceImpl dataSetService = ServiceUtil.getService(ReportDataSetServiceImpl.class, this.cmd.getUser());
		dataSetService.saveDataSetToSheet(map);

		Engine engine = Engine.getInstance(QuickType.GroupCross);
		
		engine.saveFields(this);
		
		return this.reportSheetId;
	}

	public String getReportSheetId() {
		return reportSheetId;
	}

	public void setReportSheetId(String reportSheetId) {
		this.reportSheetId = reportSheetId;
	}

	public List<AnalysisField> getConnectedFields() {
		return connectedFields;
	}

	public void setConnectedFields(List<AnalysisField> connectedFields) {
		this.connectedFields = connectedFields;
	}

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }


		/**
		 * Settings for styled cells that have no cell type of their own: a constant cell with all
		 * parent and reference coordinates at -1.
		 */
		private final static String DEFAULT_CELL_TYPE_STR = "{\"allowOverflow\":\"true\",\"cellType\":\"Const\",\"displayType\":\"Group\",\"editorType\":\"1\",\"expandType\":\"Horizontal\",\"Thumbnail\":\"NoDisplay\",\"hiddenContext\":\"0\",\"hreflink\":\"\",\"leftX\":\"-1\",\"leftY\":\"-1\",\"mbhreflink\":\"\",\"openType\":\"blank\",\"orderType\":\"no\",\"refX\":\"-1\",\"refY\":\"-1\",\"topX\":\"-1\",\"topY\":\"-1\",\"typeName\":\"ConstCellType\"}";

		/**
		 * Parsed once when the class loads; getFieldsFromWorkbook only reads from it.
		 */
		private static AnalysisFieldCellType defaultCellType = JSON.parseObject(DEFAULT_CELL_TYPE_STR, AnalysisFieldCellType.class);


	/**
	 * Renders a sheet into a plain map rather than client chunks: isSplit "1" with a list of page
	 * strings, or "0" with the whole workbook as an uncompressed string, plus name and plugin.
	 * Unlike analysisByAnalysisParams it makes no dataset preload calls, sets no language, lets a
	 * ReportException propagate and splits out-of-range results even on export. Its keys match
	 * those analysisBySheetSnapshot reads from a stored snapshot.
	 */
	public Map<String,Object> analysis(AnalysisParams analysisParams){

		Map<String,Object> map = new HashMap<>();

        Engine engine = Engine.getInstance(analysisParams.getSheet().getQuickType());

        engine.setUser(analysisParams.getParams().getUser());

		Workbook workbook = engine.analysis( analysisParams);

		workbook.setFields( analysisParams.getFields());

		map.put("isSplit","0");
		map.put("workbook","");

		if(analysisParams.getOutOfRange()){

			List<String> list = engine.analysisSplitNew(analysisParams);

			map.put("workbook",list);
			map.put("isSplit","1");

		}else if(analysisParams.enableSplit(analysisParams.getIsExport())){

			map.put("isSplit","1");

			List<String> list = SplitUtil.makeSplitBeanNew(workbook,analysisParams);

			map.put("workbook",list);

		}else{

			StringBuilder builder = new StringBuilder();

			if("html".equals(analysisParams.getParams().getString("displayType"))) {
				workbook.toHtmlTableString(builder);
			} else {
				workbook.toJSONString(builder);
			}

			map.put("workbook",builder.toString());
			builder = null;
		}

		map.put("name",analysisParams.getSheet().getName());

		map.put("plugin",workbook.getPlugin());

		workbook = null;

		return map;
	}


	/**
	 * Replays a stored snapshot instead of running the engine: the saved JSON for one sheet index
	 * is read from the snapshot detail table and handed to the client in the same paged or chunked
	 * form as a live render.
	 */
	public JSONObject analysisBySheetSnapshot(Params params){

		JSONObject ob = new JSONObject();

		String sheetIndex = params.getString("sheetIndex");
		// A missing sheet index means the first sheet, "0".
		sheetIndex = Util.isEmpty(sheetIndex) ? "0" : sheetIndex;

		SheetSnapshotDt sheetSnapshotDt = DBUtil.queryForObject(" select uuid, snapshotId, sheetId, sheetIndex, workbook, createTime from EDC_REPORTSHEETSNAPSHOTDT where snapshotId = ? and sheetId = ? and sheetIndex = ? ",SheetSnapshotDt.class,params.getString("snapshotId"),params.getString("sheetId"),sheetIndex);
		SheetSnapshot sheetSnapshot = DBUtil.queryForObject(" select uuid, sheetId, name  from EDC_REPORTSHEETSNAPSHOT where uuid = ? and sheetId = ? ",SheetSnapshot.class,params.getString("snapshotId"),params.getString("sheetId"));

		// A missing detail row ends with only errMsg set, before sheetIndex is added.
		if(Util.isEmpty(sheetSnapshotDt)){
			ob.put("errMsg","snapshot is not exist");
			return ob;
		}

		ob.put("sheetIndex",sheetSnapshotDt.getSheetIndex());

		User user = params.getUser();
		if(user != null){
			CommonUtil.setLanguage(""+params.getUser().getLanguage());
		}

		String workbook = sheetSnapshotDt.getWorkbook();

		JSONObject jsonObject = JSONObject.parseObject(workbook);

		ob.put("plugin",jsonObject.getJSONObject("plugin"));

		// Split snapshots store each page under its own random key, then store the comma-joined
		// page keys under one more key returned as dataKey; total is the page count, so three
		// pages make four stored entries.
		if("1".equals(jsonObject.getString("isSplit"))){// 是否进行分页

            JSONArray jsonArray = jsonObject.getJSONArray("workbook");

			String sessionkey = UUID.randomKey();

			List<String> pageKeys = new ArrayList<>();

			int length = jsonArray.size();

			for(int index  = 0; index < length; index++){

				String pageKey = UUID.randomKey();
				pageKeys.add(pageKey);
				CommonUtil.setValueFormUtilTableMap(pageKey,jsonArray.getString(index));
			}

			CommonUtil.setValueFormUtilTableMap(sessionkey,pageKeys.stream().collect(Collectors.joining(",")));

			ob.put("dataKey",sessionkey);
			ob.put("total",jsonArray.size());
			ob.put("splitPage",true);

		}else{

			List<String> keys = new ArrayList<>();
			ob.put("json",keys);

			// Unsplit snapshots are compressed and cut into 40000-character chunks the same way as
			// a live render.
			String json = ReportUtil.compress(jsonObject.getString("workbook"));
			int length = json.length();

			for(int index = 0; index < length; index += 40000){
				String sessionkey = UUID.randomKey();
				keys.add(sessionkey);
				CommonUtil.setValueFormUtilTableMap(sessionkey,json.substring(index,Math.min(length,index + 40000)));
			}
		}

		// The display name comes from the snapshot header row, not the detail row.
		ob.put("name",sheetSnapshot.getName());

		// Clearing the workbook text drops the entity's reference to the large stored JSON once it
		// has been handed out.
		sheetSnapshotDt.setWorkbook(null);

		workbook = null;

		return ob;
	}
}
