/*
 * Turns a sheet's cell field definitions into a report workbook and keeps those definitions in the
 * edc_reportSheetField table. analysis substitutes dynamic parameters into each field and links
 * fields into trees by their left and top parent coordinates. It then passes the root fields,
 * cross fields and all fields to the base engine's analysis through inherited state. saveFields
 * matches rows to fields by sheet and cell coordinate, then updates, inserts, deletes and removes
 * duplicates in that order. getFields loads the rows back and feeds the string columns through
 * their setters.
 */
package com.zalredex.analysis.engine.impl;

import com.alibaba.fastjson.JSON;
import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.biz.connect.engine.impl.BaseSqlConnect;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisThumbnail;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.ReportSheet;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @descrpition : 自制报表
 */
public class CustomEngine extends BaseEngine {

	/**
	 * Works in two passes because the parent lookup needs fieldMap filled for every field first.
	 * Linking inside the first loop would miss parents listed later in the list.
	 */
	@Override
	public Workbook analysis(AnalysisParams params) {
		// 普通字段，根字段
		List<AnalysisField> rootFields = new ArrayList<>();
		// 同时有左父节点和上父节点的交叉字段
		List<AnalysisField> crossFields = new ArrayList<>();
		// 所有报表字段
		Map<String, AnalysisField> fieldMap = new HashMap<>();
		// 样式的序号
		int index = params.getSheet().getFirstStyleIndex() + 1;
		// 用于替换动态参数
		BaseSqlConnect connect = new BaseSqlConnect();
		// 获取字段
		List<AnalysisField> fields = params.getFields();
		// If several fields report split type 1, the last one in list order is kept. The same
		// holds for splitField with type 2.
		AnalysisField mainField = null;
		AnalysisField splitField = null;
		//循环字段进行初始化
		for(AnalysisField field : fields) {
			// 添加在集合字段中
			fieldMap.put(field.getSheetIndex() + "," + field.getX() + "," + field.getY(), field);
			// 设置字段Style序号
			field.setStyleIndex(index ++);
			// 设置过滤条件
			field.setCustomFilterFieldStr(connect.replaceDynamicParams(field.getCustomFilterFieldStr(), params.getParams()), true);
			// Feeds the stored data filter string back through its setter with the flag true, like
			// the custom filter above, but without substituting dynamic parameters.
			field.setDataFilterFieldStr(field.getDataFilterFieldStr(), true);
			// Prefix/suffix and cell text are substituted only for fields that have cell text.
			// Link substitution below does not depend on this check.
			if(field.getCellText() != null) {
				String prefixAndSuffixStr = connect.replaceDynamicParams(Util.null2String(field.getPrefixAndSuffixStr()), params.getParams());
				// The prefix/suffix string is parsed as a JSON array of strings after parameters
				// are replaced. Parameters therefore have to keep the text valid JSON.
				field.setPrefixAndSuffix(JSON.parseArray(prefixAndSuffixStr, String.class));
				field.setCellText(connect.replaceDynamicParams(Util.null2String(field.getCellText()), params.getParams()));
			}
			if(Util.isNotEmpty(field.getHreflink())){
				field.setHreflink(connect.replaceDynamicParams(Util.null2String(field.getHreflink()), params.getParams()));
			}
			if(Util.isNotEmpty(field.getMbhreflink())){
				field.setMbhreflink(connect.replaceDynamicParams(Util.null2String(field.getMbhreflink()), params.getParams()));
			}
			// Split types are checked and recorded only when splitting is enabled for this export
			// mode. Otherwise splitType is left unset and no split main field is registered.
			if(params.enableSplit(params.getIsExport())){
				field.setSplitType(params.getPageSetting().checkSplitType(field));
				if(field.getSplitType() == 1){
					mainField = field;
				}else if(field.getSplitType() == 2){
					splitField = field;
				}
			}

		}
		// The main and split fields are linked to each other only when both exist. A split field
		// without a main field is not recorded on params.
		if(mainField != null && splitField != null) {
			mainField.setSplitField(splitField);
			splitField.setSplitField(mainField);
			params.setSplitMainField(mainField);
		}else if(mainField != null) {
			params.setSplitMainField(mainField);
		}
		// The second pass builds the lookup key in the same "sheetIndex,x,y" form as the first
		// pass, so parents resolve only within the same sheet index.
		fields.forEach(field -> {
			// 获得左父节点
			if(field.getLeftX() > -1 && field.getLeftY() > -1){
				// If no field sits at the given coordinate, the lookup returns null and the parent
				// stays null.
				AnalysisField left = fieldMap.get(field.getSheetIndex() + "," + field.getLeftX() + "," + field.getLeftY());
				// Skips a field that points at its own cell, so it never becomes its own parent or
				// lands in its own children list.
				if(left != field) {
					field.setLeftParent(left);
				}
			}
			// 获得上父节点
			if(field.getTopX() > -1 && field.getTopY() > -1) {
				AnalysisField top = fieldMap.get(field.getSheetIndex() + "," + field.getTopX() + "," + field.getTopY());
				if(top != field) {
					field.setTopParent(top);
				}
			}
			// 获得根字段
			if(field.getLeftParent() == null && field.getTopParent() == null){
				// Example: a field with only a top parent joins that parent's children. A field
				// with both parents goes to crossFields and joins neither children list.
				rootFields.add(field);
			}else if(field.getLeftParent() != null && field.getTopParent() != null) {
				// 交叉字段
				crossFields.add(field);
			}else if(field.getLeftParent() == null) {
				// 获得头部小类
				field.getTopParent().getChildren().add(field);
			}else{
				field.getLeftParent().getChildren().add(field);
			}
			// 初始化公式字段
			field.initFormula(fieldMap);
		});
		// Runs after all children lists are complete, so inheritance reaches every level of each
		// tree.
		updateDataSetId(rootFields);
		// Fills the base engine's state, which super.analysis reads below.
		allFields = fields;
		this.fields = rootFields;
		this.crossFields = crossFields;
		return super.analysis(params);
	}

