/*
 * Gathers everything uploaded for one drilling: project and hole details, probe settings, device
 * and company data, the owning User, and three sets of readings (single bridge, double bridge and
 * cross board). Each reading holds a back-reference to its DrillingUpload, but prints only this
 * zid, so toString here can print the full sets without looping. The reading classes define equals
 * by a depth or time tolerance and return a constant hashCode. In a set that relies on equals, a
 * reading equal to one already present is therefore not added, and hash sets check membership
 * against the members one by one.
 */
package com.teltario.statictouch.bean.uploadBean;

import com.teltario.statictouch.bean.User;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class DrillingUpload implements Serializable {
    /**
     * Boxed, so it stays null until set; each reading's toString prints this value.
     */
    private Long zid;
    private String mProjectName;
    private String mDriNumber;
    /**
     * The float measurements default to 0 when unset, so an unset value cannot be told apart from
     * a real zero.
     */
    private float mEvelation;
    private float mWaterLevel;
    private float mHoleDeep;
    private String mProbeNumber;
    private float mProbePS;
    private float mProbeQC;
    private float mProbeFS;
    private float mProbeShearStress;
    private String mTestMethod;
    private String serialNum;

    /**
     * Held by reference. Its own toString, which this toString calls, prints the user's fields,
     * including its drillings.
     */
    private User user;
    /**
     * The three reading sets start null and are stored as passed, not copied, so callers must set
     * them before adding to them.
     */
    private Set<SingleBridgeUpload> singleBridges;
    private Set<DoubleBridgeUpload> doubleBridges;
    private Set<CrossBoardUpload> crossBoards;
    /**
     * Stored by reference, so a caller that changes the Date after setDate also changes this
     * drilling's date.
     */
    private Date date;
    private String deviceNum;//仪器编号


    private String company;


    /**
     * Primitive, so an unset value reads as 0, unlike the boxed zid, which reads null.
     */
    private int companyIdentifier;

    public String getCompany() {
        return company;
    }

    public int getCompanyIdentifier() {
        return companyIdentifier;
    }

    public Set<CrossBoardUpload> getCrossBoards() {
        return crossBoards;
    }

    public Date getDate() {
        return date;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public Set<DoubleBridgeUpload> getDoubleBridges() {
        return doubleBridges;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public Set<SingleBridgeUpload> getSingleBridges() {
        return singleBridges;
    }

    public User getUser() {
        return user;
    }

    public Long getZid() {
        return zid;
    }

    public String getmDriNumber() {
        return mDriNumber;
    }

    public float getmEvelation() {
        return mEvelation;
    }

    public float getmHoleDeep() {
        return mHoleDeep;
    }

    public float getmProbeFS() {
        return mProbeFS;
    }

    public String getmProbeNumber() {
        return mProbeNumber;
    }

    public float getmProbePS() {
        return mProbePS;
    }

    public float getmProbeQC() {
        return mProbeQC;
    }

    public float getmProbeShearStress() {
        return mProbeShearStress;
    }

    public String getmProjectName() {
        return mProjectName;
    }

    public String getmTestMethod() {
        return mTestMethod;
    }

    public float getmWaterLevel() {
        return mWaterLevel;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyIdentifier(int companyIdentifier) {
        this.companyIdentifier = companyIdentifier;
    }

    public void setCrossBoards(Set<CrossBoardUpload> crossBoards) {
        this.crossBoards = crossBoards;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setDoubleBridges(Set<DoubleBridgeUpload> doubleBridges) {
        this.doubleBridges = doubleBridges;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setSingleBridges(Set<SingleBridgeUpload> singleBridges) {
        this.singleBridges = singleBridges;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setZid(Long zid) {
        this.zid = zid;
    }

    public void setmDriNumber(String mDriNumber) {
        this.mDriNumber = mDriNumber;
    }

    public void setmEvelation(float mEvelation) {
        this.mEvelation = mEvelation;
    }

    public void setmHoleDeep(float mHoleDeep) {
        this.mHoleDeep = mHoleDeep;
    }

    public void setmProbeFS(float mProbeFS) {
        this.mProbeFS = mProbeFS;
    }

    public void setmProbeNumber(String mProbeNumber) {
        this.mProbeNumber = mProbeNumber;
    }

    public void setmProbePS(float mProbePS) {
        this.mProbePS = mProbePS;
    }

    public void setmProbeQC(float mProbeQC) {
        this.mProbeQC = mProbeQC;
    }

    public void setmProbeShearStress(float mProbeShearStress) {
        this.mProbeShearStress = mProbeShearStress;
    }

    public void setmProjectName(String mProjectName) {
        this.mProjectName = mProjectName;
    }

    public void setmTestMethod(String mTestMethod) {
        this.mTestMethod = mTestMethod;
    }

    public void setmWaterLevel(float mWaterLevel) {
        this.mWaterLevel = mWaterLevel;
    }

    @Override
    public String toString() {
        // Prints nested objects through their own toString: the user in full, and each reading
        // set, whose elements show this drilling only as its zid. A set that was never assigned
        // prints as null.
        return "DrillingUpload{" +
                "zid=" + zid +
                ", mProjectName='" + mProjectName + '\'' +
                ", mDriNumber='" + mDriNumber + '\'' +
                ", mEvelation=" + mEvelation +
                ", mWaterLevel=" + mWaterLevel +
                ", mHoleDeep=" + mHoleDeep +
                ", mProbeNumber='" + mProbeNumber + '\'' +
                ", mProbePS=" + mProbePS +
                ", mProbeQC=" + mProbeQC +
                ", mProbeFS=" + mProbeFS +
                ", mProbeShearStress=" + mProbeShearStress +
                ", mTestMethod='" + mTestMethod + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", user=" + user +
                ", singleBridges=" + singleBridges +
                ", doubleBridges=" + doubleBridges +
                ", crossBoards=" + crossBoards +
                ", date=" + date +
                ", deviceNum='" + deviceNum + '\'' +
                ", company='" + company + '\'' +
                ", companyIdentifier=" + companyIdentifier +
                '}';
    }
}
