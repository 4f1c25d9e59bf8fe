/*
 * Plain holder for one invitable friend's id, name and photo.
 */
package com.milelix.facebook.vo;

public class InvitableFriendVo {
	public String user_id;
	public String name;
	public String photo;
}
