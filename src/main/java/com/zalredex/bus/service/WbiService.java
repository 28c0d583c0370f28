/*
 * Abstract contract with one method, getWbiEnv, that returns a string.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;

public abstract class WbiService extends AbstractService {
    public abstract String getWbiEnv();
}
