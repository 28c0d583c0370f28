/*
 * Routes each data-set operation to its own command object: groups, data sets, filters, temporary
 * and right tables, show and aggregate fields, columns, interface and ESB parameters, and
 * deletion. Every method builds a command from the request map and the inherited user, then runs
 * it through the inherited commandExecutor. Some methods also pass a data-set id or the servlet
 * request and response. A method returns the value execute yields, or drops it when the method is
 * void. The class keeps no fields of its own. The only logic beyond delegation is in
 * newDefaultDataSet, which writes fixed entries into the caller's map and then reuses the same
 * command as newDataSet.
 */
package com.zalredex.core.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalredex.action.Service;
import com.zalredex.consts.GCONST;
import com.zalredex.core.cmd.board.AddDataSetColumnsCmd;
import com.zalredex.core.cmd.board.DeleteDataSetColumnCmd;
import com.zalredex.core.cmd.board.GetDataSetColumnCmd;
import com.zalredex.core.cmd.dataset.CallEsbCmd;
import com.zalredex.core.cmd.dataset.ColumnsSettingCmd;
import com.zalredex.core.cmd.dataset.DataKeyCmd;
import com.zalredex.core.cmd.dataset.DataSetAggFieldsCmd;
import com.zalredex.core.cmd.dataset.DataSetFieldsCmd;
import com.zalredex.core.cmd.dataset.DataSetGroupListCmd;
import com.zalredex.core.cmd.dataset.DataSetGroupWithDsListCmd;
import com.zalredex.core.cmd.dataset.DataSetInfoBySheetIdCmd;
import com.zalredex.core.cmd.dataset.DataSetInfoCmd;
import com.zalredex.core.cmd.dataset.DataSetListCmd;
import com.zalredex.core.cmd.dataset.DataSetSplitKeyCmd;
import com.zalredex.core.cmd.dataset.DataSetTableFieldsCmd;
import com.zalredex.core.cmd.dataset.DelAggFieldsCmd;
import com.zalredex.core.cmd.dataset.DeleteCheckCmd;
import com.zalredex.core.cmd.dataset.DeleteDataSetCmd;
import com.zalredex.core.cmd.dataset.DeleteGroupCmd;
import com.zalredex.core.cmd.dataset.DoDeleteCmd;
import com.zalredex.core.cmd.dataset.DoDeleteRightSqlCmd;
import com.zalredex.core.cmd.dataset.FilterInfoCmd;
import com.zalredex.core.cmd.dataset.GetCheckSqlCmd;
import com.zalredex.core.cmd.dataset.GetEsbParamsCmd;
import com.zalredex.core.cmd.dataset.GetLogListCmd;
import com.zalredex.core.cmd.dataset.GetModeRightSqlCmd;
import com.zalredex.core.cmd.dataset.GetTableFieldsCmd;
import com.zalredex.core.cmd.dataset.InterfaceParamsCmd;
import com.zalredex.core.cmd.dataset.ListAllTablesCmd;
import com.zalredex.core.cmd.dataset.NewDataSetCmd;
import com.zalredex.core.cmd.dataset.NewDataSetGroupCmd;
import com.zalredex.core.cmd.dataset.RemoveDataSetFromSheetCmd;
import com.zalredex.core.cmd.dataset.ReplaceInterfaceParamsCmd;
import com.zalredex.core.cmd.dataset.RightTableInfoCmd;
import com.zalredex.core.cmd.dataset.SaveAggFieldsCmd;
import com.zalredex.core.cmd.dataset.SaveDataSetCmd;
import com.zalredex.core.cmd.dataset.SaveDataSetToSheetCmd;
import com.zalredex.core.cmd.dataset.SaveEsbParamsCmd;
import com.zalredex.core.cmd.dataset.SaveFilterCmd;
import com.zalredex.core.cmd.dataset.SaveInterfaceParamsCmd;
import com.zalredex.core.cmd.dataset.SaveRightTableCmd;
import com.zalredex.core.cmd.dataset.SaveShowFieldsCmd;
import com.zalredex.core.cmd.dataset.SaveTempTableCmd;
import com.zalredex.core.cmd.dataset.TempTableInfoCmd;
import com.zalredex.core.entity.DataSetShowField;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.entity.ReportDataSetFilter;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.entity.ReportDsRightTable;
import com.zalredex.core.service.ReportDataSetService;
import com.zalredex.util.DateUtil;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Declares no fields and reads user and commandExecutor from Service, so every command runs as
 * whatever user Service holds at the moment of the call.
 */
public class ReportDataSetServiceImpl extends Service implements ReportDataSetService {

    @Override
    public String newDataSetGroup(Map<String, Object> request2Map) {
        // The String the command yields is returned without any check or conversion.
        return commandExecutor.execute(new NewDataSetGroupCmd(request2Map, user));
    }

