/*
 * Carries one shear-stress reading, taken at a time and depth and tied back to its DrillingUpload,
 * for upload. Two readings count as equal when their times differ by less than 8, whatever their
 * other fields hold. Because hashCode is constant, hash-based sets fall back to that test for
 * membership. toString prints only the parent drilling's zid, so it does not recurse when a
 * drilling prints its reading sets.
 */
package com.teltario.statictouch.bean.uploadBean;

import java.io.Serializable;

public class CrossBoardUpload implements Serializable{
    private Long cid;
    private Long time;
    private float shearStress;

    private float deep;

    private String soilType;

    private DrillingUpload drilling;
    private boolean isFirstValue = false;




    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof CrossBoardUpload)) {
            return false;
        }
        CrossBoardUpload anotherCrossBoard = (CrossBoardUpload) object;
        // The bound is strict: times 100 and 107 differ by 7 and are equal, while 100 and 108
        // differ by 8 and are not. Both times are unboxed, so a null time on either side throws
        // NullPointerException.
        long threshold = 8L;
        return Math.abs(this.getTime() - anotherCrossBoard.getTime()) < threshold;
    }

    /**
     * Readings within the tolerance of equals can fall on either side of any rounding, so all share
     * one hash and a hash set compares them by equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }


    public Long getCid() {
        return cid;
    }

    public float getDeep() {
        return deep;
    }

    public DrillingUpload getDrilling() {
        return drilling;
    }


    /**
     * This getter and isFirstValue read the same field, and both setters below write it, so either
     * bean naming style maps to one property.
     */
    public boolean getIsFirstValue() {
        return isFirstValue;
    }

    public float getShearStress() {
        return shearStress;
    }

    public String getSoilType() {
        return soilType;
    }

    public Long getTime() {
        return time;
    }

    public boolean isFirstValue() {
        return isFirstValue;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public void setDeep(float deep) {
        this.deep = deep;
    }

    public void setDrilling(DrillingUpload drilling) {
        this.drilling = drilling;
    }

    public void setFirstValue(boolean isFirstValue) {
        this.isFirstValue = isFirstValue;
    }

    public void setIsFirstValue(boolean isFirstValue) {
        this.isFirstValue = isFirstValue;

    }

    public void setShearStress(float shearStress) {
        this.shearStress = shearStress;
    }

    public void setSoilType(String soilType) {
        this.soilType = soilType;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "CrossBoard{" +
                "cid=" + cid +
                ", time=" + time +
                ", shearStress=" + shearStress +
                ", deep=" + deep +
                ", soilType='" + soilType + '\'' +
                ", drilling=" + (drilling == null ? null : drilling.getZid()) +
                ", isFirstValue=" + isFirstValue +
                '}';
    }
}
