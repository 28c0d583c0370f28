package com.zalredex.core.consts;

/**
 * The direction a field cell expands in. The name is stored in the expandType column.
 */
public enum AnalysisExpandType {
    // 不扩展
    NoExpand,
    // 纵向
    Vertical,
    // 横向
    Horizontal
}
