/*
 * Handles report-level operations by turning each call into a command for the inherited
 * commandExecutor. These cover EDC lookups, quick analysis and quick save, report-sheet listing
 * and lookup, mapper tables, interface initialisation, and the recycle-list, reset and
 * delete-forever commands with their checks. Each command gets the request map and the inherited
 * user. quickAnalysis also passes the servlet request and response. The class holds no state, so
 * each call stands alone.
 */
package com.zalredex.core.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Service;
import com.zalredex.core.cmd.analysis.QuickAnalysisCmd;
import com.zalredex.core.cmd.analysis.QuickSaveReportSheetCmd;
import com.zalredex.core.cmd.dataset.InitInterfaceCmd;
import com.zalredex.core.cmd.edc.EsbCmd;
import com.zalredex.core.cmd.edc.GetCubeFormCmd;
import com.zalredex.core.cmd.edc.GetCubeModeCmd;
import com.zalredex.core.cmd.edc.GetDataBaseCmd;
import com.zalredex.core.cmd.edc.GetEdcAppsCmd;
import com.zalredex.core.cmd.edc.GetEdcTaskCmd;
import com.zalredex.core.cmd.edc.GetFilesCmd;
import com.zalredex.core.cmd.edc.InterfacesCmd;
import com.zalredex.core.cmd.report.DeleteCheckCmd;
import com.zalredex.core.cmd.report.DeleteForeverCmd;
import com.zalredex.core.cmd.report.GetReportMapperTableCmd;
import com.zalredex.core.cmd.report.GetReportSheetByIdCmd;
import com.zalredex.core.cmd.report.ListReportSheetCmd;
import com.zalredex.core.cmd.report.RecycleListCmd;
import com.zalredex.core.cmd.report.ResetCheckCmd;
import com.zalredex.core.cmd.report.ResetDeleteCmd;
import com.zalredex.core.entity.ReportMapperTable;
import com.zalredex.core.entity.ReportSheet;
import com.zalredex.core.service.ReportService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportServiceImpl extends Service implements ReportService {

    @Override
    public Map<String, Object> getEdcApps(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetEdcAppsCmd(request2Map,user));
    }

    /**
     * The method names drop the Get prefix of their commands: edcTask runs GetEdcTaskCmd, and
     * cubeMode, cubeForm, dataBase and files follow the same pattern.
     */
    @Override
    public Map<String, Object> edcTask(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetEdcTaskCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> cubeMode(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetCubeModeCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> cubeForm(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetCubeFormCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> dataBase(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetDataBaseCmd(request2Map,user));
    }

    /**
     * Hands the raw servlet request and response to the command together with the map, so the
     * command can act on the HTTP exchange directly.
     */
    @Override
    public JSONObject quickAnalysis(Map<String, Object> request2Map, HttpServletRequest request, HttpServletResponse response) {
        return commandExecutor.execute(new QuickAnalysisCmd(request2Map,user, request, response));
    }

    /**
     * Returns the String the save command yields, unchanged.
     */
    @Override
    public String quickSaveReportSheet(Map<String, Object> request2Map) {
        return commandExecutor.execute(new QuickSaveReportSheetCmd(request2Map,user));
    }

    @Override
    public List<ReportSheet> listReportSheet(Map<String, Object> request2Map) {
        return commandExecutor.execute(new ListReportSheetCmd(request2Map,user));
    }


    @Override
    public ReportSheet getReportSheetById(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetReportSheetByIdCmd(request2Map, user));
    }

    @Override
    public Map<String, Object> interfaces(Map<String, Object> request2Map) {
        return commandExecutor.execute(new InterfacesCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> files(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetFilesCmd(request2Map,user));
    }

    @Override
    public List<ReportMapperTable> reportMapperTable(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetReportMapperTableCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> esb(Map<String, Object> request2Map) {
        return commandExecutor.execute(new EsbCmd(request2Map,user));
    }

    /**
     * Its command comes from the dataset command package, unlike the edc-package commands the
     * nearby methods use.
     */
    @Override
    public void initInterface(Map<String, Object> request2Map) {
        commandExecutor.execute(new InitInterfaceCmd(request2Map, user));
    }

    /**
     * recycleList, resetDelete, deleteCheck, deleteForever and resetCheck each run an independent
     * command. This class enforces no check-before-action order among them.
     */
    @Override
    public Map<String, Object> recycleList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new RecycleListCmd(request2Map,user));
    }

    @Override
    public void resetDelete(Map<String, Object> request2Map) {
        commandExecutor.execute(new ResetDeleteCmd(request2Map, user));
    }

    /**
     * Uses the report-package DeleteCheckCmd, not the dataset one of the same name used by
     * ReportDataSetServiceImpl. Importing both in one file would need fully qualified names.
     */
    @Override
    public Map<String, Object> deleteCheck(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DeleteCheckCmd(request2Map,user));
    }

    /**
     * Void: the command's result, if any, is discarded.
     */
    @Override
    public void deleteForever(Map<String, Object> request2Map) {
        commandExecutor.execute(new DeleteForeverCmd(request2Map, user));
    }

    @Override
    public Map<String, Object> resetCheck(Map<String, Object> request2Map) {
        return commandExecutor.execute(new ResetCheckCmd(request2Map,user));
    }


}
