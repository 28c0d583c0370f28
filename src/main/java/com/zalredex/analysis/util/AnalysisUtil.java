/*
 * Computes layout limits and shifts for spreadsheet cells made when template analysis fields
 * expand down rows (vertical) or across columns (horizontal). A field's X/xCount give its template
 * row range and Y/yCount its column range, while cells carry expanded row/col positions; most
 * methods compare the two to see how far expansion grew an area. The cell-based expandCell sets
 * max bottom/right limits and, for a root field, walks the field tree through expandLastCell.
 * putRootOffset combines the top and left field searches, getCells and getMin/getMax to offset a
 * field. The sheet-based expandCell moves or stretches cells by a field's expand offset.
 */
package com.zalredex.analysis.util;

import com.zalredex.analysis.worker.Field;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.OffSet;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class AnalysisUtil {

    /**
     * Each limit is the actual end of a child whose template range lies inside this cell's field,
     * plus the template rows or columns of the parent that follow that child field. Example:
     * parent x=2, xCount=3 (rows 2..4); child field x=3, xCount=1; child cell at row 10 with
     * rowCount 1 gives 10+1+3+2-1-3 = 12. With no matching child, both limits stay 0.
     */
    public static void expandCell(WorkSheetCell cell, int childMerge) {
        AnalysisField f = cell.getField(true).getField();
        OffSet offset = new OffSet(0, 0, 0, 0);
        cell.eachChildCell(child -> {
            AnalysisField field = child.getField(true).getField();
            if (field.getExpandType() == AnalysisExpandType.Vertical && f.getX() <= field.getX()
                    && f.getX() + f.getxCount() >= field.getX() + field.getxCount()) {
                offset.setX(Math.max(offset.getX(), child.getRow() + child.getRowCount() + f.getxCount() + f.getX() - field.getxCount() - field.getX()));
            } else if (field.getExpandType() == AnalysisExpandType.Horizontal && f.getY() <= field.getY()
                    && f.getY() + f.getyCount() >= field.getY() + field.getyCount()) {
                offset.setY(Math.max(offset.getY(), child.getCol() + child.getColCount() + f.getyCount() + f.getY() - field.getyCount() - field.getY()));
            }
        });
        cell.setMaxBottom(offset.getX());
        cell.setMaxRight(offset.getY());
        Field tempField = cell.getField(true);
        // Only a root field, with neither top nor left parent and childMerge equal to 1, starts
        // the recursive last-cell pass, so nested cells never trigger it.
        if (tempField != null && tempField.getField().getTopParent() == null && tempField.getField().getLeftParent() == null && childMerge == 1) {
            expandLastCell(tempField.getField());
        }
    }

    /**
     * Recurses down to the leaves; non-leaf fields get no limits here. In a leaf, each cell but
     * the last is bounded by where the next cell starts. The last cell is bounded by the far edge
     * of the parent's last cell, but only when parent and leaf expand the same way.
     */
    public static void expandLastCell(AnalysisField analysisField) {
        if (analysisField == null) {
            return;
        }
        List<AnalysisField> analysisFields = analysisField.getChildren();
        if (CollectionUtils.isNotEmpty(analysisFields)) {
            analysisFields.forEach(AnalysisUtil::expandLastCell);
        } else {
            List<WorkSheetCell> currCells = analysisField.getCells();
            // A leaf with both parents or with neither has no single parent to bound against, so
            // it is skipped.
            if ((analysisField.getLeftParent() != null && analysisField.getTopParent() != null)
                    || (analysisField.getLeftParent() == null && analysisField.getTopParent() == null)) {
                return;
            }
            AnalysisField parentField = analysisField.getLeftParent() == null ? analysisField.getTopParent() :  analysisField.getLeftParent();
            List<WorkSheetCell> parentCells = parentField.getCells();
            // A leaf without cells has nothing to bound; a parent without cells bounds no last cell.
            if (CollectionUtils.isEmpty(currCells)) {
                return;
            }
            WorkSheetCell currentLastCell = currCells.get(currCells.size() - 1);
            WorkSheetCell parentLastCell = CollectionUtils.isEmpty(parentCells) ? null : parentCells.get(parentCells.size() - 1);
            // Example: parent's last cell at col 8 with colCount 2 gives the leaf's last cell a
            // max right of 10; mixed directions leave it unbounded.
            if (parentLastCell != null && parentField.getExpandType() == AnalysisExpandType.Horizontal && analysisField.getExpandType() == AnalysisExpandType.Horizontal) {
                currentLastCell.setMaxRight(parentLastCell.getCol() + parentLastCell.getColCount());
            } else if (parentLastCell != null && parentField.getExpandType() == AnalysisExpandType.Vertical && analysisField.getExpandType() == AnalysisExpandType.Vertical) {
                currentLastCell.setMaxBottom(parentLastCell.getRow() + parentLastCell.getRowCount());
            }
            // Each cell's limit is its successor's start, so the loop stops one short of the end;
            // vertical cells at rows 3, 5, 9 get max bottoms 5 and 9.
            for (int index = 0; index < currCells.size() - 1; index++) {
                WorkSheetCell currCell = currCells.get(index);
                WorkSheetCell nextCell = currCells.get(index + 1);
                if (analysisField.getExpandType() == AnalysisExpandType.Horizontal) {
                    currCell.setMaxRight(nextCell.getCol());
                } else if (analysisField.getExpandType() == AnalysisExpandType.Vertical) {
                    currCell.setMaxBottom(nextCell.getRow());
                }
            }
        }

    }

    public static void sortFields(final List<AnalysisField> fields) {
        fields.sort((a, b) -> {
            if (a.getX() != b.getX())
                return a.getX() - b.getX();
            return a.getY() - b.getY();
        });
    }

    /**
     * Stores how far f must shift down (X) and right (Y) because the fields above and to its left
     * grew; the count parts stay 0.
     */
    public static void putRootOffset(List<AnalysisField> preFs, Field f, WorkSheetCell parentCell, WorkSheetCell parentCell2) {
        int x = getRootOffsetX(preFs, f, parentCell,parentCell2);
        int y = getRootOffsetY(preFs, f, parentCell,parentCell2);
        f.setOffSet(new OffSet(x, y, 0, 0));
    }

    /**
     * The result is the expanded cells' row span minus the template row span of the fields wholly
     * above f. Example: template rows 0..3 expanded into cells over rows 0..10 give 10-0-3+0 = 7.
     * Results below zero clamp to 0, and with no such fields both spans are 0.
     */
    public static int getRootOffsetX(List<AnalysisField> preFs, Field f, WorkSheetCell parentCell, WorkSheetCell parentCell2) {
        List<AnalysisField> topFields = getTopFields(preFs, f);
        List<WorkSheetCell> topCells = getCells(topFields, parentCell, parentCell2);
        int cminX = getMin(topCells.stream().map(d -> d.getRow()).collect(Collectors.toList()));
        int cmaxX = getMax(topCells.stream().map(d -> d.getRow() + d.getRowCount()).collect(Collectors.toList()));
        int fminX = getMin(topFields.stream().map(d -> d.getX()).collect(Collectors.toList()));
        int fmaxX = getMax(topFields.stream().map(d -> d.getxCount() + d.getX()).collect(Collectors.toList()));
        return Math.max(0, cmaxX - cminX - fmaxX + fminX);
    }

    /**
     * With no parent cell, every cell of the fields is taken. With one parent, only it and its
     * descendants are taken. With two, only cells reached from both (matched by identity) are
     * taken, by a nested walk of both subtrees.
     */
    public static List<WorkSheetCell> getCells(List<AnalysisField> topFields, WorkSheetCell parentCell, WorkSheetCell parentCell2){
        List<WorkSheetCell> cells = new ArrayList<>();

        if (parentCell == null){
            topFields.forEach(field -> cells.addAll(field.getCells()));
        }else {
            if (parentCell2 != null){
                parentCell.eachChildCellWithSelf(ch1 -> {
                    parentCell2.eachChildCellWithSelf(ch2 -> {
                        if (ch1 == ch2){
                            if (topFields.contains(ch1.getField(true).getField())) {
                                cells.add(ch1);
                            }
                        }
                    });
                });
            }else {
                parentCell.eachChildCellWithSelf(cell -> {
                    if (topFields.contains(cell.getField(true).getField())) {
                        cells.add(cell);
                    }
                });
            }
        }
        return cells;
    }

    /**
     * Same as getRootOffsetX on columns, using the fields wholly left of f.
     */
    public static int getRootOffsetY(List<AnalysisField> preFs, Field f, WorkSheetCell parentCell, WorkSheetCell parentCell2) {
        List<AnalysisField> leftFields = getLeftFields(preFs, f);
        List<WorkSheetCell> leftCells = getCells(leftFields, parentCell, parentCell2);
        int cminY = getMin(leftCells.stream().map(d -> d.getCol()).collect(Collectors.toList()));
        int cmaxY = getMax(leftCells.stream().map(d -> d.getCol() + d.getColCount()).collect(Collectors.toList()));
        int fminY = getMin(leftFields.stream().map(d -> d.getY()).collect(Collectors.toList()));
        int fmaxY = getMax(leftFields.stream().map(d -> d.getY() + d.getyCount()).collect(Collectors.toList()));
        return Math.max(0, cmaxY - cminY - fmaxY + fminY);
    }

    /**
     * Keeps fields ending at or before f's first column that are not crossed and have cells. It
     * descends only into children of fields that qualified.
     */
    public static List<AnalysisField> getLeftFields(List<AnalysisField> preFs, Field f) {
        List<AnalysisField> fields = new ArrayList<>();
        int y = f.getField().getY();
        preFs.forEach(field -> {
            if (y >= field.getY() + field.getyCount() && field.isNotCrosss() && field.getCells().size() > 0) {
                fields.add(field);
                fields.addAll(getLeftFields(field.getChildren(), f));
            }
        });
        return fields;
    }

    /**
     * Row counterpart of getLeftFields.
     */
    public static List<AnalysisField> getTopFields(List<AnalysisField> preFs, Field f) {
        List<AnalysisField> fields = new ArrayList<>();
        int x = f.getField().getX();
        preFs.forEach(field -> {
            if (x >= field.getX() + field.getxCount() && field.isNotCrosss() && field.getCells().size() > 0) {
                fields.add(field);
                fields.addAll(getTopFields(field.getChildren(), f));
            }
        });
        return fields;
    }

    /**
     * An empty list gives 0 here and in getMax, which is what makes the root offsets 0 when
     * nothing lies above or left.
     */
    public static int getMin(List<Integer> xs) {
        int size = xs.size();
        if (size == 0) {
            return 0;
        }
        int min = xs.get(0);
        for (int index = 1; index < size; index++) {
            min = Math.min(min, xs.get(index));
        }
        return min;
    }

    public static int getMax(List<Integer> xs) {
        int size = xs.size();
        if (size == 0) {
            return 0;
        }
        int max = xs.get(0);
        for (int index = 1; index < size; index++) {
            max = Math.max(max, xs.get(index));
        }
        return max;
    }

    public static List<WorkSheetCell> getCells(List<Field> preFs, boolean b) {
        List<WorkSheetCell> rt = new ArrayList<>();
        preFs.forEach(field -> {
            rt.addAll(field.getCells());
            rt.addAll(getCells(field.getCells()));
        });
        return rt;
    }

    /**
     * For each cell, adds its direct child cells, then their descendants; a cell whose child list
     * is null adds nothing.
     */
    public static List<WorkSheetCell> getCells(List<WorkSheetCell> cells) {
        List<WorkSheetCell> rt = new ArrayList<>();
        cells.forEach(cell -> {
            if (cell.getCells() != null) {
                rt.addAll(cell.getCells());
                rt.addAll(getCells(cell.getCells()));
            }
        });
        return rt;
    }

    /**
     * Offset x..xCount is the expanded row range and y..yCount the column range.
     * top/bottom/left/right bound f's template area.
     */
    public static void expandCell(WorkSheet sheet, Field f, List<WorkSheetCell> cells) {
        AnalysisField field = f.getField();
        boolean isVertical = field.getExpandType() == AnalysisExpandType.Vertical;
        boolean isHorizontal = field.getExpandType() == AnalysisExpandType.Horizontal;
        int left = field.getY();
        int top = field.getX();
        int bottom = field.getxCount() + field.getX();
        int right = field.getY() + field.getyCount();
        OffSet offset = f.getExpandOffset();
        cells.forEach(cell -> {
            int row = cell.getRow(), col = cell.getCol();
            AnalysisField cfield = cell.getField(true).getField();
            int x = cfield.getX();
            int y = cfield.getY();
            int r = y + cfield.getyCount();
            int b = x + cfield.getxCount();
            if (isVertical) {
                // Extra rows = expanded span minus template span. Example: template row 2 only
                // (top 2, bottom 3) expanded to x 2, xCount 7 gives 7-2+2-3 = 4.
                int over = offset.getxCount() - offset.getX() + top - bottom;
                // Fields starting below f's top row move down; their old sheet slot is cleared
                // before re-registering. Fields starting at or above top but ending past it cover
                // the grown rows and are stretched instead.
                if (x > top) {
                    sheet.setCell(row, col, null);
                    cell.setRow(row + over);
                    sheet.setCell(cell.getRow(), cell.getCol(), cell);
                } else if (b > top) {
                    cell.setRowCount(cell.getRowCount() + over);
                }
                // Cells both right of and below the template area are also placed offset.xCount -
                // bottom rows further down, counted from the original row.
                if (col >= right && row >= bottom) {
                    sheet.setCell(row, col, null);
                    cell.setRow(row + offset.getxCount() - bottom);
                    sheet.setCell(cell.getRow(), col, cell);
                }
            } else if (isHorizontal) {
                // Column counterpart of the vertical case, without the extra move for cells beyond
                // the template area.
                int over = offset.getyCount() - offset.getY() + left - right;
                if (y > left) {
                    sheet.setCell(row, col, null);
                    cell.setCol(col + over);
                    sheet.setCell(cell.getRow(), cell.getCol(), cell);
                } else if (r > left) {
                    cell.setColCount(cell.getColCount() + over);
                }
            }
        });
    }

    /**
     * Sorts in place and returns the same list: by column then row when isTop, otherwise by row
     * then column.
     */
    public static List<WorkSheetCell> sortCells(final List<WorkSheetCell> fields, boolean isTop) {
        if (isTop)
            fields.sort((a, b) -> {
                if (a.getCol() != b.getCol())
                    return a.getCol() - b.getCol();
                return a.getRow() - b.getRow();
            });
        else
            fields.sort((a, b) -> {
                if (a.getRow() != b.getRow())
                    return a.getRow() - b.getRow();
                return a.getCol() - b.getCol();
            });
        return fields;
    }

}
