/*
 * Hands the whole request, including the servlet request and response given to the base class, to
 * AnalysisBiz.analysis and returns its JSON as is. Unlike the sheet analysis command, it does not
 * choose between snapshot and sheet, and it writes no operation log.
 */
package com.zalredex.core.cmd.analysis;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.core.biz.connect.analysis.AnalysisBiz;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QuickAnalysisCmd extends Params<JSONObject> {

    public QuickAnalysisCmd(Map<String, Object> request2Map, User user, HttpServletRequest request, HttpServletResponse response) {
        super(request2Map, user, request, response);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public JSONObject execute(CommandContext commandContext) {
        AnalysisBiz biz = new AnalysisBiz();
        return biz.analysis(this);
    }

}
