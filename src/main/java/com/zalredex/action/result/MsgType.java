/*
 * Message display types, each holding a localized label text. Labels are looked up by id in
 * CommonUtil's current language when the enum class initializes, so the texts stay in that
 * language afterwards. CONFIRM prefixes its label with "confirm".
 */
package com.zalredex.action.result;

import com.zalredex.bus.util.CommonUtil;
import com.zalredex.util.Util;

public enum MsgType {
    MSG(CommonUtil.getHtmlLabelName(10004951, Util.getIntValue(CommonUtil.getLanguage())) + ""),  //普通信息
    ALERT(CommonUtil.getHtmlLabelName(10004952, Util.getIntValue(CommonUtil.getLanguage())) + ""), //弹出框
    MSGPANEL(CommonUtil.getHtmlLabelName(10004953, Util.getIntValue(CommonUtil.getLanguage())) + ""),   //信息面板
    PAGE(CommonUtil.getHtmlLabelName(10004954, Util.getIntValue(CommonUtil.getLanguage())) + ""), //页面
    CONFIRM("confirm" + CommonUtil.getHtmlLabelName(558, Util.getIntValue(CommonUtil.getLanguage())) + "");  //confirm确认框
    private String face;

    MsgType(String face) {
        this.face = face;
    }

    public String getFace() {
        return face;
    }
}
