/*
 * Attaches a TreeCellType to a cell, built from tree data in the cell's first data row plus the
 * cell position and the field's expand type.
 */
package com.zalredex.core.trans.style;

import com.zalredex.bus.impl.User;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.trans.Trans;
import com.zalredex.core.trans.entiy.TreeCellType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 树形表格
 * <p><b>Title:</b><i>树形表格</i></p>
 *
 */
public enum TreeTrans implements Trans {

    instance;

    @Override
    public void setUser(User user) {
    }

    @Override
    public void execute(String value, Map<String, Object> params, WorkSheetCell cell) {

        AnalysisField field = cell.getField(true).getField();
        // Only the first row of getDatas(true) is used; an empty list makes get(0) throw.
        Map data = cell.getDatas(true).get(0);
        //提取当前行的父节点编号、子节点列表和本地编号
        data.getOrDefault("baseengine-localid", "");

        TreeCellType treeCellType = new TreeCellType();
        // Missing keys default to an empty list, an empty id and parent 0. A present parentseq
        // must be an Integer, because it is cast before unboxing.
        treeCellType.setChildrenId((List<String>) data.getOrDefault("baseengine-childrenlist", new LinkedList<>()));
        treeCellType.setLocalId((String) data.getOrDefault("baseengine-localid", ""));
        treeCellType.setParentSeq((Integer) data.getOrDefault("baseengine-parentseq", 0));
        treeCellType.setCell(cell.getRow() + "-" + cell.getCol());
        treeCellType.setExpandType(field.getExpandType().toString());
        if (null == cell.getStyle()) {

            cell.setStyle(cell.getField(true).getField().getStyle().cloneBean());
        }

        cell.getStyle().setCustomCellType(treeCellType);
    }
}
