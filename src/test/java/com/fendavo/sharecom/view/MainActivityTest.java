/*
 * Exercises MainActivity's tab shell with a fresh activity set up after StandInTestSupport.start
 * in every test. Each bottom tab swaps the fragment held in R.id.fragment and marks its layout
 * selected, and the msg tab falls back to MineFragment until a user is logged in. The web client
 * of a tab page shows or hides the bottom bar according to the finished URL. The home tab's
 * chooser hands a picked photo to the page callback only after its menu has closed. The tap helper
 * is the shared path: click a tab, drain the main looper, return the fragment now shown.
 */
package com.fendavo.sharecom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.configs.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab shell: tabs swap fragments, the msg tab needs a login, the bottom bar only on the tab pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInTestSupport.start();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    /**
     * Idling the main looper runs whatever the click posted, such as the fragment change, before
     * the container is looked up; without it the old fragment could be returned.
     */
    private Fragment tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void tabsSwapFragmentsAndMsgTabNeedsLogin() {
        // The shell opens on HomeFragment without any tap.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
        assertTrue(tap(R.id.classificationLayout) instanceof ClassificationFragment);
        assertTrue(main.findViewById(R.id.classificationLayout).isSelected());
        assertTrue(tap(R.id.communityLayout) instanceof CommunityFragment);

        // Without a login the msg tab shows MineFragment and selects the mine tab instead of its
        // own.
        assertTrue(tap(R.id.msgLayout) instanceof MineFragment);
        assertTrue(main.findViewById(R.id.mineLayout).isSelected());

        // After login the same tap reaches MsgFragment and selects the msg tab.
        StandInTestSupport.login(StandInTestSupport.USER1, StandInTestSupport.TOKEN1);
        assertTrue(tap(R.id.msgLayout) instanceof MsgFragment);
        assertTrue(main.findViewById(R.id.msgLayout).isSelected());
    }

    @Test
    public void bothPermissionPromptsAreShownOneAfterTheOther() {
        // Same two-step prompting as the launcher: one started prompt until it is answered, then
        // the permission request with code 2.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void bottomBarOnlyOnTheFourTabPages() {
        MineFragment mine = (MineFragment) tap(R.id.mineLayout);
        assertEquals(Constant.MINE_URL, shadowOf(mine.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(mine.webView).getWebViewClient();
        View bar = main.findViewById(R.id.bottomLayout);

        // A page path outside the tab pages hides the bar.
        client.onPageFinished(mine.webView, "http://m.sharecom.example/mobile/#/goods/7");
        assertEquals(View.GONE, bar.getVisibility());
        // the page after a web login carries the token: "?token=…#" counts as "/#"
        client.onPageFinished(mine.webView, "http://m.sharecom.example/mobile?token=tk1001#/classification");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Here the query follows the hash, so the path after "/#" is "/mine?token=…" rather than a
        // plain tab path, and the bar is hidden again.
        client.onPageFinished(mine.webView, "http://m.sharecom.example/mobile/#/mine?token=tk1001");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tabFileChooserHandsThePickAfterTheMenuClosed() throws Exception {
        // the update check answers from another thread: its dialog comes first, so the menu is the latest
        assertTrue(StandInTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The home tab's fragment owns the web view whose chrome client opens the chooser.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // A one-element array lets the anonymous callback store the Uri[] it receives for the
        // assertion afterwards.
        final Uri[][] handed = new Uri[1][];
        shadowOf(home.webView).getWebChromeClient().onShowFileChooser(home.webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                handed[0] = value;
            }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser menu is a plain Dialog, not an AlertDialog; list position 1 is picked.
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ListView) menu.findViewById(R.id.menuListView)).performItemClick(null, 1, 1);
        // Idling for a second lets the menu's dismissal finish, and the next assertion proves it
        // closed before the pick result is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isShowing());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The activity's result is routed to the fragment's chooser, which must pass exactly the
        // returned data Uri to the page callback.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, handed[0]);
    }
}
