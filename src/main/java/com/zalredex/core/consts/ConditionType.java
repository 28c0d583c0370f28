package com.zalredex.core.consts;

/**
 * The input control of a search condition item; the front end receives the name.
 */
public enum ConditionType {
    INPUT,
    SELECT,
    SELECT_LINKAGE,
    BROWSER,
    DATEPICKER,
    RANGEPICKER,
    TIMERANGEPICKER,
    SCOPE
}
