/*
 * Holds one sheet chart and its series as mutable beans and serializes them as JSON into a
 * caller's StringBuilder. Chart.toJSONString writes its own properties, then passes the same
 * builder to each Series.toJSONString in list order, so the series objects land inside the chart
 * object. ReportUtil writes each property and closes the trailing commas.
 */
package com.zalredex.core.spreadjs;

import com.zalredex.core.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart placed on a sheet. formula is its data range, e.g. "A1:C5", and startRow and
 * startColumn the cell where it is anchored.
 */
public class Chart {
    private String name;
    private int x;
    private int y;
    private int width;
    private int height;
    private int startRow;
    private int startColumn;
    private int startRowOffset;
    private int startColumnOffset;
    private String formula;
    private String chartType;
    /**
     * Starts as an empty list, and setSeries swaps null for a new one, so toJSONString can loop
     * over it without a null check.
     */
    private List<Series> series = new ArrayList<>();

    /**
     * Writes the chart with its series as one JSON object. Chart types and axis groups are written
     * as numbers when they are numeric, otherwise as text.
     */
    public void toJSONString(StringBuilder builder) {
        builder.append("{");
        // Each property call here leaves a comma after its value, which is why the series key is
        // appended later with no separator of its own.
        ReportUtil.writeJSONStringProperty(builder, "name", name, true);
        ReportUtil.writeJSONStringProperty(builder, "x", x);
        ReportUtil.writeJSONStringProperty(builder, "y", y);
        ReportUtil.writeJSONStringProperty(builder, "width", width);
        ReportUtil.writeJSONStringProperty(builder, "height", height);
        ReportUtil.writeJSONStringProperty(builder, "startRow", startRow);
        ReportUtil.writeJSONStringProperty(builder, "startColumn", startColumn);
        ReportUtil.writeJSONStringProperty(builder, "startRowOffset", startRowOffset);
        ReportUtil.writeJSONStringProperty(builder, "startColumnOffset", startColumnOffset);
        ReportUtil.writeJSONStringProperty(builder, "formula", formula, true);
        // The cast to Object picks the overload that decides between number and text; without it
        // the call would bind to the String overload.
        ReportUtil.writeJSONStringProperty(builder, "chartType", (Object) chartType);
        builder.append("\"series\":[");
        // Every series is followed by a comma: with two series the builder holds
        // ...[{first},{second}, just before that last comma is replaced.
        for (Series ser : series) {
            ser.toJSONString(builder);
            builder.append(",");
        }
        // Turns the comma after the last series into the closing bracket of the array; the brace
        // appended next closes the chart object.
        ReportUtil.replaceLastChar(builder, ']');
        builder.append("}");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public int getStartRowOffset() {
        return startRowOffset;
    }

    public void setStartRowOffset(int startRowOffset) {
        this.startRowOffset = startRowOffset;
    }

    public int getStartColumnOffset() {
        return startColumnOffset;
    }

    public void setStartColumnOffset(int startColumnOffset) {
        this.startColumnOffset = startColumnOffset;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Never null: a chart read without series gets an empty list.
     */
    public List<Series> getSeries() {
        return series;
    }

    /**
     * null becomes a fresh empty list; any other list is stored by reference, so later changes the
     * caller makes to it also change what is written.
     */
    public void setSeries(List<Series> series) {
        this.series = series == null ? new ArrayList<>() : series;
    }

    /**
     * One data series of a chart: its name, the ranges of its x and y values, its own chart type
     * and the axis group it is drawn on.
     */
    public static class Series {
        private String name;
        private String xValues;
        private String yValues;
        private String chartType;
        private String axisGroup;

        /**
         * Writes one series object; the comma left by the axisGroup property is turned into the
         * closing brace, so any new property must be written before the replaceLastChar call.
         */
        public void toJSONString(StringBuilder builder) {
            builder.append("{");
            ReportUtil.writeJSONStringProperty(builder, "name", name, true);
            ReportUtil.writeJSONStringProperty(builder, "xValues", xValues, true);
            ReportUtil.writeJSONStringProperty(builder, "yValues", yValues, true);
            // The same Object cast as in Chart sends chartType and axisGroup through the overload
            // that chooses between number and text.
            ReportUtil.writeJSONStringProperty(builder, "chartType", (Object) chartType);
            ReportUtil.writeJSONStringProperty(builder, "axisGroup", (Object) axisGroup);
            ReportUtil.replaceLastChar(builder, '}');
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getxValues() {
            return xValues;
        }

        public void setxValues(String xValues) {
            this.xValues = xValues;
        }

        public String getyValues() {
            return yValues;
        }

        public void setyValues(String yValues) {
            this.yValues = yValues;
        }

        public String getChartType() {
            return chartType;
        }

        public void setChartType(String chartType) {
            this.chartType = chartType;
        }

        public String getAxisGroup() {
            return axisGroup;
        }

        public void setAxisGroup(String axisGroup) {
            this.axisGroup = axisGroup;
        }
    }
}
