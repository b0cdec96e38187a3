/*
 * Mutable holder for one product's display data: name, id, picture link, owner head link, price,
 * publisher avatar and name, comment count and status, all kept as strings, plus a favourite flag.
 * Each getter returns exactly what its setter stored, with no checks or conversion, so any string
 * not set stays null.
 */
package com.intel.yxapp.beans;

public class Product_bean {

    private String name;

    private String id;

    private String picLink;

    private String ownerHeadLink;

    /**
     * Price is kept as text, so any number formatting or parsing is up to the caller.
     */
    private String price;
    private String publicher_avatar;
    private String CommentNumber;

    private String PublisherName;
    private String status;
    
    /**
     * Starts false, so a product counts as not favourited until setFavor(true) is called.
     */
    private boolean isFavor = false;
    
    public String getPublicher_avatar() {
		return publicher_avatar;
	}

	public void setPublicher_avatar(String publicher_avatar) {
		this.publicher_avatar = publicher_avatar;
	}

	public String getCommentNumber() {
		return CommentNumber;
	}

	public void setCommentNumber(String commentNumber) {
		CommentNumber = commentNumber;
	}

	public String getPublisherName() {
		return PublisherName;
	}

	public void setPublisherName(String publisherName) {
		PublisherName = publisherName;
	}

	public String getStatus() {
		return status;
	}

    public  boolean isFavor() {
        return isFavor;
    }

    public void setFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Prints only name, id, picLink, ownerHeadLink and price; the publisher, comment count,
        // status and favourite fields are left out.
        return "Product_bean [name=" + name + ", id=" + id + ", picLink="
                + picLink + ", ownerHeadLink=" + ownerHeadLink + ", price="
                + price + "]";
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

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public String getOwnerHeadLink() {
        return ownerHeadLink;
    }

    public void setOwnerHeadLink(String ownerHeadLink) {
        this.ownerHeadLink = ownerHeadLink;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
