/*
 * Holds one spreadsheet sheet as a sparse table of cells keyed by row and then column, together
 * with sheet settings, charts, conditional formats and print settings. Editing calls such as
 * setValue, getCell, moveCell and expandCell create cells on demand or shift them, and keep the
 * table keys in step with each cell's own row and column. toJSON and toJSONString first call init,
 * which rebuilds spans, row heights and column widths from the cells and grows the row and column
 * counts, then write the sheet out. toHtmlTableString writes a lighter fragment from sizes rebuilt
 * by init4Html. equalRatio reads and rewrites printInfo so that the used area fits one printed
 * page through a zoom factor.
 */
package com.zalredex.core.spreadjs;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkSheet {

    private int activeCol = 0;
    private int activeRow = 0;
    /**
     * Both counts act as floors: init only raises them to cover the cells and never lowers them,
     * so an empty sheet still reports 5 columns and 20 rows.
     */
    private int columnCount = 5;
    private int rowCount = 20;
    private boolean colHeaderVisible = true;
    private boolean rowHeaderVisible = true;

    /**
     * Row number maps to a map of column number to cell; every lookup in this class goes through
     * getCols, so x or row below is always the outer key and y or col the inner one.
     */
    private WorkSheetData data = new WorkSheetData();
    private int index;
    private String name;
    /**
     * Null until init or setSpans runs; while null, getSpans computes a fresh list each call
     * without storing it.
     */
    private List<WorkSheetRange> spans;
    /**
     * Indexed by row number; a slot can be null where no cell supplied a height, and toJSONString
     * writes such a slot as JSON null so later indexes keep their positions.
     */
    private List<Size> rows;
    /**
     * Indexed by column number, filled and serialized the same way as rows.
     */
    private List<Size> columns;
    /**
     * Frozen counts are only written by toJSONString when above zero.
     */
    private int frozenRowCount;
    private int frozenColumnCount;
    /**
     * Expected to hold a "rules" list of rule maps; addConditionRule appends to it and
     * conditionalFormatsToJSONString writes only that key.
     */
    private Map<String, Object> conditionalFormats = new HashMap<>();

    /**
     * Returns the cell made when the sheet was built; this class never puts it into the data
     * table.
     */
    public WorkSheetCell getRootCell() {
        return rootCell;
    }

    /**
     * Only the no-argument constructor sets it to row 0, column 0; the named constructor leaves
     * the position at WorkSheetCell's defaults.
     */
    private WorkSheetCell rootCell = new WorkSheetCell();

    /**
     * This list and seqCells are only handed out through getters; callers fill them.
     */
    private List<WorkSheetCell> formulaCells = new ArrayList<>();
    private List<WorkSheetCell> seqCells = new ArrayList<>();

    /**
     * Written under "_c" by toJSONString but under "_charts" by toJSON.
     */
    private List<Chart> charts = new ArrayList<>();

    public WorkSheet(){
        rootCell.setRow(0);
        rootCell.setCol(0);
    }

    public WorkSheet(String name){
        this.name = name;
    }

    public int getActiveCol() {
        return activeCol;
    }

    public void setActiveCol(int activeCol) {
        this.activeCol = activeCol;
    }

    public int getActiveRow() {
        return activeRow;
    }

    public void setActiveRow(int activeRow) {
        this.activeRow = activeRow;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public WorkSheetData getData() {
        return data;
    }

    public void setData(WorkSheetData data) {
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Creates the cell when the slot is empty and returns it, so the overloads below can chain
     * further setters onto the same cell.
     */
    public WorkSheetCell setValue(int x, int y, Object cellText) {
        return this.getCell(x,y).setValue(cellText);
    }

    public WorkSheetCell setValue(int x, int y, Object cellText, WorkSheetCellStyle style) {
        return this.setValue(x,y,cellText).setStyle(style);
    }

    /**
     * xCount is the number of rows and yCount the number of columns the cell spans, matching x as
     * row and y as column; width and height later become the column and row sizes in init.
     */
    public WorkSheetCell setValue1(int x, int y, int xCount, int yCount, Object cellText, WorkSheetCellStyle style, int width, int height) {
        return this.setValue(x,y,cellText,style).setRowCount(xCount).setColCount(yCount).setHeight(height).setWidth(width);
    }

    /**
     * Note that colVisible comes before rowVisible; a value of 0 marks the column or row hidden
     * when init builds sizes, any other value leaves it visible.
     */
    public WorkSheetCell setValue(int x, int y, int xCount, int yCount, Object cellText, WorkSheetCellStyle style, int width, int height, int colVisible, int rowVisible) {
        return this.setValue(x,y,cellText,style).setRowCount(xCount).setColCount(yCount).setHeight(height).setWidth(width).setRowVisible(rowVisible).setColVisible(colVisible);
    }



    /**
     * Reading also writes: a missing cell is created, given this row and column, and stored, so
     * calling this on an empty slot grows the table. init relies on this to reach every position
     * covered by a spanning cell.
     */
    public WorkSheetCell getCell(int x,int y) {
        Map<Integer, WorkSheetCell> cols = this.getCols(x);
        WorkSheetCell cell =  cols.get(y);
        if (cell == null) {
            cell = new WorkSheetCell();
            cell.setRow(x);
            cell.setCol(y);
            cols.put(y,cell);
        }
        return cell;
    }

    /**
     * Passing null removes the cell; a non-null cell is stored without changing its own row or
     * column, so callers such as expandCell set those fields themselves.
     */
    public void setCell(int x,int y,WorkSheetCell cell) {
        Map<Integer, WorkSheetCell> cols = this.getCols(x);
        if (cell == null)
            cols.remove(y);
        else
            cols.put(y,cell);
    }

    /**
     * Registers an empty row map on first access, even when the caller only wants to remove a
     * cell.
     */
    private Map<Integer, WorkSheetCell> getCols(int x) {
        Map<Integer, WorkSheetCell> cols = data.getDataTable().get(x);
        if (cols == null) {
            cols = new HashMap<Integer, WorkSheetCell>();
            data.getDataTable().put(x,cols);
        }
        return cols;
    }

    /**
     * Clears the slot at the cell's stored position, then stores it at the target; the cell's own
     * row and column fields are left as they were, so callers update them if they need them to
     * agree.
     */
    public void moveCell(WorkSheetCell cell, int toRow,int toCol) {
        this.setCell(cell.getRow(),cell.getCol(),null);
        this.setCell(toRow,toCol,cell);
    }

    /**
     * 扩展一个单元格的区域
     * @param cell 原始位置
     * @param over 扩展的区域
     * @param horizontal 扩展类型
     */
    public void expandCell(WorkSheetRange cell, int over, AnalysisExpandType horizontal) {
        // Every cell is handed to expandHorizontalCell together with the range and the amount.
        if (horizontal == AnalysisExpandType.Horizontal) {
            data.forEachReverse((row, col, c) -> this.expandHorizontalCell(cell, over, c));
        }
        else if (horizontal == AnalysisExpandType.Vertical) {
            // Cells are written into higher row slots, so the visiting order matters: a cell
            // written into a slot that still holds an unvisited cell would replace it.
            data.forEachReverse((row, col, c) -> {
                // Example with range row 3 and over 2: a cell at row 5 moves to row 7; a cell at
                // row 2 with rowCount 3 covers rows 2 to 4, and 2 + 3 > 3, so it grows to 5 rows;
                // a cell at row 1 with rowCount 1 gives 2, not above 3, and stays as it is.
                if (c.getRow() > cell.getRow()) {
                    this.setCell(row, col, null);
                    this.setCell(row + over, col, c);
                    // Keeps the cell's row field equal to its new table key.
                    c.setRow(row + over);
                } else if (c.getRow() + c.getRowCount() > cell.getRow()) {
                    c.setRowCount(c.getRowCount() + over);
                }
            });
        }
    }

    /**
     * Same rule as the vertical case, but for columns: with range column 2 and over 3, a cell at
     * column 4 moves to column 7, while a cell at column 1 with colCount 2 reaches past column 2
     * and grows to colCount 5. A cell in the range's own column is not moved but widened.
     */
    public void expandHorizontalCell(WorkSheetRange cell, int over, WorkSheetCell c) {
        if (c.getCol() > cell.getCol()) {
            this.setCell(c.getRow(), c.getCol(), null);
            this.setCell(c.getRow(), c.getCol() + over, c);
            c.setCol(c.getCol() + over);
        }
        else if (c.getCol() + c.getColCount() > cell.getCol()) {
            c.setColCount(c.getColCount() + over);
        }
    }

    /**
     * Any cell covering more than one row or column counts as a span; the computed list is
     * returned but not kept.
     */
    public List<WorkSheetRange> getSpans(){
        if(this.spans != null){
            return this.spans;
        } else {
            List<WorkSheetRange> spans = new ArrayList<>();
            data.forEachReverse((row, col, c) -> {
                if (c.getRowCount() > 1 || c.getColCount() > 1)
                    spans.add(new WorkSheetRange(c.getRow(), c.getCol(), c.getRowCount(), c.getColCount()));
            });
            return spans;
        }
    }

    /**
     * Calls init first so spans, sizes and counts match the cells; printInfo, gridline and frozen
     * counts are written only by toJSONString.
     */
    public JSONObject toJSON(){
        JSONObject obj = new JSONObject();
        this.init();
        obj.put("spans", this.spans);
        obj.put("data",this.data.toJSON());
        obj.put("index", this.index);
        obj.put("name", this.name);
        obj.put("activeCol", this.activeCol);
        obj.put("activeRow", this.activeRow);
        obj.put("columnCount", this.columnCount);
        obj.put("rowCount", this.rowCount);
        obj.put("rowHeaderVisible", this.rowHeaderVisible);
        obj.put("colHeaderVisible", this.colHeaderVisible);
        obj.put("printLineVisible", this.printLineVisible);
        obj.put("columns",this.columns);
        obj.put("rows",this.rows);
        obj.put("_charts",this.charts);
        obj.put("conditionalFormats", this.conditionalFormats);
        return obj;
    }

    /**
     * 生成html的json,减少内存的采用
     * @param builder
     */
    public void toHtmlTableString(StringBuilder builder){
        // Sizes here come from each cell's width and height alone; the fragment holds three
        // properties without surrounding braces, which the caller supplies.
        this.init4Html();
        builder.append("\"rows\":[");
        // The index is advanced inside the comma test, so a comma goes only between entries; a
        // null gap, where no cell gave a size, is written with a default Size.
        for(int i = 0,rowSize = this.rows.size();i<rowSize;){
            Size size = this.rows.get(i);
            if(size == null)size = new Size();
            builder.append("{\"size\":")
                    .append(size.getSize())
                    .append("}");
            if(++i<rowSize){
                builder.append(",");
            }
        }
        builder.append("],\"columns\":[");
        for(int i = 0,columnSize = this.columns.size();i<columnSize;){
            Size size = this.columns.get(i);
            if(size ==null)size=new Size();
            builder.append("{\"size\":")
                    .append(size.getSize())
                    .append("}");
            if(++i<columnSize){
                builder.append(",");
            }
        }
        builder.append("],\"dataSource\":[");
        // Each cell writes itself followed by a comma.
        this.data.forEach((row, col, cell) -> {
            cell.toHtmlTableString(builder);
            builder.append(",");
        });
        // With at least one cell the last comma becomes the closing bracket; with none the last
        // character is the opening bracket, so a bracket is appended to give "dataSource":[].
        if(builder.charAt(builder.length()-1)==','){
            builder.setCharAt(builder.length()-1,']');
        }else{
            builder.append("]");
        }
    }

    /**
     * Unlike init, this records no spans or hidden flags and passes every cell's size, zero
     * included.
     */
    private void init4Html(){
        this.columns = new ArrayList<>();
        this.rows = new ArrayList<>();
        this.data.forEachReverse((row, col, cell) -> {
            ReportUtil.setArray(this.columns,col, new Size(cell.getWidth()));
            ReportUtil.setArray(this.rows,row,new Size(cell.getHeight()));
        });
    }


    /**
     * Writes the whole sheet object in one pass after init; each property written before "_c" has
     * to leave a trailing comma, because the chart array is appended without one.
     */
    public void toJSONString(StringBuilder builder){
        init();
        builder.append("{");
        ReportUtil.writeJSONStringProperty(builder,"index",this.index);
        ReportUtil.writeJSONStringProperty(builder,"name",this.name);
        ReportUtil.writeJSONStringProperty(builder,"activeCol",this.activeCol);
        ReportUtil.writeJSONStringProperty(builder,"activeRow",this.activeRow);
        ReportUtil.writeJSONStringProperty(builder,"columnCount",this.columnCount);
        // The frozen column count goes out under the key frozenColCount, not the field's name.
        if (this.frozenRowCount >0) {
            ReportUtil.writeJSONStringProperty(builder, "frozenRowCount", this.frozenRowCount);
        }
        if (this.frozenColumnCount >0) {
            ReportUtil.writeJSONStringProperty(builder, "frozenColCount", this.frozenColumnCount);
        }
        ReportUtil.writeJSONStringProperty(builder,"rowCount",this.rowCount);
        ReportUtil.writeJSONStringProperty(builder,"rowHeaderVisible",this.rowHeaderVisible,false);
        ReportUtil.writeJSONStringProperty(builder,"colHeaderVisible",this.colHeaderVisible,false);
        ReportUtil.writeJSONStringProperty(builder,"printLineVisible",this.printLineVisible,false);
        
        //打印相关
        if (Util.isNotEmpty(this.printInfo)) {
        	this.printInfoToJSONString(this.printInfo,builder);
        }
       
        // gridline
        WorkSheetGridline gridline = this.getGridline();
        if(gridline!=null){
            builder.append("\"gridline\":");
            gridline.toJSONString(builder);
            builder.append(",");
        }

        builder.append("\"_c\":[");
        // Each chart is followed by a comma; with charts present the last comma becomes the
        // closing bracket, with none a bracket is appended.
        this.charts.forEach(chart->{
            chart.toJSONString(builder);
            builder.append(",");
        });
        if(this.charts.size()==0)
            builder.append("]");
        else
            builder.setCharAt(builder.length() - 1 ,']');

        builder.append(",\"data\":");
        this.data.toJSONString(builder);
        // The comma separates data from conditionalFormats, which always follows.
        builder.append(",");
        
        //添加条件规则
        builder.append("\"conditionalFormats\":");
        // Always writes an object with a rules array, empty when no rules are stored.
        this.conditionalFormatsToJSONString(this.conditionalFormats,builder);


        builder.append(",\"rows\":[");
        // All entries but the last are written with a trailing comma and the last without; an
        // empty list gives length -1, so nothing is written. Example: [Size 30, null] becomes
        // [{"size":30},null].
        int length = this.rows.size()-1;
        for(int i=0;i<length;i++){
            Size row = this.rows.get(i);
            if(row==null){
                builder.append("null,");
                continue;
            }
            builder.append("{\"size\":")
                    .append(row.getSize())
                    .append("},");
        }
        if(length > -1){
            Size row = this.rows.get(length);
            if(row == null){
                builder.append("null");
            } else {
                builder.append("{\"size\":")
                        .append(row.getSize())
                        .append("}");
            }
        }

        builder.append("],\"columns\":[");
        // Same pattern for columns; the loop variable is still named row.
        length = this.columns.size()-1;
        for(int i=0;i<length;i++){
            Size row = this.columns.get(i);
            if(row==null){
                builder.append("null,");
                continue;
            }
            builder.append("{\"size\":")
                    .append(row.getSize())
                    .append("},");
        }
        if(length > -1) {
            Size row =this.columns.get(length);
            if(row == null){
                builder.append("null");
            } else {
                builder.append("{\"size\":")
                        .append(row.getSize())
                        .append("}");
            }
        }


        builder.append("],\"spans\":[");
        // Spans follow the same all-but-last pattern; colCount is written with the extra flags
        // used for the final property inside each span object.
        for(int i=0,spanLength = this.spans.size()-1;i<spanLength;i++){
            WorkSheetRange range = this.spans.get(i);
            builder.append("{");
            ReportUtil.writeJSONStringProperty(builder,"row",range.getRow());
            ReportUtil.writeJSONStringProperty(builder,"col",range.getCol());
            ReportUtil.writeJSONStringProperty(builder,"rowCount",range.getRowCount());
            ReportUtil.writeJSONStringProperty(builder,"colCount",range.getColCount(),false,true);
            builder.append("},");
        }
        if(this.spans.size()-1 > -1){
            WorkSheetRange range = this.spans.get(this.spans.size()-1);
            builder.append("{");
            ReportUtil.writeJSONStringProperty(builder,"row",range.getRow());
            ReportUtil.writeJSONStringProperty(builder,"col",range.getCol());
            ReportUtil.writeJSONStringProperty(builder,"rowCount",range.getRowCount());
            ReportUtil.writeJSONStringProperty(builder,"colCount",range.getColCount(),false,true);
            builder.append("}");
        }

        // Closes the spans array and the sheet object opened at the start.
        builder.append("]}");
    }

    /**
     * Rebuilds spans, rows and columns from scratch on each call. Per cell it grows the counts to
     * cover the cell's extent, so a cell at row 30 with rowCount 2 makes rowCount at least 32,
     * copies the cell's field into every covered position, records a span, and records its column
     * and row size.
     */
    private void init() {
        this.spans = new ArrayList<>();
        this.columns = new ArrayList<>();
        this.rows = new ArrayList<>();
        data.forEachReverse((row, col, cell) -> {
            this.rowCount = Math.max(row + cell.getRowCount(), this.rowCount);
            this.columnCount = Math.max(col + cell.getColCount(), this.columnCount);
            // Example: a cell at row 2, column 1 with rowCount 2 and colCount 3 sets the field on
            // rows 2 and 3 across columns 1 to 3, six positions including itself; missing ones are
            // created by getCell.
            for (int index = 0; index < cell.getRowCount(); index++) {
                for (int c = 0; c < cell.getColCount(); c++){
                    this.getCell(row + index, col + c).setField(cell.getField(true));
                }
            }

            if (cell.getRowCount() > 1 || cell.getColCount() > 1)
                spans.add(new WorkSheetRange(cell.getRow(), cell.getCol(), cell.getRowCount(), cell.getColCount()));
            
            
            // A positive width on a visible column becomes that column's size; a hidden column
            // gets a Size flagged invisible; a visible column with width 0 records nothing and
            // keeps any earlier entry.
            if(cell.getWidth()>0 && cell.getColVisible()!=0)
                ReportUtil.setArray(this.columns, col, new Size(cell.getWidth()));
            else if(cell.getColVisible()==0){
                Size size = new Size();
                size.setVisible(0);
                ReportUtil.setArray(this.columns, col, size);
            }
            // Row heights follow the same three cases as column widths.
            if(cell.getHeight()>0 && cell.getRowVisible()!=0)
                ReportUtil.setArray(this.rows, row, new Size(cell.getHeight()));
            else if(cell.getRowVisible()==0){
                Size size = new Size();
                size.setVisible(0);
                ReportUtil.setArray(this.rows, row, size);
            }
        });
    }

	public boolean isColHeaderVisible() {
		return colHeaderVisible;
	}

	public void setColHeaderVisible(boolean colHeaderVisible) {
		this.colHeaderVisible = colHeaderVisible;
	}

	public boolean isRowHeaderVisible() {
		return rowHeaderVisible;
	}

	public void setRowHeaderVisible(boolean rowHeaderVisible) {
		this.rowHeaderVisible = rowHeaderVisible;
	}

	/**
	 * A list set here is returned by getSpans, but init replaces it before either JSON writer
	 * runs.
	 */
	public void setSpans(List<WorkSheetRange> spans) {
		this.spans = spans;
	}

	/**
	 * Built once, when first asked for, from the heights of the cells present then; later cell
	 * changes are not reflected until init, init4Html or setRows replaces the list.
	 */
	public List<Size> getRows() {
		if(this.rows==null){
			this.rows = new ArrayList<>();
            this.data.forEach((row, col, cell) -> {
            	if(cell.getHeight()>0 && cell.getRowVisible()!=0)
                    ReportUtil.setArray(this.rows, row, new Size(cell.getHeight()));
                else if(cell.getRowVisible()==0){
                    Size size = new Size();
                    size.setVisible(0);
                    ReportUtil.setArray(this.rows, row, size);
                }
            });
		}
		return rows;
	}

	public void setRows(List<Size> rows) {
		this.rows = rows;
	}

	/**
	 * Built once from cell widths by the same rules as getRows; it stays until init, init4Html or
	 * setColumns replaces it.
	 */
	public List<Size> getColumns() {
		if(this.columns==null){
			this.columns = new ArrayList<>();
            this.data.forEach((row, col, cell) -> {
            	if(cell.getWidth()>0 && cell.getColVisible()!=0)
                    ReportUtil.setArray(this.columns, col, new Size(cell.getWidth()));
                else if(cell.getColVisible()==0){
                    Size size = new Size();
                    size.setVisible(0);
                    ReportUtil.setArray(this.columns, col, size);
                }
            });
		}
		return columns;
	}

	public void setColumns(List<Size> columns) {
		this.columns = columns;
	}


	/**
	 * Builds the column list if needed, then returns the stored size; a column past the end of the
	 * list or with a null slot gets 62. Example: with four entries, getWidth(10) returns 62.
	 */
	public int getWidth(int col){
		if(this.columns==null) this.getColumns();
		if(this.columns!=null && this.columns.size()>col){
			Size column =this.columns.get(col);
			if(column!=null){
				return column.getSize();
			}
		}
		return 62;
	}
	
	/**
	 * Does not build the column list, so before getColumns, getWidth or init has run every column
	 * reports 1, visible.
	 */
	public int getColVisible(int col){
		if(this.columns!=null && this.columns.size()>col){
			Size column =this.columns.get(col);
			if(column!=null){
				return column.getVisible();
			}
		}
		return 1;
	}
	
	/**
	 * Like getColVisible, this does not build the row list and reports 1 for any row it has no
	 * entry for.
	 */
	public int getRowVisible(int row){
		if(this.rows!=null && this.rows.size()>row){
			Size rowO =this.rows.get(row);
			if(rowO!=null){
				return rowO.getVisible();
			}
		}
		return 1;
	}
	
	/**
	 * Builds the row list if needed; rows without an entry report 20.
	 */
	public int getHeight(int row){
		if(this.rows==null) this.getRows();
		if(this.rows!=null && this.rows.size()>row){
			Size rowO =this.rows.get(row);
			if(rowO!=null){
				return rowO.getSize();
			}
		}
		return 20;
	}

    public Map<String, Object> getConditionalFormats() {
        return conditionalFormats;
    }

    public void setConditionalFormats(Map<String, Object> conditionalFormats) {
        this.conditionalFormats = conditionalFormats;
    }
    /**
     * Appends to the list already under "rules" when there is one, else to a new list, and stores
     * the result back under "rules".
     */
    public void addConditionRule(List conditionRule){
        Object o = this.conditionalFormats.get("rules");
        List<Map<String, Object>> rules = new ArrayList<>();
        if(o != null){
            rules = (List<Map<String, Object>>) o;
        }
        rules.addAll(conditionRule);
        this.conditionalFormats.put("rules",rules);
    }
    /**
     * Each rule map becomes an object. The keys ranges, style, iconCriteria and icons go to
     * helpers that close their own array or object and add a comma; other keys are written as
     * plain properties. After a rule's keys the final comma becomes the closing brace, and after
     * all rules the final comma becomes the closing bracket.
     */
    public void conditionalFormatsToJSONString(Map conditionalFormats, StringBuilder builder){
        builder.append("{\"rules\":[");
        List<Map<String, Object>> list = (List<Map<String, Object>>) conditionalFormats.get("rules");
        if(list != null) {
            for (Map<String, Object> map : list) {
                builder.append("{");
                Set<String> set = map.keySet();
                for (String key : set) {
                    if ("ranges".equals(key)) {
                        builder.append("\"ranges\":[");
                        rangesToJSONString((List) map.get("ranges"), builder);
                    } else if ("style".equals(key)) {
                        // An empty style is skipped entirely, so the key does not appear in that
                        // rule.
                        if (Util.isNotEmpty(map.get("style"))) {
                            builder.append("\"style\":{");
                            styleToJSONString((Map<String, Object>) map.get("style"), builder);
                        }
                    } else if ("iconCriteria".equals(key)) {
                        if (Util.isNotEmpty(map.get("iconCriteria"))) {
                            builder.append("\"iconCriteria\":[");
                            iconCriteriaToJSONString((List<Map<String, Object>>) map.get("iconCriteria"), builder);
                        }
                    } else if ("icons".equals(key)) {
                        if (Util.isNotEmpty(map.get("icons"))) {
                            builder.append("\"icons\":[");
                            iconsToJSONString((List<Map<String, Object>>) map.get("icons"), builder);
                        }
                    } else {
                        // The value is written as text; the flag passed is the opposite of
                        // ReportUtil.checkIntValue, so values that check as integers get the same
                        // flag zoomFactor gets below, others the one header and footer text gets.
                        ReportUtil.writeJSONStringProperty(builder, key, map.get(key).toString(), !ReportUtil.checkIntValue(map.get(key).toString()));
                    }
                }
                // A rule map with no keys leaves only its opening brace, so a closing brace is
                // appended instead of replacing a comma.
                if (set.size() == 0) {
                    builder.append("}");
                } else {
                    builder.setCharAt(builder.length() - 1, '}');
                }
                builder.append(",");
            }
        }
        // No rules leaves the opening bracket as the last character, so a bracket is appended to
        // give an empty array.
        if(list == null || list.size() == 0) {
            builder.append("]");
        } else {
            builder.setCharAt(builder.length() - 1, ']');
        }
        builder.append("}");
    }
    //打印相关处理
    private JSONObject printInfo;
    
    
    /**
     * Walks the keys and writes each print setting into a printInfo object, ending with a comma
     * for the property that follows in toJSONString; keys that Util.isNotEmpty rejects are
     * skipped.
     */
    public void printInfoToJSONString(JSONObject printInfo,StringBuilder builder){
    	
    	builder.append("\"printInfo\":{");
    	for (Object key : printInfo.keySet()) {
    		if(!Util.isNotEmpty(key)) continue;
    		String props=key.toString();
    		if("paperSize".equalsIgnoreCase(props)){
    			// An empty paperSize is written as a fixed default size; otherwise its text is
    			// parsed as JSON and only height, width and kind are copied.
    			if(Util.isEmpty(printInfo.getString("paperSize"))){
    				builder.append("\"paperSize\":{");
    				ReportUtil.writeJSONStringProperty(builder,"height",1169);
    				ReportUtil.writeJSONStringProperty(builder,"width",827);
    				ReportUtil.writeJSONStringProperty(builder,"kind",9);
    				builder.append("},");
    			}else{
    				JSONObject paperSize=JSONObject.parseObject(printInfo.getString("paperSize"));
    				builder.append("\"paperSize\":{");
    				ReportUtil.writeJSONStringProperty(builder,"height",paperSize.get("height"));
    				ReportUtil.writeJSONStringProperty(builder,"width",paperSize.get("width"));
    				ReportUtil.writeJSONStringProperty(builder,"kind",paperSize.get("kind"));

    				builder.append("},");
    			}
			}else if("margin".equalsIgnoreCase(props)){
				// An empty margin is written with the same default values that equalRatio assumes
				// when margin is missing.
				if(Util.isNotEmpty(printInfo.getString("margin"))){
					 JSONObject margin=JSONObject.parseObject(printInfo.getString("margin"));
					builder.append("\"margin\":{");
    				ReportUtil.writeJSONStringProperty(builder,"top",margin.get("top"));
    				ReportUtil.writeJSONStringProperty(builder,"bottom",margin.get("bottom"));
    				ReportUtil.writeJSONStringProperty(builder,"footer",margin.get("footer"));
    				ReportUtil.writeJSONStringProperty(builder,"left",margin.get("left"));
    				ReportUtil.writeJSONStringProperty(builder,"right",margin.get("right"));
    				ReportUtil.writeJSONStringProperty(builder,"header",margin.get("header"));
    				builder.append("},");
				}else{
					builder.append("\"margin\":{");
    				ReportUtil.writeJSONStringProperty(builder,"top",100);
    				ReportUtil.writeJSONStringProperty(builder,"bottom",100);
    				ReportUtil.writeJSONStringProperty(builder,"footer",50);
    				ReportUtil.writeJSONStringProperty(builder,"left",75);
    				ReportUtil.writeJSONStringProperty(builder,"right",75);
    				ReportUtil.writeJSONStringProperty(builder,"header",50);
    				builder.append("},");
				}
				
			}else if(",footercenter,footerleft,footerright,headercenter,headerleft,headerright,".contains( ","+props.toLowerCase()+",")){
				ReportUtil.writeJSONStringProperty(builder,props, printInfo.getString(props),true);
				
			}else if("zoomFactor".equalsIgnoreCase(props)){
				ReportUtil.writeJSONStringProperty(builder,"zoomFactor",printInfo.getString(props),false);
			}else{
				// Any other key goes out only when its value is not empty.
				printInfoPropToJSONString(props, builder);
			}
		}
    	
    	builder.append("},");
    }
    
    /**
     * Reads the printInfo field, not the map passed to printInfoToJSONString; the only caller
     * passes the field, so both are the same object.
     */
    private void printInfoPropToJSONString(String propName,StringBuilder builder){
    	if(Util.isNotEmpty(this.printInfo.getString(propName))){
    		ReportUtil.writeJSONStringProperty(builder,propName,printInfo.get(propName));
    	}
    }

    /**
     * The caller has already written the opening bracket; the last range's comma becomes the
     * closing bracket and a comma is added for the next key, so the list must hold at least one
     * range.
     */
    public void rangesToJSONString(List<Map<String, Integer>> ranges,StringBuilder builder){
        for(Map<String, Integer> map : ranges){
            builder.append("{");
            builder.append("\"col\":").append(map.get("col")).append(",");
            builder.append("\"row\":").append(map.get("row")).append(",");
            builder.append("\"colCount\":").append(map.get("colCount")).append(",");
            builder.append("\"rowCount\":").append(map.get("rowCount"));
            builder.append("},");
        }
        builder.setCharAt(builder.length() - 1 ,']');
        builder.append(",");
    }
    /**
     * Every style value is written quoted as a string; the caller writes the opening brace and
     * checks that the map is not empty, since the last comma is turned into the closing brace.
     */
    public void styleToJSONString(Map<String,Object> style,StringBuilder builder){
        for(String key : style.keySet()) {
            builder.append("\"" + key + "\":\"").append(style.get(key)).append("\",");
        }
        builder.setCharAt(builder.length() - 1 ,'}');
        builder.append(",");
    }
    /**
     * iconValueType and isGreaterThanOrEqualTo, matched ignoring case, are written unquoted; all
     * other values are quoted. An empty criterion map gives {} through the else branch.
     */
    public void iconCriteriaToJSONString(List<Map<String,Object>> iconCriterias,StringBuilder builder){
        for(Map<String,Object> map : iconCriterias){
            builder.append("{");
            for(String key : map.keySet()){
                if("iconValueType".equalsIgnoreCase(key) || "isGreaterThanOrEqualTo".equalsIgnoreCase(key)) {
                    builder.append("\"" + key + "\":").append(map.get(key)).append(",");
                }else{
                    builder.append("\"" + key + "\":\"").append(map.get(key)).append("\",");
                }
            }
            if(builder.charAt(builder.length() - 1) == ',')
                builder.setCharAt(builder.length() - 1 ,'}');
            else
                builder.append("}");
            builder.append(",");
        }
        builder.setCharAt(builder.length() - 1 ,']');
        builder.append(",");
    }
    /**
     * Every icon value is written unquoted, as its string form.
     */
    public void iconsToJSONString(List<Map<String,Object>> icons,StringBuilder builder){
        for(Map<String,Object> map : icons){
            builder.append("{");
            for(String key : map.keySet()){
                builder.append("\"" + key + "\":").append(map.get(key)).append(",");
            }
            if(builder.charAt(builder.length() - 1) == ',')
                builder.setCharAt(builder.length() - 1 ,'}');
            else
                builder.append("}");
            builder.append(",");
        }
        builder.setCharAt(builder.length() - 1 ,']');
        builder.append(",");
    }
    public static void main(String[] args) {
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public List<WorkSheetCell> getFormulaCells() {
        return formulaCells;
    }

    public List<WorkSheetCell> getSeqCells() {
        return seqCells;
    }

    public List<Chart> getCharts() {
        return charts;
    }

    public void setCharts(List<Chart> charts) {
        this.charts = charts;
    }
    public void addChart(Chart chart) {
        this.charts.add(chart);
    }

    public int getFrozenRowCount() {
        return frozenRowCount;
    }

    public void setFrozenRowCount(int frozenRowCount) {
        this.frozenRowCount = frozenRowCount;
    }

    public int getFrozenColumnCount() {
        return frozenColumnCount;
    }

    public void setFrozenColumnCount(int frozenColumnCount) {
        this.frozenColumnCount = frozenColumnCount;
    }
    /**
     * One flag drives both horizontal and vertical gridlines in getGridline.
     */
    private boolean __gridline = true;
    private boolean __rowColHeaderVisible = true;


    public WorkSheetGridline getGridline() {
        WorkSheetGridline gridline = new WorkSheetGridline();
        gridline.setShowHorizontalGridline(this.__gridline);
        gridline.setShowVerticalGridline(this.__gridline);
        return  gridline;
    }

    public boolean is__gridline() {
        return __gridline;
    }

    public void set__gridline(boolean __gridline) {
        this.__gridline = __gridline;
    }

    public boolean is__rowColHeaderVisible() {
        return __rowColHeaderVisible;
    }

    /**
     * Also sets both header flags; the separate header setters do not change this flag.
     */
    public void set__rowColHeaderVisible(boolean __rowColHeaderVisible) {
        this.__rowColHeaderVisible = __rowColHeaderVisible;
        this.rowHeaderVisible = __rowColHeaderVisible;
        this.colHeaderVisible = __rowColHeaderVisible;
    }

	public JSONObject getPrintInfo() {
		return printInfo;
	}

	public void setPrintInfo(JSONObject printInfo) {
		this.printInfo = printInfo;
	}
	/**
	 * Integer ratios are multiplied by this before dividing, keeping three decimal places, then
	 * divided back in the zoom formula.
	 */
	private static final Integer PRECISION = 1000;
	/**
     * 兼顾宽高比
     */
    public void equalRatio(){
    	//取打印信息
    	if(this.printInfo!=null){
    		// Both are compared with the string "1" below, so any other value means the fit is not
    		// requested.
    		String fitPagesTall=printInfo.getString("fitPagesTall"), fitPagesWide=printInfo.getString("fitPagesWide");
    		
    		JSONObject paperSize=printInfo.getJSONObject("paperSize");
    		if(paperSize!=null){
    			// Shrinks the stored paper size itself, so each call takes another 10 off width
    			// and height.
    			paperSize.put("width",paperSize.getIntValue("width")-10);
    			paperSize.put("height",paperSize.getIntValue("height")-10);
    		}
    		
    		// A missing range bound is read as -1, which means unset for every check below.
    		int rowStart=Util.getIntValue(printInfo.getString("rowStart"),-1), rowEnd=Util.getIntValue(printInfo.getString("rowEnd"),-1),
    				columnStart=Util.getIntValue(printInfo.getString("columnStart"),-1), columnEnd=Util.getIntValue(printInfo.getString("columnEnd"),-1);
    		int orientation=Util.getIntValue(printInfo.getString("orientation"),1);
    		
    		if(paperSize==null)
    			return;
    		int height, width;
    		width=paperSize.getIntValue("width");
    		height=paperSize.getIntValue("height");
    		// Orientation 2 swaps width and height, so the page is measured sideways.
    		if(orientation==2){
    			width=paperSize.getIntValue("height");
    			height=paperSize.getIntValue("width");
    		}
    		int orgwidth=width, orgheight=height;
    		
    		JSONObject margin=printInfo.getJSONObject("margin");
    		
    		// These defaults apply only when margin is missing, and are then stored back into
    		// printInfo so the margin object exists for later updates; a margin that is present
    		// but lacks a side reads that side as 0.
    		int bottom=100, footer=50, header=50, left=75, right=75, top=100;
    		if(margin!=null){
    			bottom=Util.getIntValue(margin.getString("bottom"),0);
    			footer=Util.getIntValue(margin.getString("footer"),0);
    			header=Util.getIntValue(margin.getString("header"),0);
    			left=Util.getIntValue(margin.getString("left"),0);
    			right=Util.getIntValue(margin.getString("right"),0);
    			top=Util.getIntValue(margin.getString("top"),0);
    		}else{
    			margin=new JSONObject();
    			margin.put("bottom",bottom);
    			margin.put("footer",footer);
    			margin.put("header",header);
    			margin.put("left",left);
    			margin.put("right",right);
    			margin.put("top",top);
    			printInfo.put("margin",margin);
    		}
    		// Printable area, e.g. a width of 800 with left and right of 75 each leaves 650.
    		width=width-left-right;
    		height=height-top-bottom;
    		//循环非空的单元格
    		Map<Integer,Map<Integer,WorkSheetCell>>  cells=this.data.getDataTable();
    		
    		List<Integer> colList=new ArrayList<Integer>(), rowList=new ArrayList<Integer>();
    		Integer allColwidth=0, allRowHeight=0;
    		
    		int maxpageRow=0, maxpageCol=0;
    		
    		// For every cell the full extent is tracked whatever the range, while widths are
    		// summed only for columns inside the column range, each column once; a hidden column
    		// adds 3 instead of its width.
    		for(Integer row : cells.keySet()){
    			
    			Map<Integer, WorkSheetCell> cmap=cells.get(row);
    			WorkSheetCell firstRowCell=null;
    			
    			Set<Integer> cs=cmap.keySet();
    			
    			for(Integer col : cs){
    				
    				WorkSheetCell cell=cmap.get(col);
    				
    				if(cell==null)
    					continue;
    				
    				if(firstRowCell==null){
    					firstRowCell=cell;
    				}
    				
    				int cCol=cell.getCol();
    				//当前最大打印行列
    				maxpageCol=Math.max(cCol+cell.getColCount()-1, maxpageCol);
    				maxpageRow=Math.max(cell.getRow()+cell.getRowCount()-1, maxpageRow);
    				
    				if(columnStart>=0 && cCol<columnStart)
		    			continue;
		    		if(columnEnd>=0 && cCol>columnEnd)
		    			continue;
    				
    				if(colList.contains(cCol))
    					continue;
    				colList.add(cCol);
    				if(cell.getColVisible()==1)
    					allColwidth+=cell.getWidth();
    				else 
    					allColwidth+=3;
    			}
    			
    			//每行只按第一个单元格累计行高
    			if(firstRowCell!=null){
    				Integer firstRow=firstRowCell.getRow();
    				if(rowStart>=0 && firstRow<rowStart)
		    			continue;
		    		if(rowEnd>=0 && firstRow>rowEnd)
		    			continue;
		    		if(rowList.contains(firstRow))
	    				continue;
	    			rowList.add(row);
    				if(firstRowCell.getRowVisible()==1)
	    				allRowHeight+=firstRowCell.getHeight();
    				else
    					allRowHeight+=3;
    			}
    		}
    		
    		// Maxima start from the tracked extent, so cells spanning past the last counted row or
    		// column still widen the area.
    		int minRow=-1, maxRow=maxpageRow, minCol=-1, maxCol=maxpageCol;
    		//取最大
    		for(Integer r : rowList){
    			if(minRow==-1)
    				minRow=r;
    			minRow=Math.min(minRow, r);
    			maxRow=Math.max(maxRow, r);
    		}
    		
    		for(Integer c : colList){
    			if(minCol==-1)
    				minCol=c;
    			minCol=Math.min(minCol, c);
    			maxCol=Math.max(maxCol, c);
    		}
    		
    		// An unset start becomes 0 and an unset end becomes the maximum, e.g. rowStart -1 and
    		// maxRow 29 give 30 rows in total.
    		int firstRow =(rowStart==-1)?0:rowStart, lastRow=(rowEnd==-1)?maxRow:rowEnd,
    				fistCol =(columnStart==-1)?0:columnStart, lastCol=(columnEnd==-1)?maxCol:columnEnd;
    		int totalRow =lastRow - firstRow + 1,
    				totalCol =lastCol - fistCol + 1;
    		
    		
    		// When only one end of a range was given, the derived other end is written back into
    		// printInfo.
    		if(rowStart>-1 && rowEnd==-1){
    			printInfo.put("rowEnd",lastRow);
    		}else if(rowStart==-1 && rowEnd>-1){
    			printInfo.put("rowStart",firstRow);
    		}
        	if(columnStart>-1 && columnEnd==-1){
        		printInfo.put("columnEnd", lastCol);
    		}else if(columnStart==-1 && columnEnd>-1){
    			printInfo.put("columnStart", fistCol);
    		}

    		//起始行列超出末尾时取末尾
			if(columnStart>lastCol){
				printInfo.put("columnStart", lastCol);
			}
			if(rowStart>lastRow){
				printInfo.put("rowStart", lastRow);
			}

    		//按页数适配缩放
    		if("1".equals(fitPagesTall) || "1".equals(fitPagesWide)){
				// More counted rows than the range holds ends the method with no zoom change.
				if (rowList.size() > totalRow) {
					return;
				}
				// Rows and columns with no counted size are charged the defaults 20 and 62 that
				// getHeight and getWidth use; e.g. 30 rows with 25 counted add 100.
				allRowHeight+=(totalRow-rowList.size())*20;
				
				if (colList.size() <= totalCol) {
					allColwidth+=(totalCol-colList.size())*62;
				}

				// Visible headers add 40 to the width and 20 to the height.
				if (this.colHeaderVisible) {
					allColwidth+=40;   
				}

				if (this.rowHeaderVisible) {
					allRowHeight+=20;
				}



				// This early return needs both flags to be "1" and both sums to fit within 93
				// percent; with only one flag set the code goes on to compute a zoom.
				if(("1".equals(fitPagesTall) && allRowHeight<=height*0.93) && ("1".equals(fitPagesWide) && allColwidth<=width*0.93)){
					return;
				}
    			// Example: width 650 over 1000 gives 650, height 900 over 600 gives 1500; the
    			// smaller, 650, yields zoom 0.65 times 0.93, about 0.60. A zoom above 1 means the
    			// content already fits, so nothing changes; otherwise the zoom replaces the
    			// page-fit flags and the right margin is set to 0.
    			if(("1".equals(fitPagesTall) && "1".equals(fitPagesWide))){
    				int widthRadio=(width*PRECISION)/allColwidth;
    				int heightRadio=(height*PRECISION)/allRowHeight;
    				int minzoom=Math.min(widthRadio, heightRadio);

    				double zoom=(Double.parseDouble((1*minzoom)+"")/Double.parseDouble(PRECISION+""))*Double.parseDouble("0.93");
					if(zoom>1){
						return;
					}
    				printInfo.put("zoomFactor",zoom);
    				printInfo.put("fitPagesTall", -1);
    				printInfo.put("fitPagesWide", -1);
    				margin.put("right", 0);
    			}else if("1".equals(fitPagesWide)){
					int widthRadio=(width*PRECISION)/allColwidth;
			    	double zoom=(Double.parseDouble((1*widthRadio)+"")/Double.parseDouble(PRECISION+""))*Double.parseDouble("0.93");
					if(zoom>1){
						return;
					}
					printInfo.put("zoomFactor",zoom);
					printInfo.put("fitPagesTall", -1);
    				printInfo.put("fitPagesWide", -1);
    				margin.put("right", 0);
				}else{
					int heightRadio=(height*PRECISION)/allRowHeight;
			    	double zoom=(Double.parseDouble((1*heightRadio)+"")/Double.parseDouble(PRECISION+""))*Double.parseDouble("0.93");
					if(zoom>1){
						return;
					}
					printInfo.put("zoomFactor",zoom);
					printInfo.put("fitPagesTall", -1);
    				printInfo.put("fitPagesWide", -1);
    				margin.put("right", 0);
				}
    		}

    	}

    }
    
    /**
     * printLineVisible is written by both JSON methods; __printLineVisible is only read and set
     * through its accessors.
     */
    private boolean printLineVisible =true;
    private boolean __printLineVisible = true;

	public boolean isPrintLineVisible() {
		return printLineVisible;
	}

	public void setPrintLineVisible(boolean printLineVisible) {
		this.printLineVisible = printLineVisible;
	}

	public boolean is__printLineVisible() {
		return __printLineVisible;
	}

	public void set__printLineVisible(boolean __printLineVisible) {
		this.__printLineVisible = __printLineVisible;
	}
	
	/**
	 * Only read and set through its accessors.
	 */
	private JSONObject  tag;

	public JSONObject getTag() {
		return tag;
	}

	public void setTag(JSONObject tag) {
		this.tag = tag;
	}
	
}
