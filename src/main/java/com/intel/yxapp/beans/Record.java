/*
 * Holds one points history entry: the action's name, the points value as text and the time string
 * shown for it.
 */
package com.intel.yxapp.beans;

/**
 * One line of the points history; irInputtime is already formatted for display.
 */
public class Record {

    private String actionName;
    /**
     * Text, so any sign or formatting is kept as received.
     */
    private String integralValue;
    private String irInputtime;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getIntegralValue() {
        return integralValue;
    }

    public void setIntegralValue(String integralValue) {
        this.integralValue = integralValue;
    }

    public String getIrInputtime() {
        return irInputtime;
    }

    public void setIrInputtime(String irInputtime) {
        this.irInputtime = irInputtime;
    }

}
