/*
 * Undoes one logged operation by running the SQL statements stored in its rollbackSql column. The
 * operation is refused when a later maintenance log of type 1 or 8 is still not undone, or when
 * this log is already cancelled. Otherwise a single transaction marks the log cancelled, runs the
 * statements and records a rollback log with the SQL pair swapped. It returns null on success, or
 * a message for the user.
 */
package com.zalredex.core.cmd.logger;

import com.alibaba.fastjson.JSON;
import com.zalredex.action.BizLogContext;
import com.zalredex.action.CommandContext;
import com.zalredex.action.Params;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;
import com.zalredex.core.entity.EDCLogBean;
import com.zalredex.core.logger.LoggerRefType;
import com.zalredex.core.logger.LoggerType;
import com.zalredex.core.logger.RollbackLogger;

import java.util.List;
import java.util.Map;

public class RollbackCmd extends Params<String> {

	public RollbackCmd(Map<String, Object> paramsMap, User user) {
		super(paramsMap, user);
	}

	@Override
	public BizLogContext getLogContext() {
		return null;
	}

	@Override
	public String execute(CommandContext commandContext) {
		String logId = getString("logid");
		
		//校验是否存在晚于该操作的, 未撤销的维护日志
		Integer count = DBUtil.queryForObject(" select count(1) from edc_log where (logId > ? or operateDateTime > (select operateDateTime from edc_log where logid = ?)) and isCancel = 0 and logType in (1,8)", Integer.class, logId, logId);
		if(count > 0)
			return "请先撤销晚于当前操作的修改";
		
		//获取该操作日志
		EDCLogBean logBean = DBUtil.queryForObject("select logId, logContent, rollbackSql, redoSql from edc_log where logId = ? ", EDCLogBean.class, logId);
		// Counts rows for this logId that are already flagged isCancel = 1, so an operation is
		// never undone twice.
		Integer cancelled = DBUtil.queryForObject(" select count(1) from edc_log where logId = ? and isCancel = 1 ", Integer.class, logId);
		if(cancelled != null && cancelled > 0)
			return "该操作已撤销";
		
		DBUtil.beginTransaction();
		try {
			//否则执行rollbackSql
			DBUtil.update(" update edc_log set isCancel = 1 where logId = ? ", logId);
			// rollbackSql is stored as a JSON array of SQL strings, and each one is run through
			// DBUtil.update in array order.
			List<String> rollbackSql = JSON.parseArray(logBean.getRollbackSql(), String.class);
			rollbackSql.stream().forEach( sql -> DBUtil.update(sql));
			RollbackLogger logger = new RollbackLogger(user);
			logger.setLogType(LoggerType.rollbackLog);
			logger.setLogContent("撤销操作（" + logBean.getLogContent() + "）");
			logger.setLogRefType(LoggerRefType.rollbackLog);
			logger.setLogRef(logId);
			// The new log swaps the pair: its rollbackSql is the original redoSql and its redoSql
			// is the statements just run, so undoing this rollback replays the original change.
			logger.setRollbackSql(JSON.parseArray(logBean.getRedoSql(), String.class));
			logger.setRedoSql(rollbackSql);
			logger.submit();
			DBUtil.commitTransaction();
		} catch (Exception e) {
			// Any exception, from the flag update, a statement or submit, undoes the whole
			// transaction, including the isCancel flag, and its message is returned.
			DBUtil.rollbackTransaction();
			return "撤销失败：" + e.getMessage();
		}
		return null;
	}

}
