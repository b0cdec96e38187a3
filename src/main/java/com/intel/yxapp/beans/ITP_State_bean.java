/*
 * Holds three int values with getters and setters. Each starts at 0, so a value of 0 can't be told
 * apart from one that was never set.
 */
package com.intel.yxapp.beans;

public class ITP_State_bean {

    private int itpState;
    private int itpCode;
    private int itpGrade;

    public int getItpState() {
        return itpState;
    }

    public void setItpState(int itpState) {
        this.itpState = itpState;
    }

    public int getItpCode() {
        return itpCode;
    }

    public void setItpCode(int itpCode) {
        this.itpCode = itpCode;
    }

    public int getItpGrade() {
        return itpGrade;
    }

    public void setItpGrade(int itpGrade) {
        this.itpGrade = itpGrade;
    }


}
