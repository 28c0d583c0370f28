/*
 * Result carrying a message text and a display type, built by error and warn. setMsg writes both
 * msg and message, so api_errormsg and message always serialize the same text. msg_type has no
 * view annotation.
 */
package com.zalredex.action.result;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

public class MsgResult extends Result{
    @JsonView(View.Required.class)
    @JsonProperty("api_errormsg")
    private String msg;
    @JsonView(View.Required.class)
    @JsonProperty("message")
    private String message;
    @JsonProperty("msg_type")
    private MsgType msgType;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

}
