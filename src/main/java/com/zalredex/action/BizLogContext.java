/*
 * Empty context type that Params.getLogContext returns, null in this class.
 */
package com.zalredex.action;

public class BizLogContext {
}
