/*
 * Read-only holder for a picture, a url and an int duration.
 */
package com.selrotia.pet.model;

public class AdWelcome {
	String picture;
	int duration;
	String url;

	public String getPicture() {
		return picture;
	}
	public int getDuration() {
		return duration;
	}
	public String getUrl() {
		return url;
	}
}
