package com.zalredex.analysis.entity;

import com.zalredex.core.entity.AnalysisField;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;

/**
 * Links a field cell to its left or top parent cell: a row of the cell is kept when its
 * currentField compares by type with the parentField of some row of the parent. Fields are named
 * "dataSetId.nameIndex.fieldName".
 */
public class ParentFilter {
    private String currentField;
    private String parentField;
    private String type;

    public String getCurrentField() {
        return currentField;
    }

    public void setCurrentField(String currentField) {
        this.currentField = currentField;
    }

    public String getParentField() {
        return parentField;
    }

    public void setParentField(String parentField) {
        this.parentField = parentField;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null and NotNull test the current value only. Other types match when any parent row passes;
     * with no parent rows given (null) or no parent field, the row is kept.
     */
    public boolean match(Map map, List<Map> matchList, AnalysisField parent) {
        String filterType = matchType(type);
        String current = Util.null2String(map.get(dataKey(currentField)));
        if (ReportDataSetFilter.Null.equals(filterType) || ReportDataSetFilter.NotNull.equals(filterType)) {
            return new FilterMatch(filterType, null, parent).match(current);
        }
        if (matchList == null || Util.isEmpty(parentField)) {
            return true;
        }
        String parentKey = dataKey(parentField);
        return matchList.stream().anyMatch(p -> new FilterMatch(filterType, Util.null2String(p.get(parentKey)), parent).match(current));
    }

    /**
     * The front end may send "null" or "notnull" in any case; FilterMatch wants the exact names.
     */
    static String matchType(String type) {
        if (ReportDataSetFilter.Null.equalsIgnoreCase(type)) {
            return ReportDataSetFilter.Null;
        }
        if (ReportDataSetFilter.NotNull.equalsIgnoreCase(type)) {
            return ReportDataSetFilter.NotNull;
        }
        return type;
    }

    /**
     * The row key of "dataSetId.nameIndex.fieldName", as AnalysisField.getDataSetKey builds it:
     * "t" + nameIndex + "_" + fieldName for a positive index, the bare name for -2, else
     * "cus_" + fieldName. Text without two dots is taken as the key itself.
     */
    static String dataKey(String field) {
        String[] parts = Util.null2String(field).split("\\.", 3);
        if (parts.length < 3) {
            return Util.null2String(field);
        }
        long nameIndex = Util.getIntValue(parts[1], 0);
        return nameIndex > 0 ? "t" + parts[1] + "_" + parts[2] : (nameIndex == -2 ? parts[2] : "cus_" + parts[2]);
    }
}
