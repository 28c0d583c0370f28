package com.zalredex.core.consts;

/**
 * The kind of a report sheet. The name is stored in edc_reportSheet.quickType.
 */
public enum QuickType {
    // 自定义报表
    Custom,
    // 分组交叉报表
    GroupCross
}
