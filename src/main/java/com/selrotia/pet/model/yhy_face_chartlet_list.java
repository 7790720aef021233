/*
 * Holds one face chartlet entry as fifteen String fields plus a combination list of strings, with
 * a getter and setter for each field and no parsing or checks; every field is package-private and
 * starts as null.
 */
package com.selrotia.pet.model;

import java.util.ArrayList;

public class yhy_face_chartlet_list {
	/**
	 * Unlike yhyChartlet_list, this class has no type or name field, and the creation time field
	 * and its accessors are spelled creat_time, so code moving values between the two classes must
	 * map create_time to creat_time by hand.
	 */
	String id,picture,word,
	rect_upper_left_x,rect_upper_left_y,rect_width,rect_height,sort,
	is_lock,is_new,is_delete,creat_time,chartlet_group_name,code,suffix;
	/**
	 * getCombination returns the stored list itself, so changes made through it affect this
	 * object; it is null until setCombination runs.
	 */
	ArrayList<String> combination;
	public String getId() {
		return id;
	}
	public String getPicture() {
		return picture;
	}
	public String getWord() {
		return word;
	}
	public String getRect_upper_left_x() {
		return rect_upper_left_x;
	}
	public String getRect_upper_left_y() {
		return rect_upper_left_y;
	}
	public String getRect_width() {
		return rect_width;
	}
	public String getRect_height() {
		return rect_height;
	}
	public String getSort() {
		return sort;
	}
	public ArrayList<String> getCombination() {
		return combination;
	}
	public String getIs_lock() {
		return is_lock;
	}
	public String getIs_new() {
		return is_new;
	}
	public String getIs_delete() {
		return is_delete;
	}
	public String getCreat_time() {
		return creat_time;
	}
	public String getChartlet_group_name() {
		return chartlet_group_name;
	}
	public String getCode() {
		return code;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setWord(String word) {
		this.word = word;
	}
	/**
	 * Coordinates, sizes, sort and the is_ flags are text here as well; callers parse them and
	 * must handle null.
	 */
	public void setRect_upper_left_x(String rect_upper_left_x) {
		this.rect_upper_left_x = rect_upper_left_x;
	}
	public void setRect_upper_left_y(String rect_upper_left_y) {
		this.rect_upper_left_y = rect_upper_left_y;
	}
	public void setRect_width(String rect_width) {
		this.rect_width = rect_width;
	}
	public void setRect_height(String rect_height) {
		this.rect_height = rect_height;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void setCombination(ArrayList<String> combination) {
		this.combination = combination;
	}
	public void setIs_lock(String is_lock) {
		this.is_lock = is_lock;
	}
	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}
	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}
	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}
	public void setChartlet_group_name(String chartlet_group_name) {
		this.chartlet_group_name = chartlet_group_name;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
