// Stands in for the host platform (not part of the product): its constants.
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;

/**
 * The web layer is served at the root of the server.
 */
public class GCONSTService extends com.zalredex.bus.service.GCONSTService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.GCONSTService.class.getName(), new GCONSTService());
    }

    @Override
    public String getContextPath() {
        return "";
    }
}
