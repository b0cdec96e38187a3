/*
 * Mutable record of a user's data: id, name, gid, grade, company, first user name, address, an
 * image list string, an integral count, a status, two flags and a rule page URL. It is exposed
 * only through getters and setters, which do no checks. Unset String fields stay null, int fields
 * 0 and boolean fields false.
 */
package com.intel.yxapp.beans;

public class ItpUser {

    private int userId;
    private String userName;
    private String gid;
    /**
     * The grade is a String here, whereas ITP_State_bean keeps itpGrade as an int.
     */
    private String itpGrade;
    private String company;
    private String firstUserName;
    private String address;
    /**
     * A single String rather than a List; nothing here splits it into items.
     */
    private String imageList;
    private int integralCount;

    private int itpStatus;
    /**
     * Both flags start false until set.
     */
    private boolean firstOrNot;
    private boolean itpChangeOrNot;
    //重新申请规则的页面
    private String ruleUrl;

    public String getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(String ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public int getItpStatus() {
        return itpStatus;
    }

    public void setItpStatus(int itpStatus) {
        this.itpStatus = itpStatus;
    }

    public int getIntegralCount() {
        return integralCount;
    }

    public void setIntegralCount(int integralCount) {
        this.integralCount = integralCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getItpGrade() {
        return itpGrade;
    }

    public void setItpGrade(String itpGrade) {
        this.itpGrade = itpGrade;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFirstUserName() {
        return firstUserName;
    }

    public void setFirstUserName(String firstUserName) {
        this.firstUserName = firstUserName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageList() {
        return imageList;
    }

    public void setImageList(String imageList) {
        this.imageList = imageList;
    }

    public boolean isFirstOrNot() {
        return firstOrNot;
    }

    public void setFirstOrNot(boolean firstOrNot) {
        this.firstOrNot = firstOrNot;
    }

    public boolean isItpChangeOrNot() {
        return itpChangeOrNot;
    }

    public void setItpChangeOrNot(boolean itpChangeOrNot) {
        this.itpChangeOrNot = itpChangeOrNot;
    }
}
