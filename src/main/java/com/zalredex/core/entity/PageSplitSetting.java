/*
 * Holds one sheet's page-split configuration as a mutable bean whose values are set and read
 * through getters and setters, with toString listing every field. Its one piece of logic,
 * checkSplitType, checks whether a field sits on one of two configured cells: the main field and
 * the split field, whose names SpreadUtil turns into row and column positions. Those four
 * positions are looked up only on the first call and then kept in mainRow, mainCol, splitRow and
 * splitCol. The same four values are also exposed through their own getters and setters, so
 * callers and checkSplitType share them.
 */
package com.zalredex.core.entity;

import com.zalredex.core.spreadjs.SpreadUtil;

public class PageSplitSetting {
    private String splitType;
    private String showOrder;
    private int pageRowCount;
    private int pageColCount;
    private int width;
    private int height;
    private String mainFieldName;
    private String splitFieldName;
    private int splitFieldRowCount;
    private String emptyText;
    private String startEmptyText;
    private String autoFill;
    private String sheetId;
    private String uuid;
    private int sheetIndex;
    /**
     * -1 marks the cached positions as not yet looked up; checkSplitType looks them up only while
     * mainRow still holds -1, and setMainRow(-1) forces a fresh lookup.
     */
    private int mainRow = -1;
    private int mainCol;
    private int splitRow;
    private int splitCol;
    private int splitPageEnable;
    private String dynamicSheetCell;

    public String getSplitType() {
        return splitType;
    }
    public void setSplitType(String splitType) {
        this.splitType = splitType;
    }
    public String getShowOrder() {
        return showOrder;
    }
    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }
    public String getMainFieldName() {
        return mainFieldName;
    }
    public void setMainFieldName(String mainFieldName) {
        this.mainFieldName = mainFieldName;
    }
    public String getSplitFieldName() {
        return splitFieldName;
    }
    public void setSplitFieldName(String splitFieldName) {
        this.splitFieldName = splitFieldName;
    }
    public String getEmptyText() {
        return emptyText;
    }
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }
    public String getStartEmptyText() {
        return startEmptyText;
    }
    public void setStartEmptyText(String startEmptyText) {
        this.startEmptyText = startEmptyText;
    }
    public String getAutoFill() {
        return autoFill;
    }
    public void setAutoFill(String autoFill) {
        this.autoFill = autoFill;
    }
    public String getSheetId() {
        return sheetId;
    }
    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public int getSheetIndex() {
        return sheetIndex;
    }
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }
    /**
     * Returns 1 when the field sits on the main cell, 2 when it sits on the split cell and 0
     * otherwise, including every call where splitType is not "field". The field's x is compared
     * with a row and its y with a column. For example, with mainRow 3, mainCol 0, splitRow 3 and
     * splitCol 2, a field at x 3, y 2 gives 2 and one at x 4, y 0 gives 0.
     */
    public int checkSplitType(AnalysisField field) {
        if("field".equals(splitType)) {
            // Positions are kept after the first lookup, so changing mainFieldName or
            // splitFieldName later has no effect unless mainRow is reset to -1. If SpreadUtil
            // yields -1 for the main row, the lookup repeats on every call.
            if(mainRow == -1) {
                mainRow = SpreadUtil.getRow(mainFieldName);
                mainCol = SpreadUtil.getCol(mainFieldName);
    
                splitRow = SpreadUtil.getRow(splitFieldName);
                splitCol = SpreadUtil.getCol(splitFieldName);
            }
            
            // The main cell is tested first, so if both names resolve to the same cell the result
            // is 1.
            return (field.getX() == mainRow && field.getY() == mainCol) ? 1 : (field.getX() == splitRow && field.getY() == splitCol) ? 2 : 0;
        }
        return 0;
    }
    public int getPageRowCount() {
        return pageRowCount;
    }
    public void setPageRowCount(int pageRowCount) {
        this.pageRowCount = pageRowCount;
    }
    public int getPageColCount() {
        return pageColCount;
    }
    public void setPageColCount(int pageColCount) {
        this.pageColCount = pageColCount;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getSplitFieldRowCount() {
        return splitFieldRowCount;
    }
    public void setSplitFieldRowCount(int splitFieldRowCount) {
        this.splitFieldRowCount = splitFieldRowCount;
    }
    public int getMainRow() {
        return mainRow;
    }
    /**
     * Setting this to anything other than -1 stops the lookup in checkSplitType, so mainCol,
     * splitRow and splitCol must then be set too or they stay at 0.
     */
    public void setMainRow(int mainRow) {
        this.mainRow = mainRow;
    }
    public int getMainCol() {
        return mainCol;
    }
    public void setMainCol(int mainCol) {
        this.mainCol = mainCol;
    }
    public int getSplitRow() {
        return splitRow;
    }
    public void setSplitRow(int splitRow) {
        this.splitRow = splitRow;
    }
    public int getSplitCol() {
        return splitCol;
    }
    public void setSplitCol(int splitCol) {
        this.splitCol = splitCol;
    }
    public int getSplitPageEnable() {
        return splitPageEnable;
    }
    public void setSplitPageEnable(int splitPageEnable) {
        this.splitPageEnable = splitPageEnable;
    }
    public String getDynamicSheetCell() {
        return dynamicSheetCell;
    }
    public void setDynamicSheetCell(String dynamicSheetCell) {
        this.dynamicSheetCell = dynamicSheetCell;
    }
    @Override
    public String toString() {
        return "PageSplitSetting [splitType=" + splitType + ", showOrder=" + showOrder + ", pageRowCount="
                + pageRowCount + ", pageColCount=" + pageColCount + ", width=" + width + ", height=" + height
                + ", mainFieldName=" + mainFieldName + ", splitFieldName=" + splitFieldName + ", splitFieldRowCount="
                + splitFieldRowCount + ", emptyText=" + emptyText + ", startEmptyText=" + startEmptyText + ", autoFill="
                + autoFill + ", sheetId=" + sheetId + ", uuid=" + uuid + ", sheetIndex=" + sheetIndex + ", mainRow="
                + mainRow + ", mainCol=" + mainCol + ", splitRow=" + splitRow + ", splitCol=" + splitCol
                + ", splitPageEnable=" + splitPageEnable + ", dynamicSheetCell=" + dynamicSheetCell + "]";
    }
    
}
