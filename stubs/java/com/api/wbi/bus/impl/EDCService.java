// Stands in for the host platform (not part of the product): the rights of its apps and dashboards.
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.util.DBUtil;

/**
 * An app's right levels are the rows of edc_app_right (appid, userid, rightlevel). The sheets shared
 * with a user are those the user created and those of edc_board_share (sheetid, userid).
 */
public class EDCService extends com.zalredex.bus.service.EDCService {

    static {
        ServiceCache.reg(com.zalredex.bus.service.EDCService.class.getName(), new EDCService());
    }

    /**
     * 0 when the user has no right on the app.
     */
    @Override
    public int getAppMaxRightLevel(int appId, long uid) {
        Integer level = DBUtil.queryForObject("select max(rightlevel) from edc_app_right where appid = ? and userid = ?", Integer.class, appId, uid);
        return level == null ? 0 : level;
    }

    @Override
    public boolean checkDashBoardViewRight(String sheetId, long uid) {
        if (sheetId == null) {
            return false;
        }
        Integer count = DBUtil.queryForObject("select count(1) from edc_reportSheet where uuid = ? and uuid in (" + getDashBoardShareStr(uid) + ")", Integer.class, sheetId);
        return count != null && count > 0;
    }

    /**
     * A select of the uuids of the sheets shared with the user, to stand inside "uuid in (...)".
     */
    @Override
    public String getDashBoardShareStr(long uid) {
        return "select uuid from edc_reportSheet where creator = " + uid + " union select sheetid from edc_board_share where userid = " + uid;
    }
}
