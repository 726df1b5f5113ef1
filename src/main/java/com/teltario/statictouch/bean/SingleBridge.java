/*
 * Holds one reading at a depth of a drill hole with its tip pressure, plus optional zid and
 * Drilling links. Readings count as equal when their depths differ by less than 0.08, regardless
 * of project, hole or pressure. Only project name, hole number, depth, tip pressure and the
 * first-value flag pass through a Parcel, and they are read back in the order they were written.
 */
package com.teltario.statictouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleBridge implements Parcelable {

    private Long id;

    private String projectName; //项目名

    private String driNumber; //孔号

    private float deep; //深度

    private float tipPressure; //比贯入阻力值

    private Long zid;

    private boolean isFirstValue = false;

    private Drilling drilling;

    public SingleBridge() {

    }

    /**
     * Mirrors writeToParcel: two strings, then deep before tipPressure, then a flag byte in which
     * nonzero means true. id, zid and drilling stay null after unparceling.
     */
    protected SingleBridge(Parcel in) {
        projectName = in.readString();
        driNumber = in.readString();
        deep = in.readFloat();
        tipPressure = in.readFloat();
        isFirstValue = in.readByte() != 0;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SingleBridge)) {
            return false;
        }
        SingleBridge other = (SingleBridge) obj;
        // Depths 2.00 and 2.05 match, while 2.00 and 2.10 do not. Matching does not chain: 2.00
        // matches 2.07 and 2.07 matches 2.14, but 2.00 and 2.14 differ. Readings from two
        // different holes at the same depth also match.
        return Math.abs(other.getDeep() - this.getDeep()) < 0.08;
    }

    /**
     * Sets every field except drilling, which only setDrilling fills.
     */
    public SingleBridge(Long id, String projectName, String driNumber, float deep, float tipPressure, Long zid, boolean isFirstValue) {
        this.id = id;
        this.projectName = projectName;
        this.driNumber = driNumber;
        this.deep = deep;
        this.tipPressure = tipPressure;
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

    /**
     * getIsFirstValue/setIsFirstValue and isFirstValue/setFirstValue are two accessor pairs over
     * one flag that defaults to false.
     */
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

    public float getTipPressure() {
        return tipPressure;
    }

    public void setTipPressure(float tipPressure) {
        this.tipPressure = tipPressure;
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
        return "SingleBridge{" +
                "id=" + id +
                ", projectName='" + projectName + '\'' +
                ", driNumber='" + driNumber + '\'' +
                ", deep=" + deep +
                ", tipPressure=" + tipPressure +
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
        dest.writeFloat(deep);
        dest.writeFloat(tipPressure);
        // The flag goes last as a single byte, 1 or 0, matching the read in the Parcel
        // constructor.
        dest.writeByte((byte) (isFirstValue ? 1 : 0));
    }

    public static final Creator<SingleBridge> CREATOR = new Creator<SingleBridge>() {
        @Override
        public SingleBridge createFromParcel(Parcel in) {
            return new SingleBridge(in);
        }

        @Override
        public SingleBridge[] newArray(int size) {
            return new SingleBridge[size];
        }
    };
}