	/**
	 * Walks each tree depth first. Const, Formula and SequenceNumber children take their parent's
	 * dataSetId before the recursion descends. Example: root with data set A → Formula child gets
	 * A → its Const child also gets A.
	 */
	private void updateDataSetId(List<AnalysisField> fields) {
		fields.forEach(f -> {
			if(f.getChildren() != null){
				f.getChildren().forEach(ch -> {
					// 序列号、常量、公式单元格设置父节点数据源
					if(ch.getCellType() == AnalysisCellType.Const || ch.getCellType() == AnalysisCellType.Formula || ch.getCellType() == AnalysisCellType.SequenceNumber) {
						ch.setDataSetId(f.getDataSetId());
					}
				});
				updateDataSetId(f.getChildren());
			}
		});
	}

	/**
	 * Syncs the stored rows of one report sheet with the connected fields. Rows whose coordinate
	 * matches a field are updated, unmatched fields are inserted, leftover rows are deleted, and
	 * duplicates per coordinate are then reduced to one row.
	 */
	@Override
	public void saveFields(AnalysisBiz analysisBiz) {
		// 报表需保存的字段
		List<AnalysisField> fields = analysisBiz.getConnectedFields();
		String sheetId = analysisBiz.getReportSheetId();

		// 报表已存在字段
		List<Map> list = DBUtil.queryForList(" select uuid, reportSheetId, sheetIndex, x, y from edc_reportSheetField where reportSheetId = ?", Map.class, sheetId);
		// 已存在坐标集合
		Map<String, Object> map = new HashMap<>();
		// Keys existing rows by "reportSheetId-sheetIndex-x-y" and maps each key to the row's
		// uuid. The field keys built below use the same format.
		list.forEach(obj -> map.put(obj.get("reportSheetId") + "-" + obj.get("sheetIndex") + "-" + obj.get("x") + "-" + obj.get("y"), obj.get("uuid")));
		//存储时当前时间的值
		long timeVersion = new Date().getTime();
		fields.forEach(field -> {
			// Every field gets a fresh uuid in memory. For an update the row keeps its old uuid,
			// because the UPDATE sets no uuid column and matches on the stored one.
			field.setUuid(ReportUtil.UUID());
			field.setTimeVersion(timeVersion);
			// 已存在
			String key = analysisBiz.getReportSheetId() + "-" + field.getSheetIndex() + "-" + field.getX() + "-" + field.getY();
			// An empty nameIndex is stored as "0".
			String nameIndex = Util.isEmpty(field.getNameIndex())?"0":field.getNameIndex();
			// Removing the key after the update means a second field at the same coordinate gets
			// inserted instead. The later duplicate cleanup then keeps only one of the two rows.
			if(map.containsKey(key)) {
				// 更新
				DBUtil.update(" update edc_reportSheetField set name = ?, text = ?, nameIndex = ?, expandType = ?, thumbnail = ?, hiddenContext = ?, cellType = ?, displayType = ?, xCount = ?, yCount = ?," +
								" leftX = ?, leftY = ?, topX = ?, topY = ?, cellText = ?," +
								" showorder = ?, asis = ?, style = ?, width = ?, height = ?," +
								" dataSetId = ?, dateTimeView = ?, dateRange = ?, customTimes = ?," + " transType = ?, transSelectOptions = ?, subordination = ?, browserType = ?, styleTransType = ? , progressBaseValue = ?, progressColor = ?, highlightDatas = ?," +
								" leftFilterField = ?, topFilterField = ?, groupType = ?, countType = ?, conditionRule = ?,"+
								" fixed = ?, orderType = ?,openType = ? ,hreflink = ?, mbhreflink = ?,customFilterField = ?, dataFilterField = ?, mutilanguage = ?,"+
								" isHtml = ?, colvisible = ?, rowvisible = ?, formattertype = ?, prefixAndSuffix = ?, refX = ?, refY = ?, qrcodeType = ?, qrcodelink = ?, dateTimeProp = ?, timeVersion = ? , allNeedFields = ? where uuid = ? ",
						field.getName(), field.getText(), nameIndex, field.getExpandType().toString(), field.getThumbnail().toString(), field.getHiddenContext(),
						field.getCellType().toString(), field.getDisplayType().toString(),
						field.getxCount(), field.getyCount(), field.getLeftX(), field.getLeftY(), field.getTopX(), field.getTopY(), field.getCellText(), 0, field.getAsis(),
						field.getStyle() == null ? "" : field.getStyle().toString(), field.getWidth(), field.getHeight(), field.getDataSetId(),
						field.getDateTimeView(), field.getDateRange(),field.getCustomTimes(), field.getTransType(), field.getTransSelectOptions(true),
						field.getSubordination(true), field.getBrowserType(true), field.getStyleTransType(), field.getProgressBaseValue(), field.getProgressColor(),
					    field.getHighlightDatas(true), field.getLeftFilterFieldStr(), field.getTopFilterFieldStr(), field.getGroupType(), field.getCountType(), field.getConditionRule2Str(),
					    field.getFixed(),field.getOrderType(),field.getOpenType(), field.getHreflink(),field.getMbhreflink(), field.getCustomFilterFieldStr(), field.getDataFilterFieldStr(), field.getMutiLanguage(),
					    field.getIsHtml(), field.getColVisible(), field.getRowVisible(), field.getFormatterType(), field.getPrefixAndSuffixStr(), field.getRefX(), field.getRefY(), field.getQrcodeType(), field.getQrcodelink(), field.getDateTimePropStr(), field.getTimeVersion(),field.getAllNeedFields(), map.get(key));
				map.remove(key);
				return;
			}
			// 插入
			DBUtil.update(" insert into edc_reportSheetField                       (uuid, name, text, nameIndex, expandType, thumbnail, hiddenContext, " +
							"            cellType, displayType, x, y, xCount, yCount, " +
							"                       leftX, leftY, topX, topY, cellText, " +
							"                       reportSheetId, showorder, asis, style, sheetIndex, " +
							"                width, height, dataSetId, dateTimeView, dateRange, " +
							"                customTimes, transType, transSelectOptions, subordination, dateTimeProp, browserType, styleTransType, progressBaseValue, " +
							"               progressColor, highlightDatas, leftFilterField, topFilterField, groupType, " +
							"               countType, conditionRule, fixed, orderType, openType, " +
							"               hreflink, mbhreflink, customFilterField, dataFilterField, mutilanguage, isHtml, colvisible, rowvisible, formattertype, prefixAndSuffix, " +
							"               refX, refY, qrcodeType, qrcodelink, timeVersion, allNeedFields) " +
							"                 values (?,?,?,?,?,?,?, " +
							"                        ?,?,?,?,?,?, " +
							"                        ?,?,?,?,?, " +
							"                        ?,?,?,?,?, " +
							"                ?,?,?,?,?, " +
							"                ?,?,?,?,?, " +
							"                ?,?,?,?,?, " +
							"                ?, ?, ?, ?, ?, " +
							"                ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					field.getUuid(), field.getName(), field.getText(), nameIndex, field.getExpandType().toString(), field.getThumbnail().toString(),
					field.getHiddenContext(), field.getCellType().toString(), field.getDisplayType().toString(), field.getX(), field.getY(),
					field.getxCount(), field.getyCount(), field.getLeftX(), field.getLeftY(), field.getTopX(), field.getTopY(), field.getCellText(),
					analysisBiz.getReportSheetId(), 0, field.getAsis(), field.getStyle() == null ? "" : field.getStyle().toString(), field.getSheetIndex(),
					field.getWidth(), field.getHeight(), field.getDataSetId(), field.getDateTimeView(), field.getDateRange(), field.getCustomTimes(), field.getTransType(),
					field.getTransSelectOptions(true), field.getSubordination(true), field.getDateTimePropStr(),field.getBrowserType(true), field.getStyleTransType(), field.getProgressBaseValue(),
					field.getProgressColor(), field.getHighlightDatas(true), field.getLeftFilterFieldStr(), field.getTopFilterFieldStr(),field.getGroupType(), field.getCountType(), field.getConditionRule2Str(),
					field.getFixed(),field.getOrderType(),field.getOpenType(),field.getHreflink(),field.getMbhreflink(), field.getCustomFilterFieldStr(), field.getDataFilterFieldStr(), field.getMutiLanguage(),
					field.getIsHtml(), field.getColVisible(), field.getRowVisible(), field.getFormatterType(), field.getPrefixAndSuffixStr(), field.getRefX(), field.getRefY(), field.getQrcodeType(), field.getQrcodelink(), field.getTimeVersion(),field.getAllNeedFields());

		});
		// 已删除
		if(!map.isEmpty()) {
			// Whatever remains in the map are rows whose coordinate matched no field in this save,
			// so they are deleted.
			map.forEach((str, value) -> DBUtil.update(" delete from edc_reportSheetField where uuid = ? ", value));
		}
		// 同一坐标存在重复字段时，只保留uuid最大的一条
		List<Map> repeatList = DBUtil.queryForList("select x,y,reportsheetid, sheetindex from edc_reportsheetfield  where reportSheetId = ?  group by x,y,reportSheetId, sheetIndex HAVING count(1) > 1", Map.class, sheetId);
		// Groups this sheet's rows by coordinate and sheet index, and keeps only the groups that
		// still have more than one row.
		if (repeatList != null && repeatList.size() > 0){
			for (Map<String,String> repeatMap:repeatList){
				// The kept row is chosen by max(uuid), which compares uuids as strings.
				String nodeleteid = DBUtil.queryForObject("select max(uuid) from edc_reportsheetfield where x= ? and y = ? and reportSheetId = ? and sheetIndex = ?", String.class, repeatMap.get("x"), repeatMap.get("y"), repeatMap.get("reportsheetid"), repeatMap.get("sheetindex"));
				DBUtil.update("delete from edc_reportsheetfield where x= ? and y = ? and reportSheetId = ? and sheetIndex = ? and uuid != ?", repeatMap.get("x"), repeatMap.get("y"), repeatMap.get("reportsheetid"), repeatMap.get("sheetindex"), nodeleteid);
			}
		}

	}

