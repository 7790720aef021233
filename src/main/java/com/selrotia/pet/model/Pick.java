/*
 * Pick record with id, name, intro, banner, counts, top state and two summary values. id, name,
 * intro, top_num, is_top and album_top_sum_num have setters, while banner, count, top_album and
 * album_click_sum_num are read-only.
 */
package com.selrotia.pet.model;

public class Pick {
	int id;
	String name;
	String intro;
	String banner;
	int count;
	String top_album;
	int top_num;
	int is_top;
	/**
	 * Both summary values are held as String, not int, so any arithmetic on them needs parsing
	 * first.
	 */
	String album_top_sum_num;
	String album_click_sum_num;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getBanner() {
		return banner;
	}
	public int getCount() {
		return count;
	}
	public String getTop_album() {
		return top_album;
	}
	public int getTop_num() {
		return top_num;
	}
	public void setTop_num(int top_num) {
		this.top_num = top_num;
	}
	public int getIs_top() {
		return is_top;
	}
	public void setIs_top(int is_top) {
		this.is_top = is_top;
	}
	public String getAlbum_top_sum_num() {
		return album_top_sum_num;
	}
	public void setAlbum_top_sum_num(String album_top_sum_num) {
		this.album_top_sum_num = album_top_sum_num;
	}
	public String getAlbum_click_sum_num() {
		return album_click_sum_num;
	}
}
