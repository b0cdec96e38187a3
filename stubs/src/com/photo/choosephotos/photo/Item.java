/*
 * Stand-in for the album picker module (com.photo.choosephotos.photo): one chosen picture, by its
 * file path; Parcelable, so PhotoAlbumActivity returns a list of them in its result.
 */
package com.photo.choosephotos.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {

	private String photoPath;

	public Item() {
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			Item item = new Item();
			item.setPhotoPath(source.readString());
			return item;
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
