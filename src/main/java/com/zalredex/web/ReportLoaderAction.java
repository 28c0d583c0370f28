/*
 * Exposes the data loader service as JSON endpoints under /edc/report/loader, all of them
 * answering GET. Each handler except exportLoader goes through ActionProcessor.handleWithRight
 * with the inherited RIGHT, which hands its lambda a user. The lambda asks ServiceUtil for a
 * ReportLoaderServiceImpl bound to that user, passes it the request parameters as a map from
 * request2Map, and wraps the outcome in Result.ok. The request and the right come from BaseAction,
 * and the class declares no fields, so no handler keeps state between calls.
 */
package com.zalredex.web;

import com.zalredex.action.ActionProcessor;
import com.zalredex.action.ServiceUtil;
import com.zalredex.action.result.Result;
import com.zalredex.core.service.impl.ReportLoaderServiceImpl;
import com.zalredex.util.Util;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Data loaders: their sources, configuration, runs, export and import.
 */
@Path("/edc/report/loader")
@Produces(BaseAction.JSON)
public class ReportLoaderAction extends BaseAction {

    @GET @Path("/getDataSourceList")
    public String getDataSourceList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getDataSourceList(request2Map(request))));
    }

    @GET @Path("/getAllTables")
    public String getAllTables() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getAllTables(request2Map(request))));
    }

    @GET @Path("/getAllFields")
    public String getAllFields() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getAllFields(request2Map(request))));
    }

    @GET @Path("/saveDataLoaderConfig")
    public String saveDataLoaderConfig() {
        // Saving answers an empty Result.ok, so the client learns only that the call returned, not
        // what was stored; saveDataLoader, delDataLoader and resetStatus follow the same pattern.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportLoaderServiceImpl.class, user).saveDataLoaderConfig(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/saveDataLoader")
    public String saveDataLoader() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportLoaderServiceImpl.class, user).saveDataLoader(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/getDataLoaderList")
    public String getDataLoaderList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getDataLoaderList(request2Map(request))));
    }

    @GET @Path("/getDataLoaderConfig")
    public String getDataLoaderConfig() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getDataLoaderConfig(request2Map(request))));
    }

    @GET @Path("/runDataLoader")
    public String runDataLoader() {
        // Besides the full parameter map, the uuid parameter is read out and passed on its own, as
        // in getDataLoader and resetStatus. A request without it passes null, since getParameter
        // answers null for an absent parameter.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).runDataLoader(request2Map(request), request.getParameter("uuid"))));
    }

    @GET @Path("/getModeInfo")
    public String getModeInfo() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getModeInfo(request2Map(request))));
    }

    @GET @Path("/getRunStatus")
    public String getRunStatus() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getRunStatus(request2Map(request))));
    }

    @GET @Path("/getDataSetFieldList")
    public String getDataSetFieldList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getDataSetFieldList(request2Map(request))));
    }

    @GET @Path("/delDataLoader")
    public String delDataLoader() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportLoaderServiceImpl.class, user).delDataLoader(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/getDataLoader")
    public String getDataLoader() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).getDataLoader(request2Map(request), request.getParameter("uuid"))));
    }

    @GET @Path("/resetStatus")
    public String resetStatus() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportLoaderServiceImpl.class, user).resetStatus(request2Map(request), request.getParameter("uuid"));
            return Result.ok();
        });
    }

    @GET @Path("/exportLoader")
    @Produces({ZIP, JSON})
    public Response exportLoader() throws IOException {
        // Unlike the other handlers, export builds no Result: exportZip receives a callback that
        // takes the user and parameter map, and returns a JAX-RS Response with the file name
        // loader.zip. That is why the method produces both ZIP and JSON and may throw IOException.
        return exportZip("loader.zip", (user, map) -> ServiceUtil.getService(ReportLoaderServiceImpl.class, user).exportLoader(map));
    }

    @GET @Path("/uploadLoader")
    public String uploadLoader() {
        // Import takes the groupId parameter, which Util.null2String turns into an empty string
        // when it is absent, plus importZipUrl() and uploadFields() from BaseAction. It also
        // passes the user, so the service receives the user as an argument as well as being bound
        // to it.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportLoaderServiceImpl.class, user).uploadLoader(Util.null2String(request.getParameter("groupId")), importZipUrl(), uploadFields(), user)));
    }
}
