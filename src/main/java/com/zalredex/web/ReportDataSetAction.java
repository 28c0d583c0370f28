/*
 * Serves data-set groups, data sets, their tables, fields, columns, filters, right tables and
 * interface and ESB parameters under /edc/report/dataset. Every method runs
 * ActionProcessor.handleWithRight with the design RIGHT key. Inside the lambda it gets
 * ReportDataSetServiceImpl for the calling user and passes it the request parameters flattened by
 * request2Map. Service methods that return a value have it wrapped in Result.ok; void ones are
 * called for their effect and answer an empty Result.ok(). PostAsGetFilter lets each @GET method
 * serve POST as well, so form bodies reach request2Map.
 */
package com.zalredex.web;

import com.zalredex.action.ActionProcessor;
import com.zalredex.action.ServiceUtil;
import com.zalredex.action.result.Result;
import com.zalredex.core.service.impl.ReportDataSetServiceImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Data sets, their tables, fields, filters and interface parameters.
 */
@Path("/edc/report/dataset")
@Produces(BaseAction.JSON)
public class ReportDataSetAction extends BaseAction {

    @GET @Path("/newDataSetGroup")
    public String newDataSetGroup() {
        // request2Map keeps the first value of each parameter, so a client that repeats a key to
        // send a list passes only its first element here.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).newDataSetGroup(request2Map(request))));
    }

