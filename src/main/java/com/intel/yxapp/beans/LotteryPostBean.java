/*
 * Four public String fields with no methods; each stays null until assigned.
 */
package com.intel.yxapp.beans;

public class LotteryPostBean {

    public String lucy_name;
    public String lucy_phone_number;
    public String lucy_address;
    public String post_code ;
}
