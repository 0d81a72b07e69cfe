/*
 * Adds nothing to LoginSocketTask apart from its own class name, so it connects and logs in the
 * same way.
 */
package com.fendavo.sharecom.im.service;

import android.content.Context;

/**
 * 断线重新登录成功后重连 socket：与 LoginSocketTask 相同
 */
public class ReconnectionSocketTask extends LoginSocketTask {

    public ReconnectionSocketTask(Context context) {
        super(context);
    }
}
