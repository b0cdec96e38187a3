/*
 * Mutable holder for everything a product detail screen shows: ids and category, ITP and collect
 * flags, price and publisher data, pictures, parameters, a CommentBean summary and similar
 * products. Getters and setters pass references straight through, so a list obtained from a getter
 * is the bean's own list and changes to it show in the bean. Values such as price, collect times
 * and comment counts are held as Strings; itpStatus is the only int.
 */
package com.intel.yxapp.beans;

import java.util.ArrayList;
import java.util.List;

public class Product_Detail {

    private String c_father_id;
    private String clsID;
    /**
     * The accessors for isITP are isITP() and setITP(), and isCollect uses isCollect() and
     * setCollect().
     */
    private boolean isITP;
    private boolean isCollect;

    /**
     * Price is a String; nothing here parses or checks it.
     */
    private String price;
    private String strangerId;
    private String mobilePhone;
    /**
     * product_pics is null until set, unlike mSimilar_productList, which starts as an empty list.
     */
    private ArrayList<String> product_pics;
    private String id;
    private String name;
    private String description;
    private String status;
    private String manufacturer;
    private String manufacturerDesc;
    private String collectTimes;
    private String publisherPicLink;
    private String publishName;
    private String commentGrade;
    private String commentNum;
    private String productPicLink;
    /**
     * itpGrade is a String while itpStatus is an int.
     */
    private String itpGrade;
    private int itpStatus;
    /**
     * parameters stays null until setParameters runs.
     */
    private List<Product_Param> parameters;

    private String parent_name;

    /**
     * Null until set; holds the comment text and the three rating counts together as one
     * CommentBean.
     */
    private CommentBean comment_bean;

    /**
     * Creation time and city are plain Strings with no format enforced.
     */
    private String uCreate_time;
    private String uCreate_city;
    // 相似的型号
    private List<Product_bean> mSimilar_productList = new ArrayList<Product_bean>();

    public int getItpStatus() {
        return itpStatus;
    }

    public void setItpStatus(int itpStatus) {
        this.itpStatus = itpStatus;
    }

    public String getC_father_id() {
        return c_father_id;
    }

    public void setC_father_id(String c_father_id) {
        this.c_father_id = c_father_id;
    }

    public String getClsID() {
        return clsID;
    }

    public void setClsID(String clsID) {
        this.clsID = clsID;
    }

    public boolean isITP() {
        return isITP;
    }

    public void setITP(boolean isITP) {
        this.isITP = isITP;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public List<Product_bean> getmSimilar_productList() {
        // Returns the held list itself, so adding to it changes this bean.
        return mSimilar_productList;
    }

    public void setmSimilar_productList(
            List<Product_bean> mSimilar_productList) {
        // Replaces the list reference; passing null makes the getter return null from then on.
        this.mSimilar_productList = mSimilar_productList;
    }

    public String getuCreate_city() {
        return uCreate_city;
    }

    public void setuCreate_city(String uCreate_city) {
        this.uCreate_city = uCreate_city;
    }

    public String getuCreate_time() {
        return uCreate_time;
    }

    public void setuCreate_time(String uCreate_time) {
        this.uCreate_time = uCreate_time;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public CommentBean getComment_bean() {
        return comment_bean;
    }

    public void setComment_bean(CommentBean comment_bean) {
        this.comment_bean = comment_bean;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getStrangerId() {
        return strangerId;
    }

    public void setStrangerId(String strangerId) {
        this.strangerId = strangerId;
    }

    public ArrayList<String> getProduct_pics() {
        // Typed as ArrayList rather than List, so callers get the concrete type and may receive
        // null if it was never set.
        return product_pics;
    }

    public void setProduct_pics(ArrayList<String> product_pics) {
        this.product_pics = product_pics;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturerDesc() {
        return manufacturerDesc;
    }

    public void setManufacturerDesc(String manufacturerDesc) {
        this.manufacturerDesc = manufacturerDesc;
    }

    public String getCollectTimes() {
        return collectTimes;
    }

    public void setCollectTimes(String collectTimes) {
        this.collectTimes = collectTimes;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public String getPublisherPicLink() {
        return publisherPicLink;
    }

    public void setPublisherPicLink(String publisherPicLink) {
        this.publisherPicLink = publisherPicLink;
    }

    public String getCommentGrade() {
        return commentGrade;
    }

    public void setCommentGrade(String commentGrade) {
        this.commentGrade = commentGrade;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getProductPicLink() {
        return productPicLink;
    }

    public void setProductPicLink(String productPicLink) {
        this.productPicLink = productPicLink;
    }

    public List<Product_Param> getParameters() {
        // Returns the stored list, or null if setParameters was never called.
        return parameters;
    }

    public void setParameters(List<Product_Param> parameters) {
        this.parameters = parameters;
    }

    public String getItpGrade() {
        return itpGrade;
    }

    public void setItpGrade(String itpGrade) {
        this.itpGrade = itpGrade;
    }

}
