/*
 * Holds an evaluation: author name, a long createAt, int hasLike, type and level, a float
 * changePrice and an oil type name; getters only.
 */
package com.solnevan.carmanager.bean;

/**
 * The latest evaluation of a car park or gas station; createAt in milliseconds.
 */
public class ZanBean {
    private String userName;
    private long createAt;
    private int hasLike;
    private int type;
    private int level;
    private float changePrice;
    private String oilTypeName;

    public String getUserName() {
        return userName;
    }

    public long getCreateAt() {
        return createAt;
    }

    public int getHasLike() {
        return hasLike;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public float getChangePrice() {
        return changePrice;
    }

    public String getOilTypeName() {
        return oilTypeName;
    }
}
