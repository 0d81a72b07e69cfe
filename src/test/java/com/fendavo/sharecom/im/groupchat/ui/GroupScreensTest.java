/*
 * Drives the group screens end to end under Robolectric against the server that
 * StandInTestSupport.start returns, logging in as different users to see both the admin view and
 * the member view. Activities that start others for a result are chained by hand: the test takes
 * the started intent, builds the next activity from it, acts on it, and feeds its result code and
 * intent back with returnResult. The static helpers click, pick, openInfo and count are shared by
 * the tests. Afterwards the server is queried to confirm that creations, invites, removals and
 * quits reached it.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.db.DBManager;
import com.fendavo.sharecom.db.SQLiteTemplate;
import com.fendavo.sharecom.im.chat.ui.ChatActivity;
import com.fendavo.sharecom.im.groupchat.model.GroupsMemberItem;
import com.fendavo.sharecom.im.manager.MessageManager;
import com.fendavo.sharecom.savedata.SavePersonData;
import com.fendavo.sharecom.util.ResolveMessageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandInServer;

import static com.fendavo.sharecom.StandInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group list, creation, group info (members, tiles, invite, remove, quit). */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
    /**
     * Kept so tests can read a group's members and admin on the server side after acting in the
     * UI.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInTestSupport.start();
    }

    @After
    public void tearDown() {
        // SavePersonData.selectMap and memberAlreadyIdSet are static fields that the picker and
        // info screens fill. They are cleared here, or the next test would start with the previous
        // test's picks and exclusions.
        SavePersonData.selectMap = null;
        SavePersonData.memberAlreadyIdSet = null;
        StandInTestSupport.stop();
    }

    /** Clicks a list or grid row with the view its adapter makes for it. */
    static void click(AdapterView<?> list, int position) {
        // The row is made by the adapter instead of taken from getChildAt, so rows and grid tiles
        // that have not been laid out as children can still be clicked. The position also serves
        // as the item id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /** Runs the person picker as it was started, ticks the friends at these rows and confirms. */
    static Activity pick(Intent started, int... rows) throws Exception {
        // The picker is built from the very intent the caller started, so it sees the same operate
        // and selection extras.
        GroupSelectPersonActivity picker = Robolectric.buildActivity(GroupSelectPersonActivity.class, started).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        // Waits until friends have loaded. Row 0 is the header, so a count above 1 means at least
        // one friend, and friend rows start at 1.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 1));
        for (int row : rows) {
            click(list, row);
        }
        // The title's right text is the confirm action. The picker sets its result here, and
        // returnResult then hands that result back.
        picker.findViewById(R.id.titleRightText).performClick();
        return picker;
    }

    /** Hands the started activity's result back to the one that started it. */
    static void returnResult(Activity caller, Intent started, Activity done) {
        // Robolectric's receiveResult calls the caller's onActivityResult with the finished
        // activity's result code and intent, as the system would when it finishes.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static String chatIntent(Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // Folds the chat target into one comparable string. msgScene falls back to 0 when it is
        // missing, so a group chat reads like "g2001 <group name> 1".
        return intent.getStringExtra("sendId") + " " + intent.getStringExtra("sendName") + " " + intent.getIntExtra("msgScene", 0);
    }

    @Test
    public void listOpensAGroupAndCreatesOneWhoseChatOpens() throws Exception {
        StandInTestSupport.login("u1001", "tk1001");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.list_view);
        // u1001's list shows two rows. Row 1 is group g2001, and clicking it must open that
        // group's chat with scene 1.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        click(list, 1);
        assertEquals("g2001 周末群 1", chatIntent(shadowOf(groups).getNextStartedActivity()));

        // add icon → pick two friends → AddGroupsName with the picks and the user
        groups.findViewById(R.id.titleRightImg).performClick();
        // The add icon starts the picker for a result. Rows 1 and 2 of the picker are u1001's
        // friends u1002 and u1003.
        Intent started = shadowOf(groups).getNextStartedActivityForResult().intent;
        returnResult(groups, started, pick(started, 1, 2));
        Intent naming = shadowOf(groups).getNextStartedActivity();
        assertEquals(AddGroupsName.class.getName(), naming.getComponent().getClassName());
        // The picks come first, in tick order, and the logged-in user is appended last.
        assertEquals("[\"u1002\",\"u1003\",\"u1001\"]", naming.getStringExtra("groupPersonIds"));

        AddGroupsName add = Robolectric.buildActivity(AddGroupsName.class, naming).setup().get();
        ((EditText) add.findViewById(R.id.groupNameEditText)).setText("  ");
        // A name of only spaces is refused with a toast and the screen stays open, so a blank name
        // counts as empty.
        add.findViewById(R.id.titleRightText).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.groupNameEditText)).setText("新群");
        add.findViewById(R.id.titleRightText).performClick();
        // Creation goes to the server before the screen finishes, hence the wait.
        assertTrue(waitFor(add::isFinishing));
        Intent chat = shadowOf(add).getNextStartedActivity();
        // The group id is whatever the server assigned, so it is read from the chat intent rather
        // than fixed.
        String groupId = chat.getStringExtra("sendId");
        assertEquals(groupId + " 新群 1", chatIntent(chat));
        assertEquals(Arrays.asList("u1002", "u1003", "u1001"), server.groupMembers(groupId));
        // The creator becomes the group's admin on the server.
        assertEquals("u1001", server.groupAdmin(groupId));
    }

    @Test
    public void leavingTheLastGroupEmptiesTheList() throws Exception {
        StandInTestSupport.login("u1002", "tk1002");
        ActivityController<GroupListActivity> groups = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView list = groups.get().findViewById(R.id.list_view);
        // u1002 starts with two rows. After leaving g2001 the count falls to 1, which the test
        // name treats as the list holding no groups.
        assertTrue(waitFor(() -> list.getCount() == 2));
        // Pausing now and resuming later mimics coming back to the list, which is when the list is
        // expected to reload.
        groups.pause();
        GroupsInfoActivity info = openInfo("u1002", "tk1002");
        info.findViewById(R.id.memberExitBtn).performClick();
        // Leaving asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(info::isFinishing));
        groups.resume();
        assertTrue(waitFor(() -> list.getCount() == 1));
    }

    static GroupsInfoActivity openInfo(String user, String token) throws Exception {
        StandInTestSupport.login(user, token);
        // The group id travels in the extra named userId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsInfoActivity.class).putExtra("userId", StandInTestSupport.GROUP);
        GroupsInfoActivity info = Robolectric.buildActivity(GroupsInfoActivity.class, intent).setup().get();
        // The member count text stays empty until members arrive, so non-empty text marks loading
        // as done.
        assertTrue(waitFor(() -> ((TextView) info.findViewById(R.id.memberNumText)).getText().length() > 0));
        return info;
    }

    static String count(Activity info) {
        // Reads the member count text that each assertion compares.
        return ((TextView) info.findViewById(R.id.memberNumText)).getText().toString();
    }

    @Test
    public void adminSeesBothTilesRemovesAMemberAndQuits() throws Exception {
        GroupsInfoActivity info = openInfo("u1001", "tk1001");
        GridView grid = info.findViewById(R.id.memberGridView);
        // Three members plus two tiles make five grid items. Only the admin gets the add tile at
        // position 3 and the delete tile at position 4.
        assertEquals("全部成员（3人）", count(info));
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals(R.drawable.ic_group_member_add, ((GroupsMemberItem) grid.getAdapter().getItem(3)).getMemberAvatarId());
        assertEquals(R.drawable.ic_group_member_del, ((GroupsMemberItem) grid.getAdapter().getItem(4)).getMemberAvatarId());

        // delete tile → GroupMemberActivity → tick the first member (u1002) → removed
        click(grid, 4);
        // The delete tile starts GroupMemberActivity for a result. Its row 1 is the first member,
        // u1002.
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(GroupMemberActivity.class.getName(), started.getComponent().getClassName());
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, started).setup().get();
        click((ListView) members.findViewById(R.id.listView), 1);
        members.findViewById(R.id.titleRightText).performClick();
        returnResult(info, started, members);
        // The count text changes only after the server has removed the member, so it is awaited.
        assertTrue(waitFor(() -> "全部成员（2人）".equals(count(info))));
        assertEquals(Arrays.asList("u1001", "u1003"), server.groupMembers(StandInTestSupport.GROUP));

        // quit: local group info, chat history and notices go, result 10
        ResolveMessageUtil.resolveMessage(new JSONObject().put("operateType", "RECEIVE_MSG").put("msgId", "m9")
                .put("sendId", "u1003").put("receiveId", "g2001").put("msgScene", 1).put("msgType", 0).put("content", "hi")
                .put("sendTime", "2024-05-01 10:00:00").put("groupId", "g2001").put("groupName", "周末群").toString(), false);
        // The group message resolved just above creates the local group info row, chat history and
        // notice, so the quit below has something to remove.
        SQLiteTemplate db = SQLiteTemplate.getInstance(DBManager.getInstance(info), false);
        assertTrue(db.isExistsByField("im_group_info", "group_id", "g2001"));
        info.findViewById(R.id.memberExitBtn).performClick();
        // Quitting also asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(info::isFinishing));
        // Result code 10 is what the info screen finishes with after quitting.
        assertEquals(10, shadowOf(info).getResultCode());
        assertFalse(db.isExistsByField("im_group_info", "group_id", "g2001"));
        assertFalse(MessageManager.getInstance(info).isExistMsg("g2001"));
        assertFalse(db.isExistsByField("im_notice", "notice_from", "g2001"));
        // The quitting admin is removed on the server too, leaving only u1003.
        assertEquals(Arrays.asList("u1003"), server.groupMembers(StandInTestSupport.GROUP));
    }

    @Test
    public void memberSeesOnlyTheAddTileAndInvitesAFriend() throws Exception {
        GroupsInfoActivity info = openInfo("u1002", "tk1002");
        GridView grid = info.findViewById(R.id.memberGridView);
        // A plain member sees the three members and only the add tile, which makes four items.
        assertEquals(4, grid.getAdapter().getCount());

        click(grid, 3);
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(GroupSelectPersonActivity.class.getName(), started.getComponent().getClassName());
        // The operate extra tells the picker it is adding to an existing group rather than
        // creating one.
        assertEquals(GroupsInfoActivity.CONTINUE_ADD_MEMBER, started.getIntExtra("operate", -1));
        // u1002's friends: u1001 (in the group) and u1004
        returnResult(info, started, pick(started, 2));
        // Row 2 of u1002's picker is u1004, the only friend not already in the group. Once the
        // server accepts the invite, the count text shows four.
        assertTrue(waitFor(() -> "全部成员（4人）".equals(count(info))));
        // Invited members are appended after the existing ones on the server.
        assertEquals(Arrays.asList("u1001", "u1002", "u1003", "u1004"), server.groupMembers(StandInTestSupport.GROUP));
    }
}
