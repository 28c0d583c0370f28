/*
 * Saves the page setting of a report sheet. The pageSetting request value is read as a PageSetting
 * object and passed to PageSettingBiz together with sheetId.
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
 * 保存 工作页设置
 *
 */
public class SavePageSettingCmd extends Params<Void> {
    public SavePageSettingCmd(Map<String, Object> map, User user) {
        super(map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        // Unlike GetPageSettingCmd, only sheetId is sent alongside the object; no sheetIndex
        // request value is read here.
        PageSetting setting = getObject(PageSetting.class, "pageSetting");
        String sheetId = getString("sheetId");
        new PageSettingBiz().save(sheetId, setting);
        return null;
    }
}
