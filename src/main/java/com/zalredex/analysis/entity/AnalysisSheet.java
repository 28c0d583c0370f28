/*
 * Collects the cells of one analysis sheet and indexes them by row and by column. Cells are
 * created through addCell, which wraps a field in an AnalysisCell with an optional parent and
 * files it in both indexes under the row and column the cell has at that moment.
 */
package com.zalredex.analysis.entity;

import com.zalredex.core.entity.AnalysisField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表页
 */
public class AnalysisSheet {
    //单元格列表
    private List<AnalysisCell> cells = new ArrayList<>();
    //行关联的单元格列表
    private Map<Integer, List<AnalysisCell>> rows = new HashMap<>();
    //列关联的单元格列表
    private Map<Integer, List<AnalysisCell>> cols = new HashMap<>();

    public List<AnalysisCell> getCells() {
        return cells;
    }

    public void setCells(List<AnalysisCell> cells) {
        this.cells = cells;
    }

    public AnalysisCell addCell(AnalysisField field) {
        return addCell(field, null);
    }

    //添加一个单元格
    public AnalysisCell addCell(AnalysisField field, AnalysisCell cell) {
        AnalysisCell c = new AnalysisCell(field, cell);
        cells.add(c);
        addRowsColsCell(c);
        return c;
    }

    //添加到行关联和列关联集合中
    public void addRowsColsCell(AnalysisCell cell) {
        // Lists are created on first use, and wrapping Arrays.asList in an ArrayList keeps them
        // growable. A cell whose row or column changes later stays under its old keys.
        List<AnalysisCell> list = rows.get(cell.getRow());
        if (list == null) {
            rows.put(cell.getRow(), new ArrayList<>(Arrays.asList(cell)));
        } else {
            list.add(cell);
        }
        list = cols.get(cell.getCol());
        if (list == null) {
            cols.put(cell.getCol(), new ArrayList<>(Arrays.asList(cell)));
        } else {
            list.add(cell);
        }
    }
}
