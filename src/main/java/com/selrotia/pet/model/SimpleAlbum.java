/*
 * Id and picture pair that can be sent through an Android Parcel.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleAlbum implements Parcelable {
	String id;
	String picture;

	public String getId() {
		return id;
	}
	public String getPicture() {
		return picture;
	}

	public SimpleAlbum() {
	}

	/**
	 * Reads id and then picture, the same order in which writeToParcel writes them, so the two
	 * methods must stay in step.
	 */
	protected SimpleAlbum(Parcel in) {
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
	 * Creator that Android uses to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<SimpleAlbum> CREATOR = new Parcelable.Creator<SimpleAlbum>() {
		@Override
		public SimpleAlbum createFromParcel(Parcel source) {
			return new SimpleAlbum(source);
		}

		@Override
		public SimpleAlbum[] newArray(int size) {
			return new SimpleAlbum[size];
		}
	};
}
