/*
 * Drives the message screens, MsgActivity and MsgFragment, with user u1001 logged in after
 * StandInTestSupport.start. Incoming messages are fed as RECEIVE_MSG JSON through
 * ResolveMessageUtil.resolveMessage. The recent-chat list reloads on the roster.newmessage
 * broadcast, and rows are read by asking the adapter for fresh views. Static helpers are shared
 * across tests: tabsPagesAndAdd checks that both hosts keep tab selection and ViewPager page in
 * step, swipe synthesises a touch drag, and longPress drives a row's context menu. List updates
 * arrive asynchronously, so counts and row texts are polled with waitFor.
 */
package com.fendavo.sharecom.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.groupchat.ui.GroupListActivity;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.im.model.RecMessageItem;
import com.fendavo.sharecom.util.ResolveMessageUtil;
import com.fendavo.sharecom.view.msg.view.AddFriendListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static com.fendavo.sharecom.StandInTestSupport.SERVICE;
import static com.fendavo.sharecom.StandInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message screens, recent chats and contacts. */
@RunWith(RobolectricTestRunner.class)
public class MsgScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInTestSupport.start();
        StandInTestSupport.login("u1001", "tk1001");
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    /** Tab taps and swipes keep tab and page in step; the add icon opens AddFriendListActivity. */
    static void tabsPagesAndAdd(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.msgViewpager);
        View records = activity.findViewById(R.id.msgLayout), contacts = activity.findViewById(R.id.newsletterLayout);
        // Page 0 is the records list and its tab starts selected.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(records.isSelected());
        contacts.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(contacts.isSelected());
        assertFalse(records.isSelected());
        // Dragging from 10% to 90% of the width moves back to page 0, and the tab selection must
        // follow a swipe as well as a click.
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(records.isSelected());
        assertFalse(contacts.isSelected());
        swipe(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(contacts.isSelected());
        activity.findViewById(R.id.addMoreImg).performClick();
        assertEquals(AddFriendListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger drag across the pager, from one fraction of its width to another. */
    static void swipe(ViewPager pager, float from, float to) {
        // Every event shares down time t; moves are 10 ms apart and the up comes at t+110, so the
        // pager sees a steady drag with a velocity.
        long t = SystemClock.uptimeMillis();
        // The vertical middle keeps the drag purely horizontal.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * from, y, 0));
        // Ten moves step linearly from 'from' to 'to': with width 1000, 0.1 to 0.9 gives x = 180,
        // 260, … 900, reaching 'to' exactly at i = 10.
        for (int i = 1; i <= 10; i++) {
            float x = pager.getWidth() * (from + (to - from) * i / 10);
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, pager.getWidth() * to, y, 0));
        // Idling a second lets the pager finish settling, so getCurrentItem reports the final
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void msgActivityTabsAddAndBack() {
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        tabsPagesAndAdd(activity);
        // Both the back image and the back key must finish the screen with RESULT_OK.
        activity.findViewById(R.id.backImg).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second activity is built because the first is already finishing.
        MsgActivity other = Robolectric.buildActivity(MsgActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }

    @Test
    public void msgFragmentTabsAndAdd() {
        // A bare FragmentActivity hosts MsgFragment in android.R.id.content; commitNow attaches it
        // synchronously and idling runs what it posted, so the same view ids resolve through the
        // host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MsgFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        tabsPagesAndAdd(host);
    }

    /**
     * Builds the message JSON that resolveMessage parses; the nickname is "nick-" plus the sender,
     * so rows can be recognised by it.
     */
    static void receive(String msgId, String from, String to, int scene, int type, String content, String time) throws Exception {
        JSONObject o = new JSONObject().put("operateType", "RECEIVE_MSG").put("msgId", msgId).put("sendId", from)
                .put("receiveId", to).put("msgScene", scene).put("msgType", type).put("content", content)
                .put("sendTime", time).put("sendNickName", "nick-" + from).put("sendUserAvatar", "http://127.0.0.1/a.png");
        // Scene 1 marks a group message: the receiver id doubles as groupId and the group name is
        // added, which is what the group row then shows.
        if (scene == 1) {
            o.put("groupId", to).put("groupName", "周末群");
        }
        ResolveMessageUtil.resolveMessage(o.toString(), false);
    }

    static View row(ListView list, int position) {
        // A new view without a convertView reflects the adapter's current data even when the
        // ListView has not laid out that row.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row) {
        // Pinned and normal rows are told apart by this color, read from recordLayout's
        // background, which must be a ColorDrawable for the cast.
        return ((ColorDrawable) row.findViewById(R.id.recordLayout).getBackground()).getColor();
    }

    /** Long-presses a row and picks the menu entry with this label; returns the menu's labels. */
    static String longPress(ListView list, int position, String label) {
        // The listener is called directly with a fresh row view; the menu is the latest
        // AlertDialog, and its labels are captured before the click so they can be compared
        // afterwards.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        String items = Arrays.toString(menu.getItems());
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(label));
        return items;
    }

    static String chatIntent(Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // Flattens sendId, sendName and msgScene (0 if absent) into one string, so a single
        // comparison checks the chat target.
        return intent.getStringExtra("sendId") + " " + intent.getStringExtra("sendName") + " " + intent.getIntExtra("msgScene", 0);
    }

    /** Native graphics: faces are scaled to the text's font height, which legacy graphics measure as 0. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recentChats() throws Exception {
        // With no message the list is empty and noDataText must become visible; this first screen
        // is then paused, stopped and destroyed before the populated one is built.
        ActivityController<MsgActivity> empty = Robolectric.buildActivity(MsgActivity.class).setup();
        View noData = empty.get().findViewById(R.id.noDataText);
        assertTrue(waitFor(() -> noData.getVisibility() == View.VISIBLE));
        empty.pause().stop().destroy();

        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
        // yesterday is exactly 24 hours before now, so its row shows 昨天 with the HH:mm of that
        // moment.
        Date now = new Date(), yesterday = new Date(now.getTime() - 24 * 3600 * 1000L);
        // By the labels the rows show, type 1 renders as [图片], 2 as [语音] and 3 as [位置]; u1002's
        // two messages form one chat, u1003 another and the group a third.
        receive("m1", "u1002", "u1001", 0, 0, "a", "2024-05-01 10:00:00");
        receive("m2", "u1002", "u1001", 0, 1, "p.jpg", "2024-05-01 10:05:00");
        receive("m3", "u1003", "g2001", 1, 2, "v.amr", full.format(yesterday));
        receive("m4", "u1003", "u1001", 0, 3, "loc", full.format(now));

        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.recent_news_list);
        // The three chats sit at rows 1 to 3, newest first: u1003 (now), the group (yesterday),
        // u1002 (older).
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
        assertEquals(View.GONE, activity.findViewById(R.id.noDataText).getVisibility());
        View single = row(list, 1), group = row(list, 2), older = row(list, 3);
        assertEquals("nick-u1003 [位置] 今天 " + hm.format(now),
                text(single, R.id.chatNameText) + " " + text(single, R.id.chatContentText) + " " + text(single, R.id.chatDateText));
        assertEquals("周末群 [语音] 昨天 " + hm.format(yesterday),
                text(group, R.id.chatNameText) + " " + text(group, R.id.chatContentText) + " " + text(group, R.id.chatDateText));
        // u1002's chat shows its latest message, the picture, with a full date because it is
        // neither today nor yesterday, and an unread badge of 2.
        assertEquals("[图片] 2024-05-01 10:05 2", text(older, R.id.chatContentText) + " " + text(older, R.id.chatDateText)
                + " " + text(older, R.id.noReadChatText));
        assertEquals(View.VISIBLE, older.findViewById(R.id.noReadChatText).getVisibility());

        // a row opens its chat
        list.performItemClick(single, 1, 1);
        assertEquals("u1003 nick-u1003 0", chatIntent(shadowOf(activity).getNextStartedActivity()));
        list.performItemClick(group, 2, 2);
        assertEquals("g2001 周末群 1", chatIntent(shadowOf(activity).getNextStartedActivity()));

        // a message of one's own with a face, then the broadcast reloads; no unread badge
        RecMessageItem mine = new RecMessageItem(new JSONObject().put("msgId", "m5").put("sendId", "u1001")
                .put("receiveId", SERVICE).put("content", "好[微笑]").put("sendTime", full.format(now)));
        MessageManager.getInstance(app).saveMessage(mine, "客服", "");
        // The broadcast triggers the reload: the count grows to 5 and this newest chat takes row
        // 1.
        app.sendBroadcast(new Intent("roster.newmessage"));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 5));
        View service = row(list, 1);
        assertEquals(1, ((Spanned) ((TextView) service.findViewById(R.id.chatContentText)).getText())
                .getSpans(0, 4, ImageSpan.class).length);
        assertEquals(View.GONE, service.findViewById(R.id.noReadChatText).getVisibility());
        int white = app.getResources().getColor(R.color.white), grey = app.getResources().getColor(R.color.default_bg);
        assertEquals(white, background(service));

        // pin the oldest: it moves up, grey, and its menu offers "cancel top"; unpin restores it
        assertEquals("[删除该聊天, 置顶]", longPress(list, 4, "置顶"));
        assertTrue(waitFor(() -> "nick-u1002".equals(text(row(list, 1), R.id.chatNameText))));
        assertEquals(grey, background(row(list, 1)));
        assertEquals("[删除该聊天, 取消置顶]", longPress(list, 1, "取消置顶"));
        assertTrue(waitFor(() -> "nick-u1002".equals(text(row(list, 4), R.id.chatNameText))));
        assertEquals(white, background(row(list, 4)));

        // delete removes the history and the row
        longPress(list, 4, "删除该聊天");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
        assertFalse(MessageManager.getInstance(app).isExistMsg("u1002"));
    }

    @Test
    public void recentChatsFollowALoginMadeAfterTheScreenOpened() throws Exception {
        receive("m1", "u1002", "u1001", 0, 0, "a", "2024-05-01 10:00:00");
        // The screen opens with an empty user id; only the later login plus the broadcast make it
        // load u1001's chats, giving u1002's chat at row 1 and a count of 2.
        UserPrefs.setUserId("");
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.recent_news_list);
        StandInTestSupport.login("u1001", "tk1001");
        app.sendBroadcast(new Intent("roster.newmessage"));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
    }

    @Test
    public void contacts() throws Exception {
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
        // Clicking the contacts tab loads the contact list: four rows with the common-contacts
        // header visible.
        activity.findViewById(R.id.newsletterLayout).performClick();
        ListView list = activity.findViewById(R.id.list_view);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.commenContactLayout).getVisibility());
        assertEquals("王五", text(row(list, 3), R.id.nameText));

        // Row 2 opens a single chat with u1002 under its contact name, the service entry a chat
        // with SERVICE named 客服 in scene 0, and the group entry GroupListActivity.
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("u1002 李四 0", chatIntent(shadowOf(activity).getNextStartedActivity()));
        activity.findViewById(R.id.serviceLayout).performClick();
        assertEquals(SERVICE + " 客服 0", chatIntent(shadowOf(activity).getNextStartedActivity()));
        activity.findViewById(R.id.contactGroupLayout).performClick();
        assertEquals(GroupListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
