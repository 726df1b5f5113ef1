/*
 * Stores a probe number and one text value, ps, plus an id, and treats probes with the same number
 * as equal.
 */
package com.teltario.statictouch.bean;

public class ProbeSingleBridge {

    private Long id;

    private String number;

    private String ps;

    public ProbeSingleBridge() {

    }

    public ProbeSingleBridge(Long id, String number, String ps) {
        this.id = id;
        this.number = number;
        this.ps = ps;
    }

    /**
     * Compares only number, with String.equals, so case and spaces matter and id and ps are
     * ignored; a null number on this side throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ProbeSingleBridge)) {
            return false;
        }
        ProbeSingleBridge probe = (ProbeSingleBridge) obj;
        return this.getNumber().equals(probe.getNumber());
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

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }
}
