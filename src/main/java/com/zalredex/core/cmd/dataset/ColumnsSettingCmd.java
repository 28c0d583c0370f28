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

    /**
     * One entry per column. Table fields are keyed "t{nameIndex}_{name}", e.g. nameIndex "2" and
     * name "amount" give "t2_amount". Rows with nameIndex "-1" are keyed "cus_{name}". On a
     * repeated key, the later row replaces the earlier one.
     */
    @Override
    public JSONObject execute(CommandContext commandContext) {
        List<ReportDataSetOrderBy> list = DBUtil.queryForList(" select " +
                "nameIndex, name, text,orderType, displayType, browserType," +
                "selectOptions, aggType, qfwSwitch, priority from edc_reportDsOrderBy where dataSetId = ? ",
                ReportDataSetOrderBy.class, getString("dataSetId") );

        JSONObject obj = new JSONObject();

        list.stream().forEach(order -> {
            JSONObject obj11 = new JSONObject();
            obj11.put("orderType",order.getOrderType() );
            obj11.put("displayType", order.getDisplayType());
            obj11.put("browserType", order.getBrowserType());
            obj11.put("selectOptions", order.getSelectOptions());
            obj11.put("aggType", order.getAggType());
            obj11.put("text", order.getText());
            // columnText carries the same value as text.
            obj11.put("columnText", order.getText());
            obj11.put("qfwSwitch", order.getQfwSwitch());
            obj11.put("priority", order.getPriority());
            if( !"-1".equals(  order.getNameIndex()) ){
                obj.put("t"+order.getNameIndex() +"_"+ order.getName(), obj11);
            }else{
                obj.put( "cus_"+ order.getName(), obj11);
            }
        });

        return obj;

    }
}
