/*
 * Holds one placed cell of an analysis sheet: its field, its rectangle, its parent cell, its data
 * and its computed value. The constructor reads the field's x as the row and y as the column, then
 * derives boolean flags for cell type, expand type, grouping and aggregation. It sets the spans
 * from the field's xCount and yCount. setSingleValue then fills the value from the data set rows
 * it is given.
 */
package com.zalredex.analysis.entity;

import com.zalredex.analysis.engine.DataSetEngine;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.common.ListLikeMap;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.entity.AnalysisField;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 单元格数据
 */
public class AnalysisCell {
    /**
     * Source field; the constructor reads position, spans and flags from it once, so later changes
     * to the field are not reflected in those values.
     */
    private AnalysisField field;
    private int row;
    private int col;
    /**
     * Exclusive end column, kept equal to col + colCount by setColCount and setRight.
     */
    private int right;
    /**
     * Exclusive end row, kept equal to row + rowCount by setRowCount and setBottom.
     */
    private int bottom;
    private int rowCount;
    private int colCount;
    /**
     * Expand offsets start at 0 and change only through their setters.
     */
    private int expandRow = 0;
    private int expandCol = 0;
    /**
     * Enclosing cell given at construction; null for cells added without a parent.
     */
    private AnalysisCell parent;
    private String dataSetId;
    private List<Map> datas;
    private Object value;
    private boolean isConst;
    private boolean isFormula;
    private boolean isNoExpand;
    /**
     * isExpand is not derived from the field and stays false until set.
     */
    private boolean isExpand;
    private boolean isVertical;
    private boolean isHorizontal;

    /**
     * Group flags: the date variants are true only for group cells whose groupType is year,
     * yearmonth or month.
     */
    private boolean isGroup;
    private boolean isYear;
    private boolean isYearMonth;
    private boolean isMonth;

    /**
     * Aggregation flags: the variants are true only for count cells whose countType is sum, avg,
     * max, min or count.
     */
    private boolean isCount;
    private boolean isSum;
    private boolean isAvg;
    private boolean isMax;
    private boolean isMin;
    private boolean isItemCount;

    /**
     * Example: a field with x 3, y 1, xCount 2 and yCount 1 gives row 3, col 1, bottom 5 and right
     * 2.
     */
    public AnalysisCell(AnalysisField field) {
        this.field = field;
        //设置属性值
        row = field.getX();
        col = field.getY();
        dataSetId = field.getDataSetId();
        isConst = field.getCellType() == AnalysisCellType.Const;
        isFormula = field.getCellType() == AnalysisCellType.Formula;
        // The expand flags require a Field cell, so a Const or Formula cell has all three false.
        isNoExpand = field.getCellType() == AnalysisCellType.Field
                && field.getExpandType() == AnalysisExpandType.NoExpand;
        isVertical = field.getCellType() == AnalysisCellType.Field
                && field.getExpandType() == AnalysisExpandType.Vertical;
        isHorizontal = field.getCellType() == AnalysisCellType.Field
                && field.getExpandType() == AnalysisExpandType.Horizontal;
        isGroup = field.getDisplayType() == AnalysisDisplayType.Group;
        isYear = isGroup && "year".equals(field.getGroupType());
        isYearMonth = isGroup && "yearmonth".equals(field.getGroupType());
        isMonth = isGroup && "month".equals(field.getGroupType());
        isCount = field.getDisplayType() == AnalysisDisplayType.Count;
        isMax = isCount && "max".equals(field.getCountType());
        isMin = isCount && "min".equals(field.getCountType());
        isSum = isCount && "sum".equals(field.getCountType());
        isAvg = isCount && "avg".equals(field.getCountType());
        isItemCount = isCount && "count".equals(field.getCountType());

        // Spans come last because setRowCount and setColCount compute bottom and right from the
        // row and col set above.
        setRowCount(field.getxCount());
        setColCount(field.getyCount());
    }

    public AnalysisCell(AnalysisField field, AnalysisCell parent) {
        this(field);
        this.parent = parent;
    }

    public AnalysisField getField() {
        return field;
    }

