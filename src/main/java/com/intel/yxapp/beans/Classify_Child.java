/*
 * Carries a category tree node between screens through a Parcel. writeToParcel writes id, code,
 * name and then the children, and the Parcel constructor reads them back in the same order.
 * Children are rebuilt through CREATOR, so the whole subtree survives the trip.
 */
package com.intel.yxapp.beans;

import java.util.ArrayList;
import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One category below a top-level one, with its own children (classify/getAllClassfies). Passed
 * between screens as a Parcelable list; the children list is never null.
 */
public class Classify_Child implements Parcelable {

    private String id;
    private String code;
    private String name;
    /**
     * Starts as an empty list, so a node built with the no-argument constructor has zero children
     * until the setter replaces the list.
     */
    private List<Classify_Child> childrenClassifies = new ArrayList<Classify_Child>();

    public Classify_Child() {
    }

    protected Classify_Child(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        // createTypedArrayList applies CREATOR to each element, so nested children are rebuilt to
        // any depth.
        childrenClassifies = in.createTypedArrayList(CREATOR);
    }

    public static final Parcelable.Creator<Classify_Child> CREATOR = new Parcelable.Creator<Classify_Child>() {

        @Override
        public Classify_Child createFromParcel(Parcel in) {
            return new Classify_Child(in);
        }

        @Override
        public Classify_Child[] newArray(int size) {
            return new Classify_Child[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        // writeTypedList calls each child's writeToParcel, writing the whole subtree. Changing the
        // order of these writes breaks the constructor's reads.
        dest.writeTypedList(childrenClassifies);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Classify_Child> getChildrenClassifies() {
        return childrenClassifies;
    }

    public void setChildrenClassifies(List<Classify_Child> childrenClassifies) {
        this.childrenClassifies = childrenClassifies;
    }

}
