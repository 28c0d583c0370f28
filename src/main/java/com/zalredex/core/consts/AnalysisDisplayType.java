package com.zalredex.core.consts;

/**
 * How a field cell shows its rows. The name is stored in the displayType column.
 */
public enum AnalysisDisplayType {
    // 分组
    Group,
    // 汇总
    Count,
    // 树形
    Tree
}
