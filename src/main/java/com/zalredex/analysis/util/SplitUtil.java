/*
 * Splits one sheet of a workbook into pages. The pages come either from rectangular areas of the
 * sheet or from the cells of a split field, and the instance part also splits lists of data rows
 * into fixed-size inner pages. Both split routes first set the shared start cell on
 * AnalysisParams, then build one single-sheet Workbook per page, with cells shifted relative to
 * that start. makeSplitBean hands the pages to SplitUtilThread to cache under a random session key
 * and returns only the count. makeSplitBeanNew returns the serialized pages directly.
 */
package com.zalredex.analysis.util;

import com.google.common.collect.Lists;
import com.zalredex.analysis.engine.DataSetEngine;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.common.ListLikeMap;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.PageSplitSetting;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.spreadjs.WorkSheetRange;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.util.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拆页工具方法
 *
 */
public class SplitUtil {

  /**
   * Rows per inner page for put. It must be positive, because put divides by it.
   */
  private int pageSize;
  private boolean autoFill;
  private String emptyText;
  private String startEmptyText;

  public SplitUtil(PageSplitSetting split) {
    this.pageSize = split.getSplitFieldRowCount();
    this.autoFill = "1".equals(split.getAutoFill());
    this.emptyText = split.getEmptyText();
    this.startEmptyText = split.getStartEmptyText();
  }

  /**
   * 制作拆页信息
   */
  public static Map<String,Object> makeSplitBean(Workbook workbook,AnalysisParams params){
    // The result holds "dataKey", the fresh key the pages are cached under, and "total", the page
    // count. Field splitting takes precedence over area splitting.
    Map<String,Object> result = new HashMap<String,Object>();
    String sessionkey = UUID.randomKey();
    int total = 0;
    if (params.enableFieldSplit()){
      // If field splitting throws, the error is printed and passed on to the caller.
      try {
        total = splitWorkbookByField(sessionkey,params);
      } catch (Exception e){
        e.printStackTrace();
        throw new RuntimeException(e);
      }

    } else{
      total = splitWorkbookByArea(sessionkey,workbook,params);
    }
    result.put("dataKey",sessionkey);
    result.put("total",total);
    return result;
  }

  /**
   * Walks the sheet in page-sized rectangles from (0,0) until the used area is covered, then
   * caches one workbook per rectangle. Example: a 10-row by 6-column area with 4x3 pages in
   * column-first order gives pages at (0,0), (4,0), (8,0), (0,3), (4,3) and (8,3), six in all. The
   * loop body runs before any check, so even an empty sheet yields one page.
   */
  private static int splitWorkbookByArea(String sessionkey,Workbook workbook,AnalysisParams params){
    WorkSheet sheet  = workbook.getSheetByIndex(params.getSheetIndex());
    boolean hasNext = true;
    // The start cell on params is the walk's cursor: getRange reads it and each step moves it. It
    // is left past the last page afterwards.
    params.setStartCell(0,0);

    // Row extent is the highest row key plus one, so keys {0, 4} give 5. An empty data table gives
    // 0.
    Integer maxRowCount = sheet.getData().getDataTable().keySet().stream().max(Comparator.comparingInt(a -> a == null?0:a)).orElse(null);
    // Column extent is the highest column key in any row plus one. A row without cells counts as
    // -1, so a table of only empty rows also gives 0.
    Integer maxColCount = sheet.getData().getDataTable().values().stream().map(d -> d.keySet().stream().max(Comparator.comparingInt(a -> a == null?0:a)).orElse(-1)).max(Comparator.comparingInt(a -> a == null?0:a)).orElse(null);
    maxRowCount = maxRowCount == null?0:maxRowCount+1;
    maxColCount = maxColCount == null?0:maxColCount+1;
    boolean rowFirst = "rowfirst".equals(params.getPageSetting().getSplit().getShowOrder());
    List<Workbook> workbooks = new ArrayList<>();
    while(hasNext){
      WorkSheetRange range = getRange(sheet,params);
      // A zero size from getRange means no limit in that direction, so the page spans the whole
      // used extent.
      if(range.getRowCount() == 0){
        range.setRowCount(maxRowCount);
      }
      if(range.getColCount() == 0){
        range.setColCount(maxColCount);
      }
      workbooks.add(placeToWorkbook(sheet,range,params));
      int nextRow = range.getRow()+range.getRowCount();
      int nextCol = range.getCol()+range.getColCount();
      // Column-first: move down, and once past the last row, jump to row 0 of the next column
      // band. Stop when that band is also past the last column.
      if(!rowFirst){
        if(nextRow>=maxRowCount){
          params.setStartCell(0,nextCol);
          if(nextCol>=maxColCount) {
            hasNext = false;
          }
        } else {
          params.setStartCell(nextRow, params.getStartCell().getCol());
        }
      } else{
        if(nextCol>=maxColCount) {
          params.setStartCell(nextRow, 0);
          if(nextRow>=maxRowCount){
            hasNext = false;
          }
        } else {
          params.setStartCell(params.getStartCell().getRow(), nextCol);
        }
      }
    }

    int total = workbooks.size();
    if(total>0){
      SplitUtilThread.instance.placeWorkbooksToWorkbook(sessionkey,workbooks,params);
    }

    return total;
  }

