package com.zalredex.core.spreadjs;

import com.zalredex.core.util.ReportUtil;

/**
 * One side of a cell border: its color and line style.
 */
public class WorkSheetCellBorder {
  private String color;
  private int style;

  public WorkSheetCellBorder() {
  }

  public WorkSheetCellBorder(String color, int style) {
    this.color = color;
    this.style = style;
  }

  /**
   * JSON text, e.g. {"color":"#999","style":1}. WorkSheetCellStyle writes it unquoted.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("{");
    ReportUtil.writeJSONStringProperty(builder, "color", color, true);
    ReportUtil.writeJSONStringProperty(builder, "style", style, false, true);
    builder.append("}");
    return builder.toString();
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public int getStyle() {
    return style;
  }

  public void setStyle(int style) {
    this.style = style;
  }
}
