/*
 * Holds a comment on a picture: id, content, past_time, the author User, and a reply target kept
 * both as a CommentReply object and as a reply_id string, all with setters.
 */
package com.selrotia.pet.model;

public class TopicPictureComment {
	String id;
	String content;
	String past_time;
	User user;
	/**
	 * reply and reply_id are set separately, and nothing here keeps them in step.
	 */
	CommentReply reply;
	String reply_id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public CommentReply getReply() {
		return reply;
	}
	public void setReply(CommentReply reply) {
		this.reply = reply;
	}
	public String getReply_id() {
		return reply_id;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}
}
