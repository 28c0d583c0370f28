/*
 * Holds a command's input map, its user and, optionally, the HTTP request and response, and offers
 * typed readers over the map. Every reader goes through getString, which renders the raw value
 * with Util.null2String. The readers then convert that text to an int, to parsed fastjson
 * structures, or to Base64-decoded JSON. CommandExecutor invokes execute with a new
 * CommandContext. Here execute and getLogContext return null, so commands supply their behaviour
 * in subclasses.
 */
package com.zalredex.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalredex.bus.impl.User;
import com.zalredex.bus.service.UserService;
import com.zalredex.util.Util;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 命令对象参数
 */
@SuppressWarnings({"unchecked","all"})
public class Params<T> {

    protected User user;

    private HttpServletResponse response;

    private HttpServletRequest request;

    // Request and response stay null with this constructor, so getRequest and getResponse return
    // null.
    public Params(Map<String, Object> params, User user) {
        this(params, user, null, null);
    }

    public Params(Map<String, Object> params, User user, HttpServletRequest request,
        HttpServletResponse response) {
        this.params = params;
        this.user = user;
        this.request = request;
        this.response = response;
    }
    // Resolves the user through UserService.getUserByUser and wraps it, with the map, in an
    // anonymous subclass whose execute and getLogContext return null.
    public Params getParams(Map<String, Object> params,Object user){
            return new Params(params,com.zalredex.bus.Service.getService(UserService.class).getUserByUser(user)) {
                    @Override
                    public Object execute(CommandContext commandContext) {
                        return null;
                    }
                    public BizLogContext getLogContext(){
                        return null;
                    }
                };
    }

    public BizLogContext getLogContext(){
        return null;
    }

    public T execute(CommandContext commandContext) {
        return null;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // Declared after the constructors but assigned in them. The readers dereference it directly,
    // so it must be set before any of them is called.
    protected Map<String, Object> params;

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getString(String paramName) {
        return Util.null2String(params.get(paramName));
    }

    public int getInt(String paramName) {
        return Util.getIntValue(getString(paramName));
    }

    // Falls back to def whenever the rendered value is empty, so a stored empty string also yields
    // def.
    public String getString(String paramName,String def) {
        String rt = Util.null2String(params.get(paramName));
        return rt.isEmpty()?def:rt;
    }

    public int getInt(String paramName,int def) {
        return Util.getIntValue(getString(paramName),def);
    }

    public JSONArray getJSONArray(String paramName) {
        String valueStr = getString(paramName);
        // An empty value returns null without parsing. Malformed JSON throws from fastjson,
        // because this method and its siblings catch nothing.
        if (Util.isNotEmpty(valueStr)) {
            return JSONArray.parseArray(valueStr);
        }
        return null;
    }

    public JSONObject getJSONObject(String paramName) {
        String valueStr = getString(paramName);
        if (Util.isNotEmpty(valueStr)) {
            return JSONObject.parseObject(valueStr);
        }
        return null;
    }

    public <S> List<S> getList(Class<S> clazz, String paramName) {
        String valueStr = getString(paramName);
        if (Util.isNotEmpty(valueStr)) {
            return JSONArray.parseArray(valueStr, clazz);
        }
        return null;
    }

    public <S> S getObject(Class<S> clazz, String paramName) {
        String valueStr = getString(paramName);
        if (Util.isNotEmpty(valueStr)) {
            return JSONObject.parseObject(valueStr, clazz);
        }
        return null;
    }

    // Unlike getObject, failures inside the try, both decoding and parsing, are printed and yield
    // null instead of propagating.
    public <S> S getObjectFromBase64(Class<S> clazz, String paramName){
        S obj = null;
        try {
            String valueStr = getBase64Str(paramName);
            if (Util.isNotEmpty(valueStr)) {
                obj = JSONObject.parseObject(valueStr, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getBase64Str(String paramName){
        return  Util.fromBase64(getString(paramName));
    }

    public <S> List<S> getListFromBase64(Class<S> clazz, String paramName) {
        List<S> array = null;
        // Decoding runs outside the try here, so only exceptions from the parse step are
        // swallowed.
        String valueStr = getBase64Str(paramName);
        if (Util.isNotEmpty(valueStr)) {
            try {
                array = JSONObject.parseArray(valueStr, clazz);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
