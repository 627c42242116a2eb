/*
 * Holds a car's license, brand and picture with float score and price values, plus a list of
 * Items; every field has a getter only.
 */
package com.solnevan.carmanager.bean;

import java.util.List;

/**
 * A car with its value and its care items.
 */
public class CarCareBean {
    private String license;
    private String brand;
    private String pic;
    private float curScore;
    private float curPrice;
    /**
     * getItems returns this field itself, not a copy, and it is null if the list was never filled.
     */
    private List<Items> items;

    public String getLicense() {
        return license;
    }

    public String getBrand() {
        return brand;
    }

    public String getPic() {
        return pic;
    }

    public float getCurScore() {
        return curScore;
    }

    public float getCurPrice() {
        return curPrice;
    }

    public List<Items> getItems() {
        return items;
    }
}