    public void setField(AnalysisField field) {
        this.field = field;
    }

    public int getRow() {
        return row;
    }

    /**
     * Only row changes; bottom and rowCount keep their values, as do the row lists an
     * AnalysisSheet built under the old row.
     */
    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRight() {
        return right;
    }

    /**
     * Moving the right edge recomputes colCount from the current col; for example, col 2 and right
     * 5 give colCount 3.
     */
    public void setRight(int right) {
        this.right = right;
        this.colCount = right - col;
    }

    public int getBottom() {
        return bottom;
    }

    /**
     * Moving the bottom edge recomputes rowCount from the current row.
     */
    public void setBottom(int bottom) {
        this.bottom = bottom;
        this.rowCount = bottom - row;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * bottom is recomputed as the current row plus the span.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        this.bottom = this.getRow() + rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
        this.right = col + colCount;

    }

    public int getExpandRow() {
        return expandRow;
    }

    public void setExpandRow(int expandRow) {
        this.expandRow = expandRow;
    }

    public int getExpandCol() {
        return expandCol;
    }

    public void setExpandCol(int expandCol) {
        this.expandCol = expandCol;
    }

    public AnalysisCell getParent() {
        return parent;
    }

    public void setParent(AnalysisCell parent) {
        this.parent = parent;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public void setDatas(List<Map> datas) {
        this.datas = datas;
    }

    public List<Map> getDatas() {
        return datas;
    }

    public boolean isConst() {
        return isConst;
    }

    public void setConst(boolean aConst) {
        isConst = aConst;
    }

    public boolean isFormula() {
        return isFormula;
    }

    public void setFormula(boolean formula) {
        isFormula = formula;
    }

    public boolean isNoExpand() {
        return isNoExpand;
    }

    public void setNoExpand(boolean noExpand) {
        isNoExpand = noExpand;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public boolean isYear() {
        return isYear;
    }

    public void setYear(boolean year) {
        isYear = year;
    }

    public boolean isYearMonth() {
        return isYearMonth;
    }

    public void setYearMonth(boolean yearMonth) {
        isYearMonth = yearMonth;
    }

    public boolean isMonth() {
        return isMonth;
    }

    public void setMonth(boolean month) {
        isMonth = month;
    }

    public boolean isCount() {
        return isCount;
    }

    public void setCount(boolean count) {
        isCount = count;
    }

    public boolean isSum() {
        return isSum;
    }

    public void setSum(boolean sum) {
        isSum = sum;
    }

    public boolean isAvg() {
        return isAvg;
    }

    public void setAvg(boolean avg) {
        isAvg = avg;
    }

    public boolean isMax() {
        return isMax;
    }

    public void setMax(boolean max) {
        isMax = max;
    }

    public boolean isMin() {
        return isMin;
    }

    public void setMin(boolean min) {
        isMin = min;
    }

    public boolean isItemCount() {
        return isItemCount;
    }

    public void setItemCount(boolean itemCount) {
        isItemCount = itemCount;
    }

    /**
     * 设置单元格的值，字段值以逗号连接
     *
     * @param datas  相关联的数据集数据
     * @param params 查询参数
     */
    public void setSingleValue(List<Map> datas, AnalysisParams params) {
        // Constant cells show their cell text and formula cells get no value here. Other cells
        // take the joined keys built from the data, or null when datas is null. The data list is
        // kept in every case.
        if (isConst) {
            value = field.getCellText();
        } else if (isFormula) {
            value = null;
        } else {
            value = datas == null
                    ? null
                    : getSingleValueByList(datas, params);
        }
        this.datas = datas;
    }

    /**
     * Builds a ListLikeMap from the rows, this field and the params through DataSetEngine, then
     * joins the keys of its entries with commas; for example, keys A and B give "A,B".
     */
    private String getSingleValueByList(List<Map> datas, AnalysisParams params) {
        ListLikeMap<String, List<Map>> list = DataSetEngine.getListLikeMap(datas, field, params);
        return list.entries(false).stream().map(d -> d.getKey()).collect(Collectors.joining(","));
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
