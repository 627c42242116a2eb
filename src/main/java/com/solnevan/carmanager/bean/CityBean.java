/*
 * Holds an id, a name and a parentId, and adapts itself to comomData by returning id from getMyId
 * and name from getMyName.
 */
package com.solnevan.carmanager.bean;

import com.solnevan.carmanager.view.myspinner.comomData;

/**
 * A city (or province) for the city spinners.
 */
public class CityBean extends comomData {
    private int id;
    private String name;
    /**
     * Exposed only through its getter; this class never uses it.
     */
    private int parentId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    @Override
    public int getMyId() {
        return id;
    }

    @Override
    public String getMyName() {
        return name;
    }
}
