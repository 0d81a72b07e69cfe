/*
 * Holds one friend parsed from a server JSON object, plus a selection flag that starts false and
 * changes only through setSelected.
 */
package com.fendavo.sharecom.view.msg.model;

import com.fendavo.sharecom.model.BaseItem;

import org.json.JSONObject;

/**
 * 联系人（好友）
 */
public class ContactItem implements BaseItem {
    private String friendId;
    private String friendName;
    private String friendAvatarUrl;
    private String friendPhone;
    private boolean isSelected;

    public ContactItem(JSONObject obj) {
        // optString returns an empty string rather than null when a key is missing, so the getters
        // can hand back "" for absent fields.
        friendId = obj.optString("id");
        friendName = obj.optString("realname");
        friendAvatarUrl = obj.optString("headimage");
        friendPhone = obj.optString("mobile");
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendAvatarUrl() {
        return friendAvatarUrl;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The flag lives on the item itself, so lists that reuse row views can redraw the tick state
     * from the data.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
