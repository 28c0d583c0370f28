/*
 * Holds one request parameter of an ESB event: its declared name, type, requiredness and
 * description, plus the value a data set saved for it.
 */
package com.zalredex.core.entity;

/**
 * ESB事件的请求参数(esb_event_params 行), 连同数据集为它保存的值(edc_reportDsInfParams.paramValue)
 */
public class EsbParam {
    /**
     * Links the parameter to its event; EsbEntity fills it from the tableid column, aliased as
     * eventid.
     */
    private String eventid;
    /**
     * Lower-case name, matching the paramname alias that EsbEntity's query selects into it.
     */
    private String paramname;
    private String paramtype;
    private String arrs;
    private String required;
    private String description;
    /**
     * EsbEntity's query selects only eventid, paramname and paramValue, so the type, arrs,
     * required and description fields stay null on objects it loads.
     */
    private String paramValue;

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getParamname() {
        return paramname;
    }

    public void setParamname(String paramname) {
        this.paramname = paramname;
    }

    public String getParamtype() {
        return paramtype;
    }

    public void setParamtype(String paramtype) {
        this.paramtype = paramtype;
    }

    public String getArrs() {
        return arrs;
    }

    public void setArrs(String arrs) {
        this.arrs = arrs;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
