/*
 * Full article record with its metadata and counters, the comments in comment_list with their
 * PageData, and newest_comment_key.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class ArticleDetail {
	String id;
	String title;
	String content;
	String create_time;
	String admin_nick;
	int click_num;
	String picture1;
	/**
	 * top_num and is_top are the only fields with setters, so they are the only values that code
	 * outside this package can change after the object is filled.
	 */
	int top_num;
	int is_top;
	int comment_num;
	/**
	 * Stays null unless it is filled, because the class never creates the list.
	 */
	ArrayList<ArticleComment> comment_list;
	PageData comment_page_data;
	String newest_comment_key;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getAdmin_nick() {
		return admin_nick;
	}
	public int getClick_num() {
		return click_num;
	}
	public String getPicture1() {
		return picture1;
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
	public int getComment_num() {
		return comment_num;
	}
	public ArrayList<ArticleComment> getComment_list() {
		return comment_list;
	}
	public PageData getComment_page_data() {
		return comment_page_data;
	}
	public String getNewest_comment_key() {
		return newest_comment_key;
	}
}
