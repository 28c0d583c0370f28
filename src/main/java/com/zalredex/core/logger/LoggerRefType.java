/*
 * Enumerates what a log entry refers to, pairing each kind with a numeric code and a display
 * label, and lists the kinds as key-title beans.
 */
package com.zalredex.core.logger;

import com.zalredex.core.entity.KeyTitleBean;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 *
 * @ClassName: LoggerRefType
 * @Description: TODO(日志关联类型)
 *
 */
public enum LoggerRefType {
    /**
     * The code is the value that gets stored; RollbackLogger.submit writes it as logRefType.
     */
    dataSet(1, "数据集合"),
    sheet(2, "表格报表"),
    dataSetSheet(3, "数据集合,表格报表"),
    group(4, "分组"),
    rollbackLog(5,"撤销操作");

    private String face;
    private int code;

    private LoggerRefType(int code, String face) {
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
        return Arrays.asList(LoggerRefType.values()).stream().map(d -> new KeyTitleBean(d.getCode(), d.getFace())).collect(Collectors.toList());
    }

    public int getCode() {
        return code;
    }

    /**
     * The setters change the shared constant, so every user of it sees the new code or label.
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
