/*
 * Holds a user's profile as received. It has identity and contact fields, several image fields,
 * points, an invite code, rule links, a status and grade group and product and collection counts.
 * Each field is a plain value with a setter, and most also have a matching getter. Nothing is
 * derived from another field, so related fields such as realName and userRealName are filled and
 * read independently.
 */
package com.intel.yxapp.beans;

import java.util.List;

/**
 * A user's profile. name is the nickname, realName (or userRealName) the real name, integral
 * the points as text; imageList holds the avatar link first.
 */
public class User_Info {

    /**
     * Numeric user id, 0 until set.
     */
    private int id;
    private String name;
    private String realName;
    /**
     * Set only through setUserRealName; no getter returns it, so realName is the real name that
     * can be read back.
     */
    private String userRealName;
    private String email;
    private String mobilephone;
    private String company;
    private String industry;
    /**
     * Because the field is named mPosition, its accessors are getmPosition and setmPosition.
     */
    private String mPosition;
    private String address;
    private String gender;
    private String createtime;
    /**
     * avatar, image and imageList are separate fields, and setting one does not change the others.
     */
    private String avatar;
    private String image;
    /**
     * getImageList returns this list itself, not a copy, and it stays null until set.
     */
    private List<String> imageList;
    /**
     * Points as text. Compared as strings, "9" sorts after "10", so parse them before comparing.
     */
    private String integral;
    private String inviteCode;
    /**
     * Has only a setter. The rule link that can be read back is ruleUrl.
     */
    private String itgRuleUrl;
    private String ruleUrl;
    /**
     * An int, 0 until set.
     */
    private int itpStatus;
    private String itpGrade;
    /**
     * ITP_CODE and ITP_GRADE are separate from itpGrade and have setters only, so only itpGrade
     * can be read back.
     */
    private String ITP_CODE;
    private String ITP_GRADE;
    /**
     * Product and collection counts are ints with setters only, 0 until set.
     */
    private int productnum;
    private int collectnum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getmPosition() {
        return mPosition;
    }

    public void setmPosition(String mPosition) {
        this.mPosition = mPosition;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setItgRuleUrl(String itgRuleUrl) {
        this.itgRuleUrl = itgRuleUrl;
    }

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

    public String getItpGrade() {
        return itpGrade;
    }

    public void setItpGrade(String itpGrade) {
        this.itpGrade = itpGrade;
    }

    public void setITP_CODE(String ITP_CODE) {
        this.ITP_CODE = ITP_CODE;
    }

    public void setITP_GRADE(String ITP_GRADE) {
        this.ITP_GRADE = ITP_GRADE;
    }

    public void setProductnum(int productnum) {
        this.productnum = productnum;
    }

    public void setCollectnum(int collectnum) {
        this.collectnum = collectnum;
    }

}
