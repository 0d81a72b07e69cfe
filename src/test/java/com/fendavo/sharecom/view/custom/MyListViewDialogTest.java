/*
 * Robolectric tests of MyListViewDialog, built through its Builder. They check that setItems fills
 * menuListView with one row per entry of the string array and reports the tapped position to the
 * DialogInterface listener. They check that rows of a custom adapter send taps to the listener
 * given to setPersonItemClickListener instead. They also check that dismiss plays an exit
 * animation on the layout holding the list before the dialog closes. Each test shows the dialog
 * and idles the main looper so that the queued layout work runs before any view is inspected.
 */
package com.fendavo.sharecom.view.custom;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavo.sharecom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListViewDialogTest {

    @Test
    public void itemTapReportsPositionAndDismissClosesAfterAnimation() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the anonymous listener write the position back, and -1 means it
        // was never called.
        final int[] which = {-1};
        String[] items = activity.getResources().getStringArray(R.array.getPicArray);
        MyListViewDialog dialog = new MyListViewDialog.Builder(activity).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int position) {
                        which[0] = position;
                        d.dismiss();
                    }
                }).create();
        dialog.show();
        // Idling runs the posted layout pass, so the list has child views for getChildAt(1) below.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) dialog.findViewById(R.id.menuListView);
        assertEquals(items.length, list.getCount());
        // Builds row 1 straight from the adapter with no recycled view, to check that the entry's
        // text lands in menuItemContent.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.menuItemContent);
        assertEquals(items[1], row.getText().toString());
        assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
        assertEquals(1, which[0]);
        // The listener already called dismiss, yet the dialog still shows, because closing waits
        // for the exit animation to run on the looper clock.
        assertTrue(dialog.isShowing());
        // Moving the clock 500 ms lets the exit animation end, so the test relies on it lasting no
        // longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customAdapterRowsGoToThePersonListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] tapped = {-1};
        MyListViewDialog dialog = new MyListViewDialog.Builder(activity)
                .setListViewAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"张三", "李四"}))
                .setPersonItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tapped[0] = position;
                    }
                }).create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) dialog.findViewById(R.id.menuListView);
        // Position 1 is the second name, so the person listener records 1; no DialogInterface
        // listener was set for these rows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, tapped[0]);
    }

    @Test
    public void eachDialogAnimatesItsOwnLayoutWhenAnotherWasBuiltLater() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String[] items = activity.getResources().getStringArray(R.array.getPicArray);
        MyListViewDialog first = new MyListViewDialog.Builder(activity).setItems(items, null).create();
        // A second dialog from the same activity is built but never shown, to prove that building
        // it does not move the first dialog's animations onto its own layout.
        new MyListViewDialog.Builder(activity).setItems(items, null).create();
        first.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The list's parent is the layout that the show and dismiss animations run on.
        View layout = (View) first.findViewById(R.id.menuListView).getParent();
        Animation slideIn = layout.getAnimation();
        first.dismiss();
        // Dismiss must put a new animation on this same layout; had it gone to the later dialog's
        // layout, getAnimation would still return slideIn.
        assertNotSame(slideIn, layout.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(first.isShowing());
    }
}
