/*
 * Builds a spreadsheet Workbook from report field definitions. The field layout is done first: the
 * fields in fields are sorted and placed one after another against the sheet, then the fields in
 * crossFields are placed at the intersections of their left-parent and top-parent cells. After
 * layout come, in order, formula binding, transposition, sequence numbering and frozen cells, each
 * of which reads the cells left by the earlier steps. Row data reaches the fields through
 * getDatasByDataSetId, which caches each data set per engine and can reorder rows into a tree and
 * cut them into pages of SPLITNUM rows. analysisSplit and analysisSplitNew work out the page count
 * and hand this engine to SplitUtilThread.
 */
package com.zalredex.analysis.engine;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.zalredex.analysis.util.AnalysisUtil;
import com.zalredex.analysis.util.ColumnUtil;
import com.zalredex.analysis.util.SplitUtilThread;
import com.zalredex.analysis.worker.Field;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.analysis.AnalysisParams;
import com.zalredex.core.biz.connect.engine.Connect;
import com.zalredex.core.consts.AnalysisDisplayType;
import com.zalredex.core.consts.AnalysisExpandType;
import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.OffSet;
import com.zalredex.core.formula.FormulaParam;
import com.zalredex.core.spreadjs.Chart;
import com.zalredex.core.spreadjs.SpreadUtil;
import com.zalredex.core.spreadjs.WorkSheet;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.core.spreadjs.WorkSheetRange;
import com.zalredex.core.spreadjs.Workbook;
import com.zalredex.util.StringUtil;
import com.zalredex.util.UUID;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * @apiNote 报表分析引擎
 */
public abstract class BaseEngine implements Engine {

    /**
     * Query results cached by data set id for the life of this engine. Only the first call for an
     * id queries Connect, so every later call, including one for another field or page, gets the
     * same list.
     */
    private Map<String, List<Map>> datasMap = new HashMap<>();

    /**
     * Every field of the report, as given to setFields. It is used to reset cells before a sheet
     * run, to find fields that produced exactly one cell for formulas, and to match chart ranges.
     */
    protected List<AnalysisField> allFields;

    /**
     * Fields placed against the sheet itself by analysis(sheet, fields, null, params). This class
     * does not assign them, so they must be set before analysis runs.
     */
    protected List<AnalysisField> fields;

    /**
     * Fields placed at the intersection of two parent fields. Both getLeftParent and getTopParent
     * are dereferenced for each of them, so neither may be null.
     */
    protected List<AnalysisField> crossFields;

    protected User user;

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 设置字段的一些状态 ，公式中会用到.
     */
    @Override
    public void setFields(List<AnalysisField> fields) {
        // Only allFields is filled here. The fields and crossFields lists used for layout are kept
        // apart from it.
        allFields = fields;
    }

    /**
     * The steps run in a fixed order. Formula binding needs the cells of both plain and cross
     * fields, and sequence numbering runs after transposition. The time taken by each step is
     * stored in the workbook plugin map as a string such as "12ms".
     */
    @Override
    public Workbook analysis(AnalysisParams params) {

        int index = params.getSheetIndex();

        long t1 = System.currentTimeMillis();

        Workbook workbook = new Workbook();
        WorkSheet sheet = new WorkSheet("Sheet" + (index + 1));
        workbook.addSheet(index, sheet);

        //invoke sort
        analysis(sheet, fields, null, params);

        long t2 = System.currentTimeMillis();
        workbook.getPlugin().put("analysisField cost", (t2 - t1) + "ms");

        // Cross fields are placed after plain fields because they read the cells already made for
        // their left and top parents.
        analysisCrossField(sheet, crossFields, params);

        long t3 = System.currentTimeMillis();
        workbook.getPlugin().put("analysisCrossField cost", (t3 - t2) + "ms");

        // When the request is out of range, the workbook is returned with the layout only, without
        // formulas, transposition, sequence numbers or frozen cells.
        if (params.getOutOfRange()) {
            return workbook;
        }

        //公式
        initFormulaCells(sheet, getSingleCells(), params.enableSplit(params.getIsExport()) || "html".equals(params.getParams().getString("displayType")) || params.isEnableColumn());

        //字段转置
        params.analysisTrans(sheet);

        long t4 = System.currentTimeMillis();
        workbook.getPlugin().put("analysisTrans cost", (t4 - t3) + "ms");

        // Sequence cells are numbered only after transposition, so the values follow the final
        // cell positions.
        initSeqCells(sheet);

        //冻结
        params.analysisFrozenCell();

        long t5 = System.currentTimeMillis();
        workbook.getPlugin().put("Formula Seq Frozen cost", (t5 - t4) + "ms");

        // In column mode the workbook gets an extra pass from ColumnUtil. Column mode also makes
        // formula binding take the initFormula path above.
        if (params.isEnableColumn()) {
            ColumnUtil.reportColumn(workbook, params);
        }

        // makeupWorkbook runs only when splitting is off.
        if (!params.enableSplit()) {

            params.makeupWorkbook(workbook, sheet);

            Date date = new Date();

            long t6 = System.currentTimeMillis();
            workbook.getPlugin().put("makeupWorkbook cost", (t6 - t5) + "ms");

        }

        return workbook;
    }

