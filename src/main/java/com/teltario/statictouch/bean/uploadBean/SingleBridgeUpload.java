/*
 * Carries one depth reading with tip pressure, tied to its DrillingUpload, for upload. As with the
 * other readings, equality looks only at depth within 0.08, and hashCode is constant, so sets
 * compare members by depth. toString prints just the drilling's zid.
 */
package com.teltario.statictouch.bean.uploadBean;

import java.io.Serializable;

public class SingleBridgeUpload implements Serializable {
    private Long sid;
    private float deep;

    private float tipPressure;

    private DrillingUpload drilling;
    private boolean isFirstValue = false;



    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof SingleBridgeUpload)) {
            return false;
        }

        SingleBridgeUpload anotherSingle = (SingleBridgeUpload) object;

        // Depths 2.00 and 2.05 are equal, while 2.00 and 2.10 are not; sid and tip pressure play
        // no part. Values close to 0.08 apart can land either way, because the difference is taken
        // in float before the compare.
        final double threshold = 0.08;
        return Math.abs(anotherSingle.getDeep() - this.getDeep()) < threshold;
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

    public DrillingUpload getDrilling() {
        return drilling;
    }

    public boolean getIsFirstValue() {
        return isFirstValue;
    }

    public Long getSid() {
        return sid;
    }

    public float getTipPressure() {
        return tipPressure;
    }

    public void setDeep(float deep) {
        this.deep = deep;
    }

    public void setDrilling(DrillingUpload drilling) {
        this.drilling = drilling;
    }

    /**
     * The accessors for this flag are getIsFirstValue and setIsFirstValue only, and the flag
     * starts false.
     */
    public void setIsFirstValue(boolean isFirstValue) {
        this.isFirstValue = isFirstValue;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public void setTipPressure(float tipPressure) {
        this.tipPressure = tipPressure;
    }

    @Override
    public String toString() {
        return "SingleBridge{" +
                "sid=" + sid +
                ", deep=" + deep +
                ", tipPressure=" + tipPressure +
                ", drilling=" + (drilling == null ? null : drilling.getZid()) +
                ", isFirstValue=" + isFirstValue +
                '}';
    }
}
