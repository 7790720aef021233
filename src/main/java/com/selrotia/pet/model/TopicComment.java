/*
 * Holds one comment on a topic: its id, its author as both user_id and a User object, content,
 * past_time, a reply target in reply_id and reply_nick, top_num and is_top, and an optional
 * topic_option_id with its option_name. Every field has a getter and a setter, and clear resets
 * the editable part.
 */
package com.selrotia.pet.model;

public class TopicComment {
	String id;
	String user_id;
	String content;
	String past_time;
	User user;
	/**
	 * reply_id and reply_nick describe the same reply target and are cleared together.
	 */
	String reply_id;
	String reply_nick;
	int top_num;
	int is_top;
	String topic_option_id;
	String option_name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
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
	public String getReply_id() {
		return reply_id;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}
	public String getReply_nick() {
		return reply_nick;
	}
	public void setReply_nick(String reply_nick) {
		this.reply_nick = reply_nick;
	}
	public int getTop_num() {
		return top_num;
	}
	public void setTop_num(int top_num) {
		this.top_num = top_num;
	}
	public int getIs_top() {
		return is_top;
	}
	public void setIs_top(int is_top) {
		this.is_top = is_top;
	}
	public String getTopic_option_id() {
		return topic_option_id;
	}
	public void setTopic_option_id(String topic_option_id) {
		this.topic_option_id = topic_option_id;
	}
	public String getOption_name() {
		return option_name;
	}
	public void setOption_name(String option_name) {
		this.option_name = option_name;
	}
	/**
	 * Empties content, the reply target and the option fields, but keeps id, user_id, past_time,
	 * user, top_num and is_top.
	 */
	public void clear() {
		content = null;
		reply_id = null;
		reply_nick = null;
		topic_option_id = null;
		option_name = null;
	}
}
