/*
 * Mutable holder for one entry of the chat "more" panel. Values are set through setters with no
 * checks and read back unchanged through the getters.
 */
package com.fendavo.sharecom.im.model;

import com.fendavo.sharecom.model.BaseItem;

/**
 * 聊天“更多”面板中的一个功能：编号、图标、名称
 */
public class ChatMoreFunctionItem implements BaseItem {
    private int functionId;
    private int functionIcon;
    private String functionName;

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public int getFunctionIcon() {
        return functionIcon;
    }

    public void setFunctionIcon(int functionIcon) {
        this.functionIcon = functionIcon;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }
}
