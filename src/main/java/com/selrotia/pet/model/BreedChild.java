/*
 * Child breed entry with id, name, icon and letter_index that can be passed through an Android
 * Parcel.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BreedChild implements Parcelable {
	int id;
	String name;
	String icon;
	String letter_index;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getLetter_index() {
		return letter_index;
	}

	public BreedChild() {
	}

	/**
	 * Reads the int id first and then the three strings, matching the order in writeToParcel; a
	 * change to one order must be repeated in the other, or the fields will be misread.
	 */
	protected BreedChild(Parcel in) {
		id = in.readInt();
		name = in.readString();
		icon = in.readString();
		letter_index = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeString(letter_index);
	}

	/**
	 * Android uses this to recreate BreedChild objects and arrays.
	 */
	public static final Parcelable.Creator<BreedChild> CREATOR = new Parcelable.Creator<BreedChild>() {
		@Override
		public BreedChild createFromParcel(Parcel source) {
			return new BreedChild(source);
		}

		@Override
		public BreedChild[] newArray(int size) {
			return new BreedChild[size];
		}
	};
}