    /**
     * The page count is the ceiling of the first data table's row count divided by SPLITNUM. With
     * a split size of 100, 250 rows give 250/100=2, and since 2*100 is not 250 the total becomes
     * 3. 200 rows give exactly 2.
     */
    @Override
    public Map<String, Object> analysisSplit(AnalysisParams params) {

        Map<String, Object> result = new HashMap<>();

        String sessionkey = UUID.randomKey();

        // The size is read for the first entry of getDataTableList only, and the map value is cast
        // to int.
        int size = (int) params.getDataSizeMap().get(params.getDataTableList().get(0));
        int total = size / AnalysisParams.SPLITNUM;
        if (size != total * AnalysisParams.SPLITNUM) {
            total++;
        }
        params.setPageTotal(total);

        // With no rows the total is 0 and no page work is started, but the session key is still
        // returned.
        if (total > 0) {
            //start
            params.setPageNum(0);
            SplitUtilThread.instance.splitPageToWorkbook(sessionkey, this, params);
        }

        // The caller gets back the random session key under "dataKey" and the page count under
        // "total".
        result.put("dataKey", sessionkey);
        result.put("total", total);

        return result;
    }


    /**
     * Sheet by Sheet
     *
     * @param params
     * @return workbook
     */
    public Workbook analysisSheet(AnalysisParams params) {

        // Builds one sheet without timings, the out-of-range check, column mode or makeupWorkbook.
        // It first gives every field an empty cell list, so cells from a previous run are not
        // counted again. getSingleCells depends on that count.
        int index = params.getSheetIndex();

        Workbook workbook = new Workbook();
        workbook.setFields(params.getFields());
        WorkSheet sheet = new WorkSheet("Sheet" + (index + 1));
        workbook.addSheet(index, sheet);

        //invoke sort
        //reset cells
        for (AnalysisField field : allFields) {
            field.setCells(new ArrayList<>());
        }

        analysis(sheet, fields, null, params);

        analysisCrossField(sheet, crossFields, params);

        //公式
        initFormulaCells(sheet, getSingleCells(), params.enableSplit(params.getIsExport()) || "html".equals(params.getParams().getString("displayType")) || params.isEnableColumn());

        //字段转置
        params.analysisTrans(sheet);

        initSeqCells(sheet);

        //冻结
        params.analysisFrozenCell();

        return workbook;
    }

    /**
     * The list passed in is sorted in place. Each field is wrapped in a new Field, positioned
     * against all fields placed before it in this call, and then analysed under parentCell.
     */
    public void analysis(WorkSheet sheet, List<AnalysisField> fields, WorkSheetCell parentCell, AnalysisParams params) {

        List<Field> preFields = new ArrayList<>();

        AnalysisUtil.sortFields(fields);

        for (AnalysisField field : fields) {

            Field f = Field.getField(field);

            // Only the AnalysisField behind each earlier Field is passed, so the offset depends on
            // the design definitions of the preceding fields in sorted order.
            AnalysisUtil.putRootOffset(preFields.stream().map(d -> d.getField()).collect(Collectors.toList()), f, parentCell, null);

            f.analysis(sheet, parentCell, params, this);

            // Only a top-level call, with no parent cell, passes the new field and the cells of
            // all earlier fields to expandCell. Calls given a parent cell skip this step.
            if (parentCell == null) {
                AnalysisUtil.expandCell(sheet, f, AnalysisUtil.getCells(preFields, true));
            }

            // Each field is added after it has been analysed, so it never counts as its own
            // predecessor.
            preFields.add(f);
        }
    }

    /**
     * 交叉字段
     *
     * @param sheet
     * @param crossFields
     */
    private void analysisCrossField(WorkSheet sheet, List<AnalysisField> crossFields, AnalysisParams params) {

        // Cross fields are grouped by the design positions of their two parents. A left parent at
        // (2,0) and a top parent at (0,3) give the key "2-0|0-3". The groups are held in a
        // HashMap, so their processing order is not fixed.
        AnalysisUtil.sortFields(crossFields);
        if (crossFields.isEmpty()) {
            return;
        }

        Map<String, List<AnalysisField>> fieldsMap = new HashMap<>();
        crossFields.forEach(item -> {
            String key = item.getLeftParent().getX() + "-" + item.getLeftParent().getY() + '|'
                    + item.getTopParent().getX() + "-" + item.getTopParent().getY();
            fieldsMap.computeIfAbsent(key, k -> new ArrayList<>());
            fieldsMap.get(key).add(item);
        });

        fieldsMap.forEach((key, cFields) -> {//同一交叉关系的字段组
            // 同一交叉关系中 只能有一个 拓展方向为 动态横或动态纵的 字段，故只取第一个非静态的方向
            List<AnalysisExpandType> expandTypes = cFields.stream().map(AnalysisField::getExpandType).filter(item ->
                    item == AnalysisExpandType.Vertical || item == AnalysisExpandType.Horizontal
            ).collect(Collectors.toList());
            // Only the first Vertical or Horizontal type found in the group is used. Fields with
            // any other type do not affect the choice.
            AnalysisExpandType tmpType = AnalysisExpandType.NoExpand;
            if (!expandTypes.isEmpty()) {
                tmpType = expandTypes.get(0);
            }
            // With no dynamic field in the group, every field is forced to NoExpand and placed
            // separately at each parent intersection.
            if (tmpType == AnalysisExpandType.NoExpand) {
                cFields.forEach(field -> {
                    field.setExpandType(AnalysisExpandType.NoExpand);
                    analysisCrossField(sheet, field.getLeftParent(), field.getTopParent(), field, params);
                });
            } else {
                analysisCrossField(sheet, cFields, params, tmpType);
            }
        });
    }

