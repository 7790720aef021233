/*
 * Holds a topic image string and a list of avatar strings and makes them Parcelable. writeToParcel
 * writes the image and then the list, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package com.selrotia.pet.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopicHeader implements Parcelable{
	private String topic_img;
	private ArrayList praiseAvatar;
	
	public String getTopic_img() {
		return topic_img;
	}
	public void setTopic_img(String topic_img) {
		this.topic_img = topic_img;
	}
	public ArrayList<String> getPraiseAvatar() {
		return praiseAvatar;
	}
	public void setPraiseAvatar(ArrayList<String> praiseAvatar) {
		this.praiseAvatar = praiseAvatar;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(topic_img);
		dest.writeStringList(praiseAvatar);
	}
	
	public static final Parcelable.Creator<TopicHeader> CREATOR = new Creator<TopicHeader>() {
        @Override
        public TopicHeader[] newArray(int size) {
                return new TopicHeader[size];
        }
        
		@Override
		public TopicHeader createFromParcel(Parcel source) {
			return new TopicHeader(source);
		}
	};
	
	public TopicHeader(Parcel in) {
		topic_img = in.readString();
		// A fresh list is made first because readStringList fills an existing list instead of
		// returning one; the two reads must stay in the order writeToParcel uses.
		praiseAvatar = new ArrayList<String>();
		in.readStringList(praiseAvatar);
	}
	public TopicHeader() {
		
	}

}
