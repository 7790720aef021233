/*
 * Holds one picture's data with its poster, top count, top flag and time strings, plus a
 * pictureHWRatio float and an isHasComment flag that callers fill in, since neither is derived
 * from the other fields.
 */
package com.selrotia.pet.model;

public class TopicDetailPicture {	
	/**
	 * id and user_id are Strings here, so they compare with equals rather than ==; every field is
	 * package-private and readable in the package without the accessors.
	 */
	String id;
	String user_id;
	String picture;
	int top_num;
	String create_time;
	String past_time;
	int is_top;
	User user; 
	/**
	 * pictureHWRatio defaults to 0.0f and isHasComment to false until their setters run; nothing
	 * here computes them from picture.
	 */
	float pictureHWRatio;
	boolean isHasComment;
	public boolean isHasComment() {
		return isHasComment;
	}
	public void setIsHasComment(boolean isHasComment) {
		this.isHasComment = isHasComment;
	}
	public float getPictureHWRatio() {
		return pictureHWRatio;
	}
	public void setPictureHWRatio(float pictureHWRatio) {
		this.pictureHWRatio = pictureHWRatio;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public int getTop_num() {
		return top_num;
	}
	public void setTop_num(int top_num) {
		this.top_num = top_num;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getPast_time() {
		return past_time;
	}
	public void setPast_time(String past_time) {
		this.past_time = past_time;
	}
	public int getIs_top() {
		return is_top;
	}
	public void setIs_top(int is_top) {
		this.is_top = is_top;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
