/*
 * Holds five float scores, each readable through a getter only; nothing in this class checks their
 * range.
 */
package com.solnevan.carmanager.bean;

/**
 * The five part scores of a car, each out of 10.
 */
public class FiveStarbean {
    private float driveScore;
    private float mileageScore;
    private float useYearScore;
    private float curingScore;
    private float accidentScore;

    public float getDriveScore() {
        return driveScore;
    }

    public float getMileageScore() {
        return mileageScore;
    }

    public float getUseYearScore() {
        return useYearScore;
    }

    public float getCuringScore() {
        return curingScore;
    }

    public float getAccidentScore() {
        return accidentScore;
    }
}
