/*
 * Holds a full topic as loaded: its texts and pictures, join_num and comment_num, is_vote, its
 * option_list, the regular and hot comment lists and comment_page_data. Only the two counts and
 * is_vote have setters, so only those can change after loading while the rest stays as received.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class TopicDetail {
	String id;
	String title;
	String intro;
	String icon;
	String picture;
	String picture1;
	String picture2;
	String banner;
	int join_num;
	int comment_num;
	int is_vote;
	ArrayList<Option> option_list;
	ArrayList<TopicComment> comment_list;
	ArrayList<TopicComment> comment_hot_list;
	PageData comment_page_data;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getIntro() {
		return intro;
	}
	public String getIcon() {
		return icon;
	}
	public String getPicture() {
		return picture;
	}
	public String getPicture1() {
		return picture1;
	}
	public String getPicture2() {
		return picture2;
	}
	public String getBanner() {
		return banner;
	}
	public int getJoin_num() {
		return join_num;
	}
	public void setJoin_num(int join_num) {
		this.join_num = join_num;
	}
	public int getComment_num() {
		return comment_num;
	}
	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}
	public int getIs_vote() {
		return is_vote;
	}
	public void setIs_vote(int is_vote) {
		this.is_vote = is_vote;
	}
	/**
	 * The list getters return the stored lists themselves, so changes made through them change
	 * this object too.
	 */
	public ArrayList<Option> getOption_list() {
		return option_list;
	}
	public ArrayList<TopicComment> getComment_list() {
		return comment_list;
	}
	public ArrayList<TopicComment> getComment_hot_list() {
		return comment_hot_list;
	}
	public PageData getComment_page_data() {
		return comment_page_data;
	}
}
