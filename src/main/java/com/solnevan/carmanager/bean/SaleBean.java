/*
 * Holds a sale listing: a list of PicBean, name, plate, date text, and a float price and mileage;
 * getters only.
 */
package com.solnevan.carmanager.bean;

import java.util.List;

/**
 * A car for sale.
 */
public class SaleBean {
    private List<PicBean> picList;
    private String carName;
    private float price;
    private String carNumber;
    private String onTime;
    private float mileage;

    public List<PicBean> getPicList() {
        return picList;
    }

    public String getCarName() {
        return carName;
    }

    public float getPrice() {
        return price;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getOnTime() {
        return onTime;
    }

    public float getMileage() {
        return mileage;
    }
}
