// Stands in for the host platform (not part of the product): a widget of its dashboards.
package com.engine.board.entity;

/**
 * An edc_board_widget row: its id, its data model (a data set uuid) and its filter (wheresql).
 */
public class Widget {

    private String id;

    private String datamodel;

    private String wheresql;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDatamodel() {
        return datamodel;
    }

    public void setDatamodel(String datamodel) {
        this.datamodel = datamodel;
    }

    public String getWheresql() {
        return wheresql;
    }

    public void setWheresql(String wheresql) {
        this.wheresql = wheresql;
    }
}
