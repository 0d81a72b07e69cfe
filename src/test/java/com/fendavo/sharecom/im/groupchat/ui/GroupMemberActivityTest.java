/*
 * Opens GroupMemberActivity in operate mode 2, with user 1 logged in and a three-member answer as
 * its extra. It then checks the list and the confirm button: the current user is left out, a
 * ticked row comes back as a JSON array of ids with result code 2, and confirming with nothing
 * ticked keeps the screen open and shows a toast.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.im.groupchat.model.GroupsMemberItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking group members to remove, from the member list GroupsInfoActivity passes on. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {
    // GroupsInfoActivity passes the QUERY_GROUP_MEMBER answer on as it came
    private static final String MEMBERS = "{\"code\":1,\"rows\":["
            + "{\"id\":\"u1001\",\"realname\":\"张三\"},{\"id\":\"u1002\",\"realname\":\"李四\",\"mobile\":\"13800000002\"},"
            + "{\"id\":\"u1003\",\"realname\":\"王五\"}],\"data\":{\"isadmin\":\"true\"}}";
    private GroupMemberActivity activity;
    private ListView listView;

    @Before
    public void setUp() {
        StandInTestSupport.login(StandInTestSupport.USER1, StandInTestSupport.TOKEN1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class)
                .putExtra("operate", 2).putExtra("selectMemberId", MEMBERS);
        // The member list comes only from the extra, so no backend is started for these tests.
        activity = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        listView = (ListView) activity.findViewById(R.id.listView);
        // Idling runs posted work so the list has created the child views that tap and the phone
        // check read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        // Position 0 is the header, so position 1 is the first listed member.
        listView.performItemClick(listView.getChildAt(position), position, position);
    }

    private void confirm() {
        activity.findViewById(R.id.titleRightText).performClick();
    }

    @Test
    public void membersFromExtraWithoutCurrentUser() {
        assertEquals(3, listView.getCount()); // header, u1002, u1003
        assertEquals("u1002", ((GroupsMemberItem) listView.getItemAtPosition(1)).getMemberId());
        assertEquals("u1003", ((GroupsMemberItem) listView.getItemAtPosition(2)).getMemberId());
        // The mobile field of the second member shows in its phone text.
        android.widget.TextView phone = (android.widget.TextView) listView.getChildAt(1).findViewById(R.id.contactPhoneText);
        assertEquals("13800000002", phone.getText().toString());
    }

    @Test
    public void tickedIdsComeBackAsJsonArrayWithCode2() {
        // Position 2 is u1003, the only id expected in the result.
        tap(2);
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("[\"u1003\"]", shadowOf(activity).getResultIntent().getStringExtra("memberIds"));
    }

    @Test
    public void confirmWithNoneTickedShowsToast() {
        tap(1);
        tap(1); // ticked and unticked again
        confirm();
        // The screen stays open, so the empty selection is refused before any result is set.
        assertFalse(activity.isFinishing());
        assertEquals("请选择群组成员", ShadowToast.getTextOfLatestToast());
    }
}
