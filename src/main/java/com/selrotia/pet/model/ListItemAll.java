/*
 * List item with nine read-only fields, among them type, location, jump_type, url, pet_album_id
 * and pick_id; when unset, the int fields are 0 and the strings are null.
 */
package com.selrotia.pet.model;

public class ListItemAll {
	int id;
	int type;
	String picture;
	int location;
	int like_num;
	int jump_type;
	String url;
	int pet_album_id;
	int pick_id;

	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public String getPicture() {
		return picture;
	}
	public int getLocation() {
		return location;
	}
	public int getLike_num() {
		return like_num;
	}
	public int getJump_type() {
		return jump_type;
	}
	public String getUrl() {
		return url;
	}
	public int getPet_album_id() {
		return pet_album_id;
	}
	public int getPick_id() {
		return pick_id;
	}
}
