/*
 * Pairs a nick string with a UserWithNick, and both fields can be read and replaced.
 */
package com.selrotia.pet.model;

public class CommentReply {
	String nick;
	UserWithNick user;

	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public UserWithNick getUser() {
		return user;
	}
	public void setUser(UserWithNick user) {
		this.user = user;
	}
}
