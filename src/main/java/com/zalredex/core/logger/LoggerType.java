/*
 * Enumerates logged operation types, each with a numeric code and a display label, and converts
 * them to key-title beans.
 */
package com.zalredex.core.logger;

import com.zalredex.core.entity.KeyTitleBean;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 *
 * @ClassName: LoggerType
 * @Description: TODO(日志类型)
 *
 */
public enum LoggerType {
    /**
     * The codes are not consecutive (1, 8, 9); submit stores the code in the logtype column, so
     * changing a code changes what new log rows hold.
     */
    addGroup(1, "新建分组"),
    deleteFormRestore(8, "回收站删除"),
    rollbackLog(9, "撤销操作");

    private String face;
    private int code;

    private LoggerType(int code, String face) {
        this.code = code;
        this.face = face;
    }

    /**
     *
     * @Title: toList
     * @Description: TODO(转换成列表)
     * @return List<KeyTitleBean>
     */
    public static List<KeyTitleBean> toList() {
        // Builds one bean per constant in declaration order, with the code as key and the label as
        // title.
        return Arrays.asList(LoggerType.values()).stream().map(d -> new KeyTitleBean(d.getCode(), d.getFace())).collect(Collectors.toList());
    }

    public int getCode() {
        return code;
    }

    /**
     * Setting a code alters the constant for every user of it.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
