/*
 * Delegates to AnalysisBiz.updateQuickReportSheet and returns its string result directly. It
 * passes itself, so the biz layer reads the parameters through this command's getters, and the
 * command adds no logging of its own.
 */
package com.zalredex.core.cmd.analysis;

import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;

import java.util.Map;

public class QuickSaveReportSheetCmd extends Params<String> {

    public QuickSaveReportSheetCmd(Map<String, Object> request2Map, User user) {
        super(request2Map, user);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public String execute(CommandContext commandContext) {
        return new AnalysisBiz().updateQuickReportSheet(this);
    }

}
