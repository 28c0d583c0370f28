/*
 * Creates one sequence-number cell carrying the field's text and lays out the field's child fields
 * beneath it. analysis places the cell and links it to its parent cell, plus the second parent
 * when given. It passes down the parent's data rows, recurses into the children through the
 * engine, widens the cell, and records it in the sheet's sequence-cell list. setOffSet must run
 * before analysis, because rootOffset feeds the position.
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

public class SequenceNumberField implements Field {

    private List<WorkSheetCell> cells;
    private AnalysisField field;
    private OffSet rootOffset;


    public SequenceNumberField(AnalysisField field) {
        this.field = field;
    }

    public int getRow() {
        return field.getX();
    }

    public int getCol() {
        return field.getY();
    }

    @Override
    public void analysis(WorkSheet sheet, WorkSheetCell rcell, WorkSheetCell rrcell, AnalysisParams params, BaseEngine engine) {
        WorkSheetCell parentCell = rcell == null ? sheet.getRootCell() : rcell;
        AnalysisField af = getField();
        OffSet startOffset = getStartOffset(af, parentCell, rrcell);
        OffSet offset = af.getOutOffset();
        // Same placement arithmetic as the formula field: X 5, out offset 2, root 10 and start 3
        // give row 16. Unlike that field, it writes the field's cell text into the cell.
        WorkSheetCell cell = sheet.setValue(af.getX() - offset.getX() + (rootOffset.getX() + startOffset.getX()), af.getY() - offset.getY() + (rootOffset.getY() + startOffset.getY()), af.getxCount(), af.getyCount(), af.getCellText(), null, af.getWidth(), af.getHeight(), af.getColVisible(), af.getRowVisible());
        cell.setParentCell(parentCell);
        cell.setParentCell2(rrcell);
        parentCell.addChildCell(cell);
        if (rrcell != null) rrcell.addChildCell(cell);
        List<Map> datas = parentCell.getDatas(true);
        // A null result becomes an empty list, so the cell never holds null data.
        if(datas == null) datas = new ArrayList<>();
        cell.setDatas(datas == null ? new ArrayList<>() : datas);
        cell.setField(this);
        this.cells = new ArrayList<>(Arrays.asList(cell));
        af.getCells().add(cell);
        // Children are analysed with this cell as their parent, so they inherit its rows.
        engine.analysis(sheet, af.getChildren(), cell, params);
        int childMerge = params.getChildMerge();
        AnalysisUtil.expandCell(cell, childMerge);
        sheet.getSeqCells().add(cell);
        params.setCountAndCheck(cells.size());
    }

    @Override
    public List<WorkSheetCell> getCells() {
        return cells;
    }

    @Override
    public void setOffSet(OffSet offSet) {
        this.rootOffset = offSet;
    }


    public void setCells(List<WorkSheetCell> cells) {
        this.cells = cells;
    }

    public AnalysisField getField() {
        return field;
    }

    public void setField(AnalysisField field) {
        this.field = field;
    }
}
