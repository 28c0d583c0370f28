// Stands in for the host platform (not part of the product): its dashboard widget service.
package com.engine.board.service.impl;

import com.engine.board.entity.Widget;
import com.zalredex.bus.util.DBUtil;

public class WidgetServiceImpl {

    /**
     * The edc_board_widget row of that id; null without one.
     */
    public Widget getWidgetById(String id) {
        return DBUtil.queryForObject("select id, datamodel, wheresql from edc_board_widget where id = ?", Widget.class, id);
    }
}
