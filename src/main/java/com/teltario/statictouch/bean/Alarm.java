/*
 * Holds one set of alarm values as text, together with a Long id, and only stores and returns what
 * it is given: there is no parsing, no range checking and no equality beyond object identity.
 */
package com.teltario.statictouch.bean;

public class Alarm {

    private String ps;
    private String qc;
    private String fs;
    private String shearStress;
    private String deep;
    private Long id;

    public Alarm() {
    }

    /**
     * Arguments come in the order id, ps, qc, fs, shearStress, deep, which differs from the field
     * declaration order, so callers passing positional strings must follow this signature.
     */
    public Alarm(Long id, String ps, String qc, String fs, String shearStress, String deep) {
        this.id = id;
        this.ps = ps;
        this.qc = qc;
        this.fs = fs;
        this.shearStress = shearStress;
        this.deep = deep;
    }

    public String getDeep() {
        return deep;
    }

    public void setDeep(String deep) {
        this.deep = deep;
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

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getQc() {
        return qc;
    }

    public void setQc(String qc) {
        this.qc = qc;
    }

    public String getShearStress() {
        return shearStress;
    }

    public void setShearStress(String shearStress) {
        this.shearStress = shearStress;
    }

    @Override
    public String toString() {
        // Every string field is wrapped in single quotes, so a null string prints as 'null' inside
        // quotes, while a null id prints bare as null.
        return "Alarm{" +
                "id=" + id +
                ", ps='" + ps + '\'' +
                ", qc='" + qc + '\'' +
                ", fs='" + fs + '\'' +
                ", shearStress='" + shearStress + '\'' +
                ", deep='" + deep + '\'' +
                '}';
    }
}
