/*
 * Read-only pick summary with a banner, a count, album_top_sum_num as a String, and a
 * TopicListAlbum list that is null until it is filled.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class PickListItem {
	int id;
	String name;
	String banner;
	int count;
	String album_top_sum_num;
	ArrayList<TopicListAlbum> album_list;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getBanner() {
		return banner;
	}
	public int getCount() {
		return count;
	}
	public String getAlbum_top_sum_num() {
		return album_top_sum_num;
	}
	public ArrayList<TopicListAlbum> getAlbum_list() {
		return album_list;
	}
}
