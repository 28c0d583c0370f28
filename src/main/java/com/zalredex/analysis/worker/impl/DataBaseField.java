/*
 * Expands a data-bound template field into worksheet cells. DataSetEngine groups the rows visible
 * to this field by value, and each group becomes its own cell; a field that does not expand gets a
 * single cell showing all group keys instead. Each new cell is linked to its parents, given its
 * group's rows, analysed recursively for the field's children through the engine, and expanded
 * before the next one is placed. When splitting is enabled, split fields may show placeholder text
 * for auto-filled rows, and split main fields record page numbering on their cells.
 */
package com.zalredex.analysis.worker.impl;

import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.analysis.engine.DataSetEngine;
import com.zalredex.analysis.util.AnalysisUtil;
import com.zalredex.analysis.worker.Field;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.common.ListLikeMap;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.OffSet;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataBaseField implements Field {
    private AnalysisField field;
    private List<WorkSheetCell> cells;
    private OffSet rootOffset;
    /**
     * Tracks whether the next auto-filled placeholder is the first one in the current analysis
     * call; it is reset at the start of each call and cleared by getSplitFieldValue.
     */
    private boolean isFirstEmptyLine;

    @Override
    public void setOffSet(OffSet offset) {
        this.rootOffset = offset;
    }

    @Override
    public void analysis(WorkSheet sheet, WorkSheetCell parentCell, WorkSheetCell parentCell2, AnalysisParams params, BaseEngine engine) {
        // Values are fetched before a null parent is replaced by the sheet root, so the engine
        // sees the original null parent.
        ListLikeMap<String, List<Map>> listMap = DataSetEngine.getFieldValuesListMap(this.field, parentCell, parentCell2, engine, params);

        AnalysisField field = getField();
        boolean isTree = AnalysisDisplayType.Tree == field.getDisplayType();
        // Tree display asks the map for its entries in tree form.
        List<ListLikeMap<String, List<Map>>.Entry> list = listMap.entries(isTree);

        if (parentCell == null) {
            parentCell = sheet.getRootCell();
        }
        OffSet startOffset = getStartOffset(field, parentCell, parentCell2);
        OffSet outOffset = field.getOutOffset();

        WorkSheetCell prevCell = null;
        boolean isHorizontal = field.getExpandType() == AnalysisExpandType.Horizontal;
        boolean isVertical = field.getExpandType() == AnalysisExpandType.Vertical;
        // cells is created once and then only appended to, so repeated analysis calls on one
        // instance accumulate cells, and the final count covers all of them.
        if (cells == null) cells = new ArrayList<>();

        boolean isSplitField = this.field.getSplitType() == 2;
        boolean isSplitMainField = this.field.getSplitType() == 1;
        isFirstEmptyLine = true;

        WorkSheetCell childCell = null;
        // Neither vertical nor horizontal: one cell whose text joins the non-empty group keys with
        // commas (keys A, empty and B give "A,B") and whose data is all groups' rows combined.
        if (!isVertical && !isHorizontal) {
            childCell = sheet.setValue(field.getX() - outOffset.getX() + (rootOffset.getX() + startOffset.getX()),
                    field.getY() - outOffset.getY() + rootOffset.getY() + startOffset.getY(),
                    field.getxCount(), field.getyCount(), list.stream().map(d -> d.getKey()).filter(d -> d != null && !d.isEmpty()).collect(Collectors.joining(",")), null,
                    field.getWidth(), field.getHeight(), field.getColVisible(), field.getRowVisible());
            List<Map> datas = new ArrayList<>();
            list.forEach(entry -> datas.addAll(entry.getValue()));
            childCell.setDatas(datas);
            parentCell.addChildCell(childCell);

            childCell.setParentCell(parentCell);
            childCell.setField(this);
            cells.add(childCell);
            field.getCells().add(childCell);
            engine.analysis(sheet, field.getChildren(), childCell, params);

            int childMerge = params.getChildMerge();
            AnalysisUtil.expandCell(childCell, childMerge);
        } else {
            // Vertical expansion keeps the column fixed and places each cell at the previous
            // cell's getOutBottom; horizontal expansion keeps the row fixed and uses getOutRight.
            // The first cell uses the start offsets. Each cell is analysed and expanded before
            // prevCell moves on, so the next position is read after the previous cell's children
            // were laid out.
            for (ListLikeMap<String, List<Map>>.Entry value : list) {
                childCell = sheet.setValue(field.getX() - outOffset.getX() + (isHorizontal ? rootOffset.getX() + startOffset.getX() : prevCell == null ? rootOffset.getX() + startOffset.getX() : prevCell.getOutBottom()),
                        field.getY() - outOffset.getY() + (isVertical ? rootOffset.getY() + startOffset.getY() : prevCell == null ? rootOffset.getY() + startOffset.getY() : prevCell.getOutRight()),
                        field.getxCount(), field.getyCount(),
                        params.enableFieldSplit() && params.enableSplit(params.getIsExport()) ? getSplitFieldValue(value, params, isSplitField) : value.getKey(),
                        null,
                        field.getWidth(), field.getHeight(), field.getColVisible(), field.getRowVisible());

                // Only split main fields record inner and real page index and size from the entry,
                // and only when splitting is enabled for the current export flag.
                if (isSplitMainField && params.enableSplit(params.getIsExport())) {
                    childCell.setInnerPageNumber(value.getIndex());
                    childCell.setInnerPageCount(value.getSize());
                    childCell.setRealPageNumber(value.getRealIndex());
                    childCell.setRealPageCount(value.getRealSize());
                }

                childCell.setDatas(value.getValue());
                childCell.setParentCell(parentCell);
                childCell.setParentCell2(parentCell2);
                parentCell.addChildCell(childCell);
                if(parentCell2 != null)
                    parentCell2.addChildCell(childCell);

                childCell.setField(this);
                cells.add(childCell);
                field.getCells().add(childCell);
                engine.analysis(sheet, field.getChildren(), childCell, params);

                int childMerge = params.getChildMerge();
                AnalysisUtil.expandCell(childCell, childMerge);
                prevCell = childCell;
            }
        }
        params.setCountAndCheck(cells.size());
    }

    /**
     * An entry whose group is a single row carrying the DataSetEngine.autoFillLineFlag key is an
     * auto-filled line and shows placeholder text instead of its key. On a split field, the first
     * such line in a call gets the start text and later ones get the regular empty text; on other
     * fields every such line gets the empty text. Any other entry shows its key.
     */
    private String getSplitFieldValue(ListLikeMap<String, List<Map>>.Entry value, AnalysisParams params, boolean isSplitField) {
        List<Map> list = value.getValue();
        if (list.size() == 1) {
            Map m = list.get(0);
            if (m.containsKey(DataSetEngine.autoFillLineFlag)) {
                if (isSplitField && isFirstEmptyLine) {
                    isFirstEmptyLine = false;
                    return params.getSplitStartEmptyText();
                } else {
                    return params.getSplitEmptyText();
                }
            }
        }
        return value.getKey();
    }

    public DataBaseField(AnalysisField field) {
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
    public List<WorkSheetCell> getCells() {
        return cells;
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
