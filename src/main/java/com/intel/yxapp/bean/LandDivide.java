/*
 * Holds a division's code, name and superior code as plain strings. No field is checked or given a
 * default, so each reads null until set.
 */
package com.intel.yxapp.bean;

/**
 * One administrative division: a province (superior "1") or a city (superior = the
 * province's code).
 */
public class LandDivide {

    private String code;
    private String name;
    /**
     * Compared with a province's code to find its cities.
     */
    private String superior;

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

    public String getSuperior() {
        return superior;
    }

    public void setSuperior(String superior) {
        this.superior = superior;
    }

}
