// Stands in for the host platform (not part of the product): its service bus, which runs the SQL stored for an event.
package com.api.wbi.bus.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.util.DBUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An event is the esb_event row of that eventid; its sqltext runs on the local database with the
 * call's parameters bound by name (:name).
 */
public class EsbService extends com.zalredex.bus.service.EsbService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.EsbService.class.getName(), new EsbService());
    }

    /**
     * Answers the rows under the key of the event's first top-level array response parameter
     * (esb_event_params), e.g. {"data":[{...}]}; without one, the rows as a JSON array.
     */
    @Override
    public String callEsb(String eventId, String jsonData) {
        String sql = DBUtil.queryForObject("select sqltext from esb_event where eventid = ?", String.class, eventId);
        if (sql == null || sql.trim().isEmpty()) {
            throw new IllegalArgumentException("no sql for the esb event " + eventId);
        }
        JSONObject params = jsonData == null || jsonData.trim().isEmpty() ? new JSONObject() : JSON.parseObject(jsonData);
        List<Map<String, Object>> rows = DBUtilService.queryByName(sql, params);
        String key = DBUtil.queryForList("select paramkey from esb_event_params where eventid = ? and transmittype = 'response' and arrs = '1' order by levels",
                String.class, eventId).stream().filter(k -> k != null && k.indexOf('.') < 0).findFirst().orElse(null);
        Object result = key == null ? rows : Collections.singletonMap(key, rows);
        return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat);
    }
}
