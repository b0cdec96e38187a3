/*
 * Holds one product parameter: its id, display name, value text and whether it takes several
 * values.
 */
package com.intel.yxapp.beans;

/**
 * One parameter of a product; the values of a multi-choice parameter are joined with ",".
 */
public class Product_Param {

    private String pid;
    private String pname;
    /**
     * For a multi-choice parameter, splitting on "," gives the single values: "red,blue" yields
     * two.
     */
    private String pvalue;
    private boolean isMulti;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPvalue() {
        return pvalue;
    }

    public void setPvalue(String pvalue) {
        this.pvalue = pvalue;
    }

    /**
     * The field is named isMulti, so its accessors are isMulti and setMulti.
     */
    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }

}
