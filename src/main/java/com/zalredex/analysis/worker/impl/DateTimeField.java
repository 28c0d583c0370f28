/*
 * Builds date and time cells for a template field. DateTimeCellTypeUtil supplies candidate rows
 * from the field's date-time property and the request parameters. Those rows are kept only if they
 * match the parent's data under the parent filter fields and pass the field's custom filter, and
 * the survivors are regrouped by the same property. Layout then follows the data-bound pattern:
 * one joined cell when the field does not expand, otherwise one cell per group placed after the
 * previous one, each analysed recursively for children and expanded. Split placeholders and page
 * numbering work as for data-bound fields.
 */
package com.zalredex.analysis.worker.impl;

import com.zalredex.analysis.engine.BaseEngine;
import com.zalredex.analysis.engine.DataSetEngine;
import com.zalredex.analysis.entity.ParentFilter;
import com.zalredex.analysis.util.AnalysisUtil;
import com.zalredex.analysis.util.DateTimeCellTypeUtil;
import com.zalredex.analysis.worker.Field;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.common.ListLikeMap;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.OffSet;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DateTimeField implements Field {
    private AnalysisField field;
    private List<WorkSheetCell> cells;
    private OffSet rootOffset;
    /**
     * Marks whether the next auto-filled placeholder is the first one in this analysis call; reset
     * at the start of each call and cleared by getSplitFieldValue.
     */
    private boolean isFirstEmptyLine;

    @Override
    public void setOffSet(OffSet offset) {
        this.rootOffset = offset;
    }

    @Override
    public void analysis(WorkSheet sheet, WorkSheetCell parentCell, WorkSheetCell parentCell2, AnalysisParams params, BaseEngine engine) {
        List<Map> list1 = new ArrayList<>();
        List<Map> datas1 = DateTimeCellTypeUtil.getListDataByDateTimeProp(this.field.getDateTimeProp(), params.getParams(), engine);
        // filter fields come from the top parent first, otherwise from the left parent
        List<ParentFilter> filterFields = null;
        // With neither a top nor a left parent, filterFields stays null and matchData receives no
        // filter fields.
        if(this.field.getTopParent() != null) {
            filterFields = this.field.getTopFilterField();
        }
        else if(this.field.getLeftParent() != null) {
            filterFields = this.field.getLeftFilterField();
        }

        for (Map map : datas1) {
            // A row survives only if matchData accepts it against the parent's rows and
            // customMatchData also accepts it. The parent's rows are null when there is no parent,
            // because the root is substituted only later.
            if (this.field.matchData(map, parentCell == null ? null : parentCell.getDatas(true), filterFields, true) && filterByCustomFilter(map, this.field)) {
                list1.add(map);
            }
        }

        // The matched rows go through the field's own list filter before grouping.
        this.field.dataListFilter(list1);

        if (parentCell == null) {
            parentCell = sheet.getRootCell();
        }
        AnalysisField field = getField();
        // Grouping runs on the filtered rows and is keyed by the date-time property; each
        // resulting entry becomes one cell, or one key in the joined text.
        List<ListLikeMap<String, List<Map>>.Entry> list2 = DateTimeCellTypeUtil.getListByDateTimeProp(list1, field.getDateTimeProp(), params.getParams(), engine);

        OffSet startOffset = getStartOffset(field, parentCell, parentCell2);
        OffSet outOffset = field.getOutOffset();

        WorkSheetCell prevCell = null;
        boolean isHorizontal = field.getExpandType() == AnalysisExpandType.Horizontal;
        boolean isVertical = field.getExpandType() == AnalysisExpandType.Vertical;
        // Created once and then appended to, so cells and the reported count build up over
        // repeated analysis calls on the same instance.
        if (cells == null) cells = new ArrayList<>();

        boolean isSplitField = this.field.getSplitType() == 2;
        boolean isSplitMainField = this.field.getSplitType() == 1;
        isFirstEmptyLine = true;

        WorkSheetCell childCell = null;
        // A field that does not expand gets one cell: its text is the non-empty keys joined with
        // commas, and its data is all groups' rows merged.
        if (!isVertical && !isHorizontal) {
            childCell = sheet.setValue(field.getX() - outOffset.getX() + (rootOffset.getX() + startOffset.getX()),
                    field.getY() - outOffset.getY() + rootOffset.getY() + startOffset.getY(),
                    field.getxCount(), field.getyCount(), list2.stream().map(d -> d.getKey()).filter(d -> d != null && !d.isEmpty()).collect(Collectors.joining(",")), null,
                    field.getWidth(), field.getHeight(), field.getColVisible(), field.getRowVisible());
            List<Map> datas = new ArrayList<>();
            list2.forEach(entry -> datas.addAll(entry.getValue()));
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
            // Vertical expansion fixes the column and stacks each cell at the previous cell's
            // getOutBottom; horizontal fixes the row and uses getOutRight. The first cell starts
            // from the root and start offsets. Each cell is expanded before it becomes prevCell.
            for (ListLikeMap<String, List<Map>>.Entry value : list2) {
                childCell = sheet.setValue(field.getX() - outOffset.getX() + (isHorizontal ? rootOffset.getX() + startOffset.getX() : prevCell == null ? rootOffset.getX() + startOffset.getX() : prevCell.getOutBottom()),
                        field.getY() - outOffset.getY() + (isVertical ? rootOffset.getY() + startOffset.getY() : prevCell == null ? rootOffset.getY() + startOffset.getY() : prevCell.getOutRight()),
                        field.getxCount(), field.getyCount(),
                        params.enableFieldSplit() && params.enableSplit(params.getIsExport()) ? getSplitFieldValue(value, params, isSplitField) : value.getKey(),
                        null,
                        field.getWidth(), field.getHeight(), field.getColVisible(), field.getRowVisible());

                // Page index and size from the entry are recorded only for split main fields, and
                // only when splitting is enabled for the export flag.
                if (isSplitMainField && params.enableSplit(params.getIsExport())) {
                    childCell.setInnerPageNumber(value.getIndex());
                    childCell.setInnerPageCount(value.getSize());
                    childCell.setRealPageNumber(value.getRealIndex());
                    childCell.setRealPageCount(value.getRealSize());
                }

                childCell.setDatas(value.getValue());
                // The new cell is attached under the first parent only; the second parent is used
                // for positioning through getStartOffset.
                parentCell.addChildCell(childCell);

                childCell.setParentCell(parentCell);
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
     * A group made of one row carrying DataSetEngine.autoFillLineFlag shows placeholder text
     * instead of its key. The first such row in a call on a split field gets the start text; every
     * later one, or any such row on another field, gets the empty text.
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


    public DateTimeField(AnalysisField field) {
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

    /**
     * Delegates to the field's customMatchData so that the row loop can combine it with the parent
     * match.
     */
    private boolean filterByCustomFilter(Map map, AnalysisField field) {
        return field.customMatchData(map);
    }
}
