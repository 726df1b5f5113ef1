/*
 * Serializable holder that pairs one Drilling with a list of SingleBridge items and a test-day
 * string, read and written only through plain accessors.
 */
package com.teltario.statictouch.bean;

import java.io.Serializable;
import java.util.List;

public class WordParamSingleVo implements Serializable{

    /**
     * A fixed serial version keeps earlier serialized instances readable after recompiling, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String testDay;
    private Drilling drilling;
    private List<SingleBridge> singleBridges;

    public Drilling getDrilling() {
        return drilling;
    }

    public List<SingleBridge> getSingleBridges() {
        return singleBridges;
    }

    public String getTestDay() {
        return testDay;
    }

    public void setDrilling(Drilling drilling) {
        this.drilling = drilling;
    }

    public void setSingleBridges(List<SingleBridge> singleBridges) {
        this.singleBridges = singleBridges;
    }

    public void setTestDay(String testDay) {
        this.testDay = testDay;
    }

}
