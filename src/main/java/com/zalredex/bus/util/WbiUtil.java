/*
 * Static facade that returns the environment name from WbiService; PageSettingBiz compares it with
 * "ebuilder" and "ecology" to choose its insert syntax.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.service.WbiService;

/**
 * 内部工具类
 */
public class WbiUtil {
    /**
     * 获取服务
     *
     * @return 服务
     */
    private static WbiService getService() {
        return Service.getService(WbiService.class);
    }

    public static String getWbiEnv() {
        return getService().getWbiEnv();
    }
}
