/*
 * Holds one comment with id, content, past_time, reply_nick and the User who wrote it. Every field
 * except id has a setter, so a comment can be edited in place.
 */
package com.selrotia.pet.model;

public class ArticleComment {
	String id;
	String content;
	String past_time;
	String reply_nick;
	User user;

	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPast_time() {
		return past_time;
	}
	public void setPast_time(String past_time) {
		this.past_time = past_time;
	}
	public String getReply_nick() {
		return reply_nick;
	}
	public void setReply_nick(String reply_nick) {
		this.reply_nick = reply_nick;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
