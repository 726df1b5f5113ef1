/*
 * Holds the setup of one drill hole and its test as text: project, hole number, elevation, water
 * level, planned depth, probe number and coefficients, test method, device and company. An
 * instance made with the no-argument constructor starts with id -1, not null. writeToParcel and
 * the Parcel constructor carry every field, and a leading presence byte lets a null id survive the
 * round trip. Several fields have two accessors, spelled with m and with M, that touch the same
 * field, while some fields have only one spelling.
 */
package com.teltario.statictouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Drilling implements Parcelable {
    /**
     * Starts at -1 rather than null for objects built with the no-argument constructor; the Parcel
     * constructor replaces it with null or with the stored value.
     */
    private Long id = -1L;
    private String mSerialNum; //十字板序列号
    private String mProjectName; //工程名
    private String mDriNumber; //孔号
    private String mEvelation; //孔口标高
    private String mWaterLevel; //初始地下水位
    private String mHoleDeep; //设计孔深
    private String mProbeNumber; //探头编号
    private String mProbePS;
    private String mProbeQC; //端阻系数
    private String mProbeFS; //摩擦系数
    private String mProbeShearStress;//十字板系数
    private String mTestMethod; //测试方法
    private String mDeviceNum;  //仪器编号
    private String mCompany; //施工单位

    public Drilling() {

    }

    /**
     * Reads in exactly the order writeToParcel writes. First comes a byte, where 0 means the id
     * was null and anything else means a long follows; then come fourteen strings, from mSerialNum
     * through mCompany. A change to the field list must be made at the same position in both
     * methods, or every later string lands in the wrong field.
     */
    protected Drilling(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        mSerialNum = in.readString();
        mProjectName = in.readString();
        mDriNumber = in.readString();
        mEvelation = in.readString();
        mWaterLevel = in.readString();
        mHoleDeep = in.readString();
        mProbeNumber = in.readString();
        mProbePS = in.readString();
        mProbeQC = in.readString();
        mProbeFS = in.readString();
        mProbeShearStress = in.readString();
        mTestMethod = in.readString();
        mDeviceNum = in.readString();
        mCompany = in.readString();
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * setmSerialNum and setMSerialNum both write mSerialNum, and getMSerialNum and getmSerialNum
     * both read it, so either spelling may be used.
     */
    public void setmSerialNum(String mSerialNum) {
        this.mSerialNum = mSerialNum;
    }

    public String getMSerialNum() {
        return mSerialNum;
    }

    public void setMSerialNum(String mSerialNum) {
        this.mSerialNum = mSerialNum;
    }

    public String getMProjectName() {
        return mProjectName;
    }

    public void setMProjectName(String mProjectName) {
        this.mProjectName = mProjectName;
    }

    public String getMDriNumber() {
        return mDriNumber;
    }

    public void setMDriNumber(String mDriNumber) {
        this.mDriNumber = mDriNumber;
    }

    public String getMEvelation() {
        return mEvelation;
    }

    public void setMEvelation(String mEvelation) {
        this.mEvelation = mEvelation;
    }

    public String getMWaterLevel() {
        return mWaterLevel;
    }

    public void setMWaterLevel(String mWaterLevel) {
        this.mWaterLevel = mWaterLevel;
    }

    public String getMHoleDeep() {
        return mHoleDeep;
    }

    public void setMHoleDeep(String mHoleDeep) {
        this.mHoleDeep = mHoleDeep;
    }

    public String getMProbeNumber() {
        return mProbeNumber;
    }

    public void setMProbeNumber(String mProbeNumber) {
        this.mProbeNumber = mProbeNumber;
    }

    public String getMProbeQC() {
        return mProbeQC;
    }

    public void setMProbeQC(String mProbeQC) {
        this.mProbeQC = mProbeQC;
    }

    public String getMProbeFS() {
        return mProbeFS;
    }

    public void setMProbeFS(String mProbeFS) {
        this.mProbeFS = mProbeFS;
    }

    public String getMProbeShearStress() {
        return mProbeShearStress;
    }

    public void setMProbeShearStress(String mProbeShearStress) {
        this.mProbeShearStress = mProbeShearStress;
    }

    public String getMTestMethod() {
        return mTestMethod;
    }

    public void setMTestMethod(String mTestMethod) {
        this.mTestMethod = mTestMethod;
    }

    /**
     * mCompany has only the lower-case m spelling for its getter and setter.
     */
    public String getmCompany() {
        return mCompany;
    }

    /**
     * getMDeviceNum and getmDeviceNum, like setMDeviceNum and setmDeviceNum, are interchangeable
     * pairs over mDeviceNum.
     */
    public String getMDeviceNum() {
        return mDeviceNum;
    }

    public void setMDeviceNum(String mDeviceNum) {
        this.mDeviceNum = mDeviceNum;
    }

    public void setmCompany(String mCompany) {
        this.mCompany = mCompany;
    }

    public String getmDeviceNum() {
        return mDeviceNum;
    }

    public void setmDeviceNum(String mDeviceNum) {
        this.mDeviceNum = mDeviceNum;
    }

    /**
     * mProbePS is reachable only through these lower-case m accessors.
     */
    public String getmProbePS() {
        return mProbePS;
    }

    public void setmProbePS(String mProbePS) {
        this.mProbePS = mProbePS;
    }

    public String getmSerialNum() {
        return mSerialNum;
    }

    @Override
    public String toString() {
        return "Drilling{" +
                "id=" + id +
                ", mSerialNum='" + mSerialNum + '\'' +
                ", mProjectName='" + mProjectName + '\'' +
                ", mDriNumber='" + mDriNumber + '\'' +
                ", mEvelation='" + mEvelation + '\'' +
                ", mWaterLevel='" + mWaterLevel + '\'' +
                ", mHoleDeep='" + mHoleDeep + '\'' +
                ", mProbeNumber='" + mProbeNumber + '\'' +
                ", mProbePS='" + mProbePS + '\'' +
                ", mProbeQC='" + mProbeQC + '\'' +
                ", mProbeFS='" + mProbeFS + '\'' +
                ", mProbeShearStress='" + mProbeShearStress + '\'' +
                ", mTestMethod='" + mTestMethod + '\'' +
                ", mDeviceNum='" + mDeviceNum + '\'' +
                ", mCompany='" + mCompany + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte comes before the id because the Long may be null while writeLong takes a
        // primitive. For id 42 it writes 1 and then 42; for a null id it writes only 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // The fourteen strings follow in declaration order, which the Parcel constructor mirrors;
        // writeString accepts null, so unset fields come back null.
        dest.writeString(mSerialNum);
        dest.writeString(mProjectName);
        dest.writeString(mDriNumber);
        dest.writeString(mEvelation);
        dest.writeString(mWaterLevel);
        dest.writeString(mHoleDeep);
        dest.writeString(mProbeNumber);
        dest.writeString(mProbePS);
        dest.writeString(mProbeQC);
        dest.writeString(mProbeFS);
        dest.writeString(mProbeShearStress);
        dest.writeString(mTestMethod);
        dest.writeString(mDeviceNum);
        dest.writeString(mCompany);
    }

    /**
     * Android calls createFromParcel to rebuild a Drilling from the written bytes; newArray only
     * allocates an array of the requested size with null slots.
     */
    public static final Creator<Drilling> CREATOR = new Creator<Drilling>() {
        @Override
        public Drilling createFromParcel(Parcel in) {
            return new Drilling(in);
        }

        @Override
        public Drilling[] newArray(int size) {
            return new Drilling[size];
        }
    };
}
