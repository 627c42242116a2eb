/*
 * Holds seven numbers: a user id and float price and score values. This class does not check that
 * curPrice lies between minPrice and maxPrice.
 */
package com.solnevan.carmanager.bean;

/**
 * The value of the current car; prices in yuan.
 */
public class MyCarBean {
    private int userId;
    private float minPrice;
    private float maxPrice;
    private float curScore;
    private float changeScore;
    private float changePrice;
    private float curPrice;

    public int getUserId() {
        return userId;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public float getCurScore() {
        return curScore;
    }

    public float getChangeScore() {
        return changeScore;
    }

    public float getChangePrice() {
        return changePrice;
    }

    public float getCurPrice() {
        return curPrice;
    }
}
