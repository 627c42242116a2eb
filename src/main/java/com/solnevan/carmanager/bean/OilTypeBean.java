/*
 * The name is fixed at construction; only the selected flag changes afterwards, through
 * setSelected.
 */
package com.solnevan.carmanager.bean;

/**
 * An oil type choice of the fuel book (client-side).
 */
public class OilTypeBean {
    private String name;
    private boolean selected;

    public OilTypeBean(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
