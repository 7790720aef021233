/*
 * Read-only graffito record that holds a User and a list of ChartletData from the greendao
 * package.
 */
package com.selrotia.pet.model;

import com.selrotia.pet.greendao.ChartletData;

import java.util.ArrayList;

public class Graffito {
	int id;
	String name;
	String description;
	int type;
	int is_hidden;
	User user;
	/**
	 * top_num and is_top are the only fields with setters, so they are the two that code outside
	 * this package can update.
	 */
	int top_num;
	int is_top;
	/**
	 * Null until it is filled; this class never creates the list.
	 */
	ArrayList<ChartletData> chartlet_list;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public int getType() {
		return type;
	}
	public int getIs_hidden() {
		return is_hidden;
	}
	public User getUser() {
		return user;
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
	public ArrayList<ChartletData> getChartlet_list() {
		return chartlet_list;
	}
}
