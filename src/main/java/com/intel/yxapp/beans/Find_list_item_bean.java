/*
 * Pairs an untyped payload with an int type so one list can hold mixed rows. Readers cast
 * getObject according to getType.
 */
package com.intel.yxapp.beans;

/**
 * One row of the home list: type 1 holds the classify list, 2 a Subject_bean, 3 a Product_bean.
 */
public class Find_list_item_bean {

    private int type;
    private Object object;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

}
