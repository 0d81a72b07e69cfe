/*
 * Checks how MessageManager, NoticeManager and TopManager build the recent-chat list from the
 * local database. Received lines go through ResolveMessageUtil as if they came from the socket,
 * and one message of the user's own is saved directly. The test then reads back the list's order,
 * last messages, unread counts and unread notices, and shows that marking read and deleting a
 * conversation update them.
 */
package com.fendavo.sharecom.im.manager;

import android.content.Context;

import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.im.model.MessageHistoryItem;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.im.model.SendMessageItem;
import com.fendavo.sharecom.util.ResolveMessageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    private Context context;

    @Before
    public void setUp() {
        StandInTestSupport.stop();
        context = RuntimeEnvironment.getApplication();
        // Only the local login is set. No server runs in this test.
        StandInTestSupport.login("u1001", "tk1001");
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    /** A RECEIVE_MSG line as the server sends it. */
    static String received(String msgId, String from, String to, int scene, String content) throws Exception {
        // Mirrors a server RECEIVE_MSG line, in which the sender's nickname and avatar ride along
        // with each message.
        JSONObject o = new JSONObject().put("operateType", "RECEIVE_MSG").put("msgId", msgId).put("sendId", from)
                .put("receiveId", to).put("msgScene", scene).put("msgType", 0).put("content", content)
                .put("recordTime", -1).put("param", "").put("sendTime", "2024-05-01 10:00:00")
                .put("sendNickName", "nick-" + from).put("sendUserAvatar", "http://127.0.0.1/" + from + ".png");
        // Group messages (scene 1) also carry the group's id, which equals the receiver, plus the
        // group's name and picture.
        if (scene == 1) {
            o.put("groupId", to).put("groupName", "周末群").put("groupUrl", "http://127.0.0.1/g.png");
        }
        return o.toString();
    }

    @Test
    public void recentChatsLastMessageUnreadPinnedFirstAndDelete() throws Exception {
        MessageManager mm = MessageManager.getInstance(context);
        NoticeManager notices = NoticeManager.getInstance(context);
        ResolveMessageUtil.resolveMessage(received("m1", "u1002", "u1001", 0, "a1"), false);
        ResolveMessageUtil.resolveMessage(received("m2", "u1002", "u1001", 0, "a2"), false);
        ResolveMessageUtil.resolveMessage(received("m3", "u1003", "u1001", 0, "c1"), false);
        ResolveMessageUtil.resolveMessage(received("m4", "u1003", "g2001", 1, "g1"), false);
        // The user's own message to the group is built from a SendMessageItem and saved directly.
        // It produces no notice and no unread count.
        RecMessageItem mine = new RecMessageItem(new SendMessageItem("g2001", 1, 0, "g2", -1, "").toJson());
        mm.saveMessage(mine, "周末群", "http://127.0.0.1/g.png");
        // Pinning u1003 lifts its conversation to the top even though it is not the latest.
        TopManager.getInstance(context).saveTop("u1003");

        List<MessageHistoryItem> rows = mm.getChatRecentContactsWithLastMsg("u1001", context);
        // Four received messages and one own message fold into three conversations: u1002, u1003
        // and g2001.
        assertEquals(3, rows.size());
        // pinned first, then the latest conversation; the sender's own message is a group's last
        assertEquals("u1003", rows.get(0).getSendId());
        assertTrue(rows.get(0).getTopNum() > 1);
        assertEquals("g2001", rows.get(1).getGroupId());
        assertEquals("周末群", rows.get(1).getGroupName());
        assertEquals("g2", rows.get(1).getContent());
        assertTrue(rows.get(1).getTopNum() <= 0);
        assertEquals("u1002", rows.get(2).getSendId());
        assertEquals("nick-u1002", rows.get(2).getSendNickName());
        assertEquals("a2", rows.get(2).getContent());
        // Only received messages count as unread: two for u1002, and one for the group, since g2
        // is the user's own.
        assertEquals(Integer.valueOf(2), rows.get(2).getMsgUnReadSum());
        assertEquals(Integer.valueOf(1), rows.get(1).getMsgUnReadSum());
        // Each of the four received messages left one unread notice.
        assertEquals(4, android.database.DatabaseUtils.queryNumEntries(DBManager.getInstance(context).getReadableDatabase(), "im_notice", "is_read=0"));
        // The list belongs to the receiving user, so u1002 has no conversations.
        assertEquals(0, mm.getChatRecentContactsWithLastMsg("u1002", context).size());

        // a conversation's pages, newest first, each in time order
        assertEquals("g2", mm.getMessageListByFrom("g2001", 1, 1).get(0).getContent());
        assertEquals("g1", mm.getMessageListByFrom("g2001", 2, 1).get(0).getContent());

        mm.markRead("u1002");
        assertEquals(Integer.valueOf(0), mm.getChatRecentContactsWithLastMsg("u1001", context).get(2).getMsgUnReadSum());
        // Marking u1002 as read clears its unread count and its two notices, leaving 2 unread.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(DBManager.getInstance(context).getReadableDatabase(), "im_notice", "is_read=0"));

        mm.delChatHisWithSb("u1003");
        notices.delNoticeHisWithSb("u1003");
        assertFalse(mm.isExistMsg("u1003"));
        assertEquals(2, mm.getChatRecentContactsWithLastMsg("u1001", context).size());
        // u1003's conversation and notices are gone. The one unread notice left belongs to the
        // group message, which is therefore stored under the group id rather than the sender.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(DBManager.getInstance(context).getReadableDatabase(), "im_notice", "is_read=0"));
    }
}
