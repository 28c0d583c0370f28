/*
 * Stores and reads the grid position and size of each report sheet on a board, kept separately for
 * each layout type string. list joins layouts with sheet names, layouts groups that result by
 * type, and save replaces all rows for one board and type.
 */
package com.zalredex.core.biz.board;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.ReportBoardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardLayoutBiz {

	public List<ReportBoardLayout> list(String boardId) {
		// The aliases i, w and h match the ReportBoardLayout property names; because of the inner
		// join, a layout is returned only if its sheet still exists in edc_reportSheet.
		return DBUtil.queryForList(
				" select t2.sheetId i, t1.name, t2.width w, t2.height h, t2.x, t2.y, t2.type " +
						" from edc_reportSheet t1, edc_reportSheetLayout t2 " +
						" where t1.uuid = t2.sheetId and t2.boardId = ? "
				, ReportBoardLayout.class
				, boardId
		);
	}

	public Map<String, List<ReportBoardLayout>> layouts(String boardId) {
		List<ReportBoardLayout> list = list(boardId);
		Map<String, List<ReportBoardLayout>> result = new HashMap<>();
		list.forEach(layout -> {
			// Groups by type in query order; for example, rows of type A, A, B give two keys
			// holding lists of two items and one item.
			List<ReportBoardLayout> array = result.get(layout.getType());
			if (array == null) {
				array = new ArrayList<>();
				result.put(layout.getType(), array);
			}
			array.add(layout);
		});
		return result;
	}

	public void save(String boardId, String type, List<ReportBoardLayout> layoutList) {
		// Deleting first makes save a full replacement: sheets missing from layoutList lose their
		// layout for this type, and an empty list clears that type entirely.
		DBUtil.update(" delete from edc_reportSheetLayout where boardId = ? and type = ?", boardId, type);
		layoutList.forEach(layout -> {
			DBUtil.update(
					" insert into edc_reportSheetLayout( boardId, sheetId, width, height, x, y, type) values (?,?,?,?,?,?,?)",
					boardId,
					layout.getI(),
					layout.getW(),
					layout.getH(),
					layout.getX(),
					layout.getY(),
					type
			);
		});
	}

	/**
	 * keyParams goes into the SQL text as is and has to be placeholders matching array's length,
	 * for example "?,?" for two sheet ids.
	 */
	public void delete(String keyParams, Object[] array) {
		DBUtil.update(" delete from edc_reportSheetLayout where sheetId in (" + keyParams + ") ", array);
	}
}
