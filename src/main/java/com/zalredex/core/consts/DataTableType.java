package com.zalredex.core.consts;

/**
 * The kind of a source table; read back with valueOf from tableTypeStr.
 */
public enum DataTableType {
    BaseSql,
    Esb,
    Interface
}
