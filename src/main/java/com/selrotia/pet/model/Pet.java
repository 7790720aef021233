/*
 * Pet profile with nick, avatar, gender, age, birth dates, breed and type. Most fields can be set,
 * but avatar, format_birth_date and type are read-only.
 */
package com.selrotia.pet.model;

public class Pet {
	String nick;
	String avatar;
	int gender;
	String age;
	String birth_date;
	String format_birth_date;
	String breed_name;
	int pet_breed_id;
	int type;

	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getBirth_date() {
		return birth_date;
	}
	/**
	 * Sets only birth_date, and format_birth_date is a separate field that keeps its old value.
	 */
	public void setBirth_date(String birth_date) {
		this.birth_date = birth_date;
	}
	public String getFormat_birth_date() {
		return format_birth_date;
	}
	public String getBreed_name() {
		return breed_name;
	}
	public void setBreed_name(String breed_name) {
		this.breed_name = breed_name;
	}
	public int getPet_breed_id() {
		return pet_breed_id;
	}
	/**
	 * Sets only the breed id; breed_name is an independent field and must be set on its own.
	 */
	public void setPet_breed_id(int pet_breed_id) {
		this.pet_breed_id = pet_breed_id;
	}
	public int getType() {
		return type;
	}
}
