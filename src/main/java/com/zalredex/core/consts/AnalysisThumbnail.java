package com.zalredex.core.consts;

/**
 * Whether a shrinking cell still shows its picture in full. The name is stored in the thumbnail
 * column and read back with valueOf.
 */
public enum AnalysisThumbnail {
    Display,
    NoDisplay
}
