/*
 * Stores a probe number with a shear-stress value as text, plus an id; two probes are equal when
 * their numbers match, whatever their id or shear-stress value.
 */
package com.teltario.statictouch.bean;

public class ProbeCrossBoard {

    private Long id;

    private String number;

    private String shearStress;

    public ProbeCrossBoard() {

    }

    public ProbeCrossBoard(Long id, String number, String shearStress) {
        this.id = id;
        this.number = number;
        this.shearStress = shearStress;
    }

    /**
     * Calling equals on a probe whose number is null throws NullPointerException, while a null
     * number on the argument side just gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ProbeCrossBoard)) {
            return false;
        }
        ProbeCrossBoard probe = (ProbeCrossBoard) obj;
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

    public String getShearStress() {
        return shearStress;
    }

    public void setShearStress(String shearStress) {
        this.shearStress = shearStress;
    }

}
