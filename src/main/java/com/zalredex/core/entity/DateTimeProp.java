/*
 * Holds a date-time cell's expansion view, its display format and the bounds of its range. The
 * range type string picks which one of the three range arrays applies.
 */
package com.zalredex.core.entity;

import com.zalredex.core.consts.DateTimeView;

/**
 * 时间类型单元格属性, 以JSON存于字段的 dateTimeProp 列
 */
public class DateTimeProp {
    private DateTimeView dateTimeView;      // 按日/周/月/季/年/时展开
    /**
     * The field and its accessors are all spelled dateTimeFormart, and renaming any of them
     * changes the bean property name that JSON mapping matches.
     */
    private String dateTimeFormart;         // 显示格式
    /**
     * Only the array matching this type is read as the range; the other two arrays may stay null.
     */
    private String dateTimeRangeType;       // 0:固定范围 1:取参数 2:取数据集字段
    private String[] dateTimeRange0;        // [开始, 结束]
    private String[] dateTimeRange1;        // [{参数}, {参数}]
    private String[] dateTimeRange2;        // [数据集id_表序号_字段, ...]

    public DateTimeView getDateTimeView() {
        return dateTimeView;
    }

    public void setDateTimeView(DateTimeView dateTimeView) {
        this.dateTimeView = dateTimeView;
    }

    public String getDateTimeFormart() {
        return dateTimeFormart;
    }

    public void setDateTimeFormart(String dateTimeFormart) {
        this.dateTimeFormart = dateTimeFormart;
    }

    public String getDateTimeRangeType() {
        return dateTimeRangeType;
    }

    public void setDateTimeRangeType(String dateTimeRangeType) {
        this.dateTimeRangeType = dateTimeRangeType;
    }

    public String[] getDateTimeRange0() {
        return dateTimeRange0;
    }

    public void setDateTimeRange0(String[] dateTimeRange0) {
        this.dateTimeRange0 = dateTimeRange0;
    }

    public String[] getDateTimeRange1() {
        return dateTimeRange1;
    }

    public void setDateTimeRange1(String[] dateTimeRange1) {
        this.dateTimeRange1 = dateTimeRange1;
    }

    public String[] getDateTimeRange2() {
        return dateTimeRange2;
    }

    public void setDateTimeRange2(String[] dateTimeRange2) {
        this.dateTimeRange2 = dateTimeRange2;
    }
}
