/*
 * Holds one parameter: its id, its name, the list of offered values, the selected value string, a
 * multi-select flag and pdType. It has getters, setters and a toString of all fields.
 */
package com.intel.yxapp.beans;

import java.util.ArrayList;
import java.util.List;

public class Params_bean {


    /**
     * ISMULTI and ISJUSTWATCH both equal 1, so a test against either constant matches the same
     * value.
     */
    public static final int ISMULTI = 1;
    public static final int ISJUSTWATCH = 1;
    private String mValues_selected;
    private int isMulti;// 是否多项 1多项，否则，默认单项
    /**
     * pdType starts at 0, and isMulti also starts at 0, which the note above counts as single
     * choice.
     */
    private int pdType = 0;

    private String id;
    private String name;
    /**
     * Starts as an empty list, so getValues returns a list rather than null unless setValues is
     * given null. The getter hands out this stored list itself.
     */
    private List<String> values = new ArrayList<String>();

    public int getPdType() {
        return pdType;
    }

    public void setPdType(int pdType) {
        this.pdType = pdType;
    }

    public int getIsMulti() {
        return isMulti;
    }

    public void setIsMulti(int isMulti) {
        this.isMulti = isMulti;
    }

    public String getmValues_selected() {
        return mValues_selected;
    }

    public void setmValues_selected(String mValues_selected) {
        this.mValues_selected = mValues_selected;
    }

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

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    @Override
    public String toString() {


        return "Params_bean [mValues_selected=" + mValues_selected
                + ", isMulti=" + isMulti + ", pdType=" + pdType + ", id=" + id
                + ", name=" + name + ", values=" + values + "]";
    }

}
