/*
 * Holds the product name, picture and page link strings that a share sends, each set before
 * sharing.
 */
package com.intel.yxapp.beans;

/**
 * What a product share sends: name, picture and page link.
 */
public class ShareBean {

    private String product_name;
    private String product_pic;
    /**
     * Link to the product's page, which the share points to.
     */
    private String product_Url;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_pic(String product_pic) {
        this.product_pic = product_pic;
    }

    public String getProduct_Url() {
        return product_Url;
    }

    public void setProduct_Url(String product_Url) {
        this.product_Url = product_Url;
    }

}
