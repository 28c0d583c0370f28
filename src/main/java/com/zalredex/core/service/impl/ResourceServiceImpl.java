/*
 * Handles resource requests by wrapping the request map and the inherited user in a command object
 * and running it through the inherited commandExecutor, returning whatever that command produces.
 * Listing resources, listing templates, saving a dataset and reading one dataset each map to one
 * command, while deletion picks its command from the request's resource type.
 */
package com.zalredex.core.service.impl;

import com.zalredex.action.Service;
import com.zalredex.core.cmd.board.DeleteSheetCmd;
import com.zalredex.core.cmd.dataset.DataSetInfoCmd;
import com.zalredex.core.cmd.dataset.DeleteDataSetCmd;
import com.zalredex.core.cmd.dataset.NewDataSetCmd;
import com.zalredex.core.cmd.resource.GetResourceListCmd;
import com.zalredex.core.cmd.resource.GetTemplateListCmd;
import com.zalredex.core.entity.ReportDataSet;
import com.zalredex.core.service.ResourceService;
import com.zalredex.util.Util;

import java.util.Map;

public class ResourceServiceImpl extends Service implements ResourceService {

    @Override
    public Map<String, Object> getResourceList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetResourceListCmd(request2Map, user));
    }

    @Override
    public Map<String, Object> getTemplateList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetTemplateListCmd(request2Map, user));

    }

    @Override
    public Map<String, Object> saveDataset(Map<String, Object> request2Map) {
        return commandExecutor.execute(new NewDataSetCmd(request2Map, user));
    }

    @Override
    public ReportDataSet getDataSet(Map<String, Object> request2Map) {
        return commandExecutor.execute(new DataSetInfoCmd(request2Map, user));
    }

    @Override
    public boolean deleteResource(Map<String, Object> request2Map) {
        String resourceType = Util.null2String(request2Map.get("resourceType"));
        // Only "dataset" and "report" run a delete command, and the literal-first equals copes
        // with a null type; any other type runs nothing, and the method returns true in every
        // case, whatever the command did.
        if ("dataset".equals(resourceType)) {
            commandExecutor.execute(new DeleteDataSetCmd(request2Map, user));
        } else if ("report".equals(resourceType)) {
            commandExecutor.execute(new DeleteSheetCmd(request2Map, user));
        }
        return true;
    }
}
