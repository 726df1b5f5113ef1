/*
 * Plain holder of an int status, an error description and a boxed zid, with accessors and a
 * toString that prints all three.
 */
package com.teltario.statictouch.bean.uploadBean;

public class Reply {
    private int status;
    private String errorDesc;
    /**
     * Boxed, so it is null until set, whereas status defaults to 0.
     */
    private Long zid;

    public String getErrorDesc() {
        return errorDesc;
    }

    public int getStatus() {
        return status;
    }

    public Long getZid() {
        return zid;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setZid(Long zid) {
        this.zid = zid;
    }

    @Override
    public String toString() {
        return "Reply{" +
                "status=" + status +
                ", errorDesc='" + errorDesc + '\'' +
                ", zid=" + zid +
                '}';
    }
}
