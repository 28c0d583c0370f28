/*
 * Defines the contract for one template field that is laid out onto a worksheet, plus a factory
 * that picks the implementation from the field's cell type. An implementation gets a root offset
 * through setOffSet, and then analysis places its cells relative to one or two parent cells. The
 * default start-offset methods turn a parent's actual size into a starting row and column,
 * shifting past any growth the parent made beyond its template span. getExpandOffset reports the
 * bounding box of the cells a field produced.
 */
package com.zalredex.analysis.worker;

import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.analysis.util.AnalysisUtil;
import com.zalredex.analysis.worker.impl.AllCheckField;
import com.zalredex.analysis.worker.impl.ConstField;
import com.zalredex.analysis.worker.impl.DataBaseField;
import com.zalredex.analysis.worker.impl.DateTimeField;
import com.zalredex.analysis.worker.impl.FormulaField;
import com.zalredex.analysis.worker.impl.SequenceNumberField;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.OffSet;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;

import java.util.List;
import java.util.stream.Collectors;

public interface Field {
    /**
     * Any other cell type, including null, gets an inert Field: its row and column are 0, its
     * field and cells are null, setOffSet ignores the value and the inherited analysis does
     * nothing.
     */
    static Field getField(AnalysisField f) {
        if (f.getCellType() == AnalysisCellType.Const) {
            return new ConstField(f);
        } else if (f.getCellType() == AnalysisCellType.Field) {
            return new DataBaseField(f);
        } else if (f.getCellType() == AnalysisCellType.Formula) {
            return new FormulaField(f);
        } else if (f.getCellType() == AnalysisCellType.SequenceNumber) {
            return new SequenceNumberField(f);
        } else if (f.getCellType() == AnalysisCellType.DateTime) {
            return new DateTimeField(f);
        } else if (f.getCellType() == AnalysisCellType.AllCheck) {
            return new AllCheckField(f);
        }
        return new Field() {
            @Override
            public int getRow() {
                return 0;
            }

            @Override
            public int getCol() {
                return 0;
            }

            @Override
            public AnalysisField getField() {
                return null;
            }

            @Override
            public List<WorkSheetCell> getCells() {
                return null;
            }

            @Override
            public void setOffSet(OffSet offset) {

            }
        };
    }

    int getRow();

    int getCol();

    AnalysisField getField();

    List<WorkSheetCell> getCells();

    void setOffSet(OffSet offset);

    /**
     * Single-parent form; it passes null as the second parent, so implementations fall back to the
     * one-parent start offset.
     */
    default void analysis(WorkSheet sheet, WorkSheetCell parentCell, AnalysisParams params, BaseEngine engine) {
        this.analysis(sheet, parentCell, null, params, engine);
    }

    default void analysis(WorkSheet sheet, WorkSheetCell parentCell, WorkSheetCell parentCell2, AnalysisParams params, BaseEngine engine) {
    }

    /**
     * Adds this field's template offset to the parent's actual row and column. If the parent holds
     * a field whose template block ends at or before this field's X, the start moves down by how
     * much the parent grew: a parent spanning 1 template row that expanded to 3 rows adds 2.
     * Columns follow the same rule with Y, yCount and getColCount.
     */
    default OffSet getStartOffset(WorkSheetCell parentCell) {
        OffSet offset = getField().getOffSet();



        int startX = parentCell.getRow() + offset.getX();
        int startY = parentCell.getCol() + offset.getY();
        if (parentCell.getField(true) != null) {
            AnalysisField f = parentCell.getField(true).getField();
            if (f.getX() + f.getxCount() <= this.getField().getX()) {
                startX += parentCell.getRowCount() - f.getxCount();

            }
            if (f.getyCount() + f.getY() <= this.getField().getY()) {
                startY += parentCell.getColCount() - f.getyCount();
            }
        }

        return new OffSet(startX, startY, 0, 0);
    }

    /**
     * With a top parent, rows come from the left parent and columns from the top parent, each
     * shifted by that parent's growth as in the single-parent form; both parents must then carry a
     * field, since getField(true) is dereferenced on each without a check.
     */
    default OffSet getStartOffset(AnalysisField field, WorkSheetCell left, WorkSheetCell top) {
        if (top == null) {
            return getStartOffset(left);
        }

        OffSet offset = getField().getOffSet();
        int startX = left.getRow() + offset.getX();
        int startY = top.getCol() + offset.getY();
        AnalysisField leftField = left.getField(true).getField();
        AnalysisField topField = top.getField(true).getField();
        if (leftField.getX() + leftField.getxCount() <= this.getField().getX()) {
            startX += left.getRowCount() - leftField.getxCount();
        }
        if (topField.getyCount() + topField.getY() <= this.getField().getY()) {
            startY += top.getColCount() - topField.getyCount();
        }

        return new OffSet(startX, startY, 0, 0);
    }

    /**
     * Collects the cells that AnalysisUtil.getCells derives from this field's cells, together with
     * those cells. It returns their bounding box as top row, left column, exclusive bottom and
     * exclusive right: a cell at row 2 spanning 1 and one at row 5 spanning 2 give row 2 and
     * bottom 7.
     */
    default OffSet getExpandOffset() {
        List<WorkSheetCell> cells = AnalysisUtil.getCells(getCells());
        cells.addAll(getCells());

        int row = AnalysisUtil.getMin(cells.stream().map(d -> d.getRow()).collect(Collectors.toList()));
        int bottom = AnalysisUtil.getMax(cells.stream().map(d -> d.getRow() + d.getRowCount()).collect(Collectors.toList()));
        int col = AnalysisUtil.getMin(cells.stream().map(d -> d.getCol()).collect(Collectors.toList()));
        int right = AnalysisUtil.getMax(cells.stream().map(d -> d.getColCount() + d.getCol()).collect(Collectors.toList()));

        return new OffSet(row, col, bottom, right);
    }
}
