/*
 * Serializable holder that pairs one Drilling with a list of DoubleBridge items and a test-day
 * string, read and written only through plain accessors.
 */
package com.teltario.statictouch.bean;

import java.io.Serializable;
import java.util.List;

public class WordParamDoubleVo implements Serializable{

    /**
     * A fixed serial version keeps earlier serialized instances readable after recompiling, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private Drilling drilling;
    private List<DoubleBridge> doubleBridges;
    private String testDay;

    public List<DoubleBridge> getDoubleBridges() {
        return doubleBridges;
    }

    public Drilling getDrilling() {
        return drilling;
    }

    public String getTestDay() {
        return testDay;
    }

    public void setDoubleBridges(List<DoubleBridge> doubleBridges) {
        this.doubleBridges = doubleBridges;
    }

    public void setDrilling(Drilling drilling) {
        this.drilling = drilling;
    }

    public void setTestDay(String testDay) {
        this.testDay = testDay;
    }

}
