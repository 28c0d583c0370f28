/*
 * Models a workbook as a map of sheets keyed by name, each sheet carrying its own tab index, plus
 * workbook options, the analysis fields whose styles become named styles, a plugin map and page
 * information. getSheetFromName and addSheet keep the indices consistent as sheets are added, and
 * getSheetByIndex finds a sheet by scanning them. toJSONString and toHtmlTableString both iterate
 * the field list, so setFields must be called before either, and getPageInfo needs setPageInfo
 * first. The int-based setters keep each int in step with its boolean or string counterpart.
 */
package com.zalredex.core.spreadjs;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Workbook {

  private String version = "11.1.0";
  private Map<String, WorkSheet> sheets = new HashMap<>();
  private boolean newTabVisible = false;
  private boolean tabEditable = false;
  private String backgroundImage;
  private int backgroundImageLayout;
  private boolean __scrollbarShowMax;
  private int intScrollbarShowMax;
  private boolean __excelSheet;
  private int intExcelSheet;
  private String __secondauth;
  private int intSecondauth;
  private String __doubleauth;
  private int intDoubleauth;
  private String __authverifier;
  private int intAuthverifier;
  private List<AnalysisField> fields;
  private Map<String, Object> plugin = new HashMap<String, Object>();
  private Map<String, String> pageInfo;

  /**
   * Replaces the page map with four entries keyed "0" to "3": inner page number, inner page count,
   * real page number and real page count, each stored as decimal text.
   */
  public void setPageInfo(int innerPageNumber,int innerPageCount,int realPageNumber,int realPageCount){
    this.pageInfo=new HashMap<>();
    this.pageInfo.put("0",innerPageNumber + "");
    this.pageInfo.put("1",innerPageCount + "");
    this.pageInfo.put("2",realPageNumber + "");
    this.pageInfo.put("3",realPageCount + "");
  }

  /**
   * Scans every sheet and returns the first whose index matches, or null when none does.
   */
  public WorkSheet getSheetByIndex(int index) {

    Set<String> keys = this.sheets.keySet();
    for (String key : keys) {
      WorkSheet sheet = this.sheets.get(key);
      if (sheet.getIndex() == index) {
        return sheet;
      }
    }

    return null;
  }

  /**
   * Creates and registers a sheet on first request, with an index equal to the current sheet
   * count, so sheets created only this way get indices 0, 1, 2 in creation order. Later calls with
   * the same name return the existing sheet.
   */
  public WorkSheet getSheetFromName(String sheetName) {
    if (!this.sheets.containsKey(sheetName)) {
      WorkSheet sheet = new WorkSheet();
      sheet.setName(sheetName);

      sheet.setIndex(
          this.sheets.size());

      this.sheets.put(sheetName, sheet);
    }
    return this.sheets.get(sheetName);
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public boolean isNewTabVisible() {
    return newTabVisible;
  }

  public void setNewTabVisible(boolean newTabVisible) {
    this.newTabVisible = newTabVisible;
  }

  public boolean isTabEditable() {
    return tabEditable;
  }

  public void setTabEditable(boolean tabEditable) {
    this.tabEditable = tabEditable;
  }

  public Map<String, WorkSheet> getSheets() {
    return sheets;
  }

  /**
   * Shifts every sheet at or after index up by one, then places the new sheet there; e.g. indices
   * 0, 1, 2 with index 1 become 0, 2, 3 and the new sheet takes 1. A sheet already stored under
   * the same name is shifted first, then replaced.
   */
  public void addSheet(int index, WorkSheet sheet) {
    sheets.forEach((key, s) -> {
      s.setIndex((s.getIndex() < index) ? s.getIndex() : (s.getIndex() + 1));
    });
    sheet.setIndex(index);
    sheets.put(sheet.getName(), sheet);
  }

  public void setSheets(Map<String, WorkSheet> sheets) {
    this.sheets = sheets;
  }

  public int getSheetCount() {
    return sheets.size();
  }

  /**
   * Builds a fastjson tree with version, sheets, tab flags and the plugin map under "_plugin_";
   * unlike toJSONString, it has no named styles or background settings.
   */
  public JSONObject toJSON() {
    JSONObject obj = new JSONObject();

    obj.put("version", version);

    Map<String, JSONObject> sheets = new HashMap<>();
    this.sheets.forEach((key, sheet) -> {
      sheets.put(key, sheet.toJSON());
    });
    obj.put("sheets", sheets);

    obj.put("newTabVisible", newTabVisible);
    obj.put("tabEditable", tabEditable);
    obj.put("_plugin_", plugin);

    return obj;
  }

  public void toHtmlTableString(StringBuilder builder) {
    // Output is produced only for a workbook with exactly one sheet; any other count yields an
    // empty object.
    if (this.sheets.size() == 1) {

      // The current time in milliseconds, prefixed with "f", is the CSS class prefix shared by
      // every field style and reported under "styleKey", so class names differ between renders.
      String uuid = "f" + new Date().getTime();
      builder.append("{");
      StringBuilder sb = new StringBuilder();
      fields.forEach(field -> {
        field.getStyle().toHtmlTableString(sb, field.getStyleIndex(), uuid);
      });
      ReportUtil.writeJSONStringProperty(builder, "styleKey", uuid);
      ReportUtil.writeJSONStringProperty(builder, "style", sb.toString());
      this.sheets.forEach((sheetName, sheet) -> {
        sheet.toHtmlTableString(builder);
      });

      builder.append("}");
    } else {
      builder.append("{}");
    }
  }

  public void toJSONString(StringBuilder builder) {
    builder.append("{");

    ReportUtil.writeJSONStringProperty(builder, "version", version);
    ReportUtil.writeJSONStringProperty(builder, "backgroundImage", backgroundImage);
    ReportUtil.writeJSONStringProperty(builder, "backgroundImageLayout", backgroundImageLayout, false);
    ReportUtil.writeJSONStringProperty(builder, "newTabVisible", newTabVisible);
    ReportUtil.writeJSONStringProperty(builder, "tabEditable", tabEditable);
    builder.append("\"namedStyles\":[");
    fields.forEach(field -> {
      WorkSheetCellStyle style = field.getStyle();
      style.toJSONString(builder, field.getStyleIndex());
      builder.append(",");
    });
    // With no fields, nothing was appended after '[', so the bracket is closed directly; otherwise
    // the trailing comma after the last style is overwritten with ']'.
    if (fields.size() == 0) {
      builder.append("]");
    } else {
      builder.setCharAt(builder.length() - 1, ']');
    }
    builder.append(",\"sheets\":{");
    final Set<Map.Entry<String, WorkSheet>> sets = sheets.entrySet();
    // Counts the commas still needed; with three sheets it starts at 2.
    int size = sets.size() - 1;

    for (Map.Entry<String, WorkSheet> set : sets) {
      final String key = set.getKey();
      final WorkSheet sheet = set.getValue();
      builder.append("\"").append(key).append("\":");

      sheet.toJSONString(builder);
      // separator after every sheet but the last
      if (size-- > 0) {
        builder.append(",");
      }
    }

    // The first brace closes the sheets object and the second closes the workbook object.
    builder.append("}}");
  }

  public Map<String, Object> getPlugin() {
    return this.plugin;
  }

  public void setPlugin(final Map<String, Object> plugin) {
    this.plugin = plugin;
  }

  public void setFields(List<AnalysisField> connectedFields) {
    fields = connectedFields;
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

  public String getPageInfo(String key) {
    return this.pageInfo.get(key);
  }

  /**
   * Derived from the boolean, not from the stored int; the setter treats only 1 as true, so
   * setting 2 reads back as 0.
   */
  public int getIntScrollbarShowMax() {
    return (this.__scrollbarShowMax ? 1 : 0);
  }

  public void setIntScrollbarShowMax(int intScrollbarShowMax) {
    this.intScrollbarShowMax = intScrollbarShowMax;
    this.__scrollbarShowMax = (intScrollbarShowMax == 1);
  }

  /**
   * Same rule as the scrollbar value: only a stored 1 reads back as 1.
   */
  public int getIntExcelSheet() {
    return (this.__excelSheet ? 1 : 0);
  }

  public void setIntExcelSheet(int intExcelSheet) {
    this.intExcelSheet = intExcelSheet;
    this.__excelSheet = (intExcelSheet == 1);
  }

  public boolean is__scrollbarShowMax() {
    return __scrollbarShowMax;
  }

  public void set__scrollbarShowMax(boolean __scrollbarShowMax) {
    this.__scrollbarShowMax = __scrollbarShowMax;
  }

  public boolean is__excelSheet() {
    return __excelSheet;
  }

  public void set__excelSheet(boolean __excelSheet) {
    this.__excelSheet = __excelSheet;
  }

  public String get__secondauth() {
    return __secondauth;
  }

  public void set__secondauth(String __secondauth) {
    this.__secondauth = __secondauth;
  }

  public String get__doubleauth() {
    return __doubleauth;
  }

  public void set__doubleauth(String __doubleauth) {
    this.__doubleauth = __doubleauth;
  }

  public String get__authverifier() {
    return __authverifier;
  }

  public void set__authverifier(String __authverifier) {
    this.__authverifier = __authverifier;
  }

  public int getIntSecondauth() {
    return intSecondauth;
  }

  /**
   * Sets the string field to Util.null2String of the int, while set__secondauth alone leaves the
   * int unchanged; the doubleauth and authverifier pairs follow the same pattern.
   */
  public void setIntSecondauth(int intSecondauth) {
    this.intSecondauth = intSecondauth;
    this.__secondauth = Util.null2String(intSecondauth);
  }

  public int getIntDoubleauth() {
    return intDoubleauth;
  }

  public void setIntDoubleauth(int intDoubleauth) {
    this.intDoubleauth = intDoubleauth;
    this.__doubleauth = Util.null2String(intDoubleauth);
  }

  public int getIntAuthverifier() {
    return intAuthverifier;
  }

  public void setIntAuthverifier(int intAuthverifier) {
    this.intAuthverifier = intAuthverifier;
    this.__authverifier = Util.null2String(intAuthverifier);
  }
}
