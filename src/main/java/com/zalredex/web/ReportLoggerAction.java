/*
 * Exposes the operation log service under /edc/report/logger: both GET handlers check the
 * inherited RIGHT through ActionProcessor.handleWithRight, get a ReportLoggerServiceImpl for the
 * user, pass the request parameters as a map and wrap the answer in Result.ok.
 */
package com.zalredex.web;

import com.zalredex.action.ActionProcessor;
import com.zalredex.action.ServiceUtil;
import com.zalredex.action.result.Result;
import com.zalredex.core.service.impl.ReportLoggerServiceImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * The operation log and its rollback.
 */
@Path("/edc/report/logger")
@Produces(BaseAction.JSON)
public class ReportLoggerAction extends BaseAction {

    @GET @Path("/getLoggerList")
    public String getLoggerList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoggerServiceImpl.class, user).getLoggerList(request2Map(request))));
    }

    @GET @Path("/rollback")
    public String rollback() {
        // Rollback is a GET like the listing, and it hands back whatever the service returns.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoggerServiceImpl.class, user).rollback(request2Map(request))));
    }
}
