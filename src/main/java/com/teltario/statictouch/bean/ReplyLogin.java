package com.teltario.statictouch.bean;

/**
 * 登录的回复: status 0 means refused, with the reason in errorMsg; otherwise uid is the user's id.
 */
public class ReplyLogin {

    private int status;
    private String errorMsg;
    private Long uid;

    public int getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Long getUid() {
        return uid;
    }
}