  /**
   * The sheet goes at params' sheet index, which is where later getSheetByIndex calls look for it.
   * Cells are shifted so the range's top-left becomes (0,0).
   */
  private static Workbook placeToWorkbook(WorkSheet sheet, WorkSheetRange range,AnalysisParams params) {
    Workbook workbook = new Workbook();
    workbook.setFields(params.getFields());
    WorkSheet newSheet = new WorkSheet("Sheet1");

    workbook.addSheet(params.getSheetIndex(), newSheet);

    for(int rowIndex = 0;rowIndex<range.getRowCount();rowIndex++){
      int row = range.getRow()+rowIndex;
      for(int colIndex = 0;colIndex<range.getColCount();colIndex++) {
        int col = range.getCol() + colIndex;
        Map<Integer, Map<Integer, WorkSheetCell>> dataTable = sheet.getData().getDataTable();
        Map<Integer, WorkSheetCell> cells = dataTable.get(row);
        if (cells != null) {
          WorkSheetCell cell = cells.get(col);
          if (cell != null) {
            // A range at the origin has no shift, so the source cell object itself is placed. Any
            // other range gets a copy of only the properties set below, with shifted coordinates,
            // which leaves the source cell's row and column unchanged.
            if (range.getRow() <= 0 && range.getCol() <= 0) {
              newSheet.setCell(cell.getRow() - range.getRow(), cell.getCol() - range.getCol(), cell);
            } else {
              WorkSheetCell tmpCell = new WorkSheetCell();
              tmpCell.setRow(cell.getRow() - range.getRow());
              tmpCell.setCol(cell.getCol() - range.getCol());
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
              newSheet.setCell(cell.getRow() - range.getRow(), cell.getCol() - range.getCol(), tmpCell);
            }
          }
        }
      }
    }
    return workbook;
  }

  /**
   * Explicit row and column counts win when row/column splitting is on. With width/height
   * splitting on, the counts are whatever fits the page size. Otherwise the result is 0 by 0,
   * which the caller widens to the whole used area.
   */
  private static WorkSheetRange getRange(WorkSheet workSheet,AnalysisParams params){
    int rowCount = 0;
    int colCount = 0;
    if(params.isEnableRowColSplit()){
      rowCount = params.getPageSetting().getSplit().getPageRowCount();
      colCount = params.getPageSetting().getSplit().getPageColCount();
    } else if(params.isEnableWidthHeightSplit()){
      rowCount = getRowCount(workSheet,params);
      colCount = getColumnCount(workSheet,params);
    }
    return new WorkSheetRange(params.getStartCell().getRow(),params.getStartCell().getCol(),rowCount,colCount);
  }

  /**
   * A positive width below 720 is raised to 720, and a non-positive width returns 0. Example with
   * width 800 and 300-wide columns: 500 and then 200 remain, the third column goes negative, so
   * the result is 2. A column that leaves exactly 0 still counts. If the first column alone is too
   * wide, the result is 0 and the caller spans all columns.
   */
  private static int getColumnCount(WorkSheet workSheet,AnalysisParams params) {
    int width = params.getPageSetting().getSplit().getWidth();
    if(width<720&&width>0){
      width = 720;
    } else if(width<=0){
      return 0;
    }

    int col = params.getStartCell().getCol();
    int index = 0;
    int leftWidth = width;
    while (leftWidth>0){
      leftWidth -= workSheet.getWidth(col+index);
      if(leftWidth>=0){
        index++;
      }
    }
    return index;
  }

