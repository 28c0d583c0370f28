/*
 * Models one placed cell of a generated worksheet: its zero-based position and span, value, style,
 * formula and link, plus a tree of child cells under parentCell and a second chain under
 * parentCell2. A formula cell gathers, for each FormulaParam, the cells that feed that reference
 * in formulaCells. It then turns them into front-end formula text with initFrontFormula, or into a
 * value with initFormula, which marks the cell handled and drops the map. addRow, addCol,
 * addRowCount and addColCount move or grow cells, keep a row-to-column lookup table in step and
 * pass changes up to qualifying parents.
 */
package com.zalredex.core.spreadjs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.analysis.worker.Field;
import com.zalredex.core.common.ListLikeMap;
import com.zalredex.core.consts.AnalysisCellType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.formula.FormulaParam;
import com.zalredex.core.trans.entiy.HreflinkCellType;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetCell {
    private Object value;
    private int row;
    private int col;
    /**
     * Span in rows and columns; 1 means the cell covers only its own slot.
     */
    private int rowCount = 1;
    private int colCount = 1;
    private WorkSheetCellStyle style;
    private JSONArray conditionRule;
    private List<Map> datas;
    private ListLikeMap<String, List<Map>> listMap;
    private CellTag tag;
    private Field field;
    private int width, height;
    private int colVisible = 1, rowVisible = 1;
    private String formula;
    private String realValue;
    private String hrefLink;

    public List<WorkSheetCell> getCells() {
        return cells;
    }

    /**
     * 添加公式参数对应的计算单元格
     * @param param 公式参数
     * @param childCell 用于计算公式的单元格
     */
    public void addFormulaCell(FormulaParam param, WorkSheetCell childCell) {
        if (formulaCells == null) {
            formulaCells = new HashMap<>();
        }
        List<WorkSheetCell> list = formulaCells.get(param);
        if (list == null) {
            list = new ArrayList<>();
            formulaCells.put(param, list);
        }
        // The map and the list are created on first use, and the same cell can be appended more
        // than once under one param.
        list.add(childCell);
    }

    /**
     * 添加公式参数对应的计算单元格
     * @param param 公式参数
     * @param childCells 用于计算公式的单元格
     */
    public void addFormulaCell(FormulaParam param, List<WorkSheetCell> childCells) {
        if (formulaCells == null) {
            formulaCells = new HashMap<>();
        }
        List<WorkSheetCell> list = formulaCells.get(param);
        if (list == null) {
            list = new ArrayList<>();
            formulaCells.put(param, list);
        }
        for (WorkSheetCell cell : childCells) {
            // Unlike the single-cell overload, cells already listed are skipped; WorkSheetCell
            // does not override equals, so this compares identity.
            if (!list.contains(cell)) {
                list.add(cell);
            }
        }
    }

    /**
     * 检测当前单元格是否属于某一个公式参数，如果是则自动添加到公式计算单元格数组中
     * @param cell
     */
    public void addFormulaCells(WorkSheetCell cell) {
        if (formulaCells == null) {
            formulaCells = new HashMap<>();
        }

        // Needs this.field and its formula params. The candidate's field X and Y are compared with
        // each param's row and column, so one cell can land under several params that point at the
        // same spot, while a cell without a field adds nothing.
        if (cell.field != null) {
            int row = cell.field.getField().getX();
            int col = cell.field.getField().getY();
            List<FormulaParam> formulaParams = this.field.getField().getFormulaParams();
            if (formulaParams != null) {
                formulaParams.forEach(param -> {
                    if (row == param.getRow() && col == param.getCol()) {
                        List<WorkSheetCell> list = formulaCells.get(param);
                        if (list == null) {
                            list = new ArrayList<>();
                            formulaCells.put(param, list);
                        }
                        list.add(cell);
                    }
                });
            }
        }
    }

    /**
     * 添加子单元格
     * @param cell
     */
    public void addChildCell(WorkSheetCell cell) {
        if (cells == null) {
            cells = new ArrayList<>();
        }
        cells.add(cell);
    }

    public void eachChildCell(Consumer<WorkSheetCell> action) {
        // Visits direct children only.
        if (cells == null) return;
        cells.forEach(action);
    }

    public void eachChildCellWithSelf(Consumer<WorkSheetCell> action) {
        // Depth-first pre-order walk: this cell first, then each child's whole subtree before the
        // next child.
        action.accept(this);
        if (cells == null) return;
        cells.forEach(cell -> cell.eachChildCellWithSelf(action));
    }


    /**
     * -1 means not computed yet; getOutBottom and getOutRight fill these in once and keep them, so
     * later moves or growth do not change them.
     */
    private int outBottom = -1, outRight = -1;

    private boolean hasHandle = false;

    private Logger logger = LoggerFactory.getLogger(WorkSheetCell.class);

    private String refCellPosition;

    private int innerPageNumber, innerPageCount;
    private int realPageNumber, realPageCount;

    public WorkSheetCell() {
    }

    public WorkSheetCell(int row, int col, int rowCount, int colCount, String value) {
        this.row = row;
        this.col = col;
        this.rowCount = rowCount;
        this.colCount = colCount;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public WorkSheetCell setValue(Object value) {
        this.value = value;
        return this;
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

    public int getRowCount() {
        return rowCount;
    }

    public WorkSheetCell setRowCount(int rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    public int getColCount() {
        return colCount;
    }

    public WorkSheetCell setColCount(int colCount) {
        this.colCount = colCount;
        return this;
    }

    public Field getField(boolean flag) {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public WorkSheetCellStyle getStyle() {
        return style;
    }

    public WorkSheetCell setStyle(WorkSheetCellStyle style) {
        this.style = style;
        return this;
    }

    public List<Map> getDatas(boolean flag) {
        return datas;
    }

    public void setDatas(List<Map> datas) {
        this.datas = datas;
    }

    public int getHeight() {

        return height;
    }

    public WorkSheetCell setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public WorkSheetCell setWidth(int width) {
        this.width = width;
        return this;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * parentCell is the tree parent that moves and growth pass up to; parentCell2 is a separate
     * chain, walked by filterParentCell2ByField and returned by getParentCell for a non-zero
     * index.
     */
    private WorkSheetCell parentCell, parentCell2;
    private List<WorkSheetCell> cells;
    /**
     * 直接被公式计算的单元格，key是参数信息，value是该参数对应的公式计算单元格列表
     */
    private Map<FormulaParam, List<WorkSheetCell>> formulaCells;

    public WorkSheetCell getParentCell(int index) {
        // Index 0 gives parentCell, any other index gives parentCell2.
        return index == 0 ? parentCell : parentCell2;
    }

    public void setParentCell(WorkSheetCell parentCell) {
        this.parentCell = parentCell;
    }

    public void setParentCell2(WorkSheetCell parentCell2) {
        this.parentCell2 = parentCell2;
    }

    /**
     * 根据公式计算单元格生成前端使用的公式
     */
    public void initFrontFormula() {
        // Reads formulaCells as built so far; initFormula sets that map to null, so this reads it
        // only until initFormula runs.
        this.formula = FormulaParam.getFormula(this.field.getField(), formulaCells, true);
    }

    /**
     * 将公式处理结果写入value，并标记为已处理
     */
    public void initFormula() {
        // Replaces the value with the computed result, clears the formula and sets hasHandle, so
        // hasFCell on cells fed by this one stops counting it.
        this.value = FormulaParam.getFormula(this.field.getField(), formulaCells, false);
        this.hasHandle = true;
        this.formula = "";
        formulaCells = null;
    }

    /**
     * 当前单元格公式计算单元格是否有公式未计算
     * @return
     */
    public boolean hasFCell() {
        boolean hasF = false;
        if (formulaCells == null) return hasF;
        // Stops at the first feeding cell whose field is of Formula type and not yet handled; with
        // no map the result is false, and every feeding cell needs a field.
        for (FormulaParam fp : formulaCells.keySet()) {
            List<WorkSheetCell> cells = formulaCells.get(fp);
            for (WorkSheetCell cell : cells) {
                if (AnalysisCellType.Formula.equals(cell.getField(true).getField().getCellType()) && !cell.isHasHandle()) {
                    hasF = true;
                    break;
                }
            }
            if (hasF) {
                break;
            }
        }
        return hasF;
    }

    /**
     * 获取实际值
     *
     * @param flag
     * @return
     */
    public String getRealValue(boolean flag) {
        return realValue;
    }

    /**
     * 设置数据单元格的实际值
     *
     * @param realValue
     */
    public void setRealValue(String realValue) {
        this.realValue = realValue;
    }

    public ListLikeMap<String, List<Map>> getListMap() {
        return listMap;
    }

    public void setListMap(ListLikeMap<String, List<Map>> listMap) {
        this.listMap = listMap;
    }

    public JSONArray getConditionRule() {
        return conditionRule;
    }

    public void setConditionRule(JSONArray conditionRule) {
        this.conditionRule = conditionRule;
    }

    public int getOutBottom() {
        // The bottom is exclusive: row 2 with rowCount 3 gives 5, raised to the largest bottom
        // among the children, e.g. 7 when a child ends there.
        if (outBottom == -1) {
            outBottom = this.getRow() + this.getRowCount();
            if (this.cells != null) {
                for (WorkSheetCell cell : this.cells) {
                    int cbottom = cell.getOutBottom();
                    if (cbottom > outBottom) {
                        outBottom = cbottom;
                    }
                }
            }
        }
        return outBottom;
    }

    public int getOutRight() {
        if (outRight == -1) {
            // Same rule across columns: col 1 with colCount 2 gives 3, unless a child reaches
            // further right.
            outRight = this.getCol() + this.getColCount();
            if (this.cells != null) {
                for (WorkSheetCell cell : this.cells) {
                    int childRight = cell.getOutRight();
                    if (childRight > outRight) {
                        outRight = childRight;
                    }
                }
            }
        }
        return outRight;
    }

    public void setMaxBottom(int bottom) {
        // Only grows the span: row 2 with rowCount 1 and bottom 6 gives rowCount 4, while a bottom
        // of 3 or less changes nothing.
        if (bottom > this.row + this.rowCount) {
            this.rowCount = bottom - this.row;
        }
    }

    public void setMaxRight(int right) {
        if (right > this.col + this.colCount) {
            this.colCount = right - this.col;
        }
    }

    public void addRowCount(int rc) {
        if (rc == 0) {
            return;
        }
        this.rowCount += rc;
        // The same amount, positive or negative, passes to the parent when this cell's field type
        // is Field and the parent has a value or is not at 0,0, so a chain of field cells grows
        // together; when a parent qualifies, this.field has to be set.
        if (parentCell != null &&
                (parentCell.getValue() != null ||
                        !(parentCell.getRow() == 0 && parentCell.getCol() == 0))
                && this.field.getField().getCellType() == AnalysisCellType.Field
        ) {
            parentCell.addRowCount(rc);
        }
    }

    /**
     * 单元格下移时调用：更新此单元格在数据表格中的位置，若其为父单元格的首个子单元格则同步移动父单元格
     *
     * @param r
     * @param dataTable
     */
    public void addRow(int r, Map<Integer, Map<Integer, WorkSheetCell>> dataTable) {
        if (r == 0) {
            return;
        }
        int befortRow = this.row;
        this.row += r;
        // The old slot is cleared only if it still holds this cell, so another cell already moved
        // there stays; the old row's map has to exist, while the new row's map is created if
        // absent.
        WorkSheetCell tmp = dataTable.get(befortRow).get(col);
        if (tmp != null) {
            if (tmp.equals(this)) {
                dataTable.get(befortRow).remove(col);
            }
        }
        dataTable.computeIfAbsent(this.row, k -> new HashMap<>());
        dataTable.get(this.row).put(col, this);
        // A qualifying parent moves by the same amount only when its first child sits at this
        // cell's new spot, which holds when this cell is that first child, so a parent follows its
        // leading child down.
        if (parentCell != null &&
                (parentCell.getValue() != null ||
                        !(parentCell.getRow() == 0 && parentCell.getCol() == 0))
                && this.field.getField().getCellType() == AnalysisCellType.Field) {
            WorkSheetCell cell = parentCell.getCells().get(0);
            if (cell.getRow() == this.row && cell.getCol() == this.col) {
                parentCell.addRow(r, dataTable);
            }
        }


    }

    public void addColCount(int cc) {
        if (cc == 0) {
            return;
        }
        this.colCount += cc;
        // Passes to the parent under the same rule as addRowCount.
        if (parentCell != null &&
                (parentCell.getValue() != null ||
                        !(parentCell.getRow() == 0 && parentCell.getCol() == 0))
                && this.field.getField().getCellType() == AnalysisCellType.Field) {
            parentCell.addColCount(cc);
        }
    }

    public void addCol(int c, Map<Integer, Map<Integer, WorkSheetCell>> dataTable) {
        if (c == 0) {
            return;
        }
        int befortCol = this.col;
        this.col += c;
        // Unlike addRow, the row's map is not created here: it has to exist already, since it is
        // read for the removal and then written.
        WorkSheetCell tmp = dataTable.get(row).get(befortCol);
        if (tmp != null) {
            if (tmp.equals(this)) {
                dataTable.get(row).remove(befortCol);
            }
        }
        dataTable.get(row).put(this.col, this);
        // Same parent rule as addRow, shifting the parent right when its first child lands on this
        // cell's new spot.
        if (parentCell != null &&
                (parentCell.getValue() != null ||
                        !(parentCell.getRow() == 0 && parentCell.getCol() == 0))
                && this.field.getField().getCellType() == AnalysisCellType.Field) {
            WorkSheetCell cell = parentCell.getCells().get(0);
            if (cell.getRow() == this.row && cell.getCol() == this.col) {
                parentCell.addCol(c, dataTable);
            }
        }
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        obj.put("value", this.value);
        obj.put("style", this.style);
        if (Util.isNotEmpty(this.formula)) {
            obj.put("formula", this.formula);
        }
        return obj;
    }

    public void toHtmlTableString(StringBuilder builder) {
        // Cells without an analysis field are left out of the HTML-table output; the field's style
        // index is written as className.
        if (this.field == null) {
            return;
        }
        if (this.field.getField() == null) {
            return;
        }
        builder.append("{");
        ReportUtil.writeJSONStringProperty(builder, "col", col, false);
        ReportUtil.writeJSONStringProperty(builder, "row", row, false);
        ReportUtil.writeJSONStringProperty(builder, "value", value);
        // Link and target are written only when the style's custom cell type is a hyperlink type,
        // and spans only when greater than 1.
        if (style!=null&&style.getCustomCellType()!=null&&style.getCustomCellType() instanceof HreflinkCellType) {
            ReportUtil.writeJSONStringProperty(builder, "hreflink", ((HreflinkCellType)style.getCustomCellType()).getHreflink());
            ReportUtil.writeJSONStringProperty(builder, "target", ((HreflinkCellType)style.getCustomCellType()).getTarget());
        }
        ReportUtil.writeJSONStringProperty(builder, "className", this.field.getField().getStyleIndex(), false, true);
        if (this.rowCount > 1) {
            builder.append(",\"rowCount\":").append(rowCount);
        }
        if (this.colCount > 1) {
            builder.append(",\"colCount\":").append(colCount);
        }
        builder.append("}");
    }

    public void toJSONString(StringBuilder builder) {
        boolean hasFormula = Util.isNotEmpty(this.formula);
        builder.append("{");
        // A value that Util.isNotEmpty rejects is written as null.
        ReportUtil.writeJSONStringProperty(builder, "value", Util.isNotEmpty(this.value) ? this.value : null);
        // With no style object, the field's style index is written as the style; with one, the
        // style writes itself, and a comma is added by hand when a formula follows.
        if (this.style == null) {
            ReportUtil.writeJSONStringProperty(builder, "style", this.field.getField().getStyleIndex(), true, !hasFormula);
        } else {
            builder.append("\"style\":");
            this.style.toJSONString(builder, null);
            if (hasFormula) {
                builder.append(",");
            }
        }
        if (hasFormula) {
            ReportUtil.writeJSONStringProperty(builder, "formula", this.formula, true, true);
        }
        builder.append("}");
    }

    public CellTag getTag() {
        return tag;
    }

    public void setTag(CellTag tag) {
        this.tag = tag;
    }

    public List<WorkSheetCell> filterByField(AnalysisField field) {
        if (this.cells == null) {
            return new ArrayList<>();
        }
        // Direct children only, matched by identity of their field object.
        return this.cells.stream().filter(d -> d.getField(true).getField() == field).collect(Collectors.toList());

    }

    public List<WorkSheetCell> filterByField(int row, int col) {
        if (this.cells == null) {
            return new ArrayList<>();
        }
        // Direct matches come first, then matches from each child's subtree in child order,
        // including the subtrees of children that matched.
        List<WorkSheetCell> cells = this.cells.stream().filter(d -> {
            AnalysisField f = d.getField(true).getField();
            return f.getX() == row && f.getY() == col;
        }).collect(Collectors.toList());
        this.cells.forEach(cell -> {
            cells.addAll(cell.filterByField(row, col));
        });
        return cells;
    }

    public List<WorkSheetCell> filterParentCellByField(int row, int col, WorkSheet workSheet) {
        // Walks up the parentCell chain and returns the nearest ancestor whose field sits at row,
        // col as a one-element list; reaching null or the sheet's root cell gives an empty list.
        if (this.parentCell == null || this.parentCell == workSheet.getRootCell()) {
            return new ArrayList<>();
        }
        AnalysisField f = parentCell.getField(true).getField();
        if (f.getX() == row && f.getY() == col) {
            ArrayList<WorkSheetCell> list = new ArrayList<>(1);
            list.add(parentCell);
            return list;
        } else {
            return parentCell.filterParentCellByField(row, col, workSheet);
        }
    }

    public List<WorkSheetCell> filterParentCell2ByField(int row, int col, WorkSheet workSheet) {
        // The same walk, along the parentCell2 chain.
        if (this.parentCell2 == null || this.parentCell2 == workSheet.getRootCell()) {
            return new ArrayList<>();
        }
        AnalysisField f = this.parentCell2.getField(true).getField();
        if (f.getX() == row && f.getY() == col) {
            ArrayList<WorkSheetCell> list = new ArrayList<>(1);
            list.add(this.parentCell2);
            return list;
        } else {
            return this.parentCell2.filterParentCell2ByField(row, col, workSheet);
        }
    }

    public int getColVisible() {
        return colVisible;
    }

    public WorkSheetCell setColVisible(int colVisible) {
        this.colVisible = colVisible;
        return this;
    }

    public int getRowVisible() {
        return rowVisible;
    }

    public WorkSheetCell setRowVisible(int rowVisible) {
        this.rowVisible = rowVisible;
        return this;
    }

    public int getInnerPageNumber() {
        return innerPageNumber;
    }

    public void setInnerPageNumber(int innerPageNumber) {
        this.innerPageNumber = innerPageNumber;
    }

    public int getInnerPageCount() {
        return innerPageCount;
    }

    public void setInnerPageCount(int innerPageCount) {
        this.innerPageCount = innerPageCount;
    }

    public int getRealPageNumber() {
        return realPageNumber;
    }

    public void setRealPageNumber(int realPageNumber) {
        this.realPageNumber = realPageNumber;
    }

    public int getRealPageCount() {
        return realPageCount;
    }

    public void setRealPageCount(int realPageCount) {
        this.realPageCount = realPageCount;
    }

    public String getRefCellPosition() {
        return refCellPosition;
    }

    public void setRefCellPosition(String refCellPosition) {
        this.refCellPosition = refCellPosition;
    }

    public Map<FormulaParam, List<WorkSheetCell>> getFormulaCells() {
        return formulaCells;
    }

    public void setFormulaCells(Map<FormulaParam, List<WorkSheetCell>> formulaCells) {
        this.formulaCells = formulaCells;
    }

    public boolean isHasHandle() {
        return hasHandle;
    }

    public void setHasHandle(boolean hasHandle) {
        this.hasHandle = hasHandle;
    }

    public String getHrefLink() {
        return hrefLink;
    }

    public void setHrefLink(String hrefLink) {
        this.hrefLink = hrefLink;
    }
}