    /**
     * 静态
     *
     * @param sheet
     * @param left
     * @param top
     * @param field
     * @param params
     */
    private void analysisCrossField(WorkSheet sheet, AnalysisField left, AnalysisField top, AnalysisField field,
                                    AnalysisParams params) {
        // One new Field is made for each top cell and left cell pair. Three top cells and four
        // left cells give twelve placements of the same definition, each with no predecessor
        // fields.
        top.getCells().forEach(topCell -> left.getCells().forEach(leftCell -> {
            Field f = Field.getField(field);
            AnalysisUtil.putRootOffset(new ArrayList<>(0), f, leftCell, topCell);
            f.analysis(sheet, leftCell, topCell, params, this);
        }));
    }

    /**
     * 动态
     *
     * @param sheet
     * @param crossFields
     * @param params
     */
    private void analysisCrossField(WorkSheet sheet, List<AnalysisField> crossFields,
                                    AnalysisParams params, AnalysisExpandType expandType) {

        // 同组字段时  交叉关系相同 ,取第一个
        AnalysisField field = crossFields.get(0);

        // All fields of a group share the same parents, so the first field's parents stand for the
        // whole group.
        AnalysisField left = field.getLeftParent();
        AnalysisField top = field.getTopParent();

        if (expandType == AnalysisExpandType.Vertical) {
            analysisCrossFieldLeftTop(sheet, left, top, crossFields, params);
        }

        if (expandType == AnalysisExpandType.Horizontal) {
            analysisCrossFieldTopLeft(sheet, left, top, crossFields, params);
        }
    }

    /**
     * left -> top
     *
     * @param sheet
     * @param left
     * @param top
     * @param crossFields
     * @param params
     */
    private void analysisCrossFieldLeftTop(WorkSheet sheet, AnalysisField left, AnalysisField top,
                                           List<AnalysisField> crossFields, AnalysisParams params) {

        // Running total of the extra rows added for the left cells already handled. Later left
        // cells are prepared with it so they start below those rows.
        int offset = 0;

        for (WorkSheetCell leftCell : left.getCells()) {
            //准备行
            Map<Integer, Map<Integer, WorkSheetCell>> dataTable = sheet.getData().getDataTable();
            // Before its own cross cells are placed, each left cell receives the rows added above
            // it so far.
            leftCell.addRow(offset, dataTable);

            // Starts at 1, so a left cell whose fields give zero or one cell each gets no extra
            // rows.
            int maxSize = 1;

            //记录每个字段实际生成的cell数量，最大的数量为列宽
            List<Field> fieldList = new ArrayList<>();
            for (WorkSheetCell topCell : top.getCells()) {
                for (AnalysisField field : crossFields) {
                    Field f = Field.getField(field);
                    fieldList.add(f);
                    AnalysisUtil.putRootOffset(new ArrayList<>(0), f, leftCell, topCell);
                    f.analysis(sheet, leftCell, topCell, params, this);

                    // The tallest result across all top cells and fields sets how many rows this
                    // left cell spans.
                    int size = f.getCells().size();
                    maxSize = Math.max(maxSize, size);
                }
            }

            //准备列
            leftCell.addRowCount(maxSize - 1);
            // For example, fields giving 3 and 1 cells make maxSize 3. The left cell then gains 2
            // rows and the offset for later left cells grows by 2.
            offset += (maxSize - 1);

            //补齐单元格
            for (Field f : fieldList) {
                int size = f.getCells().size();
                if (size < maxSize) {
                    // Shorter fields are padded downward from their last cell with blank cells. In
                    // the example above, the 1-cell field gets blanks at last row +1 and +2, so
                    // every column in the band has maxSize cells.
                    WorkSheetCell lastCell = f.getCells().get(size - 1);

                    AnalysisField field = f.getField();
                    for (int i = 1; i <= maxSize - size; i++) {
                        WorkSheetCell childCell = sheet.setValue(lastCell.getRow() + i, lastCell.getCol(), field.getxCount(), field.getyCount(), "", null, field.getWidth(), field.getHeight(), field.getColVisible(), field.getRowVisible());
                        // Each padding cell copies both parents of the last real cell and is
                        // registered as their child, so formula and sequence lookups through
                        // parents also find it.
                        childCell.setParentCell(lastCell.getParentCell(0));
                        childCell.setParentCell2(lastCell.getParentCell(1));
                        lastCell.getParentCell(0).addChildCell(childCell);
                        lastCell.getParentCell(1).addChildCell(childCell);
                        childCell.setField(f);
                        f.getCells().add(childCell);
                    }
                }
            }
        }
    }

