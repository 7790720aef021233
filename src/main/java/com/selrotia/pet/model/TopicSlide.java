/*
 * Holds one slide's id, pick_id, position, picture and SimpleUser top_list and makes it
 * Parcelable. writeToParcel writes id, pick_id, picture and then top_list, and the Parcel
 * constructor, reached through CREATOR, reads them back in that order.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicSlide implements Parcelable{
	private int id;
	private int pick_id; 
	private int position;
	private String picture;
	private ArrayList<SimpleUser> top_list;
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getPick_id() {
		return pick_id;
	}
	public void setPick_id(int pick_id) {
		this.pick_id = pick_id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public ArrayList<SimpleUser> getTop_list() {
		return top_list;
	}
	public void setTop_list(ArrayList<SimpleUser> top_list) {
		this.top_list = top_list;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(pick_id);
		dest.writeString(picture);
		// writeTypedList writes each SimpleUser through its own writeToParcel, so SimpleUser must
		// be Parcelable for this to compile.
		dest.writeTypedList(top_list);
	}
    
             public static final Parcelable.Creator<TopicSlide> CREATOR = new Creator<TopicSlide>() {
                 
                     @Override
                     public TopicSlide[] newArray(int size) {
                             return new TopicSlide[size];
                     }
                     
					@Override
					public TopicSlide createFromParcel(Parcel source) {
						return new TopicSlide(source);
					}
             };
             
     public TopicSlide(Parcel source) {
             id = source.readInt();
             pick_id = source.readInt();
             picture = source.readString();
     		 // readTypedList fills an existing list using SimpleUser.CREATOR, so a fresh list is
     		 // made first; the reads must match the writes in order and type, or later values are
     		 // read from the wrong bytes.
     		 top_list = new ArrayList<SimpleUser>();
     		 source.readTypedList(top_list, SimpleUser.CREATOR);
     }
     public TopicSlide() {

    
     }

}
