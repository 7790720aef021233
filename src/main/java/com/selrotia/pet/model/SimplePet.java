/*
 * Short pet record with id, nick, avatar, type, count and a selection flag that can be passed
 * through an Android Parcel. Every field except count has a setter.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SimplePet implements Parcelable {
	String id;
	String nick;
	String avatar;
	int type;
	int count;
	boolean is_select;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCount() {
		return count;
	}
	public boolean is_select() {
		return is_select;
	}
	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

	public SimplePet() {
	}

	/**
	 * Reads id, nick, avatar, type, count and then the flag, exactly the order writeToParcel
	 * writes them; a mismatch would misread every field after it.
	 */
	protected SimplePet(Parcel in) {
		id = in.readString();
		nick = in.readString();
		avatar = in.readString();
		type = in.readInt();
		count = in.readInt();
		// The flag is sent as one byte: true is written as 1 and read back as true because 1 != 0,
		// and any other nonzero byte also reads as true.
		is_select = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(nick);
		dest.writeString(avatar);
		dest.writeInt(type);
		dest.writeInt(count);
		dest.writeByte((byte) (is_select ? 1 : 0));
	}

	public static final Parcelable.Creator<SimplePet> CREATOR = new Parcelable.Creator<SimplePet>() {
		@Override
		public SimplePet createFromParcel(Parcel source) {
			return new SimplePet(source);
		}

		@Override
		public SimplePet[] newArray(int size) {
			return new SimplePet[size];
		}
	};
}
