/*
 * Converts between spreadsheet cell names such as "B3" and zero-based row and column indexes, and
 * scans formula and hyperlink text for the cell references and $a.b$ tokens it holds.
 * getCellName(2, 1) gives "B3", and getRow("B3") and getCol("B3") give back 2 and 1.
 * getFormulaParams also looks up each reference found in a field map keyed by "sheet,row,col".
 */
package com.zalredex.core.spreadjs;

import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.FieldParam;
import com.zalredex.core.formula.FormulaParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SpreadUtil {
    /**
     * 从单元格名字中获取其行数
     * @param cellName
     * @return
     */
    public static int getRow(String cellName) {
        // Every digit is read as part of one decimal number, wherever it sits, so "AA88" gives 88
        // - 1 = 87, and a name with no digits gives -1.
        int row = 0;
        for (char ch : cellName.toCharArray()) {
            if (ch >= '0' && ch <= '9') row = row * 10 + ch - '0';
        }
        return row - 1;
    }
    public static int getCol1(String cellName) {
        // Only lowercase letters count, each as a base-26 digit with 'a' as 0, so "ab1" gives 0 *
        // 26 + 1 = 1; uppercase letters and digits are skipped.
        int col = 0;
        for (char ch : cellName.toCharArray()) {
            if (ch >= 'a' && ch <= 'z') col = col * 26 + ch - 'a';
        }
        return col;
    }

    /**
     * 获取单元格名字对应的列数
     * @param column
     * @return
     */
    public static int getCol(String column) {
        column = column.toLowerCase();
        int num = 0;
        int result = 0;
        int length = column.length();
        // Letters are read right to left with weights 1, 26, 676 and so on, each letter worth 1 to
        // 26, and non-letters are skipped; "bai3" gives 9 + 1 * 26 + 2 * 676 = 1387, and the final
        // minus one makes it zero-based, 1386.
        for (int i = 0, j = 0; i < length; i++) {
            char ch = column.charAt(length - i - 1);
            if (ch >= 'a' && ch <= 'z') {
                num = ch - 'a' + 1;
                num *= Math.pow(26, j);
                result += num;
                j++;
            }
        }
        return result - 1;
    }

    public static void main(String[] args) {
        System.out.println(SpreadUtil.getCellName(3, SpreadUtil.getCol("bai3")));
        System.out.println(SpreadUtil.getCellName(3, 2007));
        System.out.println(SpreadUtil.getCellName(26, 3));
        System.out.println(SpreadUtil.getRow("AA88"));
    }

    /**
     * 根据单元格的row、col获取单元格名
     * @param cell
     * @return
     */
    public static String toCellName(WorkSheetCell cell) {
        return getCellName(cell.getRow(), cell.getCol());
    }

    /**
     * 根据index获取excel类似的列名
     * @param col
     * @return
     */
    public static String getColumnName(int col) {
        if (col == 0) {
            return "A";
        }
        String cellName = "";
        char baseChar = 'A';
        int left = col;
        // Bijective base 26: after each letter the remainder drops by one, so 25 gives "Z", 26
        // gives "AA" and 27 gives "AB"; a negative index gives an empty string.
        while (left > -1) {
            char x = (char) (baseChar + (left % 26));
            left = left / 26 - 1;
            cellName = x + cellName;
        }

        return cellName;
    }

    /**
     * 根据单元格的row、col获取单元格名
     * @param row
     * @param col
     * @return
     */
    public static String getCellName(int row, int col) {
        String cellName = getColumnName(col);
        return cellName + (row + 1);
    }

    /**
     * 根据公式获取其参数：公式字符串中的单元格，根据单元格名字转换为其row、col
     * @param formula
     * @param fieldMap
     * @param sheetIndex
     * @param isHrefLink
     * @return
     */
    public static List<FormulaParam> getFormulaParams(String formula, Map<String, AnalysisField> fieldMap, int sheetIndex, boolean isHrefLink) {
        // The appended '&' is a sentinel, so a reference at the very end is still closed by the
        // else branch, and in hyperlink mode a trailing "=a1" can match.
        String lowerCellText = formula.toLowerCase().trim() + "&";
        List<Character> chars = new ArrayList<>();
        boolean isPreChar = false, isPreNum = false;
        int start = 0, end = 0;
        List<FormulaParam> formulaParams = new ArrayList<>();
        int rc = lowerCellText.length();
        for (int i = 0; i < rc; i++) {
            char ch = lowerCellText.charAt(i);
            // A reference is a run of letters followed by digits; a run can start only when none
            // is open, so a letter right after digits just closes the current run.
            if (ch >= 'a' && ch <= 'z' && (chars.size() == 0 || isPreChar)) {
                if (chars.size() == 0) start = i;

                chars.add(ch);
                isPreChar = true;
                isPreNum = false;
            } else if (ch >= '0' && ch <= '9' && (isPreChar || isPreNum)) {
                chars.add(ch);
                isPreChar = false;
                isPreNum = true;
            } else {
                boolean match = true;
                boolean isbrackets = false;
                // In hyperlink mode a reference counts only as {a1}, or as a reference preceded by
                // '=' and followed by '&'; with braces, start and end widen to cover them, so
                // "id={a1}" gives a span of 3 to 6 instead of 4 to 5.
                if (isHrefLink) {
                    match = start > 0 && (lowerCellText.charAt(start - 1) == '{' && lowerCellText.charAt(i) == '}'
                                    || lowerCellText.charAt(start - 1) == '=' && lowerCellText.charAt(i) == '&');
                    if (start > 0 && lowerCellText.charAt(start - 1) == '{' && lowerCellText.charAt(i) == '}') {
                        isbrackets = true;
                    }
                }
                // At least one letter and one digit, ending on a digit, are needed; in "sum(a1)"
                // the run "sum" is dropped at '(' and "a1" is emitted at ')' with start 4 and end
                // 5.
                if (chars.size() > 1 && isPreNum && match) {
                    end = i - 1;
                    if (isbrackets) {
                        start--;
                        end++;
                    }
                    FormulaParam p = new FormulaParam(chars.stream().map(d -> "" + d).collect(Collectors.joining(""))
                            , start, end);
                    // The key is built from the param's own parsed row and column; a key that is
                    // not in the map leaves the field null.
                    p.setField(fieldMap.get(sheetIndex + "," + p.getRow() + "," + p.getCol()));
                    formulaParams.add(p);
                    char nextChar = ch;
                    ArrayList<Character> parentFilterChars = new ArrayList<Character>();
                    // Text inside square brackets right after a reference, as in "a1[...]", goes
                    // to initParentOffset and is skipped by moving i forward; the ']' has to come
                    // before the end of the text.
                    if (nextChar == '[') {
                        i++;
                        nextChar = lowerCellText.charAt(i);
                        while (nextChar != ']') {
                            parentFilterChars.add(nextChar);
                            i++;
                            nextChar = lowerCellText.charAt(i);
                        }
                    }
                    if (parentFilterChars.size() > 0) {
                        p.initParentOffset(parentFilterChars.stream().map(d -> String.valueOf(d)).collect(Collectors.joining("")));
                    }
                }
                isPreChar = false;
                isPreNum = false;
                chars.clear();
            }
        }

        return formulaParams;
    }

    /**
     * 从超链接字符串获取所有字段，作为参数
     * @param hrefLink
     * @return
     */
    public static List<FieldParam> getFieldParams(String hrefLink) {
        String cellText = hrefLink.trim();
        String regex = "\\$(.*?)\\$";
        List<String> list = new ArrayList<>();
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(cellText);
        // The non-greedy match uses up both '$' signs, so "$a.b$c.d$" yields only "a.b"; each
        // content is kept once, in first-seen order, and only if it splits into exactly two dot
        // parts, so "$t.name$ $t.name$ $x$" gives one param with parts "t" and "name".
        while (m.find()) {
            int i = 1;
            if (!list.contains(m.group(i++)) && m.group(1).split("\\.").length == 2) {
                list.add(m.group(1));
            }
        }
        return list.stream().map(str -> new FieldParam(str, str.split("\\.")[0], str.split("\\.")[1])).collect(Collectors.toList());
    }

}
