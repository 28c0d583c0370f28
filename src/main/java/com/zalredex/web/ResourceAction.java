/*
 * Exposes the resource service under /edc/report/resource as five GET handlers with one shape.
 * ActionProcessor.handleWithRight checks the inherited RIGHT and supplies the user, ServiceUtil
 * gives a ResourceServiceImpl bound to that user, request2Map turns the request parameters into
 * its argument, and Result.ok wraps the service's answer as JSON.
 */
package com.zalredex.web;

import com.zalredex.action.ActionProcessor;
import com.zalredex.action.ServiceUtil;
import com.zalredex.action.result.Result;
import com.zalredex.core.service.impl.ResourceServiceImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * The resource list: data sets and reports, and templates.
 */
@Path("/edc/report/resource")
@Produces(BaseAction.JSON)
public class ResourceAction extends BaseAction {

    @GET @Path("/getResourceList")
    public String getResourceList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ResourceServiceImpl.class, user).getResourceList(request2Map(request))));
    }

    @GET @Path("/getTemplateList")
    public String getTemplateList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ResourceServiceImpl.class, user).getTemplateList(request2Map(request))));
    }

    @GET @Path("/saveDataset")
    public String saveDataset() {
        // Unlike the loader saves, saveDataset and deleteResource pass the service's return value
        // back to the client rather than an empty result.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ResourceServiceImpl.class, user).saveDataset(request2Map(request))));
    }

    @GET @Path("/getDataSet")
    public String getDataSet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ResourceServiceImpl.class, user).getDataSet(request2Map(request))));
    }

    @GET @Path("/deleteResource")
    public String deleteResource() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ResourceServiceImpl.class, user).deleteResource(request2Map(request))));
    }
}
