package com.zalredex.core.consts;

/**
 * What an analysis cell holds. The name is stored in edc_reportSheetField.cellType and read back
 * by name, so renaming a constant breaks saved sheets.
 */
public enum AnalysisCellType {
    // 明文
    Const,
    // 数据集字段
    Field,
    // 公式
    Formula,
    // 序号
    SequenceNumber,
    // 时间
    DateTime,
    // 全选框
    AllCheck
}
