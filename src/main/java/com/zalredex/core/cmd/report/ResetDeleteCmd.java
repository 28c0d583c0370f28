/*
 * Restores recycled items by setting isdeleted back to 0. For data sets, the keyed rows are
 * restored directly. For report sheets, the sheets are restored together with the data sets that
 * DataSetBiz returns for them. Other type values change nothing.
 */
package com.zalredex.core.cmd.report;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 还原
 */
public class ResetDeleteCmd extends Params<Void>
{

    public ResetDeleteCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public Void execute(CommandContext commandContext)
    {
        String type = getString("type");
        List<String> keys = Util.splitString2List(getString("keys"), ",");
        // The placeholder list and values are built once from keys and are used for the sheet
        // update.
        Object[] paramsValues = keys.toArray();
        String params = keys.stream().map(key -> "?").collect(Collectors.joining(","));

        if ("dataSet".equals(type))
        {
            resetDeleteDataSetList(keys);
        }
        else if ("sheetList".equals(type))
        {
            // DataSetBiz is created with null; onlyUseDataSetBySheetList and then
            // getIsDeletedDataSet narrow the ids of the data sets restored alongside the sheets.
            DataSetBiz dataSetBiz = new DataSetBiz(null);

            //还原
            List<String> dataSetIds = dataSetBiz.onlyUseDataSetBySheetList(keys);
            dataSetIds = dataSetBiz.getIsDeletedDataSet(dataSetIds);
            resetDeleteDataSetList(dataSetIds);
            DBUtil.update(" update edc_reportSheet set isdeleted = 0 where uuid in (" + params + ")", paramsValues);
        }

        return null;
    }

    private void resetDeleteDataSetList(List<String> dataSetIds)
    {
        // Null or empty lists are skipped, since an empty in () list would not form valid SQL.
        if (null != dataSetIds && !dataSetIds.isEmpty())
        {
            Object[] paramsValues = dataSetIds.toArray();
            String params = dataSetIds.stream().map(key -> "?").collect(Collectors.joining(","));
            DBUtil.update(" update edc_reportDataSet set isdeleted = 0 where uuid in (" + params + ")", paramsValues);
        }
    }

}
