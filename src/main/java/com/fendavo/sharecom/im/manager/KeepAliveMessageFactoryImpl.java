/*
 * Supplies MINA's keep-alive filter with heartbeats: outgoing pings are the HEARTBEATREQUEST
 * string, and incoming messages are classified by a substring match on their toString text.
 */
package com.fendavo.sharecom.im.manager;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * 心跳包
 */
public class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {

    public KeepAliveMessageFactoryImpl() {
    }

    @Override
    public Object getRequest(IoSession session) {
        return "HEARTBEATREQUEST";
    }

    //返回预示此次会话成功的反馈信息
    @Override
    public Object getResponse(IoSession session, Object request) {
        // Returning null means no reply is written when a heartbeat request arrives.
        return null;
    }

    //判断是否是心跳请求信息，如果是则发送反馈信息
    @Override
    public boolean isRequest(IoSession session, Object message) {
        // Any message whose text contains the marker counts, even if it holds other text too.
        return message.toString().indexOf("HEARTBEATREQUEST") != -1;
    }

    //判断反馈的信息是否是它自己想要的回应信息
    @Override
    public boolean isResponse(IoSession session, Object message) {
        return message.toString().indexOf("HEARTBEATRESPONSE") != -1;
    }
}
