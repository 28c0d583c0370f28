package com.zalredex.analysis.entity;

import com.zalredex.core.entity.AnalysisField;
import com.zalredex.util.Util;

import java.util.Map;

/**
 * A filter the user sets on one field cell: a row is kept when its currentField
 * ("dataSetId.nameIndex.fieldName") compares by type with value.
 */
public class CustomFilter {
    private String currentField;
    private String value;
    private String type;

    public String getCurrentField() {
        return currentField;
    }

    public void setCurrentField(String currentField) {
        this.currentField = currentField;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A filter without a current field keeps every row.
     */
    public boolean match(Map map, AnalysisField field) {
        if (Util.isEmpty(currentField)) {
            return true;
        }
        String current = Util.null2String(map.get(ParentFilter.dataKey(currentField)));
        return new FilterMatch(ParentFilter.matchType(type), value, field).match(current);
    }
}
