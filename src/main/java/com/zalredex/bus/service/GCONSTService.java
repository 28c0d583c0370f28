/*
 * Abstract contract with one method that returns the context path.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;

public abstract class GCONSTService extends AbstractService {
    public abstract String getContextPath();
}
