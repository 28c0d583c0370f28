package com.zalredex.core.consts;

/**
 * The value type of a data set field.
 */
public enum ReportDataTableFieldType {
    String,
    Number,
    Date,
    Text
}
