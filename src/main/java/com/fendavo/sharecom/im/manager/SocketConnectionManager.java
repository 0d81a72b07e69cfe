/*
 * Keeps one static MINA connection to the IM server, which exchanges UTF-8 JSON lines and sends
 * heartbeats through a keep-alive filter. connect builds the connector once, closes any current
 * session and blocks until a new session is open; LoginSocketTask then writes the LOGIN line on
 * it. Each incoming line is posted to the main thread and dispatched by its operateType. A
 * successful LOGIN starts the offline-message fetch, SEND_ACK updates a stored message's status
 * and notifies the chat listener, and RECEIVE_MSG goes to ResolveMessageUtil. When the current
 * session closes and auto-login is on, LoginTask runs again.
 */
package com.fendavo.sharecom.im.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendavo.sharecom.configs.ActionConfigs;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.im.service.GetOfflineMessageTask;
import com.fendavo.sharecom.im.service.LoginTask;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.ResolveMessageUtil;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * 即时通讯 socket 连接：每行一条 UTF-8 文本，心跳 HEARTBEATREQUEST / HEARTBEATRESPONSE
 */
public class SocketConnectionManager {
    /**
     * Built on the first connect and reused for every later connection, so its handler keeps the
     * Context from that first call.
     */
    private static NioSocketConnector connector;
    /**
     * Holds the live session, or null. Only connect assigns it, and connect clears it before
     * closing the old session.
     */
    private static IoSession session;

    /**
     * Returns null before the first successful connect and after a failed one.
     */
    public static IoSession getIoSession() {
        return session;
    }

    /**
     * 连接服务器（先关闭旧连接），阻塞直到连上或失败；不可在主线程调用
     */
    public static synchronized boolean connect(Context context) {
        if (connector == null) {
            connector = new NioSocketConnector();
            connector.setConnectTimeoutMillis(15000);
            TextLineCodecFactory codec = new TextLineCodecFactory(Charset.forName("UTF-8"));
            // Lines of up to 1024*1024 characters are allowed in each direction; a longer line
            // makes the codec fail for that message.
            codec.setDecoderMaxLineLength(1024 * 1024);
            codec.setEncoderMaxLineLength(1024 * 1024);
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
            // Heartbeats are based on idleness in both directions: a request after 30 seconds
            // idle, with 10 seconds allowed for the response.
            KeepAliveFilter heartbeat = new KeepAliveFilter(new KeepAliveMessageFactoryImpl(), IdleStatus.BOTH_IDLE);
            heartbeat.setRequestInterval(30);
            heartbeat.setRequestTimeout(10);
            connector.getFilterChain().addLast("heartbeat", heartbeat);
            // Uses the application context, so the long-lived handler holds no reference to an
            // activity.
            connector.setHandler(new SessionHandler(context.getApplicationContext()));
        }
        // Clearing session before closing the old one matters: when sessionClosed fires for the
        // old session it no longer matches session, so no re-login starts.
        if (session != null) {
            IoSession old = session;
            session = null;
            old.closeNow();
        }
        ConnectFuture future = connector.connect(new InetSocketAddress(ActionConfigs.SOCKET_HOST, ActionConfigs.SOCKET_PORT));
        // Blocks the calling thread for up to the 15-second connect timeout.
        future.awaitUninterruptibly();
        // On failure session stays null, because the old session was already cleared above.
        if (!future.isConnected()) {
            return false;
        }
        session = future.getSession();
        return true;
    }

    /**
     * 收到的每行交到主线程处理：登录成功后拉取离线消息，发送回执更新消息状态，新消息交给 ResolveMessageUtil；
     * 连接断开且设置了自动登录时重新登录（LoginTask 成功后重连）
     */
    private static class SessionHandler extends IoHandlerAdapter {
        private Context mContext;
        /**
         * MINA calls the handler on its I/O threads. Posting to this main-looper Handler runs
         * database updates and listener calls on the main thread, one line at a time, in arrival
         * order.
         */
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        SessionHandler(Context context) {
            mContext = context;
        }

        @Override
        public void messageReceived(IoSession ioSession, Object message) {
            final String line = message.toString();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any exception, such as a line that is not JSON, is printed and the line is
                    // dropped, so later lines are still handled.
                    try {
                        handleLine(line);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private void handleLine(String line) throws Exception {
            HhxhLog.i("socket:" + line);
            JSONObject obj = new JSONObject(line);
            String operateType = obj.optString("operateType");
            if ("LOGIN".equals(operateType)) {
                // A code of 1 means success. Any other value leaves offline messages unfetched
                // here.
                if (obj.optInt("code") == 1) {
                    new GetOfflineMessageTask(mContext).execute();
                }
            } else if ("SEND_ACK".equals(operateType)) {
                MessageManager messageManager = MessageManager.getInstance(mContext);
                // A code of 1 marks the message sent; any other value marks it failed.
                messageManager.updateStatus(obj.optString("msgId"),
                        obj.optInt("code") == 1 ? RecMessageItem.STATUS_SENT : RecMessageItem.STATUS_FAILED);
                // Reads the row again after the update, so the listener receives the stored
                // message with its new status.
                RecMessageItem msg = messageManager.getMessage(obj.optString("msgId"));
                if (ResolveMessageUtil.chatListener != null) {
                    ResolveMessageUtil.chatListener.onMessage(msg);
                }
            } else if ("RECEIVE_MSG".equals(operateType)) {
                ResolveMessageUtil.resolveMessage(line, false);
            }
        }

        @Override
        public void sessionClosed(final IoSession ioSession) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 被新连接替换的旧连接不重新登录
                    if (ioSession == session && UserPrefs.getIsAutoLogin()) {
                        new LoginTask(mContext).execute();
                    }
                }
            });
        }

        @Override
        public void exceptionCaught(IoSession ioSession, Throwable cause) {
            // Closing here leads to sessionClosed, so errors and plain disconnects share the same
            // re-login path.
            ioSession.closeNow();
        }
    }
}
