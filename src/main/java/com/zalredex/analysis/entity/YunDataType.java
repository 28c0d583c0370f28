/*
 * Declares two constants, Select and Browser, with no fields or behavior.
 */
package com.zalredex.analysis.entity;

public enum YunDataType {
    Select,
    Browser
}
