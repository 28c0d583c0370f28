/*
 * Abstract contract that resolves a User from a servlet request, a numeric id or another object,
 * plus a login call taking auth, random id and code.
 */
package com.zalredex.bus.service;

import com.zalredex.bus.AbstractService;
import com.zalredex.bus.impl.User;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class UserService extends AbstractService {
    public abstract User getUser(HttpServletRequest request);

    public abstract User getUser(int uid);

    public abstract User getUserByUser(Object o);

    public abstract Map authServiceLogin(String auth, String randomId, String code);
}
