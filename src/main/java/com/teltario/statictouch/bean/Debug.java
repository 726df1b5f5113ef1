/*
 * Holds four integer channel values and a float depth with plain getters and setters; with only
 * the default constructor, every value starts at zero.
 */
package com.teltario.statictouch.bean;

public class Debug {

    private int chOne;
    private int chTwo;
    private int chThree;
    private int chFour;
    /**
     * deep is a float while the channels are int, so fractional depths keep their decimals here.
     */
    private float deep;

    public int getChFour() {
        return chFour;
    }

    public int getChOne() {
        return chOne;
    }

    public int getChThree() {
        return chThree;
    }

    public int getChTwo() {
        return chTwo;
    }

    public float getDeep() {
        return deep;
    }

    public void setChFour(int chFour) {
        this.chFour = chFour;
    }

    public void setChOne(int chOne) {
        this.chOne = chOne;
    }

    public void setChThree(int chThree) {
        this.chThree = chThree;
    }

    public void setChTwo(int chTwo) {
        this.chTwo = chTwo;
    }

    public void setDeep(float deep) {
        this.deep = deep;
    }
}
