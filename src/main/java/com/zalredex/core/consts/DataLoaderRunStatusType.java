package com.zalredex.core.consts;

/**
 * The status written to edc_reportDLStatus.statusType while and after a loader runs.
 */
public enum DataLoaderRunStatusType {
    run,
    finish
}
