/*
 * Saves and loads the page-split setting of one sheet index of a report sheet in
 * edc_reportSheetSplit. save runs saveSplitSetting in a transaction; that method reads the stored
 * enable flag, deletes the old row and inserts the new one, so the flag survives a save while the
 * other fields are replaced. get reads the row back and wraps it in a PageSetting, supplying an
 * empty split when no row exists.
 */
package com.zalredex.core.biz.board;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.bus.util.WbiUtil;
import com.zalredex.core.entity.PageSetting;
import com.zalredex.core.entity.PageSplitSetting;
import com.zalredex.core.util.ReportUtil;

public class PageSettingBiz {

	/**
	 * Any exception rolls back the transaction and is rethrown to the caller.
	 */
	public void save(String sheetId, PageSetting setting) {
		// The transaction begins before saveSplitSetting, so its read, delete and insert commit or
		// roll back together.
		DBUtil.beginTransaction();
		try {
			saveSplitSetting(sheetId, setting);
			DBUtil.commitTransaction();
		} catch (Exception e) {
			DBUtil.rollbackTransaction();
			// Wrapping the exception in a RuntimeException lets checked exceptions leave save
			// without a throws clause; the original stays as the cause.
			throw new RuntimeException(e);
		}
	}

	private void saveSplitSetting(String sheetId, PageSetting setting) {
		// The flag must be read before the delete removes its row; this stored value is then
		// written back in place of whatever the incoming split holds, so a stored "1" stays 1 and
		// a missing row gives 0.
		boolean enable = "1".equals(DBUtil.queryForObject("select splitPageEnable from edc_reportSheetSplit where sheetId = ? and sheetIndex = ?", String.class, sheetId, setting.getSheetIndex()));
		DBUtil.update(" delete from edc_reportSheetSplit where sheetId = ? and sheetIndex = ? ", sheetId, setting.getSheetIndex());
		PageSplitSetting split = setting.getSplit();
		// With a null split the row is only deleted, so this sheet index loses both its split
		// setting and its enable flag.
		if (split != null) {
			// A new uuid is generated on every save, so a row's uuid changes each time it is
			// saved.
			split.setUuid(ReportUtil.UUID());
			split.setSheetId(sheetId);
			split.setSheetIndex(setting.getSheetIndex());
			split.setSplitPageEnable(enable ? 1 : 0);
			String wbiEnv = WbiUtil.getWbiEnv();
			// Both branches insert the same columns and differ only in placeholder syntax: :name
			// through updateByModel for ebuilder, #{name} through update for ecology. For any
			// other value nothing is inserted, and the delete above is still committed.
			if ("ebuilder".equals(wbiEnv)) {
				DBUtil.updateByModel(" insert into edc_reportSheetSplit ( splitType, showOrder, pageRowCount, pageColCount, width,  height, mainFieldName, splitFieldName, splitFieldRowCount, emptyText, startEmptyText, autoFill, sheetId, sheetIndex, uuid,splitPageEnable, dynamicSheetCell ) values (  :splitType,:showOrder, :pageRowCount, :pageColCount, :width, :height, :mainFieldName, :splitFieldName, :splitFieldRowCount, :emptyText, :startEmptyText, :autoFill, :sheetId, :sheetIndex, :uuid,:splitPageEnable, :dynamicSheetCell)", split);
			}
			if ("ecology".equals(wbiEnv)) {
				DBUtil.update(" insert into edc_reportSheetSplit ( splitType, showOrder, pageRowCount, pageColCount, width,  height, mainFieldName, splitFieldName, splitFieldRowCount, emptyText, startEmptyText, autoFill, sheetId, sheetIndex, uuid,splitPageEnable, dynamicSheetCell ) values ( #{splitType}, #{showOrder}, #{pageRowCount}, #{pageColCount}, #{width}, #{height}, #{mainFieldName}, #{splitFieldName}, #{splitFieldRowCount}, #{emptyText}, #{startEmptyText}, #{autoFill}, #{sheetId}, #{sheetIndex}, #{uuid},#{splitPageEnable}, #{dynamicSheetCell})", split);
			}
		}
	}

	public PageSetting get(String sheetId, int sheetIndex) {
		PageSplitSetting split = DBUtil.queryForObject(" select splitPageEnable, splitType, showOrder, pageRowCount, pageColCount, width, height, mainFieldName, splitFieldName, splitFieldRowCount, emptyText, startEmptyText, autoFill, sheetId, sheetIndex, uuid, dynamicSheetCell  from edc_reportSheetSplit where sheetId = ? and sheetIndex = ? ", PageSplitSetting.class, sheetId, sheetIndex);
		PageSetting pageSetting = new PageSetting();
		pageSetting.setSplit(split != null ? split : new PageSplitSetting());
		// Enabled only when a row exists and its flag is 1; with no row the split is an empty bean
		// and enableSplit is false.
		pageSetting.setEnableSplit(split != null && split.getSplitPageEnable() == 1);
		return pageSetting;
	}
}