    @GET @Path("/dataSetGroupList")
    public String dataSetGroupList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetGroupList(request2Map(request))));
    }

    @GET @Path("/deleteGroup")
    public String deleteGroup() {
        // deleteGroup returns the service's answer rather than an empty Result.ok(), so whatever
        // the service returns reaches the client.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).deleteGroup(request2Map(request))));
    }

    @GET @Path("/newDataSet")
    public String newDataSet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).newDataSet(request2Map(request))));
    }

    @GET @Path("/dataSetSplitKey")
    public String dataSetSplitKey() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetSplitKey(request2Map(request))));
    }

    @GET @Path("/dataSetList")
    public String dataSetList() {
        // dataSetList sends back the service's answer; as in each method here, the service is
        // fetched per call for the user the processor resolved.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetList(request2Map(request))));
    }

    @GET @Path("/dataSetInfo")
    public String dataSetInfo() {
        // dataSetId is read by getParameter, giving the first value or null when absent, and also
        // travels in the map.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetInfo(request.getParameter("dataSetId"), request2Map(request))));
    }

    @GET @Path("/dataSetGroupWithDsList")
    public String dataSetGroupWithDsList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetGroupWithDsList(request2Map(request))));
    }

    @GET @Path("/dataSetInfoBySheetId")
    public String dataSetInfoBySheetId() {
        // dataSetInfoBySheetId reads its keys from the map only, unlike dataSetInfo, which also
        // takes dataSetId as an argument.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetInfoBySheetId(request2Map(request))));
    }

    @GET @Path("/dataKey")
    public String dataKey() {
        // dataKey is the one call here that also hands the raw request and response to the
        // service.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataKey(request2Map(request), request, response)));
    }

    @GET @Path("/getLogList")
    public String getLogList() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).getLogList(request2Map(request))));
    }

    @GET @Path("/saveFilter")
    public String saveFilter() {
        // saveFilter is called for its effect, and the reply is an empty Result.ok().
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveFilter(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/filterInfo")
    public String filterInfo() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).filterInfo(request2Map(request))));
    }

    @GET @Path("/getCheckSql")
    public String getCheckSql() {
        // getCheckSql's return value goes back as data; like every call here, it needs the design
        // right.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).getCheckSql(request2Map(request))));
    }

    @GET @Path("/saveTempTable")
    public String saveTempTable() {
        // saveTempTable, unlike saveFilter, sends the service's return value back to the client.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveTempTable(request2Map(request))));
    }

    @GET @Path("/tempTableInfo")
    public String tempTableInfo() {
        // tempTableInfo passes only the map, so the client must send every key the service reads
        // as a request parameter.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).tempTableInfo(request2Map(request))));
    }

    @GET @Path("/columnsSetting")
    public String columnsSetting() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).columnsSetting(request2Map(request))));
    }

    @GET @Path("/dataSetFields")
    public String dataSetFields() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetFields(request2Map(request))));
    }

    @GET @Path("/dataSetaggFields")
    public String dataSetaggFields() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetaggFields(request2Map(request))));
    }

    @GET @Path("/saveAggFields")
    public String saveAggFields() {
        // saveAggFields returns the service's answer, while delAggFields at the end of the class
        // answers no data.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveAggFields(request2Map(request))));
    }

    @GET @Path("/dataSetTableFields")
    public String dataSetTableFields() {
        // dataSetTableFields and getTableFields further down are separate service methods; both
        // return data from the flattened map.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).dataSetTableFields(request2Map(request))));
    }

    @GET @Path("/saveShowFields")
    public String saveShowFields() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // saveShowFields gives no data back, only the processor's JSON status.
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveShowFields(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/addDataSetColumns")
    public String addDataSetColumns() {
        // addDataSetColumns passes its result back inside Result.ok, while deleteDataSetColumn
        // below answers no data.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).addDataSetColumns(request2Map(request))));
    }

    @GET @Path("/getDataSetColumn")
    public String getDataSetColumn() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).getDataSetColumn(request2Map(request))));
    }

    @GET @Path("/deleteDataSetColumn")
    public String deleteDataSetColumn() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).deleteDataSetColumn(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/removeDataSetFromSheet")
    public String removeDataSetFromSheet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // removeDataSetFromSheet and saveDataSetToSheet both take the whole map and answer an
            // empty Result.ok().
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).removeDataSetFromSheet(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/saveDataSetToSheet")
    public String saveDataSetToSheet() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // An exception thrown by the service skips return Result.ok(), leaving the processor
            // to build the failure JSON.
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveDataSetToSheet(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/interfaceParams")
    public String interfaceParams() {
        // interfaceParams answers data; all request fields, including unrelated ones, enter the
        // map the service sees.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).interfaceParams(request2Map(request))));
    }

    @GET @Path("/replaceInterfaceParams")
    public String replaceInterfaceParams() {
        // replaceInterfaceParams hands back the service's answer, whereas saveInterfaceParams
        // below answers no data.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).replaceInterfaceParams(request2Map(request))));
    }

    @GET @Path("/saveInterfaceParams")
    public String saveInterfaceParams() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveInterfaceParams(request2Map(request));
            // saveInterfaceParams is called for its effect only, so the client gets an empty
            // Result.ok().
            return Result.ok();
        });
    }

    @GET @Path("/getEsbParams")
    public String getEsbParams() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).getEsbParams(request2Map(request))));
    }

    @GET @Path("/saveEsbParams")
    public String saveEsbParams() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveEsbParams(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/callEsb")
    public String callEsb() {
        // callEsb returns whatever the service answers for the map, wrapped in Result.ok.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).callEsb(request2Map(request))));
    }

    @GET @Path("/listAllTables")
    public String listAllTables() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).listAllTables(request2Map(request))));
    }

    @GET @Path("/saveDataSet")
    public String saveDataSet() {
        // saveDataSet, like dataSetInfo, reads dataSetId separately through getParameter; when the
        // key is absent, the service receives null there and the map lacks the key.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveDataSet(request.getParameter("dataSetId"), request2Map(request))));
    }

    @GET @Path("/getTableFields")
    public String getTableFields() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).getTableFields(request2Map(request))));
    }

    @GET @Path("/delete")
    public String delete() {
        // delete answers no data; its path resolves to /edc/report/dataset/delete, next to the
        // separate doDelete call.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).delete(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/deleteCheck")
    public String deleteCheck() {
        // This deleteCheck is reached as /edc/report/dataset/deleteCheck, apart from the one in
        // ReportAction at /edc/report/deleteCheck, and it sends its result back.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).deleteCheck(request2Map(request))));
    }

    @GET @Path("/doDelete")
    public String doDelete() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // doDelete, like delete, answers an empty Result.ok(); only the service method called
            // differs.
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).doDelete(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/newDefaultDataSet")
    public String newDefaultDataSet() {
        // newDefaultDataSet sends back the service's return value.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).newDefaultDataSet(request2Map(request))));
    }

    @GET @Path("/saveRightTable")
    public String saveRightTable() {
        // saveRightTable sends back the service's return value inside Result.ok.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).saveRightTable(request2Map(request))));
    }

    @GET @Path("/rightTableInfo")
    public String rightTableInfo() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).rightTableInfo(request2Map(request))));
    }

    @GET @Path("/doDeleteRightSql")
    public String doDeleteRightSql() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // doDeleteRightSql is called for its effect, and the reply holds no data.
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).doDeleteRightSql(request2Map(request));
            return Result.ok();
        });
    }

    @GET @Path("/getModeRightSql")
    public String getModeRightSql() {
        // getModeRightSql returns its service's answer and passes only the flattened map.
        return ActionProcessor.handleWithRight(request, RIGHT, user -> Result.ok(ServiceUtil.getService(ReportDataSetServiceImpl.class, user).getModeRightSql(request2Map(request))));
    }

    @GET @Path("/delAggFields")
    public String delAggFields() {
        return ActionProcessor.handleWithRight(request, RIGHT, user -> {
            // delAggFields answers no data; an exception from the service skips Result.ok(), so
            // the processor answers with its failure JSON instead.
            ServiceUtil.getService(ReportDataSetServiceImpl.class, user).delAggFields(request2Map(request));
            return Result.ok();
        });
    }
}
