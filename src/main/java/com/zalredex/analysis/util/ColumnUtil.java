/*
 * Splits a sheet's occupied area into bands and lays them out stacked or side by side, following a
 * JSON column config in the report params. reportColumn reads the config and picks one of two
 * handlers. Each handler measures the area once from the sheet's data table. Then, for every band
 * after the first, it copies the title block beside the new position and cuts the band's cells
 * into place. Both go through cellsHandle, which edits the row-to-column cell map directly.
 */
package com.zalredex.analysis.util;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.spreadjs.SpreadUtil;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.spreadjs.Workbook;

import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(ColumnUtil.class);
	
    public static void reportColumn(Workbook workbook, AnalysisParams params) {
        WorkSheet sheet = workbook.getSheetByIndex(params.getSheetIndex());
        String columnConfig = params.getReportSheetProps().getColumnConfig();
        // getIntValue reads a missing number as 0, which the Math.max calls below raise to 1 so
        // the band-count division never divides by zero. Any direction other than verColumn takes
        // the horizontal path.
        JSONObject jsonObject = JSONObject.parseObject(columnConfig);
        String columnDirection = jsonObject.getString("columnDirection");
        String titleCol = jsonObject.getString("titleCol");
        int columnColNum = jsonObject.getIntValue("columnColNum");
        String titleRow = jsonObject.getString("titleRow");
        int columnRowNum = jsonObject.getIntValue("columnRowNum");
        try {
            // verColumn 纵向向下复制数据区域和标题区域
            if ("verColumn".equals(columnDirection)) {
                verColumnHandle(sheet, titleCol, Math.max(columnColNum, 1));
            } else {
            	// horColumn 横向向右复制数据区域和标题区域
                horColumnHandle(sheet, titleRow, Math.max(columnRowNum, 1));
            }
        }catch(NumberFormatException e) {
        	LOGGER.warn("报表分栏错误", e);
        }
    }

    /**
     * Column bands columnColNum wide are moved one below another. Bounds come from the smallest
     * and largest row and column keys of the data table, with null keys counting as 0. They are
     * fixed before any move. An empty table or row map makes Optional.get throw
     * NoSuchElementException.
     */
    private static void verColumnHandle(WorkSheet sheet, String titleCol, int columnColNum) {
        int startRow = sheet.getData().getDataTable().keySet().stream().min(Comparator.comparingInt(a -> a == null ? 0 : a)).get();
        int endRow = sheet.getData().getDataTable().keySet().stream().max(Comparator.comparingInt(a -> a == null ? 0 : a)).get();
        int startCol = sheet.getData().getDataTable().values().stream().map(d -> d.keySet().stream().min(Comparator.comparingInt(a -> a == null ? 0 : a)).get()).min(Comparator.comparingInt(a -> a)).get();
        int endCol = sheet.getData().getDataTable().values().stream().map(d -> d.keySet().stream().max(Comparator.comparingInt(a -> a == null ? 0 : a)).get()).max(Comparator.comparingInt(a -> a)).get();
        int[] titleCell = null;
        int[] titleCellCount = null;
        int[] dataCell = null;
        int[] dataCellCount = null;
        int count = 0;
        // titleCol names columns, either a range with a dash or a single name, converted by
        // SpreadUtil.getCol. The title spans all rows, and data starts at the first column after
        // it.
        if (titleCol != null && !titleCol.isEmpty()) {
            if (titleCol.contains("-")) {
				int startTitleCol = SpreadUtil.getCol(titleCol.split("-")[0]);
				int endTitleCol = SpreadUtil.getCol(titleCol.split("-")[1]);
                titleCell = new int[]{startRow, startTitleCol};
                titleCellCount = new int[]{endRow - startRow + 1, endTitleCol - startTitleCol + 1};
                dataCell = new int[]{startRow, Math.max(startCol, endTitleCol + 1)};
                // Integer division plus one counts a partial last band. Example: data cols 2..9
                // with width 4 give (9-2)/4+1 = 2 bands.
                count = (endCol - Math.max(startCol, endTitleCol + 1)) / columnColNum + 1;
            } else {
                int col = SpreadUtil.getCol(titleCol);
                titleCell = new int[]{startRow, col};
                titleCellCount = new int[]{endRow - startRow + 1, 1};
                dataCell = new int[]{startRow, Math.max(startCol, col + 1)};
                count = (endCol - Math.max(startCol, col + 1)) / columnColNum + 1;
            }
        } else {
            dataCell = new int[]{startRow, startCol};
            count = (endCol - startCol) / columnColNum + 1;
        }
        int newStartRow = startRow;
        int newEndRow = endRow;
        // Band i lands below the previous block with one blank row: startRow 0, endRow 9 puts band
        // 1 on rows 11..20. The title is copied into its own columns, and columns
        // dataCell[1]+columnColNum*i are cut back to the first data column.
        for (int i = 1; i < count; i++) {
            newStartRow = newEndRow + 2;
            newEndRow = newStartRow + (endRow - startRow);
            if (titleCell != null) {
                int[] newTitleCell = new int[]{newStartRow, titleCell[1]};
                copyCells(sheet, titleCell, newTitleCell, titleCellCount);
            }
            int[] newDataArea = new int[]{newStartRow, dataCell[1]};
            int[] cutDataArea = new int[]{dataCell[0], dataCell[1] + (columnColNum * i)};
            dataCellCount = new int[]{endRow - startRow + 1, columnColNum};
            cutCells(sheet, cutDataArea, newDataArea, dataCellCount);
        }
    }

    private static void copyCells(WorkSheet sheet, int[] oldCell, int[] newCell, int[] count) {
        cellsHandle(sheet, oldCell, newCell, count, false);
    }

    private static void cutCells(WorkSheet sheet, int[] oldCell, int[] newCell, int[] count) {
        cellsHandle(sheet, oldCell, newCell, count, true);
    }

    /**
     * Moves or copies a count[0] by count[1] block from oldCell to newCell, given as row, col
     * pairs. Rows or cells absent from the table are skipped, so gaps stay empty. Each target is a
     * new WorkSheetCell that takes the source's span, visibility, size, field, value and style.
     */
    private static void cellsHandle(WorkSheet sheet, int[] oldCell, int[] newCell, int[] count, boolean isCut) {
        Map<Integer, Map<Integer, WorkSheetCell>> dataTable = sheet.getData().getDataTable();
        for (int i = 0; i < count[0]; i++) {
            Map<Integer, WorkSheetCell> cells = dataTable.get(oldCell[0] + i);
            if (cells == null) {
                continue;
            }
            for (int j = 0; j < count[1]; j++) {
                WorkSheetCell cell = cells.get(oldCell[1] + j);
                if (cell == null) {
                    continue;
                }
                WorkSheetCell tmpCell = new WorkSheetCell();
                tmpCell.setRow(newCell[0] + i);
                tmpCell.setCol(newCell[1] + j);
                tmpCell.setRowCount(cell.getRowCount());
                tmpCell.setColCount(cell.getColCount());
                tmpCell.setColVisible(cell.getColVisible());
                tmpCell.setRowVisible(cell.getRowVisible());
                tmpCell.setField(cell.getField(true));
                tmpCell.setHeight(cell.getHeight());
                tmpCell.setWidth(cell.getWidth());
                tmpCell.setRealValue(cell.getRealValue(true));
                tmpCell.setStyle(cell.getStyle());
                tmpCell.setValue(cell.getValue());
                sheet.setCell(newCell[0] + i, newCell[1] + j, tmpCell);
                // A cut removes each source cell after its copy is written, then drops the row
                // entry once it is empty.
                if (isCut) {
                    cells.remove(oldCell[1] + j);
                }
            }
            if (isCut && cells.isEmpty()) {
                dataTable.remove(oldCell[0] + i);
            }
        }
    }

    /**
     * Row counterpart of verColumnHandle: bands are columnRowNum rows tall, the title spans all
     * columns, and each later band moves to the right of the previous block.
     */
    private static void horColumnHandle(WorkSheet sheet, String titleRow, int columnRowNum) {
        int startRow = sheet.getData().getDataTable().keySet().stream().min(Comparator.comparingInt(a -> a == null ? 0 : a)).get();
        int endRow = sheet.getData().getDataTable().keySet().stream().max(Comparator.comparingInt(a -> a == null ? 0 : a)).get();
        int startCol = sheet.getData().getDataTable().values().stream().map(d -> d.keySet().stream().min(Comparator.comparingInt(a -> a == null ? 0 : a)).get()).min(Comparator.comparingInt(a -> a)).get();
        int endCol = sheet.getData().getDataTable().values().stream().map(d -> d.keySet().stream().max(Comparator.comparingInt(a -> a == null ? 0 : a)).get()).max(Comparator.comparingInt(a -> a)).get();
        int[] titleCell = null;
        int[] titleCellCount = null;
        int[] dataCell = null;
        int[] dataCellCount = null;
        int count = 0;
        // titleRow holds 1-based row numbers, a dashed range or a single number, shifted to
        // 0-based. Non-numeric text throws NumberFormatException, which reportColumn catches.
        if (titleRow != null && !titleRow.isEmpty()) {
            if (titleRow.contains("-")) {
                int startTitleRow = Integer.parseInt(titleRow.split("-")[0]) - 1;
                int endTitleRow = Integer.parseInt(titleRow.split("-")[1]) - 1;
                titleCell = new int[]{startTitleRow, startCol};
                titleCellCount = new int[]{endTitleRow - startTitleRow + 1, endCol - startCol + 1};
                dataCell = new int[]{Math.max(startRow, endTitleRow + 1), startCol};
                count = (endRow - Math.max(startRow, endTitleRow + 1)) / columnRowNum + 1;
            } else {
                int row = Integer.parseInt(titleRow) - 1;
                titleCell = new int[]{row, startCol};
                titleCellCount = new int[]{1, endCol - startCol + 1};
                dataCell = new int[]{Math.max(startRow, row + 1), startCol};
                count = (endRow - Math.max(startRow, row + 1)) / columnRowNum + 1;
            }
        } else {
            dataCell = new int[]{startRow, startCol};
            count = (endRow - startRow) / columnRowNum + 1;
        }
        int newStartCol = startCol;
        int newEndCol = endCol;
        // Each band starts two columns past the previous block's end, leaving one blank column:
        // startCol 0, endCol 4 puts band 1 in cols 6..10. Rows dataCell[0]+columnRowNum*i move up
        // to the first data row.
        for (int i = 1; i < count; i++) {
            newStartCol = newEndCol + 2;
            newEndCol = newStartCol + (endCol - startCol);
            if (titleCell != null) {
                int[] newTitleCell = new int[]{titleCell[0], newStartCol};
                copyCells(sheet, titleCell, newTitleCell, titleCellCount);
            }
            int[] newDataArea = new int[]{dataCell[0], newStartCol};
            int[] cutDataArea = new int[]{dataCell[0] + (columnRowNum * i), dataCell[1]};
            dataCellCount = new int[]{columnRowNum, endCol - startCol + 1};
            cutCells(sheet, cutDataArea, newDataArea, dataCellCount);
        }
    }
}
