/*
 * Holds the visual settings of one spreadsheet cell style (alignment codes, colors, font, four
 * borders, cell types, formatter, wrapping, indent, background image) and writes them out in two
 * forms. toHtmlTableString renders a CSS rule whose class name is built from a caller-supplied
 * prefix and style index, optionally followed by a dark-theme override rule. toJSONString writes a
 * JSON object for the spreadsheet front end. cloneBean copies the settings into a fresh instance,
 * and the getters and setters let callers fill the style before either writer runs.
 */
package com.zalredex.core.spreadjs;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.trans.entiy.BaseCellType;
import com.zalredex.core.util.ReportUtil;

/**
 * 单元格样式
 */
public class WorkSheetCellStyle {

  private int hAlign = 1;   //0:flex-start 1:center 其他:flex-end
  private int vAlign = 1;   //0:flex-start 1:center 其他:flex-end

  private String backColor = "#fff";
  /**
   * Each side starts with its own border instance, but cloneBean gives the copy these same objects
   * rather than new ones, so both styles then refer to one border instance per side.
   */
  private WorkSheetCellBorder borderBottom = new WorkSheetCellBorder("#999", 1);
  private WorkSheetCellBorder borderLeft = new WorkSheetCellBorder("#999", 1);
  private WorkSheetCellBorder borderTop = new WorkSheetCellBorder("#999", 1);
  private WorkSheetCellBorder borderRight = new WorkSheetCellBorder("#999", 1);

  private String font = "12px 微软雅黑";

  private String foreColor = "#333";
  private AnalysisFieldCellType cellType; //默认的列
  private BaseCellType customCellType; //自定义的列
  private int textDecoration = 0; //下划线

  private boolean wordWrap = true; // 是否自动换行

  private String backgroundImage; //背景图

  private int backgroundImageLayout;

  private float textIndent; //文字偏移

  private boolean themeColor = true; //是否使用主题。 true:使用

  public String getFormatter() {
    return formatter;
  }

  /**
   * The literal text "undefined" is stored as an empty string, so that text never reaches the JSON
   * output; any other value, null included, is stored as given.
   */
  public void setFormatter(String formatter) {
    this.formatter = "undefined".equals(formatter) ? "" : formatter;
  }

  private String formatter = "";

  /**
   * Builds a new instance and assigns fields one by one; reference-typed fields such as the
   * borders and both cell types point to the same objects as in this style.
   */
  public WorkSheetCellStyle cloneBean() {
    WorkSheetCellStyle style = new WorkSheetCellStyle();
    style.hAlign = this.hAlign;
    style.vAlign = this.vAlign;
    style.backColor = this.backColor;
    style.borderBottom = this.borderBottom;

    style.borderLeft = this.borderLeft;

    style.borderRight = this.borderRight;

    style.borderTop = this.borderTop;

    style.font = this.font;

    style.foreColor = this.foreColor;

    style.cellType = this.cellType;

    style.customCellType = this.customCellType;

    style.textDecoration = this.textDecoration;

    style.wordWrap = this.wordWrap;

    style.formatter = this.formatter;

    style.textIndent = this.textIndent;
    return style;
  }

  /**
   * Appends one CSS class rule whose selector is uuid followed by styleIndex, e.g. uuid "f42" and
   * index "3" give ".f423{...}". The rule makes the cell a full-size flex box, so justify-content
   * and align-items carry the horizontal and vertical alignment codes.
   */
  public void toHtmlTableString(StringBuilder builder, String styleIndex, String uuid) {
    builder.append(".").append(uuid).append(styleIndex).append("{");
    builder.append("background-color:").append(backColor).append(";");
    builder.append("font:").append(font).append(";");
    builder.append("color:").append(foreColor).append(";");
    builder.append("justify-content:").append(
        hAlign == 0 ? "flex-start" : (hAlign == 1 ? "center" : "flex-end"));
    builder.append(";align-items:").append(
        vAlign == 0 ? "flex-start" : (vAlign == 1 ? "center" : "flex-end"));
    builder.append(";text-indent:").append(textIndent).append("px;");
    // Only code 1 gives an underline; 0 and every other value render as none.
    builder.append("text-decoration-line:").append(textDecoration == 1 ? "underline" : "none");
    // Both branches carry their own semicolon, which keeps the rule well formed before the display
    // declarations that follow.
    builder.append(";white-space:").append(
        (wordWrap ? "pre-wrap;" : "nowrap;"));
    builder.append("display:flex;").append("height:100%;width:100%;");
    builder.append("}");
    // When the theme flag is on, a second rule scoped under the dark layout class uses the same
    // class name and sets fixed background and text colors, replacing backColor and foreColor in
    // that layout.
    if (themeColor) {
      builder.append(".rp-layout-e9-dark .").append(uuid).append(styleIndex).append(
          "{background-color:#3a4557;color:#fff;}");
    }

  }

  public BaseCellType getCustomCellType() {
    return customCellType;
  }

