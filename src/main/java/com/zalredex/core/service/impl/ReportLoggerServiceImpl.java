/*
 * Runs the logger-list and rollback requests as commands through the inherited commandExecutor.
 * Each command is built from the request map and the inherited user. getLoggerList returns a map
 * and rollback returns a string.
 */
package com.zalredex.core.service.impl;

import com.zalredex.action.Service;
import com.zalredex.core.cmd.logger.GetLoggerListCmd;
import com.zalredex.core.cmd.logger.RollbackCmd;
import com.zalredex.core.service.ReportLoggerService;

import java.util.Map;

public class ReportLoggerServiceImpl extends Service implements ReportLoggerService {

    @Override
    public Map<String, Object> getLoggerList(Map<String, Object> request2Map) {
        return commandExecutor.execute(new GetLoggerListCmd(request2Map,user));
    }

    @Override
    public String rollback(Map<String, Object> request2Map) {
        return commandExecutor.execute(new RollbackCmd(request2Map,user));
    }
}
