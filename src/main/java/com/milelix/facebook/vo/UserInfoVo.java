/*
 * Holds a user's profile fields, each starting as an empty string.
 */
package com.milelix.facebook.vo;

public class UserInfoVo {

	public String user_id = ""; 
	public String name = "";
	public String gender = "";
	public String email = "";
	public String photo = "";
	public String locale = "";
	public String link = "";
	
	
}
