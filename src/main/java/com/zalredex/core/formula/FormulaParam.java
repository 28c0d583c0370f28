/*
 * Represents a cell reference inside a formula text, holding its sheet row and column and the span
 * of characters it takes up. It also rewrites formula text by replacing those spans with the cells
 * they resolve to. getFormula sorts the parameters by start position and splices in either
 * comma-joined cell names (front side) or escaped cell values, then passes the back-side result to
 * FormulaAnalysis. initParentOffset widens a parameter's span and records relative parent offsets,
 * which offSet applies when it walks up the parent cell chain. isInnerCross, isSingleParentSame
 * and the getClosestParent methods compare cell fields against the left and top parents of the
 * field given to setField, so setField must be called first.
 */
package com.zalredex.core.formula;

import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.spreadjs.SpreadUtil;
import com.zalredex.core.spreadjs.WorkSheetCell;
import com.zalredex.util.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @ClassName: FormulaParam
 * @Description: TODO(函数中的参数)
 *
 */
public class FormulaParam {

    /**
     * Sheet row and column, derived from the cell name when the parameter is built from one.
     */
    private int row;
    private int col;
    private String cellName;
    /**
     * Character span in the formula text: start is the first index and end is the last index
     * inclusive, because getFormula resumes copying at end + 1.
     */
    private int start;
    private int end;
    /**
     * Parent offsets ordered from the farthest ancestor to the nearest parent; stays null until
     * initParentOffset finds a name:offset pair.
     */
    private List<FormulaParamParentOffset> parentFilter;

    /**
     * Field whose left and top parents the matching methods compare against.
     */
    private AnalysisField field;
    /**
     * Set by isSingleParentSame to whichever passed cell matched a parent of field.
     */
    private WorkSheetCell pCell1;
    private WorkSheetCell pCell2;

    private static Logger logger = LoggerFactory.getLogger(FormulaParam.class);

    public FormulaParam(String cellName, int start, int end) {
        this.row = SpreadUtil.getRow(cellName);
        this.col = SpreadUtil.getCol(cellName);
        this.cellName = cellName;
        this.start = start;
        this.end = end;
    }

