/*
 * Stores a sparse grid of cells as a map from row number to a map from column number to cell, and
 * offers traversal, serialization and end-cell lookup over it. forEach and forEachReverse pass
 * each non-null cell, with its row and column, to a callback; the second goes in descending row,
 * then column order. toJSON and toJSONString emit the grid under a "dataTable" key, and
 * toHtmlTableString writes the cells row by row as table rows.
 */
package com.zalredex.core.spreadjs;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class WorkSheetData {

  private Map<Integer, Map<Integer, WorkSheetCell>> dataTable =
      new HashMap<Integer, Map<Integer, WorkSheetCell>>();//行 -> 列 -> 单元格

  public WorkSheetData() {
  }

  public Map<Integer, Map<Integer, WorkSheetCell>> getDataTable() {
    return dataTable;
  }

  public void setDataTable(Map<Integer, Map<Integer, WorkSheetCell>> dataTable) {
    this.dataTable = dataTable;
  }

  /**
   * Copies and sorts the keys first, so the callback sees rows from highest to lowest and, inside
   * each row, columns from highest to lowest; e.g. rows {0, 5, 2} are visited 5, 2, 0.
   */
  public void forEachReverse(IWorkSheetDataEach each) {
    Set<Integer> rowKeys = dataTable.keySet();
    List<Integer> rowKeyList = rowKeys.stream().collect(Collectors.toList());
    rowKeyList.sort((a, b) -> {
      return b - a;
    });
    rowKeyList.forEach((row) -> {
      Map<Integer, WorkSheetCell> cols = dataTable.get(row);
      if (cols != null) {
        List<Integer> colKeyList = cols.keySet().stream().collect(Collectors.toList());
        colKeyList.sort((a, b) -> {
          return b - a;
        });
        colKeyList.forEach((col) -> {
          WorkSheetCell cell = cols.get(col);
          if (cell != null) {
            each.each(row, col, cell);
          }
        });
      }
    });
  }

  /**
   * Follows the HashMap's own key order, which is not guaranteed to be numeric; forEachReverse is
   * the ordered traversal.
   */
  public void forEach(IWorkSheetDataEach each) {
    Set<Integer> rowKeys = dataTable.keySet();

    rowKeys.forEach((row) -> {
      Map<Integer, WorkSheetCell> cols = dataTable.get(row);
      if (cols != null) {
        Set<Integer> colKeys = cols.keySet();
        colKeys.forEach((col) -> {
          WorkSheetCell cell = cols.get(col);
          if (cell != null) {
            each.each(row, col, cell);
          }
        });
      }
    });
  }


  public JSONObject toJSON() {
    Map<Integer, Map<Integer, JSONObject>> obj = new HashMap<Integer, Map<Integer, JSONObject>>();
    JSONObject rt = new JSONObject();
    rt.put("dataTable", obj);
    dataTable.forEach((row, rowData) -> {
      Map<Integer, JSONObject> rowO = new HashMap<Integer, JSONObject>();
      rowData.forEach((col, cell) -> {
        rowO.put(col, cell.toJSON());
      });
      obj.put(row, rowO);
    });
    return rt;
  }

  /**
   * Each cell is followed by a comma, and replaceLastChar(builder, '}') is then applied to end the
   * row object; the same call after the loop ends the dataTable object.
   */
  public void toJSONString(StringBuilder builder) {
    builder.append("{\"dataTable\":{");
    dataTable.forEach((row, rowData) -> {
      builder.append("\"").append(row).append("\":{");
      rowData.forEach((col, cell) -> {
        if (cell != null) {
          builder.append("\"").append(col).append("\":");
          cell.toJSONString(builder);
          builder.append(",");
        }

      });
      ReportUtil.replaceLastChar(builder, '}');
      builder.append(",");
    });
    ReportUtil.replaceLastChar(builder, '}');
    builder.append("}");
  }

  public void toHtmlTableString(StringBuilder builder) {
    builder.append("<tbody>");
    dataTable.forEach((row, rowData) -> {
      builder.append("<tr>");
      rowData.forEach((col, cell) -> {
        cell.toHtmlTableString(builder);
      });
      builder.append("</tr>");
    });
    builder.append("</table>");
  }

  /**
   * Picks the largest row key, then the largest column key in that row. This gives that row's last
   * cell, not the overall widest column: rows 0 with columns {0, 7} and 3 with columns {0, 2}
   * yield row 3, column 2. Returns null when the chosen row has no map.
   */
  public WorkSheetCell getEndCell() {
    List<Integer> listX = new ArrayList<Integer>(dataTable.keySet());
    Integer maxX = Util.getValue(listX.stream().mapToInt(Integer::intValue).max(), 0);
    Map<Integer, WorkSheetCell> rowMap = dataTable.get(maxX);
    if (rowMap == null) {
      return null;
    }
    List<Integer> listY = new ArrayList<Integer>(rowMap.keySet());
    Integer maxY = Util.getValue(listY.stream().mapToInt(Integer::intValue).max(), 0);
    return rowMap.get(maxY);
  }
}
