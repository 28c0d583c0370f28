package com.zalredex.core.formula;

import com.zalredex.core.spreadjs.SpreadUtil;

/**
 * One "cell:offset" entry of a formula reference such as a1[b2:-1]: the parent cell at b2 is
 * moved by offset among its siblings.
 */
public class FormulaParamParentOffset {
    private int row;
    private int col;
    private int offset;

    public FormulaParamParentOffset(String cellName, int offset) {
        this.row = SpreadUtil.getRow(cellName);
        this.col = SpreadUtil.getCol(cellName);
        this.offset = offset;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getOffset() {
        return offset;
    }
}
