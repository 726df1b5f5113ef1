/*
 * Groups the fields of one test record, made of scalar header, status and check values plus three
 * arrays, with plain getters and setters and no validation.
 */
package com.teltario.statictouch.bean;

public class TestData {
    private short infHead;
    /**
     * The array setters store the caller's array reference as is and the getters return that same
     * array, so a change made through either side shows in this object. The arrays start null, not
     * empty.
     */
    private int[] pressValue;
    private short[] shiftData;
    private short pressValid;
    private byte[] reserve;
    private byte oil1State;
    private byte oil2State;
    /**
     * Only stored; nothing here computes crcCheck or checks it against the other fields.
     */
    private int crcCheck;

    public int getCrcCheck() {
        return crcCheck;
    }

    public void setCrcCheck(int crcCheck) {
        this.crcCheck = crcCheck;
    }

    public short getInfHead() {
        return infHead;
    }

    public void setInfHead(short infHead) {
        this.infHead = infHead;
    }

    public byte getOil1State() {
        return oil1State;
    }

    public void setOil1State(byte oil1State) {
        this.oil1State = oil1State;
    }

    public byte getOil2State() {
        return oil2State;
    }

    public void setOil2State(byte oil2State) {
        this.oil2State = oil2State;
    }

    public short getPressValid() {
        return pressValid;
    }

    public void setPressValid(short pressValid) {
        this.pressValid = pressValid;
    }

    public int[] getPressValue() {
        return pressValue;
    }

    public void setPressValue(int[] pressValue) {
        this.pressValue = pressValue;
    }

    public byte[] getReserve() {
        return reserve;
    }

    public void setReserve(byte[] reserve) {
        this.reserve = reserve;
    }

    public short[] getShiftData() {
        return shiftData;
    }

    public void setShiftData(short[] shiftData) {
        this.shiftData = shiftData;
    }
}
