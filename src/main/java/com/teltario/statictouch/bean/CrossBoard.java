/*
 * Holds one shear-stress reading taken at a depth of a drill hole, with its record time, soil type
 * and optional links to a Drilling and a zid. Equality is decided by record time alone, within a
 * small tolerance, so two readings with different depths or values can still be equal. Only some
 * fields travel through a Parcel: the Parcel constructor reads back exactly what writeToParcel
 * writes, in the same order, and id, time, zid and drilling are left out.
 */
package com.teltario.statictouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CrossBoard implements Parcelable {

    private Long id;

    private String projectName; //项目名

    private String driNumber; //孔号

    private Long time; //记录时间

    private float shearStress; //十字板值

    private float deep; //孔深

    private String soilType; //土壤类型

    private Long zid;

    /**
     * Defaults to false. Two accessor pairs, getIsFirstValue/setIsFirstValue and
     * isFirstValue/setFirstValue, both read or write this one field.
     */
    private boolean isFirstValue = false;

    /**
     * Set by neither constructor; only setDrilling fills it, and it is not written to the Parcel.
     */
    private Drilling drilling;

    public CrossBoard() {

    }

    /**
     * Reads fields in the order writeToParcel writes them: two strings, two floats (shearStress
     * before deep), a string, then one byte in which any nonzero value means true. A new parceled
     * field must be added at the same position in both methods.
     */
    protected CrossBoard(Parcel in) {
        projectName = in.readString();
        driNumber = in.readString();
        shearStress = in.readFloat();
        deep = in.readFloat();
        soilType = in.readString();
        isFirstValue = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Null and objects of other types are never equal; a subclass of CrossBoard passes the
        // instanceof test.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CrossBoard)) {
            return false;
        }
        // A reading without a time, such as one read back from a parcel, equals no other. Times
        // closer than 8 count as equal: 1000 and 1007 match, but 1000 and 1008 do not. Matches do not chain: 0
        // matches 7 and 7 matches 14, while 0 does not match 14.
        CrossBoard other = (CrossBoard) obj;
        //欲判断两个值是否相等，主要是将相同时间戳
        if (this.getTime() == null || other.getTime() == null) {
            return false;
        }
        return Math.abs(this.getTime() - other.getTime()) < 8;
    }

    /**
     * Sets every field except drilling, which stays null until setDrilling is called.
     */
    public CrossBoard(Long id, String projectName, String driNumber, Long time, float shearStress, float deep, String soilType, Long zid, boolean isFirstValue) {
        this.id = id;
        this.projectName = projectName;
        this.driNumber = driNumber;
        this.time = time;
        this.shearStress = shearStress;
        this.deep = deep;
        this.soilType = soilType;
        this.zid = zid;
        this.isFirstValue = isFirstValue;
    }

    public float getDeep() {
        return deep;
    }

    public void setDeep(float deep) {
        this.deep = deep;
    }

    public String getDriNumber() {
        return driNumber;
    }

    public void setDriNumber(String driNumber) {
        this.driNumber = driNumber;
    }

    public Drilling getDrilling() {
        return drilling;
    }

    public void setDrilling(Drilling drilling) {
        this.drilling = drilling;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsFirstValue() {
        return isFirstValue;
    }

    public void setIsFirstValue(boolean firstValue) {
        isFirstValue = firstValue;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public float getShearStress() {
        return shearStress;
    }

    public void setShearStress(float shearStress) {
        this.shearStress = shearStress;
    }

    public String getSoilType() {
        return soilType;
    }

    public void setSoilType(String soilType) {
        this.soilType = soilType;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getZid() {
        return zid;
    }

    public void setZid(Long zid) {
        this.zid = zid;
    }

    public boolean isFirstValue() {
        return isFirstValue;
    }

    public void setFirstValue(boolean firstValue) {
        isFirstValue = firstValue;
    }

    @Override
    public String toString() {
        return "CrossBoard{" +
                "id=" + id +
                ", projectName='" + projectName + '\'' +
                ", driNumber='" + driNumber + '\'' +
                ", time=" + time +
                ", shearStress=" + shearStress +
                ", deep=" + deep +
                ", soilType='" + soilType + '\'' +
                ", zid=" + zid +
                ", isFirstValue=" + isFirstValue +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectName);
        dest.writeString(driNumber);
        dest.writeFloat(shearStress);
        dest.writeFloat(deep);
        dest.writeString(soilType);
        // The flag goes last as a single byte, 1 for true and 0 for false, matching the nonzero
        // test in the Parcel constructor.
        dest.writeByte((byte) (isFirstValue ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild readings from a Parcel; newArray only allocates an
     * array of the given size whose slots are null.
     */
    public static final Creator<CrossBoard> CREATOR = new Creator<CrossBoard>() {
        @Override
        public CrossBoard createFromParcel(Parcel in) {
            return new CrossBoard(in);
        }

        @Override
        public CrossBoard[] newArray(int size) {
            return new CrossBoard[size];
        }
    };
}
