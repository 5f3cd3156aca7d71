/*
 * Holds a member_id string with a plain getter and setter, nothing else.
 */
package com.lorroto.cart;

public class UseridParam {
	
	String member_id;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

}
