/*
 * User record whose constructor sets all four String fields to empty strings.
 */
package com.cydenex.d33p.coverart.data;

public class UserInfo {
	public UserInfo() {
		init();
	}

	public String facebookID;
	public String firstName;
	public String lastName;
	public String avatarURL;

	private void init() {
		facebookID = "";
		firstName = "";
		lastName = "";
		avatarURL = "";
	}

}
