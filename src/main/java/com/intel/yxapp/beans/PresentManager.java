/*
 * Holds one points-mall gift: name, price in points, picture links, description and numeric gift
 * id.
 */
package com.intel.yxapp.beans;

/**
 * One gift of the points mall.
 */
public class PresentManager {

    private String name;
    /**
     * An int price in points, 0 until set.
     */
    private int price;
    /**
     * The setter stores and the getter returns the same array reference, so changes made through
     * either show in the bean.
     */
    private String[] picList;
    private String description;
    private int giftId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String[] getPicList() {
        return picList;
    }

    public void setPicList(String[] picList) {
        this.picList = picList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

}
