/*
 * Id and avatar pair with setters that can be passed through an Android Parcel.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleUser implements Parcelable {
	String id;
	String avatar;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public SimpleUser() {
	}

	/**
	 * Reads id and then avatar, the order writeToParcel uses; if only one side changed, the id
	 * would be read as the avatar and the avatar as the id.
	 */
	protected SimpleUser(Parcel in) {
		id = in.readString();
		avatar = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(avatar);
	}

	/**
	 * Android uses this to recreate instances and arrays.
	 */
	public static final Parcelable.Creator<SimpleUser> CREATOR = new Parcelable.Creator<SimpleUser>() {
		@Override
		public SimpleUser createFromParcel(Parcel source) {
			return new SimpleUser(source);
		}

		@Override
		public SimpleUser[] newArray(int size) {
			return new SimpleUser[size];
		}
	};
}
