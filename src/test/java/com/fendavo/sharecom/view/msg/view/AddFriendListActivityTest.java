/*
 * Robolectric tests of AddFriendListActivity, run against the server that StandInTestSupport
 * starts before each test and stops after it, logged in as USER1 unless a test logs in again. open
 * sets BaseListActivity's private limit field before setup runs, so the first request already uses
 * the test's page size, and then waits for the loading dialog to close. ids and rows read the list
 * below its pull-down header. search and drag drive the screen as a user would. The assertions
 * check the rows, the latest toast and, for adding, the friend data held by the server.
 */
package com.fendavo.sharecom.view.msg.view;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.view.BaseListActivity;
import com.fendavo.sharecom.view.msg.model.ContactItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.fendavo.sharecom.StandInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search users to add as friends, pull to refresh, load more, add. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendListActivityTest {
    private AddFriendListActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        StandInTestSupport.start();
        StandInTestSupport.login(StandInTestSupport.USER1, StandInTestSupport.TOKEN1);
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    /** Opens the screen with the given page size (the app's is 20) and waits for the first answer. */
    private void open(int pageSize) throws Exception {
        ActivityController<AddFriendListActivity> controller = Robolectric.buildActivity(AddFriendListActivity.class);
        activity = controller.get();
        // limit is declared on BaseListActivity, so the field is looked up there. It is set after
        // get() but before setup(), because setup runs onCreate, which sends the first page
        // request.
        Field limit = BaseListActivity.class.getDeclaredField("limit");
        limit.setAccessible(true);
        limit.setInt(activity, pageSize);
        controller.setup();
        listView = (ListView) activity.findViewById(R.id.listView);
        // the progress dialog shown while the first page loads goes away with its answer
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        }));
    }

    /** Row ids below the pull-down header. */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Starts at 1 because position 0 is the pull-down header, so only ContactItem rows are
        // read.
        for (int i = 1; i < listView.getCount(); i++) {
            ids.add(((ContactItem) listView.getItemAtPosition(i)).getFriendId());
        }
        return ids;
    }

    private Callable<Boolean> rows(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Subtracts the header row, so rows(0) holds for a list with nothing but the
                // header.
                return listView.getCount() - 1 == n;
            }
        };
    }

    private void search(String key) {
        ((EditText) activity.findViewById(R.id.searchEdit)).setText(key);
        activity.findViewById(R.id.searchBtn).performClick();
    }

    /** A slow finger drag over the list from y0 to y1. */
    private void drag(int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        // Ten ACTION_MOVE events, 100 ms apart, each a tenth of the way further. For drag(300, 0)
        // the y values are 300 + (-300)*1/10 = 270, then 240, and so on down to 0.
        for (int i = 1; i <= 10; i++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    @Test
    public void listLoadsWithStoredToken() throws Exception {
        open(20);
        // everyone but oneself and one's friends (u1002, u1003)
        assertEquals(Arrays.asList("u1004", "u1005", StandInTestSupport.SERVICE), ids());
        // Child 1 is the first person under the header, u1004, and its personNameText shows the
        // name the server returns for that user.
        assertEquals("赵六", ((TextView) listView.getChildAt(1).findViewById(R.id.personNameText)).getText().toString());
    }

    @Test
    public void searchKeyNarrowsList() throws Exception {
        open(20);
        search("赵");
        // rows(1) waits until the search answer has replaced the list with its one match.
        assertTrue(waitFor(rows(1)));
        assertEquals(Arrays.asList("u1004"), ids());
    }

    @Test
    public void searchWithNoHitShowsSorryToast() throws Exception {
        open(20);
        search("没有这个人");
        // Only the header is left, and the toast is the text shown for an empty search result.
        assertTrue(waitFor(rows(0)));
        assertEquals("抱歉，没有搜索到相关结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollToBottomAppendsNextPageAndPullDownReloadsFromZero() throws Exception {
        // Logs in over setUp's USER1 login before open, so the first request carries this user's
        // token.
        StandInTestSupport.login("u1005", "tk1005"); // no friends: five people to add
        // With a page size of 4 and five people, the first page holds four and leaves the last one
        // for the next page.
        open(4);
        assertEquals(Arrays.asList("u1001", "u1002", "u1003", "u1004"), ids());
        // Dragging up from 300 to 0 scrolls to the bottom, which asks for the next page. rows(5)
        // shows that the page is appended rather than replacing the first four.
        drag(300, 0);
        assertTrue(waitFor(rows(5)));
        assertEquals(Arrays.asList("u1001", "u1002", "u1003", "u1004", StandInTestSupport.SERVICE), ids());

        // Jumps back to the top and idles so the header is in place before the pull-down drag from
        // 10 to 250.
        listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(10, 250);
        // Pulling down reloads from offset zero with page size 4, so five rows drop back to four.
        assertTrue(waitFor(rows(4)));
        assertEquals(Arrays.asList("u1001", "u1002", "u1003", "u1004"), ids());
    }

    @Test
    public void addMakesThatUserAFriend() throws Exception {
        open(20);
        // Taps exchangeCardText in u1004's row. Once that user is added it leaves the list, so
        // three rows become two.
        listView.getChildAt(1).findViewById(R.id.exchangeCardText).performClick();
        assertTrue(waitFor(rows(2)));
        // Checks the server as well as the screen: USER1's friends there now include u1004.
        assertTrue(StandInTestSupport.server.friendsOf(StandInTestSupport.USER1).contains("u1004"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ids().contains("u1004"));
    }

    @Test
    public void networkFailureShowsToast() throws Exception {
        // With no server, the first request fails, so open ends with the network error toast and
        // only the header row.
        StandInTestSupport.server.stop();
        StandInTestSupport.server = null;
        open(20);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ids().size());
    }
}
