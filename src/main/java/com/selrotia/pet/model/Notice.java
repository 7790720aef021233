/*
 * Notice record with id, t, c, isr, past_time, a related User and a SimpleAlbum.
 */
package com.selrotia.pet.model;

public class Notice {
	int id;
	int t;
	String c;
	int isr;
	String past_time;
	User relevance_user;
	SimpleAlbum pet_album;

	public int getId() {
		return id;
	}
	public int getT() {
		return t;
	}
	public String getC() {
		return c;
	}
	public int getIsr() {
		return isr;
	}
	/**
	 * isr is the only field with a setter, so it is the only one that can change after the object
	 * is filled.
	 */
	public void setIsr(int isr) {
		this.isr = isr;
	}
	public String getPast_time() {
		return past_time;
	}
	public User getRelevance_user() {
		return relevance_user;
	}
	public SimpleAlbum getPet_album() {
		return pet_album;
	}
}
