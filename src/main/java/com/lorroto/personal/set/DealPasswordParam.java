/*
 * Request body with only setters for a mobile number and member id, so the fields are read only by
 * the serializer.
 */
package com.lorroto.personal.set;

public class DealPasswordParam {

    private String mobile;
    private String member_id;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
}
