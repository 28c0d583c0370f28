/*
 * Enumerates result codes, each pairing a numeric code with a label id and a display name. Names
 * are fetched through CommonUtil.getHtmlLabelName once, when the enum class is initialized, using
 * the language CommonUtil.getLanguage returns at that moment. They then stay fixed for the life of
 * the class unless setName changes them.
 */
package com.zalredex.core.consts;

import com.zalredex.bus.util.CommonUtil;
import com.zalredex.util.Util;

public enum WeaMessageCode {
    /**
     * 通用编码 -1 0 成功编码定为：19998，19999
     */
    //成功
    SUCCESS(0,19999, CommonUtil.getHtmlLabelName(25008, Util.getIntValue(CommonUtil.getLanguage()))),
    FAIL(-1,19998, CommonUtil.getHtmlLabelName(498, Util.getIntValue(CommonUtil.getLanguage()))),

    /**
     * SYS_SUCCESS and SYS_FAIL look up the same name labels as SUCCESS and FAIL; only code and
     * lableId differ.
     */
    SYS_SUCCESS(100,10001, CommonUtil.getHtmlLabelName(25008, Util.getIntValue(CommonUtil.getLanguage()))),
    SYS_FAIL(101,10002, CommonUtil.getHtmlLabelName(498, Util.getIntValue(CommonUtil.getLanguage()))),
    SYS_HARD(102,10003, CommonUtil.getHtmlLabelName(10004800, Util.getIntValue(CommonUtil.getLanguage()))),
    /**
     * Code 101 is shared by SYS_FAIL, SYS_NET and SYS_SERVICE, so only lableId tells them apart.
     */
    SYS_NET(101,10004, CommonUtil.getHtmlLabelName(10004801, Util.getIntValue(CommonUtil.getLanguage()))),
    SYS_SERVICE(101,10005, CommonUtil.getHtmlLabelName(10004802, Util.getIntValue(CommonUtil.getLanguage()))),

    //权限
    RT_NOLOGIN(1000,10006, CommonUtil.getHtmlLabelName(504736, Util.getIntValue(CommonUtil.getLanguage()))),
    RT_NORIGHT(1001,10007, CommonUtil.getHtmlLabelName(504627, Util.getIntValue(CommonUtil.getLanguage()))),
    RT_USER(1002,10008, CommonUtil.getHtmlLabelName(10004803, Util.getIntValue(CommonUtil.getLanguage()))),

    //业务异常
    BS_NOT_CONFIG(10001,10009, CommonUtil.getHtmlLabelName(129337, Util.getIntValue(CommonUtil.getLanguage()))),
    BS_NOT_FOUND(10002,10010, CommonUtil.getHtmlLabelName(10004329, Util.getIntValue(CommonUtil.getLanguage()))),
    BS_EXIST(10003,10011, CommonUtil.getHtmlLabelName(24943, Util.getIntValue(CommonUtil.getLanguage()))),
    /**
     * Fixed text instead of a label lookup, so this name does not follow the language.
     */
    BS_ERROR(10004,10012, "错误"),
    ;

    private int code;

    private int lableId;

    private String name;

    WeaMessageCode(int code, int lableId, String name){
        this.setCode(code);
        this.setLableId(lableId);
        this.setName(name);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public String getName() {
        return name;
    }

    /**
     * Enum constants are single shared instances, so a setter changes the value for every user of
     * that constant.
     */
    public void setName(String name) {
        this.name = name;
    }
}
