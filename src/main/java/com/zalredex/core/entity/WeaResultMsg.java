/*
 * Builds the reply envelope sent back to callers: a success flag, a numeric code, a message, an
 * optional datas payload, and any extra key-value pairs put into map. Static factories create an
 * instance. The success and fail methods then set status, code, message and data in one chained
 * call. getJSONString and getResultMapAll flatten everything into one map, adding the extra
 * entries last so they can replace the standard keys.
 */
package com.zalredex.core.entity;

import com.alibaba.fastjson.JSON;
import com.zalredex.core.consts.WeaMessageCode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 返回
 */
public class WeaResultMsg implements Serializable {


    private boolean status;  //可以用于判断成功/失败 这个内容是给其他做调用记得注意它兼容性!
    /**
     * Starts as the success code even for an instance built with status false.
     */
    private int code = WeaMessageCode.SUCCESS.getCode(); //错误码
    private  String msg ; //消息内容
    private Object datas ; //返回内部的json格式! 注意这个参数可以有值,可以为空! 一般情况下 你调用的是 success(String msg, Object datas)的时候Api解析到这种规范的 请记得把datas的内容赋值!
    /**
     * No method here changes it, so every output carries "none".
     */
    private String msgShowType = "none" ;// 返回前端消息展示类型:
    /**
     * Written into the output after the standard keys, so an entry named "status", "code", "msg"
     * or "datas" replaces that field's value there.
     */
    private Map<String, Object> map = new HashMap<>();

    public static WeaResultMsg static_fail(String msg){
        return new WeaResultMsg(WeaMessageCode.FAIL.getCode(), false, msg);
    }
    public static WeaResultMsg static_fail(String msg, int code){
        return new WeaResultMsg(code, false, msg);
    }

    /**
     * Only status and datas are set. code keeps the success default and msg stays null.
     */
    public static WeaResultMsg static_success( Object datas){
        WeaResultMsg result = new WeaResultMsg(true);
        result.datas = datas;
        return result;
    }

    public static WeaResultMsg static_success(String msg){
        return new WeaResultMsg(WeaMessageCode.SUCCESS.getCode(), true, msg);
    }

    public static WeaResultMsg static_success(String msg, int code){
        return new WeaResultMsg(code, true, msg);
    }


    /**
     * Writes into the map the caller passes in, not this instance's map, and leaves this object
     * unchanged.
     */
    public String returnResult(Map<String, Object> map , String result , String mag){
        map.put(result,mag);
        return  JSON.toJSONString(map);
    }

    public WeaResultMsg success(){
        setCode(WeaMessageCode.SUCCESS.getCode());
        return setStatus(true);
    }
    public WeaResultMsg success(String msg){
        setCode(WeaMessageCode.SUCCESS.getCode());
        return setStatus(true).setMsg(msg);
    }
    /**
     * Does not reset code to the success code. The caller's code is used as given.
     */
    public WeaResultMsg success(String msg, int code){
        return setStatus(true).setMsg(msg).setCode(code);
    }
    public WeaResultMsg success(String msg, Object datas){
        setCode(WeaMessageCode.SUCCESS.getCode());
        return setStatus(true).setMsg(msg).setDatas(datas);
    }

    public WeaResultMsg fail(String msg){
        setCode(WeaMessageCode.FAIL.getCode());
        return setStatus(false).setMsg(msg);
    }
    public WeaResultMsg fail(String msg, int code){
        return setStatus(false).setMsg(msg).setCode(code);
    }
    /**
     * A code that is not a plain integer falls back to the general failure code.
     */
    public WeaResultMsg fail(String msg, String code){
        return setStatus(false).setMsg(msg).setCode(parseCode(code, WeaMessageCode.FAIL.getCode()));
    }
    /**
     * Integer.parseInt also throws NumberFormatException for null, so a null code returns def too.
     */
    private static int parseCode(String code, int def){
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    public WeaResultMsg fail(String msg, int code, Object datas){
        return setStatus(false).setMsg(msg).setDatas(datas).setCode(code);
    }

    public WeaResultMsg(boolean status) {
        this.status = status;
    }
    public WeaResultMsg(int code, boolean status, String msg) {
        this.code = code;
        this.status = status;
        this.msg = msg;
    }

    public boolean isOk(){
        return this.status;
    }

    public boolean isStatus() {
        return status;
    }

    public WeaResultMsg setStatus(boolean status) {
        this.status = status;
        return this;
    }

    public int getCode() {
        return code;
    }

    public WeaResultMsg setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public WeaResultMsg setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Object getDatas() {
        return datas;
    }

    public WeaResultMsg setDatas(Object datas) {
        this.datas = datas;
        return this;
    }

    @Override
    public String toString() {
        return getJSONString();
    }

    /**
     * Returns the inner map rather than this object, so it cannot be chained with the setters.
     */
    public Map<String, Object> put(String key , Object value){
        this.map.put(key ,value);
        return this.map;
    }
    public Map<String, Object> putAll(Map<String, Object> nmap){
        this.map.putAll(nmap);
        return this.map;
    }

    public Map<String,Object> remove(String key){
        this.map.remove(key);
        return this.map;
    }

    public boolean containsKey(String key){
        return this.map.containsKey(key);
    }

    public Map<String,Object> getResultMap(){
        return this.map;
    }

    /**
     * Builds the same map that getJSONString serialises, but hands it back unserialised. datas is
     * left out when null.
     */
    public Map<String,Object> getResultMapAll(){
        Map<String, Object> nmap = new HashMap<>();
        nmap.put("status" , this.status);
        nmap.put("code" , this.code);
        nmap.put("msg" , this.msg);
        nmap.put("msgShowType" , this.msgShowType);
        if(this.datas != null){
            nmap.put("datas" , this.datas);
        }
        nmap.putAll(this.map);
        return nmap;
    }

    /**
     * Missing keys become 0, "" and false. The casts throw when a value has a different type, for
     * example a code stored as a Long or a String. All entries, the standard keys included, are
     * also copied into map, so they win in later output.
     */
    public WeaResultMsg assignMap(Map<String,Object> map){
        this.code = map.get("code") == null ? 0 : (Integer) map.get("code");
        this.datas = map.get("datas");
        this.msg = map.get("msg") == null ? "" : (String) map.get("msg");
        this.status = map.get("status") == null ? false : (boolean) map.get("status");
        this.map.putAll(map);
        return this;
    }
    /**
     * Copies code, datas, msg and status, and merges the other result's extra entries into this
     * map rather than replacing it.
     */
    public WeaResultMsg assign(WeaResultMsg result){
        this.code = result.getCode();
        this.datas = result.getDatas();
        this.msg = result.getMsg();
        this.status = result.isStatus();
        this.map.putAll(result.getResultMap());
        return this;
    }

    /**
     * toString delegates here, so printing the object gives the same JSON.
     */
    public String getJSONString(){
        Map<String, Object> nmap = new HashMap<>();
        nmap.put("status" , this.status);
        nmap.put("code" , this.code);
        nmap.put("msg" , this.msg);
        nmap.put("msgShowType" , this.msgShowType);
        if(this.datas != null){
            nmap.put("datas" , this.datas);
        }
        nmap.putAll(this.map);
        return JSON.toJSONString(nmap);
    }
}