  /**
   * Same fitting as getColumnCount, but over row heights with a minimum page height of 500.
   */
  private static int getRowCount(WorkSheet workSheet,AnalysisParams params) {
    int height = params.getPageSetting().getSplit().getHeight();
    if(height<500&&height>0){
      height = 500;
    } else if(height<=0){
      return 0;
    }

    int row = params.getStartCell().getRow();
    int index = 0;
    int leftHeight = height;
    while (leftHeight>0){
      leftHeight -= workSheet.getHeight(row+index);
      if(leftHeight>=0){
        index++;
      }
    }
    return index;
  }

  /**
   * Makes one page per cell of the main split field, each anchored at the first cell's position.
   * With no cells, nothing is cached and 0 is returned.
   */
  private static int splitWorkbookByField(String sessionkey,AnalysisParams params){
    AnalysisField mainField  = params.getSplitMainField();
    List<WorkSheetCell> cells = mainField.getCells();
    int total = cells.size();
    if(total>0) {
      WorkSheetCell firstCell = cells.get(0);
      params.setStartCell(firstCell.getRow(),firstCell.getCol());
      SplitUtilThread.instance.placeCellsToWorkbook(sessionkey,cells,params);
    }
    return total;
  }

  /**
   * Moves the cell to the start cell and its nested cells by the same offset. Example: start (2,1)
   * and cell (10,1) give an offset of (8,0), so a nested cell at (11,3) lands at (3,3). Cells are
   * moved in place, so a second call for the same cell finds an offset of 0.
   */
  public static Workbook placeToWorkbook(WorkSheetCell cell, AnalysisParams params){
    Workbook workbook = new Workbook();
    workbook.setFields(params.getFields());
    WorkSheet sheet = new WorkSheet("Sheet1");
    workbook.addSheet(params.getSheetIndex(),sheet);
    int diffRow = cell.getRow()-params.getStartCell().getRow();
    int diffCol = cell.getCol()-params.getStartCell().getCol();
    putCell(sheet,diffRow,diffCol,cell);
    workbook.setPageInfo(cell.getInnerPageNumber(),cell.getInnerPageCount(),cell.getRealPageNumber(),cell.getRealPageCount());
    return workbook;
  }

  /**
   * Recurses into nested cells with the same offset, setting each cell's new row and column on the
   * object itself. A null list or null entry is skipped.
   */
  private static void putCell(WorkSheet sheet, int diffRow, int diffCol, List<WorkSheetCell> cells) {
    if (cells==null){
      return;
    }
    for (WorkSheetCell cell : cells) {
      if (cell!=null){
        int row = cell.getRow()-diffRow;
        int col = cell.getCol()-diffCol;
        cell.setRow(row);
        cell.setCol(col);
        sheet.setCell(row,col,cell);
        if (cell.getCells()!=null&&cell.getCells().size()>0){
          putCell(sheet,diffRow,diffCol,cell.getCells());
        }
      }
    }
  }

  private static void putCell(WorkSheet sheet, int diffRow, int diffCol, WorkSheetCell ...cells) {
    putCell(sheet,diffRow,diffCol,Arrays.asList(cells));
  }

  /**
   * Each page goes into result with its 1-based inner page number and the inner page count.
   * Example: 7 rows with pageSize 3 give 3 pages, [0,3), [3,6) and [6,9), and the last one is
   * padded by getSubList. An empty list still yields one page, because the loop body runs before
   * end is compared with size.
   */
  public void put(ListLikeMap<String,List<Map>> result, String key, List<Map> list,
                  AnalysisField splitField, int realIndex, int realSize) {
    int size = list.size();
    int innerPageIndex = 0;
    int innerSize = size / pageSize + (size % pageSize > 0 ? 1 : 0);
    boolean run = true;
    while (run) {
      int start = innerPageIndex * pageSize;
      int end = start + pageSize;
      result.put(key, getSubList(list, start, end), ++innerPageIndex, innerSize, realIndex, realSize);
      if (end >= size) {
        run = false;
      }
    }
  }

