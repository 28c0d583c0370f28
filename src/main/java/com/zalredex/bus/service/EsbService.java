/*
 * Abstract contract that sends jsonData under an app random id and returns a string.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;

public abstract class EsbService extends AbstractService {
    public abstract String callEsb(String appRandomId, String jsonData);
}
