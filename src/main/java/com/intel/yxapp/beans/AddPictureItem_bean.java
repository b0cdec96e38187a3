/*
 * Holds the upload state of one picture slot: a progress value, a photo string, an upload URL
 * string and the PinProgressButton that displays it. As a Parcelable it writes progress, then
 * photo, then URLs, and CREATOR reads them back in the same order. The button is not written, so a
 * bean rebuilt from a Parcel has no button.
 */
package com.intel.yxapp.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.intel.yxapp.custom.PinProgressButton;

public class AddPictureItem_bean implements Parcelable {

    private int mProgress;
    private String mUploadUrls = "";
    /**
     * Lives only in memory; writeToParcel leaves it out.
     */
    private PinProgressButton mprogressButton;
    private String mPhotoList;

    public PinProgressButton getMprogressButton() {
        return mprogressButton;
    }

    public void setMprogressButton(PinProgressButton mprogressButton) {
        this.mprogressButton = mprogressButton;
    }

    public int getmProgress() {
        return mProgress;
    }

    public String getmUploadUrls() {
        return mUploadUrls;

    }

    public void setmUploadUrls(String mUploadUrls) {
        this.mUploadUrls = mUploadUrls;

    }

    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public String getmPhotoList() {
        return mPhotoList;
    }

    public void setmPhotoList(String mPhotoList) {
        this.mPhotoList = mPhotoList;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order (int, then photo list, then upload URLs) must stay in step with
        // createFromParcel, which reads by position.
        dest.writeInt(this.mProgress);
        dest.writeString(this.mPhotoList);
        dest.writeString(this.mUploadUrls);

    }

    public static final Parcelable.Creator<AddPictureItem_bean> CREATOR = new Parcelable.Creator<AddPictureItem_bean>() {
        @Override
        public AddPictureItem_bean createFromParcel(Parcel source) {
            AddPictureItem_bean bean = new AddPictureItem_bean();
            bean.setmProgress(source.readInt());
            // same order as writeToParcel
            bean.setmPhotoList(source.readString());
            bean.setmUploadUrls(source.readString());

            return bean;
        }

        @Override
        public AddPictureItem_bean[] newArray(int size) {
            return new AddPictureItem_bean[size];
        }
    };

}