  /**
   * A full range is returned as a subList view of list. A range running past the end is copied
   * instead, and with autoFill each missing row becomes a map holding only the auto-fill flag.
   */
  private List<Map> getSubList(List<Map> list, int start, int end) {
    int size = list.size();
    if (size >= end) {
      return list.subList(start, end);
    }
    List<Map> sub = new ArrayList<>();
    for (int i = start; i < end; i++) {
      if (i < size) {
        sub.add(list.get(i));
      } else if (autoFill) {
        Map map = new HashMap<>();
        map.put(DataSetEngine.autoFillLineFlag, true);
        sub.add(map);
      }
    }
    return sub;
  }


  /**
   * Same choice of route as makeSplitBean, but the pages are serialized on the calling thread and
   * returned as JSON strings, not cached.
   */
  public static List<String> makeSplitBeanNew(Workbook workbook,AnalysisParams params){
    List<String> list = null;
    if (params.enableFieldSplit()){
      try {
        list = splitWorkbookByFieldNew(params);
      } catch (Exception e){
        e.printStackTrace();
        throw new RuntimeException(e);
      }

    } else{
      list = splitWorkbookByAreaNew(workbook,params);
    }
    return list;
  }

  private static List<String> splitWorkbookByFieldNew(AnalysisParams params){
    AnalysisField mainField  = params.getSplitMainField();
    List<WorkSheetCell> cells = mainField.getCells();

    int total = cells.size();
    if(total>0) {
      WorkSheetCell firstCell = cells.get(0);
      params.setStartCell(firstCell.getRow(),firstCell.getCol());
      return SplitUtilThread.instance.placeCellsToWorkbookNew(cells,params);
    }
    return Lists.newArrayList();
  }

  /**
   * Same page walk as splitWorkbookByArea, but the pages are serialized and returned at once
   * instead of cached.
   */
  private static List<String> splitWorkbookByAreaNew(Workbook workbook, AnalysisParams params){
    WorkSheet sheet  = workbook.getSheetByIndex(params.getSheetIndex());
    boolean hasNext = true;
    params.setStartCell(0,0);
    Integer maxRowCount = sheet.getData().getDataTable().keySet().stream().max(Comparator.comparingInt(a -> a == null?0:a)).orElse(null);
    Integer maxColCount = sheet.getData().getDataTable().values().stream().map(d -> d.keySet().stream().max(Comparator.comparingInt(a -> a == null?0:a)).orElse(-1)).max(Comparator.comparingInt(a -> a == null?0:a)).orElse(null);
    maxRowCount = maxRowCount == null?0:maxRowCount+1;
    maxColCount = maxColCount == null?0:maxColCount+1;
    boolean rowFirst = "rowfirst".equals(params.getPageSetting().getSplit().getShowOrder());
    List<Workbook> workbooks = new ArrayList<>();
    while(hasNext){
      WorkSheetRange range = getRange(sheet,params);
      if(range.getRowCount() == 0){
        range.setRowCount(maxRowCount);
      }
      if(range.getColCount() == 0){
        range.setColCount(maxColCount);
      }
      workbooks.add(placeToWorkbook(sheet,range,params));
      int nextRow = range.getRow()+range.getRowCount();
      int nextCol = range.getCol()+range.getColCount();
      if(!rowFirst){
        // When the show order is not "rowfirst", pages advance down the sheet first, as in
        // splitWorkbookByArea.
        if(nextRow>=maxRowCount){
          params.setStartCell(0,nextCol);
          if(nextCol>=maxColCount) {
            hasNext = false;
          }
        } else {
          params.setStartCell(nextRow, params.getStartCell().getCol());
        }
      } else{
        if(nextCol>=maxColCount) {
          params.setStartCell(nextRow, 0);
          if(nextRow>=maxRowCount){
            hasNext = false;
          }
        } else {
          params.setStartCell(params.getStartCell().getRow(), nextCol);
        }
      }
    }

    if(workbooks.size()>0){
      return SplitUtilThread.instance.placeWorkbooksToWorkbookNew(workbooks,params);
    }

    return Lists.newArrayList();
  }
}
