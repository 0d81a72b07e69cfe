/*
 * Exercises the friend picker on its own, logged in as USER1, whose friends u1002 and u1003 appear
 * at list rows 1 and 2 under a header at row 0. Each test opens the picker with the extras its
 * callers pass and taps rows through laid-out child views. It then checks the static
 * SavePersonData.selectMap, which the picker fills keyed by friend id, along with checkbox state,
 * the empty-selection dialog and the finished result.
 */
package com.fendavo.sharecom.im.groupchat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.savedata.SavePersonData;
import com.fendavo.sharecom.view.msg.model.ContactItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static com.fendavo.sharecom.StandInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking friends for a new group or for adding to a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectPersonActivityTest {
    private GroupSelectPersonActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        StandInTestSupport.start();
        StandInTestSupport.login(StandInTestSupport.USER1, StandInTestSupport.TOKEN1);
    }

    @After
    public void tearDown() {
        // memberAlreadyIdSet is static and set by one test, so it is cleared to keep other tests
        // from inheriting its exclusions.
        SavePersonData.memberAlreadyIdSet = null;
        StandInTestSupport.stop();
    }

    /** Opens the picker as GroupListActivity (operate -1) or GroupsInfoActivity (operate 1) does. */
    private void open(int operate) throws Exception {
        open(operate, false);
    }

    private void open(int operate, boolean single) throws Exception {
        // isSingleSelect switches the picker between allowing many picks and allowing one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSelectPersonActivity.class)
                .putExtra("operate", operate).putExtra("isPersonSelect", true).putExtra("isSingleSelect", single);
        activity = Robolectric.buildActivity(GroupSelectPersonActivity.class, intent).setup().get();
        listView = (ListView) activity.findViewById(R.id.list_view);
        // The wait is for three laid-out children rather than the adapter count, so that
        // getChildAt in tap returns real row views.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listView.getChildCount() == 3; // header and the two friends
            }
        }));
    }

    private void tap(int position) {
        // Clicks the laid-out child at that position, which is why open must first wait for
        // layout.
        listView.performItemClick(listView.getChildAt(position), position, position);
        // Idles the main looper for 100 ms so that work posted by the click, such as checkbox
        // updates, runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void confirm() {
        activity.findViewById(R.id.titleRightText).performClick();
    }

    @Test
    public void friendsListedWithCheckboxes() throws Exception {
        open(-1);
        assertEquals("u1002", ((ContactItem) listView.getItemAtPosition(1)).getFriendId());
        assertEquals("u1003", ((ContactItem) listView.getItemAtPosition(2)).getFriendId());
        assertEquals(View.VISIBLE, listView.getChildAt(1).findViewById(R.id.selectCheck).getVisibility());
    }

    @Test
    public void tickingFillsSelectMapAndUntickingEmptiesIt() throws Exception {
        open(-1);
        tap(2);
        // Ticking row 2 puts u1003 into selectMap and checks its box. A second tap removes it
        // again.
        assertEquals(Collections.singleton("u1003"), SavePersonData.selectMap.keySet());
        assertTrue(((CheckBox) listView.getChildAt(2).findViewById(R.id.selectCheck)).isChecked());
        tap(2);
        assertTrue(SavePersonData.selectMap.isEmpty());
    }

    @Test
    public void singleSelectKeepsTheLastPickAndAnEarlierOneCanBePickedAgain() throws Exception {
        open(-1, true);
        tap(1);
        tap(2);
        // In single-select mode, ticking row 2 unticks row 1. Row 1 can then be ticked again and
        // becomes the sole pick.
        assertFalse(((CheckBox) listView.getChildAt(1).findViewById(R.id.selectCheck)).isChecked());
        tap(1);
        assertEquals(Collections.singleton("u1002"), SavePersonData.selectMap.keySet());
    }

    @Test
    public void confirmWithNothingTickedShowsPleaseSelect() throws Exception {
        open(-1);
        confirm();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing ticked, confirm shows a dialog instead of finishing.
        assertEquals("请选择", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void confirmWithPicksFinishesOk() throws Exception {
        open(-1);
        tap(1);
        tap(2);
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The keys keep tick order, the same order that later appears in groupPersonIds when a
        // group is created.
        assertEquals(Arrays.asList("u1002", "u1003"), Arrays.asList(SavePersonData.selectMap.keySet().toArray()));
    }

    @Test
    public void membersAlreadyInGroupCannotBeTickedWhenAdding() throws Exception {
        // When adding to a group (operate 1), ids already in the group cannot be ticked, so
        // tapping u1002 at row 1 changes nothing.
        SavePersonData.memberAlreadyIdSet = new HashSet<>(Arrays.asList("u1001", "u1002"));
        open(1);
        tap(1);
        tap(2);
        assertEquals(Collections.singleton("u1003"), SavePersonData.selectMap.keySet());
    }
}
