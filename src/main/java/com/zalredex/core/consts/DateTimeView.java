package com.zalredex.core.consts;

/**
 * The unit a date-time cell steps by.
 */
public enum DateTimeView {
    Hour,
    Day,
    Week,
    Month,
    Season,
    Year
}
