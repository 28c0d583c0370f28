// Stands in for the host platform (not part of the product): its user service; sign-in is not rebuilt.
package com.api.wbi.bus.impl;

import com.zalredex.bus.ServiceCache;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.util.DBUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The user of a request is the hrmresource row whose id the request header "userid" holds, or
 * whose session key (authServiceLogin) the parameter "sessionkey" holds.
 */
public class UserService extends com.zalredex.bus.service.UserService {

    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    static {
        ServiceCache.reg(com.zalredex.bus.service.UserService.class.getName(), new UserService());
    }

    /**
     * null without the header or without that row.
     */
    @Override
    public User getUser(HttpServletRequest request) {
        String id = request.getHeader("userid");
        if (id == null && request.getParameter("sessionkey") != null) {
            id = SESSIONS.get(request.getParameter("sessionkey"));
        }
        if (id == null || !id.trim().matches("\\d{1,9}")) {
            return null;
        }
        return load(Integer.parseInt(id.trim()), request.getRemoteAddr());
    }

    @Override
    public User getUser(int uid) {
        return load(uid, "");
    }

    /**
     * Takes a User, a host user (weaver.hrm.User) or a user id.
     */
    @Override
    public User getUserByUser(Object o) {
        if (o instanceof User) {
            return (User) o;
        }
        if (o instanceof weaver.hrm.User) {
            return getUser(((weaver.hrm.User) o).getUID());
        }
        if (o instanceof Number) {
            return getUser(((Number) o).intValue());
        }
        return null;
    }

    /**
     * Hands out a new random session key under "sessionkey", which signs in that user.
     */
    @Override
    public Map authServiceLogin(String userId, String lastname, String ipAddr) {
        Map<String, Object> result = new HashMap<>();
        String key = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(key, userId);
        result.put("sessionkey", key);
        return result;
    }

    private User load(int uid, String loginip) {
        Map row = DBUtil.queryForObject("select id, lastname from hrmresource where id = ?", Map.class, uid);
        if (row == null) {
            return null;
        }
        return new UserImpl(((Number) row.get("id")).longValue(), (String) row.get("lastname"), loginip);
    }
}
