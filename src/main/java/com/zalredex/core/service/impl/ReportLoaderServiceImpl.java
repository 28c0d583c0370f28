/*
 * Exposes data-loader operations by wrapping each call in a command run by the inherited
 * commandExecutor. These cover listing sources, tables and fields, saving loaders and configs,
 * running loaders, status and reset, deletion, export and upload. Most methods pass the request
 * map and the inherited user. runDataLoader, getDataLoader and resetStatus also pass a uuid.
 * uploadLoader takes its inputs and its User as parameters instead of a map. No state is kept
 * between calls in this class, so anything linking a run to later status or reset calls has to
 * travel in the arguments.
 */
package com.zalredex.core.service.impl;

import com.zalredex.action.Service;
import com.zalredex.bus.impl.User;
import com.zalredex.core.cmd.loader.DelDataLoaderCmd;
import com.zalredex.core.cmd.loader.ExportLoaderCmd;
import com.zalredex.core.cmd.loader.GetAllFieldsCmd;
import com.zalredex.core.cmd.loader.GetAllTablesCmd;
import com.zalredex.core.cmd.loader.GetDataLoaderCmd;
import com.zalredex.core.cmd.loader.GetDataLoaderConfigCmd;
import com.zalredex.core.cmd.loader.GetDataLoaderListCmd;
import com.zalredex.core.cmd.loader.GetDataSetFieldListCmd;
import com.zalredex.core.cmd.loader.GetDataSourceListCmd;
import com.zalredex.core.cmd.loader.GetModeInfoCmd;
import com.zalredex.core.cmd.loader.GetRunStatusCmd;
import com.zalredex.core.cmd.loader.ResetStatusCmd;
import com.zalredex.core.cmd.loader.RunDataLoaderCmd;
import com.zalredex.core.cmd.loader.SaveDataLoaderCmd;
import com.zalredex.core.cmd.loader.SaveDataLoaderConfigCmd;
import com.zalredex.core.cmd.loader.UploadLoaderCmd;
import com.zalredex.core.entity.DataLoaderConfigs;
import com.zalredex.core.entity.LeftGroup;
import com.zalredex.core.entity.ReportDataLoader;
import com.zalredex.core.entity.ReportDataLoaderWithGroupList;
import com.zalredex.core.entity.ReportDataTable;
import com.zalredex.core.entity.ReportDataTableField;
import com.zalredex.core.service.ReportLoaderService;

import java.util.List;
import java.util.Map;

public class ReportLoaderServiceImpl extends Service implements  ReportLoaderService {
    @Override
    public List<LeftGroup> getDataSourceList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetDataSourceListCmd(request2Map, user));
    }

    @Override
    public List<ReportDataTable> getAllTables(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetAllTablesCmd(request2Map, user));
    }

    @Override
    public List<ReportDataTableField> getAllFields(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetAllFieldsCmd(request2Map, user));
    }

    /**
     * saveDataLoaderConfig and saveDataLoader run separate commands. This class does not require
     * either to come first.
     */
    @Override
    public void saveDataLoaderConfig(Map<String, Object> request2Map) {
        commandExecutor.execute(new SaveDataLoaderConfigCmd(request2Map, user));
    }

    @Override
    public void saveDataLoader(Map<String, Object> request2Map) {
        commandExecutor.execute(new SaveDataLoaderCmd(request2Map, user));
    }

    @Override
    public List<ReportDataLoader> getDataLoaderList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetDataLoaderListCmd(request2Map, user));
    }

    @Override
    public DataLoaderConfigs getDataLoaderConfig(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetDataLoaderConfigCmd(request2Map, user));
    }

    /**
     * The uuid goes to the command as a third argument after the user; getDataLoader and
     * resetStatus pass theirs the same way.
     */
    @Override
    public Map<String, String> runDataLoader(Map<String,Object> request2Map,String uuid) {
        return commandExecutor.execute(new RunDataLoaderCmd(request2Map,user,uuid));
    }

    /**
     * Returns a raw List of Map, so element keys and values are unchecked at compile time.
     */
    @Override
    public List<Map> getModeInfo(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetModeInfoCmd(request2Map, user));
    }

    /**
     * Unlike the run and reset calls, this takes no uuid, so the command's only inputs are the map
     * and user.
     */
    @Override
    public Map<String, Object> getRunStatus(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetRunStatusCmd(request2Map, user));
    }

    @Override
    public List<ReportDataTableField> getDataSetFieldList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetDataSetFieldListCmd(request2Map, user));
    }

    @Override
    public void delDataLoader(Map<String, Object> request2Map) {
        commandExecutor.execute(new DelDataLoaderCmd(request2Map, user));
    }

    @Override
    public ReportDataLoaderWithGroupList getDataLoader(Map<String, Object> request2Map,String uuid) {
        return commandExecutor.execute(new GetDataLoaderCmd(request2Map,user,uuid));
    }

    @Override
    public void resetStatus(Map<String, Object> request2Map,String uuid) {
        // Void: whatever the reset command yields is discarded.
        commandExecutor.execute(new ResetStatusCmd(request2Map,user,uuid));
    }

    /**
     * The parameter is named paramsMap but is used like request2Map elsewhere and goes to the
     * command with the inherited user.
     */
    @Override
    public String exportLoader(Map<String,Object> paramsMap) {
        return commandExecutor.execute(new ExportLoaderCmd(paramsMap,user));
    }

    /**
     * The User parameter has the same name as the inherited field and hides it, so the command
     * gets the caller's User. The arguments reach the command in the same order as the signature
     * lists them.
     */
    @Override
    public Map<String, String> uploadLoader(String groupId,String zipurl,Map fieldMap,User user) {
        return commandExecutor.execute(new UploadLoaderCmd(groupId,zipurl,fieldMap,user));
    }

}
