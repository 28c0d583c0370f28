/*
 * Collects worksheet cells for one output block, tracks their bounding box, and later places them
 * on a sheet. The set of analysis fields decides whether the block expands vertically or
 * horizontally, and it also decides the combined output range, which is computed once and then
 * cached. The left and top anchor cells must be set before moveCell. moveCell offsets every cell
 * and its nested children by the anchors' row and column, writes them into the sheet, and then
 * appends the collected formula and sequence cells to the sheet's lists.
 */
package com.zalredex.analysis.entity;

import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.spreadjs.WorkSheetRange;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CellContainer {
    private List<WorkSheetCell> cells;
    private WorkSheetCell left; //左边坐标
    private WorkSheetCell top; //上边坐标
    /**
     * Bounding box of the added cells. row and col hold the smallest start position, and bottom
     * and right hold the exclusive end, that is, start plus span.
     */
    private int row = 0;
    private int col = 0;
    private int bottom = 0;
    private int right = 0;
    private Set<AnalysisField> fields;//所有要输出的字段
    private WorkSheetRange outRange;// 所有输出的范围
    /**
     * Both lists are filled only through addFormulaCells and addSeqCells, and they reach the sheet
     * only when moveCell runs.
     */
    private List<WorkSheetCell> formulaCells; // 公式单元格
    private List<WorkSheetCell> seqCells; //序号

    //是否有纵向扩展的字段。
    public boolean isVertical() {
        // True when at least one field has Vertical expand type; a null or empty field set gives
        // false.
        return fields == null ? false : fields.stream().filter(d->d.getExpandType() == AnalysisExpandType.Vertical).count()>0;
    }
    //是否有横向扩展的字段。
    public boolean isHorizontal() {
        return fields == null ? false : fields.stream().filter(d->d.getExpandType() == AnalysisExpandType.Horizontal).count()>0;
    }

    /**
     * Keeps the first container for each left anchor, in list order, so a later container with an
     * equal anchor is dropped; equality is WorkSheetCell's equals and hashCode.
     */
    public static Map<WorkSheetCell, CellContainer> groupByLeft(List<CellContainer> cellContainerList) {
        Map<WorkSheetCell, CellContainer> rt = new HashMap<>();
        cellContainerList.forEach(d -> {
            if (!rt.containsKey(d.left)) {
                rt.put(d.left, d);
            }
        });
        return rt;
    }

    /**
     * Same first-one-wins grouping as groupByLeft, keyed by the top anchor instead.
     */
    public static Map<WorkSheetCell, CellContainer> groupByTop(List<CellContainer> cellContainerList) {
        Map<WorkSheetCell, CellContainer> rt = new HashMap<>();
        cellContainerList.forEach(d -> {
            if (!rt.containsKey(d.top)) {
                rt.put(d.top, d);
            }
        });
        return rt;
    }

    public WorkSheetRange getOutRange() {
        // Computed lazily and cached, so later changes to fields do not refresh it. fields must be
        // non-null and non-empty, or the Optional get() throws.
        if (outRange == null) {
            // The start is the smallest X and the smallest Y among all field output ranges.
            int row = fields.stream().map(d -> d.getOutRange().getX()).min(Comparator.comparingInt(a -> a)).get();
            int col = fields.stream().map(d -> d.getOutRange().getY()).min(Comparator.comparingInt(a -> a)).get();

            // Extent is the largest xCount minus the minimum row; for example, X values 2 and 4
            // with xCounts 6 and 9 give row 2 and rowCount 9 - 2 = 7.
            int rowCount = fields.stream().map(d -> d.getOutRange().getxCount()).max(Comparator.comparingInt(a -> a)).get() -row;
            int colCount = fields.stream().map(d -> d.getOutRange().getyCount()).max(Comparator.comparingInt(a -> a)).get() -col;
            outRange = new WorkSheetRange(row, col, rowCount, colCount);
        }
        return outRange;
    }

    public void addCell(WorkSheetCell cell) {
        if (cells == null) cells = new ArrayList<>();
        cells.add(cell);
        // Because row and col start at 0, min lowers them only for negative positions; bottom and
        // right grow to the farthest end, so a cell at row 3 spanning 2 rows makes bottom at least
        // 5.
        row = Math.min(row, cell.getRow());
        col = Math.min(col, cell.getCol());
        bottom = Math.max(bottom, cell.getRow() + cell.getRowCount());
        right = Math.max(right, cell.getCol() + cell.getColCount());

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

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public WorkSheetCell getLeft() {
        return left;
    }

    public void setLeft(WorkSheetCell left) {
        this.left = left;
    }

    public WorkSheetCell getTop() {
        return top;
    }

    public void setTop(WorkSheetCell top) {
        this.top = top;
    }

    public void setFields(Set<AnalysisField> fields) {
        this.fields = fields;
    }
    public Set<AnalysisField> getFields() {
        return fields;
    }

    public void moveCell(WorkSheet sheet) {
        // Each call shifts the cells again and appends the formula and sequence lists again, so a
        // second call moves cells twice and duplicates the list entries.
        moveCell(sheet, cells, left, top);
        if(formulaCells != null) {
            sheet.getFormulaCells().addAll(formulaCells);
        }
        if(seqCells != null) {
            sheet.getSeqCells().addAll(seqCells);
        }
    }

    private void moveCell(WorkSheet sheet, List<WorkSheetCell> cells,WorkSheetCell leftParent, WorkSheetCell topParent) {
        // A null list ends the recursion at cells without children.
        if (cells == null) return;
        // The offsets come from this container's left row and top column, not from the parameters,
        // so left and top must be non-null. For example, left at row 10 and top at column 4 move a
        // cell at (1,2) to (11,6).
        int startX = left.getRow();
        int startY = top.getCol();
        cells.forEach(cell -> {
            int offsetX = 0;
            int offsetY = 0;
            cell.setRow(startX + offsetX + cell.getRow());
            cell.setCol(startY +offsetY + cell.getCol());
            sheet.setCell(cell.getRow(), cell.getCol(), cell);
            // Children are shifted by the same start offsets as their parent.
            moveCell(sheet, cell.getCells(), cell,null);
        });
    }


    public List<WorkSheetCell> getFormulaCells() {
        return formulaCells;
    }

    public void setFormulaCells(List<WorkSheetCell> formulaCells) {
        this.formulaCells = formulaCells;
    }

    public void addFormulaCells(WorkSheetCell childCell) {
        if( formulaCells == null) {
            formulaCells = new ArrayList<>();
        }
        formulaCells.add(childCell);
    }

    public void addSeqCells(WorkSheetCell childCell) {
        if( seqCells == null) {
            seqCells = new ArrayList<>();
        }
        seqCells.add(childCell);
    }
}
