/*
 * Holds an optional gridline color and two optional visibility flags, and writes only the ones
 * that are set into a JSON object.
 */
package com.zalredex.core.spreadjs;

import com.zalredex.core.util.ReportUtil;

public class WorkSheetGridline {

  private String color;
  private Boolean showHorizontalGridline;
  private Boolean showVerticalGridline;

  /**
   * Each property is written only when non-null, and its final flag is true exactly when no later
   * property will be written. E.g. with only color and vertical set, color gets false and vertical
   * gets true. With all three null, the output is {}.
   */
  public void toJSONString(StringBuilder builder) {
    builder.append("{");
    if (color != null) {
      ReportUtil.writeJSONStringProperty(builder, "color", color, true,
          showHorizontalGridline == null && showVerticalGridline == null);
    }
    if (showHorizontalGridline != null) {
      ReportUtil.writeJSONStringProperty(builder, "showHorizontalGridline", showHorizontalGridline, false,
          showVerticalGridline == null);
    }
    if (showVerticalGridline != null) {
      ReportUtil.writeJSONStringProperty(builder, "showVerticalGridline", showVerticalGridline, false, true);
    }
    builder.append("}");
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public boolean isShowHorizontalGridline() {
    return showHorizontalGridline;
  }

  public void setShowHorizontalGridline(boolean showHorizontalGridline) {
    this.showHorizontalGridline = showHorizontalGridline;
  }

  public boolean isShowVerticalGridline() {
    return showVerticalGridline;
  }

  public void setShowVerticalGridline(boolean showVerticalGridline) {
    this.showVerticalGridline = showVerticalGridline;
  }
}
