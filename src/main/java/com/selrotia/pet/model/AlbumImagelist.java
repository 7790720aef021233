/*
 * Carries an id string and a picture string that can be passed through an Android Parcel.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumImagelist implements Parcelable {
	String id;
	String picture;

	public String getId() {
		return id;
	}
	public String getPicture() {
		return picture;
	}

	public AlbumImagelist() {
	}

	/**
	 * Reads id and then picture, the same order in which writeToParcel writes them; swapping
	 * either side alone would exchange the two values.
	 */
	protected AlbumImagelist(Parcel in) {
		id = in.readString();
		picture = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(picture);
	}

	/**
	 * Lets Android rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<AlbumImagelist> CREATOR = new Parcelable.Creator<AlbumImagelist>() {
		@Override
		public AlbumImagelist createFromParcel(Parcel source) {
			return new AlbumImagelist(source);
		}

		@Override
		public AlbumImagelist[] newArray(int size) {
			return new AlbumImagelist[size];
		}
	};
}
