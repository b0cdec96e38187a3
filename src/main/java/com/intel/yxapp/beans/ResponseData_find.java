/*
 * Groups four lists into one object: ordering strings plus classify, product and subject beans.
 * Each setter stores the given list reference and each getter returns that same reference, so
 * callers share and can change one list.
 */
package com.intel.yxapp.beans;

import java.util.List;

/**
 *         对应发现界面返回来的json数据
 * 
 */
public class ResponseData_find {

    /**
     * All four lists are null until set, and toString then prints them as null.
     */
    private List<String> contentOrder;
    private List<Classify_bean> classifies;
    private List<Product_bean> products;
    private List<Subject_bean> subjects;

    public List<String> getContentOrder() {
        return contentOrder;
    }

    public void setContentOrder(List<String> contentOrder) {
        this.contentOrder = contentOrder;
    }

    public List<Classify_bean> getClassifies() {
        return classifies;
    }

    public void setClassifies(List<Classify_bean> classifies) {
        this.classifies = classifies;
    }

    public List<Product_bean> getProducts() {
        return products;
    }

    public void setProducts(List<Product_bean> products) {
        this.products = products;
    }

    public List<Subject_bean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject_bean> subjects) {
        this.subjects = subjects;
    }

    @Override
    public String toString() {
        return "ResponseData_find [contentOrder=" + contentOrder
                + ", classifies=" + classifies + ", products=" + products
                + ", subjects=" + subjects + "]";
    }

}
