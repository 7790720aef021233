/*
 * Wraps a single nick string with a getter and setter.
 */
package com.selrotia.pet.model;

public class UserWithNick {
	
	String nick;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	

}
