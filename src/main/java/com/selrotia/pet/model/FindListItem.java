/*
 * Holds one list item's data: its picture, word, voice clip or video, like and comment counts,
 * author, liker list and graffito list with its own paging data, plus five booleans that callers
 * toggle through setters. Every accessor reads or writes a single field with no checks, copies or
 * derived values, so the object stays only as consistent as the code that fills it.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class FindListItem {
	private int id;
	private String picture;
	private int like_num;
	private int comment_num;
	private User user;
	/**
	 * is_owner, is_like and is_ban_graffito are ints, not booleans, so whatever number is set is
	 * kept as given; nothing here limits them to 0 or 1.
	 */
	private int is_owner;
	private int is_like;
	private String word;
	
	private String voice;
	private int voice_duration;
	
	/**
	 * These five flags start false on each new instance and change only through their setters; no
	 * method here derives them from the other fields.
	 */
	private boolean isPicturedown = false;
	private boolean isCommentShow = false;
	private boolean isImageComPlete = false;
	private boolean isPlayRecord = false;
	private boolean isAvatarDown = false;
	
	private String past_time;
	/**
	 * From here down, every field except is_ban_graffito has no access modifier, so code in the
	 * same package can read or write it without going through the accessors.
	 */
	ArrayList<User>like_list;
	
	ArrayList<Graffito> graffito_list;
	/**
	 * graffito_list_count is stored apart from graffito_list and this paging data; nothing here
	 * checks that the three agree.
	 */
	PageData graffito_page_data;
	int graffito_list_count;
	private int is_ban_graffito;
	
	int type;
	String video;
	float video_duration;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public float getVideo_duration() {
		return video_duration;
	}
	public void setVideo_duration(float video_duration) {
		this.video_duration = video_duration;
	}
	public PageData getGraffito_page_data() {
		return graffito_page_data;
	}
	public void setGraffito_page_data(PageData graffito_page_data) {
		this.graffito_page_data = graffito_page_data;
	}
	public int getGraffito_list_count() {
		return graffito_list_count;
	}
	public void setGraffito_list_count(int graffito_list_count) {
		this.graffito_list_count = graffito_list_count;
	}
	public int getIs_ban_graffito() {
		return is_ban_graffito;
	}
	public void setIs_ban_graffito(int is_ban_graffito) {
		this.is_ban_graffito = is_ban_graffito;
	}
	public boolean isPlayRecord() {
		return isPlayRecord;
	}
	public void setIsPlayRecord(boolean isPlayRecord) {
		this.isPlayRecord = isPlayRecord;
	}
	public String getPast_time() {
		return past_time;
	}
	public void setPast_time(String past_time) {
		this.past_time = past_time;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public int getVoice_duration() {
		return voice_duration;
	}
	public void setVoice_duration(int voice_duration) {
		this.voice_duration = voice_duration;
	}
	/**
	 * The list getters return the stored reference, so changes made through it alter this item,
	 * and a list passed to a setter stays shared with the caller; each getter returns null until
	 * its setter runs.
	 */
	public ArrayList<User> getLike_list() {
		return like_list;
	}
	public void setLike_list(ArrayList<User> like_list) {
		this.like_list = like_list;
	}
	public boolean isImageComPlete() {
		return isImageComPlete;
	}
	public void setImageComPlete(boolean isImageComPlete) {
		this.isImageComPlete = isImageComPlete;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public boolean isPicturedown() {
		return isPicturedown;
	}
	public void setPicturedown(boolean isPicturedown) {
		this.isPicturedown = isPicturedown;
	}
	public boolean isCommentShow() {
		return isCommentShow;
	}
	public void setCommentShow(boolean isCommentShow) {
		this.isCommentShow = isCommentShow;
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
	public int getLike_num() {
		return like_num;
	}
	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}
	public int getComment_num() {
		return comment_num;
	}
	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public int getIs_owner() {
		return is_owner;
	}
	public void setIs_owner(int is_owner) {
		this.is_owner = is_owner;
	}
	public int getIs_like() {
		return is_like;
	}
	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}
	public ArrayList<Graffito> getGraffito_list() {
		return graffito_list;
	}
	public void setGraffito_list(ArrayList<Graffito> graffito_list) {
		this.graffito_list = graffito_list;
	}
	
	
}
