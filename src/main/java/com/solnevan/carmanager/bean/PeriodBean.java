/*
 * A selectable time slot whose start and end are fixed at construction; only the check flag can
 * change.
 */
package com.solnevan.carmanager.bean;

/**
 * A reservation time slot, hours as two digits (client-side).
 */
public class PeriodBean {
    private String startTime;
    private String endTime;
    private boolean check;

    /**
     * Hours are passed as strings, and PeriodAdapter appends ":00" to each when it shows them.
     */
    public PeriodBean(String startTime, String endTime, boolean check) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.check = check;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Flipping this only changes the bean; the row's icon follows when it is bound again.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
