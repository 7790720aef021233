/*
 * Album with id, name and cover strings that can be changed through setters and passed through an
 * Android Parcel.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PetAlbum implements Parcelable {
	String id;
	String name;
	String cover;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}

	public PetAlbum() {
	}

	/**
	 * Reads the fields in the order id, name, cover, the same order writeToParcel uses; reordering
	 * one side alone would put the name into id, and so on.
	 */
	protected PetAlbum(Parcel in) {
		id = in.readString();
		name = in.readString();
		cover = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(cover);
	}

	/**
	 * Android calls this to rebuild PetAlbum objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PetAlbum> CREATOR = new Parcelable.Creator<PetAlbum>() {
		@Override
		public PetAlbum createFromParcel(Parcel source) {
			return new PetAlbum(source);
		}

		@Override
		public PetAlbum[] newArray(int size) {
			return new PetAlbum[size];
		}
	};
}
