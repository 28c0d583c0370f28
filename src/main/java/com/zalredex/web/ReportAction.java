/*
 * Exposes the report-source, quick-analysis and recycle-bin calls under /edc/report as thin JSON
 * endpoints. Each method hands ActionProcessor.handleWithRight the request, the design RIGHT key
 * and a lambda. The lambda gets ReportServiceImpl for the calling user, feeds it the parameters
 * flattened by request2Map and wraps its answer in Result.ok. Calls whose service method returns
 * nothing answer an empty Result.ok(). Because PostAsGetFilter rewrites POST to GET before
 * matching, each @GET method also serves POST, and form fields are read the same way.
 */
package com.zalredex.web;

import com.zalredex.action.ActionProcessor;
import com.zalredex.action.ServiceUtil;
import com.zalredex.action.result.Result;
import com.zalredex.core.service.impl.ReportServiceImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Report sources (apps, tasks, modes, forms, databases, interfaces, files, esb), quick analysis and the recycle bin.
 */
@Path("/edc/report")
@Produces(BaseAction.JSON)
public class ReportAction extends BaseAction {

    @GET @Path("/getEdcApps")
    public String getEdcApps() {
        // request2Map is built inside the lambda, so the parameters are read only when the
        // processor runs it; a parameter sent twice contributes only its first value.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).getEdcApps(request2Map(request))));
    }

    @GET @Path("/edcTask")
    public String edcTask() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).edcTask(request2Map(request))));
    }

    @GET @Path("/cubeMode")
    public String cubeMode() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).cubeMode(request2Map(request))));
    }

    @GET @Path("/cubeForm")
    public String cubeForm() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).cubeForm(request2Map(request))));
    }

    @GET @Path("/dataBase")
    public String dataBase() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).dataBase(request2Map(request))));
    }

    @GET @Path("/quickAnalysis")
    public String quickAnalysis() {
        // Unlike its neighbours, the service also gets the raw request and response, besides the
        // flattened map.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).quickAnalysis(request2Map(request), request, response)));
    }

    @GET @Path("/quickSaveReportSheet")
    public String quickSaveReportSheet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).quickSaveReportSheet(request2Map(request))));
    }

    @GET @Path("/listReportSheet")
    public String listReportSheet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).listReportSheet(request2Map(request))));
    }

    @GET @Path("/getReportSheetById")
    public String getReportSheetById() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).getReportSheetById(request2Map(request))));
    }

    @GET @Path("/interfaces")
    public String interfaces() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).interfaces(request2Map(request))));
    }

    @GET @Path("/files")
    public String files() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).files(request2Map(request))));
    }

    @GET @Path("/reportMapperTable")
    public String reportMapperTable() {
        // reportMapperTable gets only the flattened map and no raw request, so a multi-valued
        // parameter arrives with its first value alone.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).reportMapperTable(request2Map(request))));
    }

    @GET @Path("/esb")
    public String esb() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).esb(request2Map(request))));
    }

    @GET @Path("/initInterface")
    public String initInterface() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // initInterface is called for its effect, and the answer carries only an empty
            // Result.ok().
            ServiceUtil.getService(ReportServiceImpl.class, user).initInterface(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/recycleList")
    public String recycleList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).recycleList(request2Map(request))));
    }

    @GET @Path("/resetDelete")
    public String resetDelete() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // The success answer of resetDelete holds no data, so a client learns the outcome only
            // from the JSON status the processor builds, the same api_status that exportZip reads.
            ServiceUtil.getService(ReportServiceImpl.class, user).resetDelete(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/deleteCheck")
    public String deleteCheck() {
        // deleteCheck's answer is returned as data; it resolves under /edc/report, so it does not
        // clash with /edc/report/dataset/deleteCheck in ReportDataSetAction.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).deleteCheck(request2Map(request))));
    }

    @GET @Path("/deleteForever")
    public String deleteForever() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // deleteForever answers no data; the whole parameter map goes to the service, so any
            // extra request fields reach it unchanged.
            ServiceUtil.getService(ReportServiceImpl.class, user).deleteForever(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/resetCheck")
    public String resetCheck() {
        // resetCheck's return value is sent back inside Result.ok.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportServiceImpl.class, user).resetCheck(request2Map(request))));
    }
}
