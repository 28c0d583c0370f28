/*
 * Lists the snapshots saved for one report sheet, newest first by createTime, returning only the
 * uuid and name of each as a plain map. A uuid from this list is what GetAllSheetCmd accepts as
 * snapshotId.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.List;
import java.util.Map;

/**
 * @description: 获取快照组件数据
 **/
public class GetSnapshotDataCmd extends Params<List<Map>> {
    public GetSnapshotDataCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public List<Map> execute(CommandContext commandContext) {
        return DBUtil.queryForList("select uuid, name from edc_reportsheetsnapshot er where sheetId = ? order by createTime desc",Map.class, getString("sheetId"));
    }
}