	/**
	 * Loads one sheet index when index is above -1. Otherwise it loads every sheet index of the
	 * report sheet.
	 */
	@Override
	public void getFields(ReportSheet reportSheet, int index, boolean isMobile) {
	    String sqlWhere = "";
	    // The parameter array holds one or two values, matching the optional sheetIndex
	    // placeholder added below.
	    Object[] params = new Object[index > -1 ? 2 : 1];
	    params[0] = reportSheet.getUuid();
	    if(index > -1) {
	        sqlWhere += " and sheetIndex = ? ";
	        params[1] = index;
        }
		// Several columns are aliased to their *Str property names, so the row mapper fills the
		// string forms. The map step then passes each string back through its setter so the
		// derived values are filled in.
		reportSheet.setFields(DBUtil.queryForList(" select uuid, name, text, nameIndex, expandType, thumbnail thumbnailStr, hiddenContext, " +
						"                        cellType, displayType, x, y, xCount, yCount, " +
						"                         leftX, leftY, topX, topY, refX, refY, cellText, " +
						"                        reportSheetId, showorder, asis, style as styleStr, " +
						"                        sheetIndex, width, height, dataSetId, dateTimeView, " +
						"                        dateRange, customTimes,transType, transSelectOptions transSelectOptionsStr, subordination subordinationStr, dateTimeProp dateTimePropStr, browserType browserTypeStr, styleTransType, progressBaseValue, " +
						"                         progressColor, highlightDatas  highlightDatasStr, leftFilterField leftFilterFieldStr, topFilterField topFilterFieldStr, " +
						"                        groupType, countType ,conditionRule conditionRuleStr, fixed, orderType, openType, hreflink, mbhreflink, customFilterField customFilterFieldStr, " +
						"                        mutilanguage, isHtml,colvisible colvisiblestr, rowvisible rowvisiblestr, formattertype formattertypeStr, prefixAndSuffix prefixAndSuffixStr, " +
						"                        qrcodeType, qrcodelink, dataFilterField dataFilterFieldStr, timeVersion, allNeedFields " +
						"                   from edc_reportSheetField where reportSheetId = ? " + sqlWhere, AnalysisField.class, params).stream().map(d -> {
			// 高亮数据
			d.setHighlightDatasStr(d.getHighlightDatasStr());
			// 高亮条件
			d.setConditionRuleStr(d.getConditionRuleStr());
			// Only the exact string "0" hides a row or column. Null or any other value maps to 1.
			d.setColVisible("0".equals(d.getColVisibleStr())?0:1);
			d.setRowVisible("0".equals(d.getRowVisibleStr())?0:1);
			// 下拉数据
			d.setTransSelectOptionsStr(d.getTransSelectOptionsStr());
			// 从属选择
			d.setSubordinationStr(d.getSubordinationStr());
			// 缩略图判断
			d.setThumbnail(Util.isEmpty(d.getThumbnailStr()) ? AnalysisThumbnail.NoDisplay : AnalysisThumbnail.valueOf(d.getThumbnailStr()));
			// 收起判断
			d.setHiddenContext(d.getHiddenContext());
			// 浏览框
			d.setBrowserTypeStr(d.getBrowserTypeStr());
			// 左区域参数
			d.setLeftFilterFieldStr(d.getLeftFilterFieldStr());
			// 上区域参数
			d.setTopFilterFieldStr(d.getTopFilterFieldStr());
			// 自定义过滤器参数
			d.setCustomFilterFieldStr(d.getCustomFilterFieldStr());
			d.setDataFilterFieldStr(d.getDataFilterFieldStr());
			// Unlike the neighbouring lines, the formatter type string goes to a setter with a
			// different name, setFormattertypeToJA.
			d.setFormattertypeToJA(d.getFormattertypeStr());
			d.setPrefixAndSuffixStr(d.getPrefixAndSuffixStr());
			d.setDateTimeProp(d.getDateTimeProp());
			//自定义超链接 | 移动
			if(isMobile && Util.isNotEmpty(d.getMbhreflink())){
				// For mobile, a non-empty mobile link replaces hreflink on the loaded field.
				// Otherwise hreflink is left as stored.
				d.setHreflink(d.getMbhreflink());
			}
			return d;
		}).collect(Collectors.toList()));
	}

}
