package com.zalredex.core.consts;

/**
 * The kind of a data loader node. The name is stored as the node type and switched on to pick
 * the node's worker.
 */
public enum DataLoaderNodeType {
    sourceconnect,
    sourcedataset,
    filter,
    trans,
    count,
    addSeq,
    split,
    merge,
    rowColConvert,
    targetconnect,
    modeSave,
    sqlAction,
    snapshot
}
