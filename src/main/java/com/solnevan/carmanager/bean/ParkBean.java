/*
 * One map place type with id, name, city, address, coordinates, phone, level ints, a type list, a
 * float score, a price list, a picture address and a like marker.
 */
package com.solnevan.carmanager.bean;

import java.util.List;

/**
 * A car park, repair point or gas station on the map.
 */
public class ParkBean {
    /**
     * id is read through getId, while uid below has only a setter.
     */
    private String id;
    private String uid;
    private String name;
    /**
     * city can be set but has no getter in this class.
     */
    private String city;
    private String address;
    /**
     * Latitude and longitude are doubles with both a getter and a setter, so a place can be built
     * from coordinates on the client.
     */
    private double lat;
    private double lng;
    private String phone;
    /**
     * busyLevel and priceLevel are plain ints with getters only; this class sets no range for
     * them.
     */
    private int busyLevel;
    private int priceLevel;
    /**
     * A list of Integer codes, returned as the field itself, not a copy.
     */
    private List<Integer> types;
    private float score;
    private List<Price> prices;
    private String picUrl;
    private String priceDes;
    /**
     * An int with a setter, so a like can be changed locally.
     */
    private int hasLike;
    /**
     * Settable, so the latest message can be replaced after the place was loaded.
     */
    private String latestMsg;

    public String getId() {
        return id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getBusyLevel() {
        return busyLevel;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public float getScore() {
        return score;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPriceDes() {
        return priceDes;
    }

    public int getHasLike() {
        return hasLike;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public String getLatestMsg() {
        return latestMsg;
    }

    public void setLatestMsg(String latestMsg) {
        this.latestMsg = latestMsg;
    }

    /** One oil price of a gas station. */
    public static class Price {
        private String oilTypeName;
        private float price;
        private float changePrice;

        public String getOilTypeName() {
            return oilTypeName;
        }

        public float getPrice() {
            return price;
        }

        public float getChangePrice() {
            return changePrice;
        }
    }
}