  /**
   * When name is given, it is written as the style's name and cellType output is skipped. When
   * name is null, customCellType is nested under "cellType" if one is set. The
   * AnalysisFieldCellType field is never written here.
   */
  public void toJSONString(StringBuilder builder, String name) {
    // True only when nothing will follow textIndent, and it is passed as the final flag of that
    // call.
    boolean noNameOrCellType = ((name == null) && (customCellType == null));
    builder.append("{");
    ReportUtil.writeJSONStringProperty(builder, "hAlign", hAlign);
    ReportUtil.writeJSONStringProperty(builder, "vAlign", vAlign);
    ReportUtil.writeJSONStringProperty(builder, "backColor", backColor);
    ReportUtil.writeJSONStringProperty(builder, "font", font);

    ReportUtil.writeJSONStringProperty(builder, "foreColor", foreColor);

    ReportUtil.writeJSONStringProperty(builder, "textDecoration", textDecoration);
    ReportUtil.writeJSONStringProperty(builder, "wordWrap", wordWrap);
    // Applies the same "undefined"-to-empty mapping as setFormatter, at write time.
    ReportUtil.writeJSONStringProperty(builder, "formatter", "undefined".equals(formatter) ? "" : formatter);
    ReportUtil.writeJSONStringProperty(builder, "borderBottom", borderBottom.toString(), false);
    ReportUtil.writeJSONStringProperty(builder, "borderLeft", borderLeft.toString(), false);
    ReportUtil.writeJSONStringProperty(builder, "borderRight", borderRight.toString(), false);
    ReportUtil.writeJSONStringProperty(builder, "borderTop", borderTop.toString(), false);
    ReportUtil.writeJSONStringProperty(builder, "backgroundImage", backgroundImage, true);
    ReportUtil.writeJSONStringProperty(builder, "backgroundImageLayout", backgroundImageLayout, false);
    ReportUtil.writeJSONStringProperty(builder, "textIndent", textIndent, false, noNameOrCellType);

    if (name == null) {
      if (customCellType != null) {
        builder.append("\"cellType\":");
        customCellType.toJSONString(builder);
      }
    } else {
      ReportUtil.writeJSONStringProperty(builder, "name", name, true, true);
    }

    builder.append("}");
  }

  public int gethAlign() {
    return hAlign;
  }

  public void sethAlign(int hAlign) {
    this.hAlign = hAlign;
  }

  public int getvAlign() {
    return vAlign;
  }

  public void setvAlign(int vAlign) {
    this.vAlign = vAlign;
  }

  public String getBackColor() {
    return backColor;
  }

  public void setBackColor(String backColor) {
    this.backColor = backColor;
  }

  public WorkSheetCellBorder getBorderBottom() {
    return borderBottom;
  }

  public void setBorderBottom(WorkSheetCellBorder borderBottom) {
    this.borderBottom = borderBottom;
  }

  public WorkSheetCellBorder getBorderLeft() {
    return borderLeft;
  }

  public void setBorderLeft(WorkSheetCellBorder borderLeft) {
    this.borderLeft = borderLeft;
  }

  public WorkSheetCellBorder getBorderTop() {
    return borderTop;
  }

  public void setBorderTop(WorkSheetCellBorder borderTop) {
    this.borderTop = borderTop;
  }

  public WorkSheetCellBorder getBorderRight() {
    return borderRight;
  }

  public void setBorderRight(WorkSheetCellBorder borderRight) {
    this.borderRight = borderRight;
  }

  public String getFont() {
    return font;
  }

  public void setFont(String font) {
    this.font = font;
  }

  public String getForeColor() {
    return foreColor;
  }

  public void setForeColor(String foreColor) {
    this.foreColor = foreColor;
  }

  public int getTextDecoration() {
    return textDecoration;
  }

  public void setTextDecoration(int textDecoration) {
    this.textDecoration = textDecoration;
  }

  public boolean isWordWrap() {
    return wordWrap;
  }

  public void setWordWrap(boolean wordWrap) {
    this.wordWrap = wordWrap;
  }


  /**
   * Uses fastjson bean serialization of the getters, independent of the hand-built toJSONString
   * output.
   */
  @Override
  public String toString() {
    return JSONObject.toJSONString(this);
  }

  /**
   * Despite its name, this returns customCellType; the AnalysisFieldCellType field is read through
   * getAnalysisFieldCellType instead.
   */
  public BaseCellType getCellType() {
    return customCellType;
  }

  public AnalysisFieldCellType getAnalysisFieldCellType() {
    return cellType;
  }

  public void setCellType(AnalysisFieldCellType cellType) {
    this.cellType = cellType;
  }

  public void setCustomCellType(BaseCellType customCellType) {
    this.customCellType = customCellType;
  }

  public String getBackgroundImage() {
    return backgroundImage;
  }

  public void setBackgroundImage(String backgroundImage) {
    this.backgroundImage = backgroundImage;
  }

  public int getBackgroundImageLayout() {
    return backgroundImageLayout;
  }

  public void setBackgroundImageLayout(int backgroundImageLayout) {
    this.backgroundImageLayout = backgroundImageLayout;
  }

  public float getTextIndent() {
    return textIndent;
  }

  public void setTextIndent(float textIndent) {
    this.textIndent = textIndent;
  }

  public boolean isThemeColor() {
    return themeColor;
  }

  public void setThemeColor(boolean themeColor) {
    this.themeColor = themeColor;
  }
}
