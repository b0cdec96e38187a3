/*
 * Holds one row of a user's product list: id, name, price, picture link, three int state flags and
 * the text reason for a sale.
 */
package com.intel.yxapp.beans;

/**
 * One row of my products or my collections. status 1 = waiting for review, useable 2 = taken
 * off the shelf, isSoldOut 1 = sold (soldOutReason is URL-encoded).
 */
public class MyPublish_bean {

    private String id;
    private String name;
    /**
     * Price is kept as text, exactly as received.
     */
    private String price;
    private String img_link;
    /**
     * The three int flags default to 0 when not set, which is none of the special values in the
     * class comment.
     */
    private int status;
    private int useable;
    private int isSoldOut;
    /**
     * Stored still encoded, so it must be decoded before it is shown.
     */
    private String soldOutReason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg_link() {
        return img_link;
    }

    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUseable() {
        return useable;
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    public int getIsSoldOut() {
        return isSoldOut;
    }

    public void setIsSoldOut(int isSoldOut) {
        this.isSoldOut = isSoldOut;
    }

    public String getSoldOutReason() {
        return soldOutReason;
    }

    public void setSoldOutReason(String soldOutReason) {
        this.soldOutReason = soldOutReason;
    }

}
