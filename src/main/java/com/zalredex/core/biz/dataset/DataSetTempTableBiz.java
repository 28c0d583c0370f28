/*
 * Saves a data set's temporary table, which is a custom SQL text, in edc_reportDsTempTable and
 * returns the stored row, with the SQL exposed as its table name.
 */
package com.zalredex.core.biz.dataset;

import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.util.ReportUtil;
import com.zalredex.util.Util;

public class DataSetTempTableBiz {

    /**
     * 保存临时表
     *
     * @param dataSetId 数据集ID
     * @param uuid     临时表ID
     * @param name     临时表名
     * @param sql      临时表SQL(自定义SQL)
     */
    public ReportDataTable save(String dataSetId, String uuid, String name, String sql) {

        //如果没用括号，加上括号
        if (!((sql.trim().startsWith("(") && sql.trim().endsWith(")")))) {
            // The parentheses let the SQL stand in the place of a table name, which getTempTable
            // reads back as tableName. Example: select * from t becomes (select * from t).
            sql = "(" + sql + ")";
        }
        // An empty uuid creates a new row; otherwise the row is updated and the new SQL is copied
        // to every data set table bound to it through tempTableId.
        if (Util.isEmpty(uuid)) {
            //新增临时表
            uuid = ReportUtil.UUID();
            DBUtil.update(" insert into edc_reportDsTempTable (uuid, dataSetId, name, sqltext) values (?,?,?,?)", uuid, dataSetId, name, sql);
        } else {
            //修改临时表
            DBUtil.update(" update edc_reportDsTempTable set name = ?, sqltext = ? where uuid = ?", name, sql, uuid);
            //重新设置与数据集对应数据表表名
            DBUtil.update(" update edc_reportDsTable set tableName = ? where tempTableId = ? ", sql, uuid);
        }
        // Reads the row back so the caller gets the stored, parenthesised SQL.
        return getTempTable(uuid);
    }

    public ReportDataTable getTempTable(String uuid) {
        return DBUtil.queryForObject("select uuid, name, sqltext as tableName, uuid from edc_reportDsTempTable where uuid = ?", ReportDataTable.class, uuid);
    }
}
