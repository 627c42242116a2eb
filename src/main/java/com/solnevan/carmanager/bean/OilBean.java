/*
 * Holds eight totals, all as strings, and a list of Record entries; getters only, so values are
 * shown exactly as they were filled in.
 */
package com.solnevan.carmanager.bean;

import java.util.List;

/**
 * The fuel book of a car: totals and refuelling records.
 */
public class OilBean {
    /**
     * The totals are strings, so any arithmetic on them has to parse them first.
     */
    private String allMile;
    private String allMileCost;
    private String allMileMoney;
    private String nearMile;
    private String nearMileCost;
    private String nearMileMoney;
    private String yearTotal;
    private String yearAverage;
    /**
     * Returned as the field itself, not a copy, and null when no records were filled in.
     */
    private List<Record> records;

    public String getAllMile() {
        return allMile;
    }

    public String getAllMileCost() {
        return allMileCost;
    }

    public String getAllMileMoney() {
        return allMileMoney;
    }

    public String getNearMile() {
        return nearMile;
    }

    public String getNearMileCost() {
        return nearMileCost;
    }

    public String getNearMileMoney() {
        return nearMileMoney;
    }

    public String getYearTotal() {
        return yearTotal;
    }

    public String getYearAverage() {
        return yearAverage;
    }

    public List<Record> getRecords() {
        return records;
    }

    /** One refuelling record. */
    public static class Record {
        private String createTime;
        private String totalAmount;
        private String volume;
        private String mileage;

        public String getCreateTime() {
            return createTime;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getVolume() {
            return volume;
        }

        public String getMileage() {
            return mileage;
        }
    }
}
