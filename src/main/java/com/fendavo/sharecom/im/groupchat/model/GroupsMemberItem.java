/*
 * Holds one group member's data for the member list screens. The JSON constructor fills the id,
 * avatar URL, name and phone. The selection flag, avatar id and first letter start at their
 * defaults and change only through setters. GroupMemberActivity flips the selection flag when a
 * row is tapped and later reads it to collect ids.
 */
package com.fendavo.sharecom.im.groupchat.model;

import com.fendavo.sharecom.model.BaseItem;

import org.json.JSONObject;

public class GroupsMemberItem implements BaseItem {
	private String memberId;
	private String memberAvatarUrl;
	private int memberAvatarId;//头像ID
	private String memberName;
	/**
	 * Copied from the row's checkbox after each tap in GroupMemberActivity; false until the first
	 * tap.
	 */
	private boolean isSelected;
	private String memberPhone;
	/**
	 * Sort key compared in GroupMemberActivity.sortList; it stays null unless setFirstC is called.
	 */
	private String firstC;//姓名首字母

	public GroupsMemberItem() {
	}

	/**
	 * optString returns an empty string for a missing key, so these four fields are never null
	 * after this constructor.
	 */
	public GroupsMemberItem(JSONObject obj) {
		memberId = obj.optString("id");
		memberAvatarUrl = obj.optString("headimage");
		memberName = obj.optString("realname");
        memberPhone = obj.optString("mobile");
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberAvatarUrl() {
		return memberAvatarUrl;
	}

	public void setMemberAvatarUrl(String memberAvatarUrl) {
		this.memberAvatarUrl = memberAvatarUrl;
	}

    public int getMemberAvatarId() {
        return memberAvatarId;
    }
    public void setMemberAvatarId(int memberAvatarId) {
        this.memberAvatarId = memberAvatarId;
    }

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getMemberPhone() {
		return memberPhone;
	}

	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}

	public String getFirstC() {
		return firstC;
	}

	public void setFirstC(String firstC) {
		this.firstC = firstC;
	}



}
