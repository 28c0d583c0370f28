package com.zalredex.core.consts;

/**
 * How a data set table joins its parent. The name is stored in edc_reportDsTable.joinType, read
 * back with valueOf, and written into SQL before " join ".
 */
public enum DataSetTableJoinType {
    INNER,
    LEFT,
    RIGHT,
    OUTER
}
