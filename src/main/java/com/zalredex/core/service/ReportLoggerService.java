/*
 * Declares a logger listing that returns a map and a rollback that returns a string, each driven
 * by a parameter map.
 */
package com.zalredex.core.service;

import java.util.Map;

public interface ReportLoggerService {

	Map<String, Object> getLoggerList(Map<String, Object> params);
	
	String rollback(Map<String, Object> params);

	}
