/*
 * Holds an inspection site's id, name, address and phone, plus a boolean flag.
 */
package com.solnevan.carmanager.bean;

/**
 * A car inspection site.
 */
public class CheckCarWebSiteBean {
    private int id;
    private String name;
    private String address;
    private String phone;
    /**
     * Has a getter but no setter in this class, so it keeps whatever value it was filled with,
     * false by default.
     */
    private boolean click;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isClick() {
        return click;
    }
}
