// Stands in for the host platform (not part of the product): which kind of host this is.
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;

/**
 * This host takes #{name} placeholders (DBUtil.update with a bean).
 */
public class WbiService extends com.zalredex.bus.service.WbiService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.WbiService.class.getName(), new WbiService());
    }

    @Override
    public String getWbiEnv() {
        return "ecology";
    }
}
