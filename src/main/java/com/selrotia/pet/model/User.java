/*
 * Holds a user's profile: id, nick, avatar, province, city, gender, the is_attention and is_fans
 * relations, and the attention, fans and be_like counts. Identity, place, gender and is_attention
 * can be set; is_fans and the three counts have getters only, so they keep whatever value was
 * filled in from outside.
 */
package com.selrotia.pet.model;

public class User {
	String id;
	String nick;
	String avatar;
	String province;
	String city;
	int gender;
	int is_attention;
	int is_fans;
	int attention_num;
	int fans_num;
	int be_like_num;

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
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getIs_attention() {
		return is_attention;
	}
	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}
	public int getIs_fans() {
		return is_fans;
	}
	public int getAttention_num() {
		return attention_num;
	}
	public int getFans_num() {
		return fans_num;
	}
	public int getBe_like_num() {
		return be_like_num;
	}
}