    /**
     * top -> left
     *
     * @param sheet
     * @param left
     * @param top
     * @param crossFields
     * @param params
     */
    private void analysisCrossFieldTopLeft(WorkSheet sheet, AnalysisField left, AnalysisField top,
                                           List<AnalysisField> crossFields, AnalysisParams params) {

        // Mirror of analysisCrossFieldLeftTop for horizontal growth. The offset counts the extra
        // columns added for earlier top cells, and padding extends to the right of each field's
        // last cell.
        int offset = 0;

        for (WorkSheetCell topCell : top.getCells()) {

            //准备列
            Map<Integer, Map<Integer, WorkSheetCell>> dataTable = sheet.getData().getDataTable();
            topCell.addCol(offset, dataTable);

            int maxSize = 1;

            //记录每个字段实际生成的cell数量，最大的数量为行宽
            List<Field> fieldList = new ArrayList<>();
            for (WorkSheetCell leftCell : left.getCells()) {

                for (AnalysisField field : crossFields) {

                    Field f = Field.getField(field);
                    fieldList.add(f);
                    AnalysisUtil.putRootOffset(new ArrayList<>(0), f, leftCell, topCell);
                    f.analysis(sheet, leftCell, topCell, params, this);

                    int size = f.getCells().size();
                    maxSize = Math.max(maxSize, size);
                }
            }

            //准备列
            topCell.addColCount(maxSize - 1);
            // The widest field result across all left cells sets how many columns this top cell
            // spans. Later top cells are shifted by the same amount.
            offset += (maxSize - 1);

            //补齐单元格
            for (Field f : fieldList) {

                int size = f.getCells().size();

                AnalysisField field = f.getField();
                if (size < maxSize) {
                    // Padding cells sit in the same row as the last real cell at columns +1 to
                    // +(maxSize-size). They take both of its parents.
                    WorkSheetCell lastCell = f.getCells().get(size - 1);
                    for (int i = 1; i <= maxSize - size; i++) {
                        WorkSheetCell childCell = sheet.setValue(lastCell.getRow(), lastCell.getCol() + i, field.getxCount(), field.getyCount(), "", null, field.getWidth(), field.getHeight(), field.getColVisible(), field.getRowVisible());
                        childCell.setParentCell(lastCell.getParentCell(0));
                        childCell.setParentCell2(lastCell.getParentCell(1));
                        lastCell.getParentCell(0).addChildCell(childCell);
                        lastCell.getParentCell(1).addChildCell(childCell);
                        childCell.setField(f);
                        f.getCells().add(childCell);
                    }
                }
            }
        }
    }


    /**
     * Collects the cells of fields that produced exactly one cell. Fields with zero or several
     * cells are left out. A formula can then refer to such a field directly, whatever the parent
     * hierarchy.
     */
    private List<WorkSheetCell> getSingleCells() {

        List<WorkSheetCell> cells = new ArrayList<>();
        allFields.forEach(d -> {
            if (d.getCells().size() == 1) {
                cells.addAll(d.getCells());
            }
        });
        return cells;
    }

    /**
     * Moves a chart's cell range from design positions to the generated cells. The formula is
     * lowercased, split on ':', and each endpoint is turned into a row and column.
     */
    private void initChart(WorkSheet sheet, Chart chart) {
        /*
        * 获取图表的范围，因为X,Y,XC,YC都可变，所以需将字段与范围对应查找
        * */

        List<WorkSheetRange> ranges = Util.splitString2List(chart.getFormula().toLowerCase(), ":").stream().map(d -> {
            return new WorkSheetRange(SpreadUtil.getRow(d), SpreadUtil.getCol(d), 0, 0);
        }).collect(Collectors.toList());
        // Only a two-endpoint range is handled. Any other formula leaves the chart unchanged.
        if (ranges.size() == 2) {

            int range1Row = ranges.get(0).getRow();
            int range1Col = ranges.get(0).getCol();

            int range2Row = ranges.get(1).getRow();
            int range2Col = ranges.get(1).getCol();

            List<AnalysisField> field1s = allFields.stream().filter(d -> {
                return d.getX() == range1Row && d.getY() == range1Col;
            }).collect(Collectors.toList());

            List<AnalysisField> field2s = allFields.stream().filter(d -> {
                return d.getX() == range2Row && d.getY() == range2Col;
            }).collect(Collectors.toList());

            // Each endpoint must match exactly one field by design position. The range then runs
            // from the first field's min cell to the second field's max cell.
            if (field1s.size() == 1 && field2s.size() == 1) {

                AnalysisField field1 = field1s.get(0);
                AnalysisField field2 = field2s.get(0);

                OffSet cell1 = field1.getMinCell();
                OffSet cell2 = field2.getMaxCell();

                // The chart start moves by the same amount as the second endpoint. A start row of
                // 10, a design row of 5 and a max cell row of 12 give 10-5+12=17.
                int startRow = chart.getStartRow() - range2Row + cell2.getX();
                int startColumn = chart.getStartColumn() + (-range2Col) + cell2.getY();

                chart.setStartColumn(startColumn);
                chart.setStartRow(startRow);
                chart.setFormula(SpreadUtil.getCellName(cell1.getX(), cell1.getY()) + ":" + SpreadUtil.getCellName(cell2.getX(), cell2.getY()));
            }


        }

    }

