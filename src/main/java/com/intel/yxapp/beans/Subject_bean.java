/*
 * Holds one home-page topic: numeric id, int type, display name and picture link.
 */
package com.intel.yxapp.beans;

/**
 * One subject (topic) row of the home page (responseData.subjects). type -1 and 0 open a
 * product list, 1 a special page.
 */
public class Subject_bean {

    private int id;
    /**
     * Defaults to 0 when unset, which the class comment counts as a product list.
     */
    private int type;
    private String name;
    private String picLink;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

}
