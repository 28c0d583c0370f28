/*
 * Base response whose status and api_status flags are serialized in every Jackson view. Its
 * factories choose the concrete shape: ok and noRight build DataResult, while error and warn build
 * MsgResult. An error sets both flags false. A warning sets status true but api_status false, so
 * clients can tell a handled business message from a failure. The ignored serializationView field
 * tells the caller which view to serialize with.
 */
package com.zalredex.action.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.zalredex.action.ECException;
import com.zalredex.util.Util;

import java.util.HashMap;
import java.util.Map;

public class Result {

    @JsonView(View.Required.class)
    @JsonProperty("api_status")
    private boolean api_status;
    @JsonView(View.Required.class)
    @JsonProperty("status")
    private boolean status;

    /**
     * Null unless toBasicView or the setter is called. ActionProcessor passes it to
     * JSONUtil.stringify.
     */
    @JsonIgnore
    private Class<?> serializationView;

    public boolean getApi_status() {
        return api_status;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
        this.api_status = status;
    }

    /**
     * Only warn uses this overload to split the flags, passing true and false.
     */
    public void setStatus(boolean status,boolean api_status) {
        this.status = status;
        this.api_status = api_status;
    }

    public Class<?> getSerializationView() {
        return serializationView;
    }

    public void setSerializationView(Class<?> serializationView) {
        this.serializationView = serializationView;
    }

    public Result toBasicView() {
        setSerializationView(View.Basic.class);
        return this;
    }

    public static Result ok() {
        DataResult result = new DataResult();
        result.setStatus(true);
        result.setData(new HashMap<>());
        return result;
    }

    /**
     * Status stays true. The denial is signalled by the NoRight payload, whose flag defaults to
     * true.
     */
    public static Result noRight() {
        DataResult result = new DataResult();
        result.setData(new NoRight());
        result.setStatus(true);
        return result;
    }

    public static Result ok(Object data) {
        DataResult result = new DataResult();
        result.setStatus(true);
        result.setData(data);
        return result;
    }

    /**
     * For example, okOfPK(42) gives data {"id": 42} with status true.
     */
    public static Result okOfPK(Object pk) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", pk);
        return ok(data);
    }

    public static Result error(Exception e) {
        return error(Util.getExceptionMsg(e));
    }

    public static Result warn(ECException e) {
        return warn(Util.getExceptionMsg(e));
    }

    public static Result error(String msg) {
        return error(msg, MsgType.MSG);
    }

    public static Result warn(String msg) {
        return warn(msg, MsgType.MSG);
    }

    public static Result error(String msg, MsgType msgType) {
        MsgResult result = new MsgResult();
        result.setStatus(false);
        result.setMsg(msg);
        result.setMsgType(msgType);
        return result;
    }

    public static Result warn(String msg, MsgType msgType) {
        MsgResult result = new MsgResult();
        result.setStatus(true,false);
        result.setMsg(msg);
        result.setMsgType(msgType);
        return result;
    }

}
