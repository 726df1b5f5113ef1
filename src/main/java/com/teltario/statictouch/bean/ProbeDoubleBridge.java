/*
 * Stores a probe number with two text values, qc and fs, plus an id; equality depends on number
 * alone.
 */
package com.teltario.statictouch.bean;

public class ProbeDoubleBridge {

    private Long id;

    private String number;

    private String qc;

    private String fs;

    public ProbeDoubleBridge() {

    }

    public ProbeDoubleBridge(Long id, String number, String qc, String fs) {
        this.id = id;
        this.number = number;
        this.qc = qc;
        this.fs = fs;
    }

    /**
     * Two probes with the same number but a different id, qc or fs are equal. This probe's number
     * must be non-null, or the call throws NullPointerException; a null number on the argument
     * yields false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ProbeDoubleBridge)) {
            return false;
        }
        ProbeDoubleBridge probe = (ProbeDoubleBridge) obj;
        return this.getNumber().equals(probe.getNumber());
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getQc() {
        return qc;
    }

    public void setQc(String qc) {
        this.qc = qc;
    }
}
