/*
 * Calls an ESB event for a dataset whose connect template is "Esb" and returns the raw response
 * text. The event id comes from the esb_event row matching the dataset's template id. The
 * request's "params" list becomes a name-to-value map, each value is resolved by
 * DynamicParamsBuilder, and the map is sent as a JSON string. Any other dataset, or an unknown
 * event, yields an empty string.
 */
package com.zalredex.core.cmd.dataset;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.Service;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.service.EsbService;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.biz.dataset.DataSetBiz;
import com.zalredex.core.entity.EsbParam;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.util.DynamicParamsBuilder;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 *   调用Esb接口获取数据
 */
public class CallEsbCmd  extends Params<String> {
    public CallEsbCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    private static EsbService getService(){
        return Service.getService(EsbService.class);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public String execute(CommandContext commandContext) {

        String result = "";
        ReportDataSet dataSet = new DataSetBiz(this).getDataSetById(getString("dataSetId"));
        if( dataSet != null && "Esb".equals(dataSet.getConnectTemplate()) ){
            Map map = DBUtil.queryForObject(" SELECT eventid , eventname FROM esb_event where eventid  = ?" , Map.class, dataSet.getConnectTemplateId() );
            if (map == null) {
                return result;
            }
            String eventid = String.valueOf( map.get("eventid") );
            List<EsbParam> list = getList(EsbParam.class, "params");
            // Collectors.toMap throws IllegalStateException on a repeated param name; a param
            // without a value is sent empty.
            Map<String,String> params = list.stream().collect(Collectors.toMap(EsbParam::getParamname, p -> Util.null2String(p.getParamValue())));
            // Replacing the value of a key already in the map does not change its key set, so
            // updating entries while iterating over the keys is allowed here.
            for (String key : params.keySet()) {//解析动态参数
                params.put(key,  new DynamicParamsBuilder().build( params.get(key), this).get() );
            }
            result =  getService().callEsb( eventid , JSONObject.toJSONString(params) );
        }

        return result;
    }
}
