package com.solnevan.carmanager.view.myspinner;

/**
 * One plain string entry of a MySpinner wheel, with its array position as id.
 */
public class ArrayToListBean extends comomData {
    private int id;
    private String name = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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
