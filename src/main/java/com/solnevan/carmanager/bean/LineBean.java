package com.solnevan.carmanager.bean;

/**
 * One point of the car price history.
 */
public class LineBean {
    private double price;
    private String recordTime;

    public double getPrice() {
        return price;
    }

    public String getRecordTime() {
        return recordTime;
    }
}
