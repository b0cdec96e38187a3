/*
 * Holds one top-level category: its id, code, display name, picture link and product count, all as
 * strings filled through the setters.
 */
package com.intel.yxapp.beans;

/**
 * One top-level category of the home page (responseData.classifies).
 */
public class Classify_bean {

    private String id;
    private String code;
    private String name;
    private String picLink;
    /**
     * The product count is text as received, so it must be parsed before any arithmetic.
     */
    private String productNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getProductNum() {
        return productNum;
    }

    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }

}
