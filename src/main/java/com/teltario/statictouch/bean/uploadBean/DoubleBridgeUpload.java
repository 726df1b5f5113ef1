/*
 * Carries one depth reading with tip and side-wall pressure, tied to its DrillingUpload, for
 * upload. Equality depends only on depth, within 0.08. The constant hashCode makes hash-based sets
 * decide membership by that test alone. toString names the drilling only by its zid, so a drilling
 * that prints its readings does not recurse.
 */
package com.teltario.statictouch.bean.uploadBean;

import java.io.Serializable;

public class DoubleBridgeUpload implements Serializable {
    private Long did;
    private float deep;
    private float tipPressure;

    private float sideWallPressure;

    private DrillingUpload drilling;
    private boolean isFirstValue = false;
    public boolean isFirstValue() {
        return isFirstValue;
    }


    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof DoubleBridgeUpload)) {
            return false;
        }

        DoubleBridgeUpload anotherDoubleBridge = (DoubleBridgeUpload) object;

        // The float depth difference is held to a strict bound: depths 1.00 and 1.05 are equal,
        // while 1.00 and 1.10 are not. The did and both pressures are ignored, so in a set that
        // relies on equals, a second reading in the same depth window is not added.
        final double threshold = 0.08;
        return Math.abs(anotherDoubleBridge.getDeep() - this.getDeep()) < threshold;
    }

    /**
     * Readings within the tolerance of equals can fall on either side of any rounding, so all share
     * one hash and a hash set compares them by equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }


    public float getDeep() {
        return deep;
    }

    public Long getDid() {
        return did;
    }

    public DrillingUpload getDrilling() {
        return drilling;
    }

    public float getSideWallPressure() {
        return sideWallPressure;
    }

    public float getTipPressure() {
        return tipPressure;
    }

    public void setDeep(float deep) {
        this.deep = deep;
    }

    public void setDid(Long did) {
        this.did = did;
    }


    public void setDrilling(DrillingUpload drilling) {
        this.drilling = drilling;
    }

    public void setFirstValue(boolean isFirstValue) {
        this.isFirstValue = isFirstValue;
    }

    public void setSideWallPressure(float sideWallPressure) {
        this.sideWallPressure = sideWallPressure;
    }

    public void setTipPressure(float tipPressure) {
        this.tipPressure = tipPressure;
    }

    @Override
    public String toString() {
        return "DoubleBridge{" +
                "did=" + did +
                ", deep=" + deep +
                ", tipPressure=" + tipPressure +
                ", sideWallPressure=" + sideWallPressure +
                ", drilling=" + (drilling == null ? null : drilling.getZid()) +
                ", isFirstValue=" + isFirstValue +
                '}';
    }
}
