/*
 * Checks TopManager's pin table directly by counting im_top_info rows per send_id. Pinning the
 * same id twice stores two rows, and delTopBySendId removes them all and returns how many it
 * removed. An empty id removes nothing, and delAllTop clears whatever is left.
 */
package com.fendavo.sharecom.im.manager;

import android.content.Context;

import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInTestSupport.stop();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    /**
     * Counts rows straight from the database, so the checks do not rely on TopManager's own reads.
     */
    private int count(String sendId) {
        return (int) android.database.DatabaseUtils.queryNumEntries(
                DBManager.getInstance(context).getReadableDatabase(), "im_top_info", "send_id=?", new String[]{sendId});
    }

    @Test
    public void pinUnpinBySendIdAndDeleteAll() {
        TopManager top = TopManager.getInstance(context);
        top.saveTop("u1002");
        top.saveTop("u1002");
        top.saveTop("g2001");
        assertEquals(2, count("u1002"));
        // Both duplicate rows go in one call, so the return value is 2.
        assertEquals(2, top.delTopBySendId("u1002"));
        assertEquals(0, top.delTopBySendId(""));
        assertEquals(1, count("g2001"));
        top.delAllTop();
        assertEquals(0, count("g2001"));
    }
}
