/*
 * Returns the column settings stored for a dataset as one JSON object keyed by column. Each
 * edc_reportDsOrderBy row becomes a settings object holding its display, sort, aggregation, switch
 * and priority values.
 */
package com.zalredex.core.cmd.dataset;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.ReportDataSetOrderBy;

import java.util.List;
import java.util.Map;

/**
 *
 * 获取指标配置详情
 */
public class ColumnsSettingCmd extends Params<JSONObject> {
    public ColumnsSettingCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public JSONObject execute(CommandContext commandContext) {
        List<ReportDataSetOrderBy> list = DBUtil.queryForList(" select " +
                "nameIndex, name, text,orderType, displayType, browserType," +
                "selectOptions, aggType, qfwSwitch, priority from edc_reportDsOrderBy where dataSetId = ? ",
                ReportDataSetOrderBy.class, getString("dataSetId") );

        JSONObject obj = new JSONObject();

        list.stream().forEach(order -> {
            JSONObject columnSetting = new JSONObject();
            columnSetting.put("orderType",order.getOrderType() );
            columnSetting.put("displayType", order.getDisplayType());
            columnSetting.put("browserType", order.getBrowserType());
            columnSetting.put("selectOptions", order.getSelectOptions());
            columnSetting.put("aggType", order.getAggType());
            columnSetting.put("text", order.getText());
            columnSetting.put("columnText", order.getText());
            columnSetting.put("qfwSwitch", order.getQfwSwitch());
            columnSetting.put("priority", order.getPriority());
            // Table columns are keyed "t" + nameIndex + "_" + name; for example, nameIndex 2 with
            // name amount gives "t2_amount", the same shape DataKeyCmd uses for its split-table
            // columns. A nameIndex of "-1" marks a custom column, keyed "cus_" + name. Rows that
            // share a key overwrite each other, and the last row read wins.
            if( !"-1".equals(  order.getNameIndex()) ){
                obj.put("t"+order.getNameIndex() +"_"+ order.getName(), columnSetting);
            }else{
                obj.put( "cus_"+ order.getName(), columnSetting);
            }
        });

        return obj;

    }
}
