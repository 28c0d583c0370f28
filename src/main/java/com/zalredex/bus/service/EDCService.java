/*
 * Abstract contract for application right levels and for dashboard view rights and sharing, keyed
 * by user id.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;

public abstract class EDCService extends AbstractService {
    public abstract int getAppMaxRightLevel(int id, long uid);

    public abstract boolean checkDashBoardViewRight(String dashBoardId, long uId);

    public abstract String getDashBoardShareStr(long dashBoardId);
}
