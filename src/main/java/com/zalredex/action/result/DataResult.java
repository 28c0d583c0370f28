/*
 * A Result that adds one member to the answer, written as JSON key "data" in the Basic view,
 * holding any object the caller sets.
 */
package com.zalredex.action.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

public class DataResult extends Result {

    @JsonView(View.Basic.class)
    @JsonProperty("data")
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
