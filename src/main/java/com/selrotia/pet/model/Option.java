/*
 * Named option with an id. scale and vote_num have setters and can be updated, while id and name
 * cannot.
 */
package com.selrotia.pet.model;

public class Option {
	String id;
	String name;
	int scale;
	int vote_num;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getScale() {
		return scale;
	}
	public void setScale(int scale) {
		this.scale = scale;
	}
	public int getVote_num() {
		return vote_num;
	}
	public void setVote_num(int vote_num) {
		this.vote_num = vote_num;
	}
}
