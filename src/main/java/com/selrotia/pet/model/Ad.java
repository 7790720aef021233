/*
 * Holds one ad entry in six fields. The fields are package-private and have getters only, so code
 * outside this package can read them but not change them.
 */
package com.selrotia.pet.model;

public class Ad {
	int id;
	String picture;
	String url;
	int jump_type;
	int pet_album_id;
	int pick_id;

	public int getId() {
		return id;
	}
	public String getPicture() {
		return picture;
	}
	public String getUrl() {
		return url;
	}
	public int getJump_type() {
		return jump_type;
	}
	public int getPet_album_id() {
		return pet_album_id;
	}
	public int getPick_id() {
		return pick_id;
	}
}
