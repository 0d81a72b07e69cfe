/*
 * Holds a friend's id and display name, read from the id and realname keys. Missing keys give
 * empty strings, not null.
 */
package com.fendavo.sharecom.model;

import org.json.JSONObject;

/**
 * 好友基本信息
 */
public class BasePersonInfoItem implements BaseItem {
    private String pmUserID;
    private String name;

    public BasePersonInfoItem(JSONObject obj) {
        pmUserID = obj.optString("id");
        name = obj.optString("realname");
    }

    public String getPmUserID() {
        return pmUserID;
    }

    public String getName() {
        return name;
    }
}
