/*
 * Holds a CarOrder, an int day count and a link string. Its two nested types are separate from the
 * other bean classes of the same names.
 */
package com.solnevan.carmanager.bean;

/**
 * The replacement-car state of a user: the current order (null for none), free days and the invite link.
 */
public class ReplaceCarBean {
    private CarOrder carOrder;
    private int freeDays;
    private String introduceUrl;

    public CarOrder getCarOrder() {
        return carOrder;
    }

    public int getFreeDays() {
        return freeDays;
    }

    public String getIntroduceUrl() {
        return introduceUrl;
    }

    /**
     * Order details: int id and status, pick time, order number and pay amount as strings, plus
     * its own ServicePoint.
     */
    public static class CarOrder {
        private int id;
        private int status;
        private String pickTime;
        private ServicePoint servicePoint;
        private String orderNumber;
        private String payMoney;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getPickTime() {
            return pickTime;
        }

        public ServicePoint getServicePoint() {
            return servicePoint;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getPayMoney() {
            return payMoney;
        }
    }

    /**
     * Carries only name and address, unlike BranchesBean.ServicePoint.
     */
    public static class ServicePoint {
        private String name;
        private String address;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }
}
