/*
 * Holds a user's car and is Serializable, so it can be passed inside an Intent or Bundle. Through
 * comomData, getMyId returns id and getMyName returns license.
 */
package com.solnevan.carmanager.bean;

import com.solnevan.carmanager.view.myspinner.comomData;
import java.io.Serializable;

/**
 * A car of the user; in a spinner it shows its plate.
 */
public class CarsBean extends comomData implements Serializable {
    private int id;
    private String license;
    private String brand;
    private int status;
    private String btNumberAndroid;
    /**
     * The only mutable field. It is not transient, so its value travels with the object when the
     * object is serialized.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getLicense() {
        return license;
    }

    public String getBrand() {
        return brand;
    }

    public int getStatus() {
        return status;
    }

    public String getBtNumberAndroid() {
        return btNumberAndroid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getMyId() {
        return id;
    }

    @Override
    public String getMyName() {
        return license;
    }
}