    /**
     * For each formula cell, each FormulaParam is bound to the generated cells that stand for the
     * field at the param's design row and column. With needBackAnalysis the cells are then
     * initialised with initFormula. Otherwise initFrontFormula is used.
     */
    private void initFormulaCells(WorkSheet sheet, List<WorkSheetCell> singleCell, boolean needBackAnalysis) {

        List<WorkSheetCell> formulaCellList = new ArrayList<>();
        // The formula cells are sorted before binding, and initFormula runs in that order for
        // cells with nothing pending.
        List<WorkSheetCell> cellList = AnalysisUtil.sortCells(sheet.getFormulaCells(), false);
        for (WorkSheetCell cell : cellList) {//遍历所有公式所在单元格

            List<FormulaParam> params = cell.getField(true).getField().getFormulaParams();
            WorkSheetCell parentCell1 = cell.getParentCell(0);
            WorkSheetCell parentCell2 = cell.getParentCell(1);
            // A cell with no real parent cannot be narrowed by hierarchy, so every cell on the
            // sheet whose field sits at the param's position is bound.
            if (parentCell1 == null || parentCell1 == sheet.getRootCell()) {//没有父级（无左右父层级关联）,每次匹配数据表头
                for (FormulaParam param : params) {

                    sheet.getData().forEach((k1, k2, o) -> {

                        Field field1 = o.getField(true);//获取公式列表对应字段（可能是多个字段来自于同一字段）
                        if (field1 != null) {
                            AnalysisField f = field1.getField();
                            if (f != null)
                                if (param.getRow() == f.getX() && param.getCol() == f.getY()) {
                                    cell.addFormulaCell(param, o);
                                }
                        }
                    });

                }

            } else {
                // Records whether the cell had a second parent at the start, because parentCell2
                // is moved inside the loop below.
                boolean isp2Null = parentCell2 == null;


                if (params != null)
                    for (FormulaParam param : params) {
                        //如果设置的公式当前字段匹配
                        AnalysisField field = parentCell1.getField(true).getField();//获取父级列表字段
                        // The direct parent is bound when it is itself the referenced field.
                        if (field.getX() == param.getRow() && field.getY() == param.getCol())
                            cell.addFormulaCell(param, parentCell1);

                        //依次向父级匹配
                        parentCell1 = param.offSet(parentCell1);
                        parentCell2 = param.offSet(parentCell2);
                        // The two parent cursors are declared outside the loop and moved by
                        // param.offSet for each param. Each param therefore starts from where the
                        // previous one left off.
                        if (parentCell1 != null && parentCell1 != sheet.getRootCell()) {

                            // When only the first parent chain exists, the search goes through its
                            // descendants with filterByField. If that finds nothing, it falls back
                            // to filterParentCellByField.
                            if (parentCell2 == null) {
                                if (isp2Null) {
                                    List<WorkSheetCell> list = parentCell1.filterByField(param.getRow(), param.getCol());
                                    if (list.isEmpty()) {
                                        list = parentCell1.filterParentCellByField(param.getRow(), param.getCol(), sheet);
                                    }
                                    list.forEach(ch -> cell.addFormulaCell(param, ch));
                                } else {
                                    // A second parent that was present at the start but is lost
                                    // during the walk ends binding for all remaining params of
                                    // this cell.
                                    break;
                                }

                            } else {
                                // getClosestParent1 and getClosestParent2 decide which of the two
                                // parents limit the search.
                                boolean hasClosest1 = param.getClosestParent1(parentCell1);
                                boolean hasClosest2 = param.getClosestParent2(parentCell2);


                                // When both apply, only cells found from both sides are bound,
                                // compared by identity. Sets {a,b,c} and {b,d} bind just b, the
                                // cell at the crossing of the row and column parents.
                                if (hasClosest1 && hasClosest2) {
                                    List<WorkSheetCell> cell1 = parentCell1.filterByField(param.getRow(), param.getCol());
                                    if (cell1.isEmpty()) {
                                        cell1 = parentCell1.filterParentCellByField(param.getRow(), param.getCol(), sheet);
                                    }
                                    List<WorkSheetCell> cell2 = parentCell2.filterByField(param.getRow(), param.getCol());
                                    if (cell2.isEmpty()) {
                                        cell2 = parentCell2.filterParentCell2ByField(param.getRow(), param.getCol(), sheet);
                                    }

                                    List<WorkSheetCell> cellFinal1 = cell1;
                                    List<WorkSheetCell> cellFinal2 = cell2;
                                    cellFinal1.forEach(ch1 -> {
                                        cellFinal2.forEach(ch2 -> {
                                            if (ch1 == ch2) {
                                                cell.addFormulaCell(param, ch1);
                                            }
                                        });
                                    });
                                } else if (hasClosest1) {
                                    List<WorkSheetCell> list = parentCell1.filterByField(param.getRow(), param.getCol());
                                    if (list.isEmpty()) {
                                        list = parentCell1.filterParentCellByField(param.getRow(), param.getCol(), sheet);
                                    }
                                    list.forEach(ch -> cell.addFormulaCell(param, ch));
                                } else if (hasClosest2) {
                                    List<WorkSheetCell> list = parentCell2.filterByField(param.getRow(), param.getCol());
                                    if (list.isEmpty()) {
                                        list = parentCell2.filterParentCell2ByField(param.getRow(), param.getCol(), sheet);
                                    }
                                    list.forEach(ch -> cell.addFormulaCell(param, ch));
                                }
                            }

                        } else {
                            // Once the first cursor reaches null or the root, binding by hierarchy
                            // stops for the remaining params. Those params can still be bound by
                            // the single-cell step below.
                            break;
                        }

                    }
            }

            //处理单个单元格
            if (params != null)
                for (FormulaParam param : params) {
                    // A param whose design position matches a field with exactly one generated
                    // cell is bound to that cell as well, in addition to any match from the
                    // hierarchy.
                    List<WorkSheetCell> cells = singleCell.stream().filter(d -> {
                        AnalysisField f = d.getField(true).getField();
                        return (f.getX() == param.getRow() && f.getY() == param.getCol());
                    }).collect(Collectors.toList());
                    if (cells.size() > 0) {
                        cell.addFormulaCell(param, cells);
                    }
                }

            // Cells for which hasFCell is false are initialised at once. The others are collected
            // and retried through handleFcell after the loop.
            if (needBackAnalysis) {

                if (!cell.hasFCell()) {
                    cell.initFormula();
                } else {
                    formulaCellList.add(cell);
                }

            } else {
                cell.initFrontFormula();
            }

        }

        if (needBackAnalysis) {
            handleFcell(formulaCellList);
        }
    }

