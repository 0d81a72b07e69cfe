/*
 * Group record built from a JSON object. optString turns absent keys into empty strings, so the
 * getters never return null.
 */
package com.fendavo.sharecom.im.groupchat.model;

import com.fendavo.sharecom.model.BaseItem;

import org.json.JSONObject;

/**
 * 群组
 */
public class GroupItem implements BaseItem {
    private String groupId;
    private String groupName;
    private String groupUrl;

    public GroupItem(JSONObject obj) {
        groupId = obj.optString("groupId");
        groupName = obj.optString("groupName");
        groupUrl = obj.optString("groupUrl");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupUrl() {
        return groupUrl;
    }
}