    /**
     * Leaves cellName null and start and end at 0, so getFormula would replace the first character
     * of the text with this parameter's cells.
     */
    public FormulaParam(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /**
     *
     * @Title: parse
     * @Description: TODO(转换指定参数)
     * @param @param paramStr 参数如 A1,A2
     * @param @param fieldMap 分析字段Map
     * @return List<FormulaParam>
     */
    public static List<FormulaParam> parse(String paramStr, Map<String, AnalysisField> fieldMap) {
        // Each comma-separated token becomes a parameter with row and column only and no cell name
        // or span; for example, "A1,B2" yields two parameters.
        List<FormulaParam> params = new ArrayList<>();
        java.util.List<String> paramArray1 = Util.splitString2List(paramStr, ",");

        paramArray1.forEach((String param) -> {
            params.add(new FormulaParam(SpreadUtil.getRow(param), SpreadUtil.getCol(param)));
        });

        return params;
    }

    /**
     * Uses the field's cell text as the formula and delegates to the text overload.
     */
    public static String getFormula(AnalysisField field, Map<FormulaParam, List<WorkSheetCell>> formulaCells, boolean isFront) {
        String formulaText = field.getCellText().toString();
        return getFormula(formulaText, formulaCells, isFront);
    }

    public static String getFormula(String formulaText, Map<FormulaParam, List<WorkSheetCell>> formulaCells, boolean isFront) {
        String fu;

        // With no cells to substitute, the back side still evaluates the text through
        // FormulaAnalysis, while the front side returns it untouched.
        if (formulaCells == null || formulaCells.size() == 0) {
            if (!isFront) {
                return new FormulaAnalysis().formulaAnalysis(formulaText);
            } else {
                return formulaText;
            }
        }

        Set<FormulaParam> formulaParams = formulaCells.keySet();

        List<String> list = new ArrayList<>();
        Map<String, Integer> temp = new HashMap<>();
        // Sorting by start lets the splice walk the text left to right; spans must not overlap, or
        // substring would get a start after its end and throw.
        formulaParams.stream().sorted(Comparator.comparingInt(formulaParam -> formulaParam.start))
            .forEach((FormulaParam param) -> {
                List<WorkSheetCell> cells = formulaCells.get(param);
                String cellvalues = "";
                if (isFront) {
                    // Front side: each cell becomes its name, giving text such as B2,B3.
                    cellvalues = cells.stream().map(d -> SpreadUtil.getCellName(d.getRow(), d.getCol())).collect(Collectors.joining(","));
                } else {
                    // Back side: in each cell's value, every occurrence of the text before "@" in
                    // a REPLACEITENS entry is replaced by the text after it, wrapped in "@@"
                    // markers.
                    cellvalues = cells.stream().map(d -> {
                        String v = Util.null2String(d.getValue());
                        for (String item : FormulaAnalysis.REPLACEITENS) {
                            String[] is = item.split("@");
                            v = v.replace(is[0], "@@" + is[1] + "@@");
                        }
                        return v;
                    }).collect(Collectors.joining(","));
                }

                // The map holds the copy cursor because a lambda cannot reassign a local variable;
                // for "SUM(A1)" with a span of 4 to 5, this step adds "SUM(" and the cells, then
                // moves the cursor to 6.
                int tempStart = temp.getOrDefault("start", 0);
                list.add(formulaText.substring(tempStart, param.start));
                list.add(cellvalues);
                temp.put("start", param.end + 1);
            });
        // Appends the text after the last span, ")" in the example, so on the front side "SUM(A1)"
        // with cells B2 and B3 becomes "SUM(B2,B3)".
        list.add(formulaText.substring(temp.getOrDefault("start", 0)));
        fu = list.stream().collect(Collectors.joining());

        // Front-side text stays unevaluated; back-side text goes through FormulaAnalysis.
        if (isFront) {
            return fu;
        }
        return new FormulaAnalysis().formulaAnalysis(fu);
    }

    /**
     * Parses collect as a comma-separated list of name:offset pairs; a pair that does not split
     * into exactly two parts is skipped, and a non-numeric offset becomes 0.
     */
    public void initParentOffset(String collect) {
        // Widens the span over the list plus two more characters so getFormula replaces them as
        // well; for example, "A1:1,B2:-1" adds 12 to end.
        end += (collect.length() + 2);
        Util.splitString2List(collect, ",").stream().forEach((String text) -> {
            String[] cellNames = Util.splitString(text, ":");
            if (cellNames.length == 2) {
                if (this.parentFilter == null) {
                    this.parentFilter = new ArrayList<>();
                }
                this.parentFilter.add(new FormulaParamParentOffset(cellNames[0], Util.getIntValue(cellNames[1], 0)));
            }
        });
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

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public List<FormulaParamParentOffset> getParentFilter() {
        return parentFilter;
    }

    public void setParentFilter(List<FormulaParamParentOffset> parentFilter) {
        this.parentFilter = parentFilter;
    }

    /**
     * Moves a parent cell sideways by the recorded offsets. It returns null for a null cell, the
     * cell itself when there are no offsets, and otherwise the shifted cell, or null if a shift
     * leaves range.
     */
    public WorkSheetCell offSet(WorkSheetCell parentCell1) {
        if (parentCell1 == null) {
            return null;
        }
        if (this.parentFilter == null || this.parentFilter.size() == 0) {
            return parentCell1;
        }
        WorkSheetCell parent = parentCell1;
        List<Integer> offsets = new ArrayList<>();
        int itemp = this.parentFilter.size();
        List<WorkSheetCell> parentList = new ArrayList<>();
        // Walks from the last filter, which is matched against parentCell1, up through
        // getParentCell(0), and stops at the first ancestor that has no field or whose coordinates
        // differ from the filter; offsets and parentList are filled nearest-first.
        for (int i = itemp - 1; i >= 0; i--) {
            FormulaParamParentOffset filter = this.parentFilter.get(i);
            if (parent.getField(true) == null) {
                break;
            }
            AnalysisField pField = parent.getField(true).getField();
            if (filter.getRow() != pField.getX() || filter.getCol() != pField.getY()) {
                break;
            }
            offsets.add(filter.getOffset());
            parentList.add(parent);
            parent = parent.getParentCell(0);
        }

        WorkSheetCell newParentCell = parentCell1;
        // Only a chain that matched every filter is shifted; a partial match returns parentCell1
        // unchanged.
        if (offsets.size() == itemp) {
            // Applies the shifts from the farthest ancestor downward. The first step picks among
            // that ancestor's same-field siblings, and later steps pick among the children of the
            // cell chosen so far, using the matched cell's sibling index plus the offset; for
            // example, an ancestor at index 2 with offset -1 becomes the sibling at index 1.
            for (int i = offsets.size() - 1; i >= 0; i--) {
                int offset = offsets.get(i);
                parent = parentList.get(i);
                List<WorkSheetCell> targetCells = parent.getParentCell(0).filterByField(parent.getField(true).getField());
                List<WorkSheetCell> sourceCells = newParentCell == parentCell1 ? targetCells : newParentCell.filterByField(parent.getField(true).getField());
                int index = targetCells.indexOf(parent);
                int newIndex = index + offset;
                // An index outside the candidate list, such as -1 or the list size, yields null
                // instead of a cell.
                if (newIndex <= -1 || newIndex >= sourceCells.size()) {
                    return null;
                }
                newParentCell = sourceCells.get(newIndex);
            }
        }
        return newParentCell;
    }

    /**
     * @return boolean
     * @Description: TODO(判断传入的2个parent是否为内交义域)
     */
    public boolean isInnerCross(WorkSheetCell parentCell1, WorkSheetCell parentCell2) {
        // True only when field has both parents, the first cell's field is the very same object as
        // the left parent, and the second cell's field is the very same object as the top parent.
        return field.getTopParent() != null && field.getLeftParent() != null && parentCell1 != null && parentCell2 != null && parentCell1.getField(true) != null && parentCell2.getField(true) != null
            && field.getLeftParent() == parentCell1.getField(true).getField() && field.getTopParent() == parentCell2.getField(true).getField();
    }

    public AnalysisField getField() {
        return field;
    }

    public void setField(AnalysisField field) {
        this.field = field;
    }

    public boolean isSingleParentSame(WorkSheetCell parentCell1, WorkSheetCell parentCell2) {
        // A missing cell, or a cell without a field, counts as a null field, which equals an
        // absent left or top parent in the comparisons below.
        AnalysisField parentField1 = parentCell1 != null && parentCell1.getField(true) != null ? parentCell1.getField(true).getField() : null;
        AnalysisField parentField2 = parentCell2 != null && parentCell2.getField(true) != null ? parentCell2.getField(true).getField() : null;

        //los-top
        if (field.getLeftParent() == parentField1 && field.getLeftParent() != parentField2
            && field.getTopParent() != parentField2) {
            // The first cell matches the left or top parent and the second matches neither, so the
            // first cell is kept.
            pCell1 = parentCell1;
            return true;
        } else if (field.getTopParent() == parentField1 && field.getTopParent() != parentField2
            && field.getLeftParent() != parentField2) {
            pCell1 = parentCell1;
            return true;
        }
        //top-los
        if (field.getLeftParent() == parentField2
            && field.getLeftParent() != parentField1
            && field.getTopParent() != parentField1) {
            // Otherwise the second cell matches a parent and the first matches neither, so the
            // second cell is kept.
            pCell1 = parentCell2;
            return true;
        } else if (field.getTopParent() == parentField2
            && field.getTopParent() != parentField1
            && field.getLeftParent() != parentField1) {
            pCell1 = parentCell2;
            return true;
        }

        // Reached when both cells match parents or neither does.
        return false;
    }

    public WorkSheetCell getpCell1() {
        return pCell1;
    }

    public void setpCell1(WorkSheetCell pCell1) {
        this.pCell1 = pCell1;
    }

    public WorkSheetCell getpCell2() {
        return pCell2;
    }

    public void setpCell2(WorkSheetCell pCell2) {
        this.pCell2 = pCell2;
    }

    /**
     * True when parentCell1's field is field itself or one of its ancestors along the left-parent
     * chain; parentCell1 must carry a field.
     */
    public boolean getClosestParent1(WorkSheetCell parentCell1) {
        AnalysisField f = parentCell1.getField(true).getField();
        AnalysisField currentField = this.field;
        while (f != currentField && currentField != null) {
            currentField = currentField.getLeftParent();
        }
        return currentField != null;
    }

    /**
     * Same test as getClosestParent1, but along the top-parent chain.
     */
    public boolean getClosestParent2(WorkSheetCell parentCell2) {
        AnalysisField f = parentCell2.getField(true).getField();
        AnalysisField currentField = this.field;
        while (f != currentField && currentField != null) {
            currentField = currentField.getTopParent();
        }
        return currentField != null;
    }
}
