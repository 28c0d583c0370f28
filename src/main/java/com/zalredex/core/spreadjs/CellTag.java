/*
 * Plain holder for two per-cell attributes, a fixed flag and a JSON array of formatter types, read
 * and written through getters and setters.
 */
package com.zalredex.core.spreadjs;

import com.alibaba.fastjson.JSONArray;

public class CellTag {
    private boolean fixed;
    private JSONArray formatterType;

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public JSONArray getFormatterType() {
        return formatterType;
    }

    public void setFormatterType(JSONArray formatterType) {
        this.formatterType = formatterType;
    }
}
