/*
 * Detail record for one post, with the owner User, the picture, video and voice fields, counts and
 * flags. It also holds lists of likers, comments and graffiti, the graffiti PageData, and a list
 * of SimpleAlbum entries.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class PetDetail {
	int id;
	int type;
	User user;
	String picture;
	String video;
	String voice;
	int voice_duration;
	String word;
	String past_time;
	/**
	 * like_num and is_like are the only fields with setters, so updating a like in place means
	 * changing both; setting one leaves the other as it was.
	 */
	int like_num;
	int is_like;
	int is_owner;
	int is_ban_graffito;
	/**
	 * The four lists stay null unless they are filled, because the class never creates them.
	 */
	ArrayList<User> like_list;
	ArrayList<Comment> comment_list;
	ArrayList<Graffito> graffito_list;
	PageData graffito_page_data;
	ArrayList<SimpleAlbum> rand_user_album_list;

	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public User getUser() {
		return user;
	}
	public String getPicture() {
		return picture;
	}
	public String getVideo() {
		return video;
	}
	public String getVoice() {
		return voice;
	}
	public int getVoice_duration() {
		return voice_duration;
	}
	public String getWord() {
		return word;
	}
	public String getPast_time() {
		return past_time;
	}
	public int getLike_num() {
		return like_num;
	}
	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}
	public int getIs_like() {
		return is_like;
	}
	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}
	public int getIs_owner() {
		return is_owner;
	}
	public int getIs_ban_graffito() {
		return is_ban_graffito;
	}
	public ArrayList<User> getLike_list() {
		return like_list;
	}
	public ArrayList<Comment> getComment_list() {
		return comment_list;
	}
	public ArrayList<Graffito> getGraffito_list() {
		return graffito_list;
	}
	public PageData getGraffito_page_data() {
		return graffito_page_data;
	}
	public ArrayList<SimpleAlbum> getRand_user_album_list() {
		return rand_user_album_list;
	}
}
