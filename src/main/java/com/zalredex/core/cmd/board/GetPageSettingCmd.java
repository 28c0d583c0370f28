/*
 * Loads the page setting of one worksheet through PageSettingBiz and returns it as the command
 * result. The worksheet is identified by the sheetId and sheetIndex request values.
 */
package com.zalredex.core.cmd.board;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.board.PageSettingBiz;
import com.zalredex.core.entity.PageSetting;

import java.util.Map;

/**
 * 获取 工作页设置
 */
public class GetPageSettingCmd extends Params<PageSetting> {
    public GetPageSettingCmd(Map<String, Object> params, User user) {
        super(params, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public PageSetting execute(CommandContext commandContext) {
        return new PageSettingBiz().get(getString("sheetId"), getInt("sheetIndex"));
    }
}
