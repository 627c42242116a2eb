/*
 * Holds a ServicePoint together with a distance string and a boolean row flag. Only the flag can
 * be changed through this class; every other field is exposed by a getter alone.
 */
package com.solnevan.carmanager.bean;

/**
 * A service point with its distance in km; click is the list row's expanded state.
 */
public class BranchesBean {
    private ServicePoint servicePoint;
    private String distance;
    /**
     * The only field with a setter, so a list can flip a row's state without changing the point
     * data.
     */
    private boolean click;

    public ServicePoint getServicePoint() {
        return servicePoint;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    /**
     * Nested holder with getters only: id, name, address, picture address, price text and phone.
     */
    public static class ServicePoint {
        private int id;
        private String name;
        private String address;
        private String picUrl;
        private String priceDes;
        private String cellphone;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getPriceDes() {
            return priceDes;
        }

        public String getCellphone() {
            return cellphone;
        }
    }
}
