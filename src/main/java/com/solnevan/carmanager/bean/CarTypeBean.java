package com.solnevan.carmanager.bean;

/**
 * A car brand or model; id 0 marks a letter header.
 */
public class CarTypeBean {
    private int id;
    private String name;
    private String brandLetter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrandLetter() {
        return brandLetter;
    }
}