    private void initSeqCells(WorkSheet sheet) {

        List<WorkSheetCell> seqCells = sheet.getSeqCells();

        Map<String, List<WorkSheetCell>> seqMap = new HashMap<>();

        for (WorkSheetCell cell : seqCells) {
            // Finds the ancestor cell named by the field's reference position and stores it on the
            // cell before grouping.
            getRefCell(cell, cell);
            String refCell = cell.getRefCellPosition();
            refCell = Util.isNotEmpty(refCell) ? refCell : "other";
            AnalysisField cf = cell.getField(true).getField();
            // Sequence cells are grouped by reference cell and by their own field's position, so
            // numbering restarts under each reference cell. "4,2" plus field (3,1) gives
            // "4,2,3,1", and no reference gives "other,3,1".
            refCell = refCell + "," + cf.getX() + "," + cf.getY();
            if (seqMap.containsKey(refCell)) {
                seqMap.get(refCell).add(cell);
            } else {
                List<WorkSheetCell> list = new ArrayList<>();
                list.add(cell);
                seqMap.put(refCell, list);
            }
        }

        if (!seqMap.isEmpty()) {
            initSeqNum(seqMap);
        }
    }

    private void initSeqNum(Map<String, List<WorkSheetCell>> seqMap) {
        String regex = "\\{seq(.*?)}";
        Pattern pattern = Pattern.compile(regex);


        //用来保存某个单元格已经设置过值了
        Map<String, String> hasSetValue = new HashMap<>();

        for (String key : seqMap.keySet()) {
            List<WorkSheetCell> cellList = seqMap.get(key);
            cellList = AnalysisUtil.sortCells(cellList, false);

            if (cellList.size() > 0) {
                // The template comes from the first cell in sorted order. Each {seqN} in it gives
                // a start value N, and Util.getIntValue is given 1 as the fallback when N cannot
                // be read.
                String seqTemplate = Util.null2String(cellList.get(0).getValue());
                Matcher matcher = pattern.matcher(seqTemplate);
                List<Integer> para = new ArrayList<>();
                // Start values are collected from the template before it is rewritten. The order
                // of the placeholders is the order of the %s slots.
                while (matcher.find()) {
                    String mat = matcher.group(1);
                    para.add(Util.getIntValue(mat, 1));
                }

                // Literal percent signs are doubled before the placeholders become %s, so
                // String.format prints them as they were.
                seqTemplate = seqTemplate.replace("%", "%%").replaceAll(regex, "%s");
                // A template without a placeholder gets a number appended, starting at 1.
                if (para.size() == 0) {
                    seqTemplate = seqTemplate + "%s";
                    para.add(1);
                }

                List<Integer> number = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < cellList.size(); i++) {

                    WorkSheetCell cell = cellList.get(i);

                    String po = cell.getRow() + "," + cell.getCol();

                    // The map of values already set is shared by all groups and keyed by row and
                    // column. A position met again reuses its first value and does not use up a
                    // number.
                    if (!hasSetValue.containsKey(po)) {
                        number = new ArrayList<>();
                        for (Integer v : para) {
                            // The index grows by one for each placeholder of each numbered cell.
                            // For "{seq1}-{seq10}" the first cell gets "1-11" and the second gets
                            // "3-13".
                            number.add(v + (index++));
                        }
                        Integer[] ints = new Integer[number.size()];
                        number.toArray(ints);
                        String value = String.format(seqTemplate, (Object[]) ints);

                        hasSetValue.put(po, value);
                        cell.setValue(value);
                    } else {
                        cell.setValue(hasSetValue.get(po));
                    }


                }

            }


        }

    }


    private void getRefCell(WorkSheetCell seqcell, WorkSheetCell parentCell) {

        AnalysisField field = seqcell.getField(true).getField();

        // Recursion stops once a reference is found, when there is no cell left to climb from, or
        // when the field has a negative reference row or column.
        if (Util.isNotEmpty(seqcell.getRefCellPosition()) || parentCell == null || field.getRefX() < 0 || field.getRefY() < 0) {
            return;
        }
        // The first parent chain is searched depth-first before the second. A match there is kept,
        // and the second chain is then skipped by the empty check below.
        WorkSheetCell parentCell1 = parentCell.getParentCell(0);
        if (parentCell1 != null) {
            if (parentCell1.getField(true) != null) {
                AnalysisField parentfield = parentCell1.getField(true).getField();

                if (parentfield.getX() == field.getRefX() && parentfield.getY() == field.getRefY()) {
                    seqcell.setRefCellPosition(parentCell1.getRow() + "," + parentCell1.getCol());
                } else {
                    getRefCell(seqcell, parentCell1);
                }
            }
        }

        WorkSheetCell parentCell2 = parentCell.getParentCell(1);
        if (parentCell2 != null) {
            if (parentCell2.getField(true) != null) {
                // The second parent is tried only if the first chain found nothing. The position
                // is stored as "row,col".
                if (Util.isEmpty(seqcell.getRefCellPosition())) {
                    AnalysisField parentfield = parentCell2.getField(true).getField();

                    if (parentfield.getX() == field.getRefX() && parentfield.getY() == field.getRefY()) {
                        seqcell.setRefCellPosition(parentCell2.getRow() + "," + parentCell2.getCol());
                    } else {
                        getRefCell(seqcell, parentCell2);
                    }
                }
            }
        }
    }


    /**
     * Initialises the formula cells whose hasFCell has become false. The rest are retried, so a
     * cell can wait for cells it depends on. For example, with 5 waiting and 3 done, the next pass
     * gets 2.
     */
    private void handleFcell(List<WorkSheetCell> cells) {

        //防止栈溢出（即有无法匹配的情况）
        int lastSize = cells.size();
        if (lastSize == 0) {
            return;
        }

        List<WorkSheetCell> formulaCellList = new ArrayList<>();
        for (WorkSheetCell cell : cells) {

            if (!cell.hasFCell()) {
                cell.initFormula();
            } else {
                formulaCellList.add(cell);
            }
        }
        // Recursion continues only while a pass has initialised at least one cell. When a pass
        // changes nothing, the remaining cells are left uninitialised.
        if (formulaCellList.size() != lastSize) {
            handleFcell(formulaCellList);
        }
    }


    @Override
    public List<Map> getDatasByDataSetId(String dataSetId, AnalysisParams params, AnalysisField field) {
        // The cache is checked first. The query, the export cap and the page size apply only on
        // the first call for a data set id.
        List<Map> rt = datasMap.get(dataSetId);
        if (rt == null) {
            // The query page comes from the request's "pageNum" parameter, defaulting to 1. The
            // page size is -1 unless the request is an export, which uses EXPORT_MAX_SIZE, or row
            // splitting is on.
            int pageNo = params.getParams().getInt("pageNum", 1);
            int pageSize = -1;
            if (params.getIsExport() == 1) {
                pageSize = AnalysisParams.EXPORT_MAX_SIZE;
            } else if (params.isEnableDataRowSplit()) {
                pageSize = params.getPageSetting().getSplit().getPageRowCount();
            }
            rt = Connect.queryForList(dataSetId, params.getParams(), pageNo, pageSize);

            // Export results are cut to EXPORT_MAX_SIZE rows before being cached.
            if (params.getIsExport() == 1) {
                if (rt.size() > AnalysisParams.EXPORT_MAX_SIZE) {
                    rt = rt.subList(0, AnalysisParams.EXPORT_MAX_SIZE);
                }
            }

            datasMap.put(dataSetId, rt);
        }

        //收缩展开树处理
        rt = sortListByDisplayType(rt, field);

        // With a split page number set, the rows from pageNum*SPLITNUM up to (pageNum+1)*SPLITNUM
        // are returned. For a split size of 100 and 250 rows, page 2 returns rows 200 to 249 and
        // page 3 returns an empty list.
        if (params.getPageNum() > -1) {

            int size = rt.size();
            List<Map> newrt = new ArrayList<>();
            int start = params.getPageNum() * AnalysisParams.SPLITNUM;
            int end = (params.getPageNum() + 1) * AnalysisParams.SPLITNUM;
            // subList returns a view of the list it is called on, not a new list.
            if (size > start) {
                if (size > end) {
                    newrt = rt.subList(start, end);
                } else {
                    newrt = rt.subList(start, size);
                }
            }
            return newrt;
        } else {
            return rt;
        }

    }




    //数据重新排序，保持子级数据排序一直
    private List<Map> sortListByDisplayType(List<Map> rt, AnalysisField field) {
        // For tree display with at least two subordination entries, rows are reordered depth-first
        // so each row is followed by its children. Entry 0 names the id column and entry 1 names
        // the parent id column. Both are read with a "t" prefix.
        if (null != field && AnalysisDisplayType.Tree == field.getDisplayType()) {
            JSONArray subordination = field.getSubordination();
            if (null != subordination && subordination.size() >= 2) {
                String idName = subordination.getString(0);
                String parentIdName = subordination.getString(1);

                Map<String, SortEntity> sortMap = new HashMap<>();
                //保存所有排序中最后的id
                String tmpId = "";

                for (int i = 0; i < rt.size(); i++) {
                    Map map = rt.get(i);
                    String id = String.valueOf(map.getOrDefault("t" + idName, ""));
                    String parentId = String.valueOf(map.getOrDefault("t" + parentIdName, ""));
                    // Rows with a blank id, a blank parent id, or an id equal to their parent id
                    // take no part in the tree.
                    if (!StringUtil.isNotBlank(id) || !StringUtil.isNotBlank(parentId) || id.equals(parentId)) {
                        continue;
                    }

                    // A repeated id keeps the row index and parent of its last row.
                    SortEntity entity = sortMap.get(id);
                    if (null == entity) {
                        entity = new SortEntity();
                        entity.childrenId = new LinkedList<>();
                        sortMap.put(id, entity);
                    }
                    entity.index = i;
                    entity.parentId = parentId;

                    // A parent id seen before its own row gets an entity with only a child list.
                    // Its index and parentId are filled in if its row appears later.
                    SortEntity parentEntity = sortMap.get(parentId);
                    if (null == parentEntity) {
                        parentEntity = new SortEntity();
                        parentEntity.childrenId = new LinkedList<>();
                        sortMap.put(parentId, parentEntity);
                    }
                    // Children are kept in row order, and this is the order in which the tree is
                    // output.
                    parentEntity.childrenId.addLast(id);

                    tmpId = id;
                }

                // The root is found by climbing parent links from the last kept id until an id has
                // no recorded parent. Only rows under that root end up in the result.
                String topParentId = handleParentSort(sortMap, tmpId);

                if (StringUtil.isBlank(topParentId)) {
                    return rt;
                }
                LinkedList<Map> newRt = new LinkedList<>();
                LinkedList<String> childrenId = sortMap.get(topParentId).childrenId;

                // For rows 2 (parent 1), 1 (parent 0) and 3 (parent 1), the output is row 1 at
                // depth 0, then rows 2 and 3 at depth 1.
                reSortList(childrenId, sortMap, rt, newRt, 0);

                return newRt;
            } else {
                return rt;
            }
        }
        return rt;
    }

    /**
     * Pre-order walk. Each row is added before its children.
     */
    private void reSortList(LinkedList<String> childrenId, Map<String, SortEntity> sortMap, List<Map> rt, LinkedList<Map> newRt, int i) {
        for (String id : childrenId) {
            SortEntity entity = sortMap.get(id);
            Map map = rt.get(entity.index);
            // Three marker keys are written into each row map: the depth, the child id list and
            // the row's own id. These are the same map objects as in the cached list.
            map.put("baseengine-parentseq", i);
            map.put("baseengine-childrenlist", entity.childrenId);
            map.put("baseengine-localid", id);
            newRt.addLast(map);

            reSortList(entity.childrenId, sortMap, rt, newRt, i + 1);


        }
    }


    /**
     * Climbs parentId links until an id has no entity or has a blank parent, and returns that id.
     */
    private String handleParentSort(Map<String, SortEntity> sortMap, String id) {
        SortEntity parentEntity = sortMap.get(id);
        if (parentEntity != null && !StringUtil.isBlank(parentEntity.parentId)) {
            return handleParentSort(sortMap, parentEntity.parentId);
        } else {
            return id;
        }
    }


    /**
     * Tree node used while reordering. It holds the parent id, the child ids in row order, and the
     * index of the node's row in the original list.
     */
    class SortEntity {
        String parentId;
        LinkedList<String> childrenId;
        int index;
    }


    /**
     * Same page count as analysisSplit. It returns the list from
     * SplitUtilThread.splitPageToWorkbookNew, or an empty list when there are no rows.
     */
    @Override
    public List<String> analysisSplitNew(AnalysisParams params) {
        int size = (int) params.getDataSizeMap().get(params.getDataTableList().get(0));
        int total = size / AnalysisParams.SPLITNUM;
        if (size != total * AnalysisParams.SPLITNUM) {
            total++;
        }
        params.setPageTotal(total);
        if (total > 0) {
            //start
            params.setPageNum(0);
            return SplitUtilThread.instance.splitPageToWorkbookNew(this, params);
        }

        return Lists.newArrayList();
    }
}
