/*
 * Holds a point name, a time string and a list of service names, all read through getters only.
 */
package com.solnevan.carmanager.bean;

import java.util.List;

/**
 * A care booking of a car.
 */
public class RepairBean {
    private String pointName;
    private String time;
    private List<String> serviceName;

    public String getPointName() {
        return pointName;
    }

    public String getTime() {
        return time;
    }

    public List<String> getServiceName() {
        return serviceName;
    }
}
