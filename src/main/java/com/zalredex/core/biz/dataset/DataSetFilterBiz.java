/*
 * Stores a data set's filter condition tree as flat rows, replacing any previous rows. The public
 * save clears the data set's filters. The private save then writes each node depth-first, linking
 * every child to its parent's generated uuid through parentId.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.util.ReportUtil;

public class DataSetFilterBiz {
    public void save(String dataSetId, ReportDataSetFilter filter) {
        DBUtil.update("delete from edc_reportDsFilter where dataSetId = ?", dataSetId);

        // The root node is written with an empty parentId.
        save(dataSetId, filter, "");
    }

    private void save(String dataSetId, ReportDataSetFilter filter, String parentId) {
        if (parentId == null && (filter.getChildren() == null || filter.getChildren().size() <= 0)) {
            return;
        }

        // Generated before the insert so the recursive calls below can pass it on as their
        // parentId.
        String uuid = ReportUtil.UUID();

        // A Null option stores the literal type and leaves conditionType and conditionSql out of
        // the row.
        if ("Null".equals(filter.getOptionType())) {
            DBUtil.update(" insert into edc_reportDsFilter (uuid, dataSetId, fieldName, optionType, value, type, parentId) values(?,?,?,'Null',?,?,?)",
                    uuid,
                    dataSetId,
                    filter.getFieldName(),
                    filter.getValue(),
                    filter.getType(),
                    parentId);
        } else {
            DBUtil.update(" insert into edc_reportDsFilter (uuid, dataSetId, fieldName, optionType, value, type, parentId, conditionType, conditionSql) values(?,?,?,?,?,?,?,?,?)",
                    uuid,
                    dataSetId,
                    filter.getFieldName(),
                    filter.getOptionType(),
                    filter.getValue(),
                    filter.getType(),
                    parentId,
                    filter.getConditionType(),
                    filter.getConditionSql());
        }

        if (filter.getChildren() != null) {
            filter.getChildren().forEach(child -> save(dataSetId, child, uuid));

        }
    }
}
