/*
 * Tests the client's socket session against the server from StandInTestSupport. It covers logging
 * in, receiving and acknowledging messages, fetching offline messages, heartbeats, reconnecting
 * after a lost session, and a failed login. A Peer plays a second user over a plain socket with
 * newline-terminated JSON lines, while the client under test runs its own tasks and the MINA
 * session held by SocketConnectionManager. Results are read back through MessageManager, the
 * server's own state, and Robolectric's record of broadcasts and toasts.
 */
package com.fendavo.sharecom.im.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.configs.ActionConfigs;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.manager.SocketConnectionManager;
import com.fendavo.sharecom.im.model.MessageHistoryItem;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.im.model.SendMessageItem;
import com.fendavo.sharecom.util.ResolveMessageUtil;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

import static com.fendavo.sharecom.StandInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketSessionTest {
    private Application app;
    private StandInServer server;
    private MessageManager mm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInTestSupport.start();
        StandInTestSupport.login("u1001", "tk1001");
        mm = MessageManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Auto-login is a stored preference that the reconnect test turns on. It is reset here so
        // later tests do not reconnect on their own.
        UserPrefs.setIsAutoLogin(false);
        StandInTestSupport.stop();
    }

    /** A second user's client: a plain socket speaking the line protocol. */
    static class Peer {
        final Socket socket;
        final BufferedReader in;

        Peer(String token) throws Exception {
            // Connects straight to the configured socket port on the local host, without going
            // through the app's client code.
            socket = new Socket("127.0.0.1", ActionConfigs.SOCKET_PORT);
            // A five-second read timeout makes a missing reply fail the test instead of hanging
            // it.
            socket.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            send("{\"operateType\":\"LOGIN\",\"token\":\"" + token + "\"}");
            // The login reply is read and dropped, so the next readLine sees message traffic.
            in.readLine();
        }

        void send(String line) throws Exception {
            OutputStream out = socket.getOutputStream();
            // Each message is one UTF-8 line ended by a newline.
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    static String sendMsg(String msgId, String from, String to, int scene, String content) throws Exception {
        // Builds the SEND_MSG line a client sends. Unlike RECEIVE_MSG, it carries no nickname or
        // group details.
        return new JSONObject().put("operateType", "SEND_MSG").put("msgId", msgId).put("sendId", from)
                .put("receiveId", to).put("msgScene", scene).put("msgType", 0).put("content", content)
                .put("recordTime", -1).put("param", "").put("sendTime", "2024-05-01 10:00:00").toString();
    }

    private void loginSocket() throws Exception {
        new LoginSocketTask(app).execute();
        // The login runs in the background, so the test waits until the server reports u1001
        // online.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.isOnline("u1001");
            }
        }));
    }

    private boolean broadcast(String action) {
        // Scans every broadcast the application sent during the test for the given action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void setPrefs(String account, String pwd, boolean autoLogin) {
        // commit writes synchronously, so the login tasks read the new account and password at
        // once.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
                .putString("userAccount", account).putString("userPwd", pwd).commit();
        UserPrefs.setIsAutoLogin(autoLogin);
    }

    @Test
    public void afterWebLoginMessagesArriveAndOwnMessageIsAcked() throws Exception {
        loginSocket();
        Peer peer = new Peer("tk1002");
        peer.send(sendMsg("p1", "u1002", "u1001", 0, "你好"));
        // The server acknowledges the peer's own message with a SEND_ACK line.
        assertTrue(peer.in.readLine().contains("SEND_ACK"));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mm.isExistMsg("u1002");
            }
        }));
        List<MessageHistoryItem> rows = mm.getChatRecentContactsWithLastMsg("u1001", app);
        assertEquals("你好", rows.get(0).getContent());
        // The nickname shown must come from the server, since the SEND_MSG line carries none.
        assertEquals("李四", rows.get(0).getSendNickName());
        assertEquals(Integer.valueOf(1), rows.get(0).getMsgUnReadSum());
        // A new message is also announced by a roster.newmessage broadcast.
        assertTrue(broadcast("roster.newmessage"));

        // a reply, saved as sending, is marked sent on the server's acknowledgement
        final SendMessageItem reply = new SendMessageItem("u1002", 0, 0, "收到", -1, "");
        RecMessageItem rec = new RecMessageItem(reply.toJson());
        // The reply is saved as sending before it is written, so the acknowledgement has a row to
        // update.
        rec.setStatus(RecMessageItem.STATUS_SENDING);
        mm.saveMessage(rec, "李四", "");
        // toString gives the wire line. The peer reading it back proves the server relayed it.
        SocketConnectionManager.getIoSession().write(reply.toString());
        assertTrue(peer.in.readLine().contains("收到"));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The acknowledgement is matched to the saved row by msgId, which turns the row to
                // STATUS_SENT.
                return mm.getMessage(reply.getMsgId()).getStatus() == RecMessageItem.STATUS_SENT;
            }
        }));
        peer.socket.close();
    }

    @Test
    public void offlineMessageIsFetchedAfterLoginStoredOnceAndAcknowledged() throws Exception {
        // While u1001 is offline, deliver returns null and the message is held as an offline row.
        assertEquals(null, server.deliver(sendMsg("o1", "u1002", "u1001", 0, "离线消息")));
        String row = server.offlineRows("u1001").get(0);
        loginSocket();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs both the stored message and an empty offline queue, meaning the
                // client fetched the message and acknowledged it.
                return mm.isExistMsg("u1002") && server.offlineRows("u1001").isEmpty();
            }
        }));
        // a row fetched again (before its acknowledgement reached the server) is not stored twice
        ResolveMessageUtil.resolveMessage(row, true);
        // Resolving the same row again with the offline flag set must still leave only one stored
        // message.
        assertEquals(1, mm.getMessageListByFrom("u1002", 1, 10).size());
    }

    @Test
    public void groupMessageStoresGroupInfo() throws Exception {
        server.deliver(sendMsg("g1", "u1002", "g2001", 1, "大家好"));
        // GetOfflineMessageTask fetches held messages without any socket login.
        new GetOfflineMessageTask(app).execute();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mm.isExistMsg("g2001");
            }
        }));
        android.database.Cursor c = DBManager.getInstance(app).getReadableDatabase().rawQuery(
                "select group_name, group_url from im_group_info where group_id = ?", new String[]{"g2001"});
        assertTrue(c.moveToFirst());
        assertEquals("周末群", c.getString(0));
        // The group's picture URL comes from the server, built on its baseUrl, not from the
        // SEND_MSG line.
        assertEquals(server.baseUrl() + "/files/avatar.png", c.getString(1));
        c.close();
        assertEquals("周末群", mm.getChatRecentContactsWithLastMsg("u1001", app).get(0).getGroupName());
    }

    @Test
    public void heartbeatIsAnsweredAndSessionStaysOpen() throws Exception {
        loginSocket();
        IoSession session = SocketConnectionManager.getIoSession();
        final AtomicInteger answers = new AtomicInteger();
        // The spy sits before the heartbeat filter, so it sees each reply before KeepAliveFilter
        // handles it.
        session.getFilterChain().addBefore("heartbeat", "spy", new IoFilterAdapter() {
            @Override
            public void messageReceived(NextFilter next, IoSession s, Object message) throws Exception {
                if ("HEARTBEATRESPONSE".equals(message)) {
                    answers.incrementAndGet();
                }
                super.messageReceived(next, s, message);
            }
        });
        KeepAliveFilter heartbeat = (KeepAliveFilter) session.getFilterChain().get("heartbeat");
        // A one-second interval, a one-second timeout and a one-second idle time make heartbeats
        // flow quickly.
        heartbeat.setRequestInterval(1);
        heartbeat.setRequestTimeout(1);
        session.getConfig().setBothIdleTime(1);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two answers show that heartbeats repeat, and the session staying connected shows
                // that none timed out.
                return answers.get() >= 2;
            }
        }));
        assertTrue(session.isConnected());
    }

    @Test
    public void lostSessionWithAutoLoginLogsInAgainAndReconnects() throws Exception {
        setPrefs("13800000001", "123456", true);
        loginSocket();
        final IoSession first = SocketConnectionManager.getIoSession();
        // Closing the session abruptly triggers the client's lost-session handling, which logs in
        // again because auto-login is on.
        first.closeNow();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                IoSession now = SocketConnectionManager.getIoSession();
                // The new session must be a different object, connected, with the server seeing
                // u1001 online again.
                return now != null && now != first && now.isConnected() && server.isOnline("u1001");
            }
        }));
    }

    @Test
    public void reLoginWithWrongPasswordFails() throws Exception {
        setPrefs("13800000001", "wrong", false);
        // LoginTask logs in with the stored account and password. With the wrong password, an
        // error toast is expected.
        new LoginTask(app).execute();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(UserPrefs.getIsAutoLogin());
        // A failed login turns auto-login off and leaves no socket session.
        assertNull(SocketConnectionManager.getIoSession());
    }
}
