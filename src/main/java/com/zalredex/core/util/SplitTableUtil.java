package com.zalredex.core.util;

import com.alibaba.fastjson.JSON;
import com.zalredex.bus.util.CommonUtil;
import com.zalredex.core.entity.SplitTableBean;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页列表: the list's definition is kept under a session key, and the page reads its rows by that
 * key.
 */
public class SplitTableUtil {

    /**
     * The bean as JSON text, which JSON.parseObject(text, SplitTableBean.class) reads back.
     */
    public static String getTableString(SplitTableBean bean) {
        return JSON.toJSONString(bean);
    }

    /**
     * Keeps the bean under a new key "pageUID_uuid" and answers {"sessionkey": key}.
     */
    public static Map<String, Object> makeListDataResult(SplitTableBean bean) {
        String key = CommonUtil.setValueFormUtilTableMap(Util.null2String(bean.getPageUID()) + "_" + Util.getUUID(), bean);
        Map<String, Object> result = new HashMap<>();
        result.put("sessionkey", key);
        return result;
    }
}
