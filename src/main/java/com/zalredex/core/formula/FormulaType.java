package com.zalredex.core.formula;

/**
 *
 * @ClassName: FormulaType
 * @Description: TODO(函数列表)
 *
 */
public enum FormulaType {
    sum, count, counta, max, min, average;
}
