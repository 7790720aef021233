/*
 * Holds one chartlet entry as seventeen String fields, declared together and package-private, with
 * a getter and then a setter for each. No value is parsed, checked or derived, and each field
 * starts as null.
 */
package com.selrotia.pet.model;

public class yhyChartlet_list {
	/**
	 * Values that read as numbers or flags, such as the rect_ coordinates and size, sort, is_lock,
	 * is_new and is_delete, are kept as text, so any caller doing arithmetic or comparisons must
	 * parse them and handle null or non-numeric content itself.
	 */
	String id,type,name,picture,word,
	rect_upper_left_x,rect_upper_left_y,rect_width,rect_height,
	sort,is_lock,is_new,is_delete,create_time,chartlet_group_name,
	code,suffix;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public String getWord() {
		return word;
	}

	/**
	 * The four rect_ values are separate strings; nothing here keeps them consistent with each
	 * other or with picture.
	 */
	public String getRect_upper_left_x() {
		return rect_upper_left_x;
	}

	public String getRect_upper_left_y() {
		return rect_upper_left_y;
	}

	public String getRect_height() {
		return rect_height;
	}

	public String getRect_width() {
		return rect_width;
	}

	public String getSort() {
		return sort;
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

	public String getCreate_time() {
		return create_time;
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

	/**
	 * Setters store the given reference unchanged, including null or empty strings, and each
	 * getter returns exactly what its setter last received.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setWord(String word) {
		this.word = word;
	}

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

	public void setIs_lock(String is_lock) {
		this.is_lock = is_lock;
	}

	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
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
