/*
 * Static facade over UserService, fetched on each call, for getting a User from a servlet request,
 * a numeric id or another system's user object, plus a login call that returns a raw Map.
 */
package com.zalredex.bus.util;

import com.zalredex.bus.Service;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.service.UserService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 内部工具类
 */
public class UserUtil {
	/**
	 * 获取服务
	 *
	 * @return 服务
	 */
	private static UserService getService() {
		return Service.getService(UserService.class);
	}

	public static User getUser(HttpServletRequest request){
		return getService().getUser(request);
	}

	public static Map authServiceLogin(String userId, String lastname, String ipAddr){
		return getService().authServiceLogin(userId, lastname, ipAddr);
	}

	/**
	 * 根据用户id获取对象
	 * @param userid
	 * @return
	 */
	public static User getUser(int userid) {
		// Overload of getUser that takes an int id; the request-based getUser above reaches a
		// different service method.
		return getService().getUser(userid);
	}

	/**
	 * 系统对象转换
	 * @param user
	 * @return
	 */
	public static User getUserByUser(Object user) {
		return getService().getUserByUser(user);
	}

}
