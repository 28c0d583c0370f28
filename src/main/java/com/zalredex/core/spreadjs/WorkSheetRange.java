/*
 * Plain mutable bean for a block of cells; positions and counts are stored as given, with no
 * checks on their values.
 */
package com.zalredex.core.spreadjs;

/**
 * A block of cells: its top-left row and column and how many rows and columns it covers.
 */
public class WorkSheetRange {
    private int row;
    private int col;
    private int rowCount;
    private int colCount;

    public WorkSheetRange() {
    }

    /**
     * Arguments in order row, col, rowCount, colCount; e.g. (2, 1, 3, 4) spans rows 2 to 4 and
     * columns 1 to 4.
     */
    public WorkSheetRange(int row, int col, int rowCount, int colCount) {
        this.row = row;
        this.col = col;
        this.rowCount = rowCount;
        this.colCount = colCount;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }
}
