/*
 * Prepares the restore of recycled data sets or report sheets. It first renames rows as listed in
 * nameList, then reports which of the keyed rows would still clash by name. The result map holds
 * flag, which is true when no clash is found, and nameList, the uuid and name rows that clash.
 */
package com.zalredex.core.cmd.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 还原校验
 */
public class ResetCheckCmd extends Params<Map<String, Object>>
{

    public ResetCheckCmd(Map<String, Object> params, User user)
    {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext()
    {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext)
    {
        Map<String, Object> map = new HashMap<String, Object>();

        String type = getString("type");
        List<String> keys = Util.splitString2List(getString("keys"), ",");
        JSONArray nameList = getJSONArray("nameList");

        String tableName;
        // Any type other than dataSet targets edc_reportSheet.
        if ("dataSet".equals(type))
        {
            tableName = "edc_reportDataSet";
        }
        else
        {
            tableName = "edc_reportSheet";
        }

        // Renames run before the check so the query below sees the new names; each nameList entry
        // is cast to JSONObject and must carry name and uuid.
        nameList.forEach(item -> {
            JSONObject obj = (JSONObject) item;
            String name = obj.getString("name");
            String uuid = obj.getString("uuid");
            DBUtil.update(" update " + tableName + " set name = ?  where uuid = ? ", name, uuid);
        });

        String params = keys.stream().map(key -> "?").collect(Collectors.joining(","));

        // keys is doubled because the query uses the placeholder list twice: keys [a,b] gives
        // "?,?" in both places and the values [a,b,a,b].
        keys.addAll(keys);
        Object[] paramsValues = keys.toArray();

        boolean flag = true;
        // A keyed row clashes if its name is used by a row that is not deleted, or by more than
        // one of the keyed deleted rows.
        List<Map> list = DBUtil.queryForList("select uuid,name from " + tableName + " where uuid in (" + params + ") and (name in(select name from " + tableName + " where isdeleted=0) or "
                + "name in(select name from " + tableName + " where  uuid in (" + params + ") and  isdeleted=1 group by name having count(1) > 1))", Map.class, paramsValues);
        if (list != null && list.size() > 0)
        {
            flag = false;
        }

        map.put("flag", flag);
        map.put("nameList", list);

        return map;
    }


}