    @Override
    public List<LeftGroup> dataSetGroupList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetGroupListCmd(request2Map,user));
    }

    /**
     * Returns a raw Map, so callers get no type checking on its keys or values.
     */
    @Override
    public Map deleteGroup(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DeleteGroupCmd(request2Map,user));
    }

    /**
     * The same command class is reused by newDefaultDataSet, so a change to what it reads from the
     * map affects both entry points.
     */
    @Override
    public Map<String, Object> newDataSet(Map<String, Object> request2Map) {
        return commandExecutor.execute(new NewDataSetCmd(request2Map, user));
    }

    @Override
    public Map<String, Object> dataSetSplitKey(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetSplitKeyCmd(request2Map, user));
    }

    @Override
    public List<ReportDataSet> dataSetList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetListCmd(request2Map, user));
    }

    /**
     * The data-set id comes in as its own argument and goes to the command ahead of the map,
     * rather than being read from request2Map here.
     */
    @Override
    public ReportDataSet dataSetInfo(String dataSetId, Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetInfoCmd(dataSetId, request2Map, user));
    }

    @Override
    public List<LeftGroup> dataSetGroupWithDsList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetGroupWithDsListCmd(request2Map,user));
    }

    @Override
    public List<ReportDataSet> dataSetInfoBySheetId(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetInfoBySheetIdCmd(request2Map, user));
    }

    /**
     * Passes the live servlet request and response on to the command, the only method in this
     * class that does. Because the command holds the raw HTTP exchange, the caller must not commit
     * the response first.
     */
    @Override
    public Map<String, Object> dataKey(Map<String, Object> request2Map,HttpServletRequest request,HttpServletResponse response) {
        return commandExecutor.execute(new DataKeyCmd(request2Map, user,request,response));
    }

    @Override
    public Map<String, Object> getLogList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetLogListCmd(request2Map, user));
    }

    /**
     * Void: the result of execute is discarded, so a caller learns nothing back from the command
     * except through exceptions it throws.
     */
    @Override
    public void saveFilter(Map<String, Object> request2Map) {
        commandExecutor.execute(new SaveFilterCmd(request2Map, user));
    }

    @Override
    public ReportDataSetFilter filterInfo(Map<String, Object> request2Map) {
        return commandExecutor.execute(new FilterInfoCmd(request2Map, user));
    }

    @Override
    public Map<String, Object> getCheckSql(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetCheckSqlCmd(request2Map, user));
    }

    /**
     * Returns the ReportDataTable the command produces; tempTableInfo below reads the same kind of
     * object back.
     */
    @Override
    public ReportDataTable saveTempTable(Map<String, Object> request2Map) {
        return commandExecutor.execute(new SaveTempTableCmd(request2Map, user));
    }

    @Override
    public ReportDataTable tempTableInfo(Map<String, Object> request2Map) {
        return commandExecutor.execute(new TempTableInfoCmd(request2Map, user));
    }

    @Override
    public JSONObject columnsSetting(Map<String, Object> request2Map) {
        return commandExecutor.execute(new ColumnsSettingCmd(request2Map, user));
    }

    @Override
    public List<DataSetShowField> dataSetFields(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetFieldsCmd(request2Map, user));
    }

    /**
     * Runs DataSetAggFieldsCmd; saveAggFields and delAggFields use separate commands, and this
     * class links them in no way.
     */
    @Override
    public Map<String, Object> dataSetaggFields(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetAggFieldsCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> saveAggFields(Map<String, Object> request2Map) {
        return commandExecutor.execute(new SaveAggFieldsCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> dataSetTableFields(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetTableFieldsCmd(request2Map,user));
    }

    @Override
    public void saveShowFields(Map<String, Object> request2Map) {
         // Any value from execute is discarded, as in the other void methods.
         commandExecutor.execute(new SaveShowFieldsCmd(request2Map, user));
    }

    /**
     * This command and the next two come from the board command package, not the dataset package,
     * even though they act on data-set columns.
     */
    @Override
    public Map<String, Object> addDataSetColumns(Map<String, Object> request2Map) {
        return commandExecutor.execute(new AddDataSetColumnsCmd(request2Map, user));
    }

    @Override
    public Map<String, Object> getDataSetColumn(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetDataSetColumnCmd(request2Map,user));
    }

    @Override
    public void deleteDataSetColumn(Map<String, Object> request2Map) {
        commandExecutor.execute(new DeleteDataSetColumnCmd(request2Map, user));
    }

    @Override
    public void removeDataSetFromSheet(Map<String, Object> request2Map) {
        commandExecutor.execute(new RemoveDataSetFromSheetCmd(request2Map, user));
    }

    @Override
    public void saveDataSetToSheet(Map<String, Object> request2Map) {
        commandExecutor.execute(new SaveDataSetToSheetCmd(request2Map, user));
    }

    /**
     * The three interface-parameter methods each run their own command with the same map and user.
     * No order between them is enforced here.
     */
    @Override
    public Map<String, Object> interfaceParams(Map<String, Object> request2Map) {
        return commandExecutor.execute(new InterfaceParamsCmd(request2Map,user));
    }

    @Override
    public Map<String, Object> replaceInterfaceParams(Map<String, Object> request2Map) {
        return commandExecutor.execute(new ReplaceInterfaceParamsCmd(request2Map,user));
    }

    @Override
    public void saveInterfaceParams(Map<String, Object> request2Map) {
        commandExecutor.execute(new SaveInterfaceParamsCmd(request2Map, user));
    }

    @Override
    public Map<String, Object> getEsbParams(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetEsbParamsCmd(request2Map, user));
    }

    @Override
    public void saveEsbParams(Map<String, Object> request2Map) {
        commandExecutor.execute(new SaveEsbParamsCmd(request2Map, user));
    }

    /**
     * Returns the String the command yields as it is; the request map and user are its only
     * inputs.
     */
    @Override
    public String callEsb(Map<String, Object> request2Map) {
        return commandExecutor.execute(new CallEsbCmd(request2Map, user));
    }

    @Override
    public List<ReportDataTable> listAllTables(Map<String, Object> request2Map) {
        return commandExecutor.execute(new ListAllTablesCmd(request2Map, user));
    }

    /**
     * Takes the id separately in the same way as dataSetInfo, and passes it first to
     * SaveDataSetCmd.
     */
    @Override
    public Map<String, Object> saveDataSet(String dataSetId,Map<String, Object> request2Map) {
        return commandExecutor.execute(new SaveDataSetCmd(dataSetId,request2Map, user));
    }

    @Override
    public List<ReportDataTableField> getTableFields(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetTableFieldsCmd(request2Map, user));
    }

    /**
     * delete, deleteCheck and doDelete are three separate entry points. Nothing here makes a check
     * run before a delete, so callers or the commands must keep any such order.
     */
    @Override
    public void delete(Map<String, Object> request2Map) {
        commandExecutor.execute(new DeleteDataSetCmd(request2Map, user));
    }

    /**
     * Uses the dataset-package DeleteCheckCmd. ReportServiceImpl imports a different class of the
     * same simple name from the report package.
     */
    @Override
    public Map<String, Object> deleteCheck(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DeleteCheckCmd(request2Map, user));
    }

    @Override
    public void doDelete(Map<String, Object> request2Map) {
        commandExecutor.execute(new DoDeleteCmd(request2Map, user));
    }

    /**
     * Creates a data set with fixed settings by filling the caller's map and then running
     * NewDataSetCmd, exactly as newDataSet would.
     */
    @Override
    public String newDefaultDataSet(Map<String, Object> request2Map) {
        // Writes straight into the caller's map. Any template, templateid, groupId or name already
        // there is overwritten, and the caller sees the new values afterwards.
        request2Map.put("template", "DataBase");
        // The template id is the constant GCONST.SYS_LOCAL_POOLNAME, paired with the DataBase
        // template set above.
        request2Map.put("templateid", GCONST.SYS_LOCAL_POOLNAME);
        request2Map.put("groupId", "default");
        // String concatenation builds the name. With sheetName "Sales" the name is "Sales-"
        // followed by the text DateUtil.getNowDateTimeStr returns. If the map has no sheetName,
        // the concatenation writes the word null in its place.
        String name = request2Map.get("sheetName")+"-"+ DateUtil.getNowDateTimeStr();
        request2Map.put("name", name);
        // Takes the datasetId entry from the map the command returns and converts it with
        // Util.null2String, so the result is a String whatever the entry's type.
        return Util.null2String(commandExecutor.execute(new NewDataSetCmd(request2Map, user)).get("datasetId"));
    }

    /**
     * Returns a ReportDataTable, while rightTableInfo below returns a ReportDsRightTable, so
     * saving and reading back give different types.
     */
    @Override
    public ReportDataTable saveRightTable(Map<String, Object> request2Map) {
        return commandExecutor.execute(new SaveRightTableCmd(request2Map, user));
    }

    @Override
    public ReportDsRightTable rightTableInfo(Map<String, Object> request2Map) {
        return commandExecutor.execute(new RightTableInfoCmd(request2Map,user));
    }

    /**
     * Void: the value from the right-SQL delete command is dropped.
     */
    @Override
    public void doDeleteRightSql(Map<String, Object> request2Map) {
        commandExecutor.execute(new DoDeleteRightSqlCmd(request2Map, user));
    }

    /**
     * Returns the command's map unchanged; this class adds no keys to it.
     */
    @Override
    public Map<String, Object> getModeRightSql(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetModeRightSqlCmd(request2Map, user));
    }

    /**
     * Any result of the command is discarded.
     */
    @Override
    public void delAggFields(Map<String, Object> request2Map) {
        commandExecutor.execute(new DelAggFieldsCmd(request2Map, user));
    }

}
