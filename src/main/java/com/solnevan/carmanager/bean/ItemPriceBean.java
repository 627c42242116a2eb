/*
 * Mutable pair of strings, a name and a price, each with a getter and a setter; the price is kept
 * as text, so no number formatting happens here.
 */
package com.solnevan.carmanager.bean;

/**
 * One price line of a service point (client-side).
 */
public class ItemPriceBean {
    private String itemname;
    private String itemprice;

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getItemprice() {
        return itemprice;
    }

    public void setItemprice(String itemprice) {
        this.itemprice = itemprice;
    }
}
