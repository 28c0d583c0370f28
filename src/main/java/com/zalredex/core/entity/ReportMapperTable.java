package com.zalredex.core.entity;

/**
 * 报表映射表. The first commit only passes it through (ReportService.reportMapperTable), so it
 * holds no members of its own yet.
 */
public class ReportMapperTable {
}
