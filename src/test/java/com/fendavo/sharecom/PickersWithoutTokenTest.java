/*
 * Checks that three picker screens make no network call while no token is stored. A bound
 * ServerSocket that is never accepted from serves as the backend named in sharecom.server. The
 * screens are set up and the main looper drained, and the test passes only if accept times out.
 */
package com.fendavo.sharecom;

import android.content.Intent;

import com.fendavo.sharecom.im.groupchat.ui.GroupMemberActivity;
import com.fendavo.sharecom.im.groupchat.ui.GroupSelectPersonActivity;
import com.fendavo.sharecom.view.msg.view.AddFriendListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The friend, contact and member pickers send nothing while no token is stored. */
@RunWith(RobolectricTestRunner.class)
public class PickersWithoutTokenTest {
    private ServerSocket backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
        // Clearing the property keeps later tests from sending requests to this closed port.
        System.clearProperty("sharecom.server");
    }

    @Test
    public void screensSendNothingWithoutToken() throws Exception {
        // Port 0 lets the system pick a free port.
        backend = new ServerSocket(0);
        System.setProperty("sharecom.server", "http://127.0.0.1:" + backend.getLocalPort());
        Robolectric.buildActivity(AddFriendListActivity.class).setup();
        Robolectric.buildActivity(GroupSelectPersonActivity.class).setup();
        // The selectMemberId extra carries a rows array, the same shape GroupMemberActivityTest
        // passes.
        Robolectric.buildActivity(GroupMemberActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GroupMemberActivity.class).putExtra("selectMemberId", "{\"rows\":[{\"id\":\"u1002\"}]}")).setup();
        // Idling runs any posted work, so a request queued during setup would already have been
        // issued before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A connection made at any point waits in the socket backlog, so accept returns it and
        // fails the test. Only a full second with no connection ends in the expected timeout.
        backend.setSoTimeout(1000);
        try {
            backend.accept();
            fail("a request reached the backend");
        } catch (SocketTimeoutException expected) {
        }
    }
}
