/*
 * Serializable service item with a String id; name, id and the check flag can be set, while
 * changePrice and score can only be read.
 */
package com.solnevan.carmanager.bean;

import java.io.Serializable;

/**
 * A car-care service item.
 */
public class Items implements Serializable {
    private String id;
    private String name;
    /**
     * The selection state that list code can toggle through setCheck; it is serialized along with
     * the item.
     */
    private boolean check;
    private float changePrice;
    private float score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public float getChangePrice() {
        return changePrice;
    }

    public float getScore() {
        return score;
    }
}
