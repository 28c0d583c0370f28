/*
 * Writes a constant-text cell for a template field at its computed position and passes the
 * parent's data rows down to it. It then lays out the field's children beneath it through the
 * engine and expands it by the child merge setting. As with the other field workers, setOffSet has
 * to be called before analysis.
 */
package com.zalredex.analysis.worker.impl;

import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.analysis.util.AnalysisUtil;
import com.zalredex.analysis.worker.Field;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.OffSet;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConstField implements Field{
    private AnalysisField field;
    private List<WorkSheetCell> cells;
    /**
     * Set by setOffSet and read unguarded in analysis, so it must be set before analysis runs.
     */
    private OffSet rootOffset;

    public ConstField(AnalysisField field) {
        this.field = field;
    }

    @Override
    public int getRow() {
        return field.getX();
    }

    @Override
    public int getCol() {
        return field.getY();
    }

    @Override
    public void analysis(WorkSheet sheet, WorkSheetCell parentCell, WorkSheetCell parentCell2, AnalysisParams params, BaseEngine engine) {
        // A missing first parent means the field sits at the top level, so the sheet root serves
        // as parent for both positioning and data.
        if (parentCell == null) {
            parentCell = sheet.getRootCell();
        }
        AnalysisField field = getField();
        OffSet outOffset = field.getOutOffset();
        OffSet startOffset = getStartOffset(field, parentCell, parentCell2);
        // The column is template Y minus the out offset Y plus the root and start offsets; Y 4,
        // out 4, root 1 and start 6 give column 7.
        WorkSheetCell childCell = sheet.setValue(field.getX() - outOffset.getX() + (rootOffset.getX() + startOffset.getX()),
                field.getY() - outOffset.getY() + rootOffset.getY() + startOffset.getY(),
                field.getxCount(), field.getyCount(),field.getCellText(),null,
                field.getWidth(), field.getHeight(), field.getColVisible(), field.getRowVisible());

        childCell.setParentCell(parentCell);
        childCell.setParentCell2(parentCell2);
        parentCell.addChildCell(childCell);
        if(parentCell2 != null)
            parentCell2.addChildCell(childCell);

        // The constant cell takes on the parent's rows so that children below it can still resolve
        // data; a null result becomes an empty list instead of leaving datas null.
        List<Map> datas = parentCell.getDatas(true);
        childCell.setDatas(datas == null ? new ArrayList<>() : datas);
        childCell.setField(this);
        // Replaced on each call, so the count passed to setCountAndCheck covers this one cell
        // only.
        cells = new ArrayList<>(Arrays.asList(childCell));
        field.getCells().add(childCell);
        engine.analysis(sheet, field.getChildren(), childCell, params);

        int childMerge = params.getChildMerge();
        AnalysisUtil.expandCell(childCell, childMerge);
        params.setCountAndCheck(cells.size());
    }

    @Override
    public List<WorkSheetCell> getCells() {
        return cells;
    }

    @Override
    public void setOffSet(OffSet offset) {
        this.rootOffset = offset;
    }

    public void setCells(List<WorkSheetCell> cells) {
        this.cells = cells;
    }

    @Override
    public AnalysisField getField() {
        return field;
    }

    public void setField(AnalysisField field) {
        this.field = field;
    }

}
