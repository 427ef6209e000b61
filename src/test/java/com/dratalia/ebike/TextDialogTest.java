/*
 * Builds TextDialog through its Builder on a Robolectric activity, then checks its text views and
 * what its buttons, close icon and back key do to whether the dialog is showing.
 */
package com.dratalia.ebike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every dialog in these tests is built from this helper, which only adds a white background
     * before the test's own settings.
     */
    private TextDialog.Builder builder() {
        return new TextDialog.Builder(activity).setBackgroundRes(android.R.color.white);
    }

    @Test
    public void nextCallsTheListenerThenDismisses() {
        List<Boolean> showingWhenCalled = new ArrayList<>();
        // A one-slot array, because the lambda needs the dialog before build has returned and a
        // local variable captured by a lambda must be effectively final.
        TextDialog[] dialog = new TextDialog[1];
        dialog[0] = builder().setTitle("骑行须知").setMessage("请佩戴头盔").setNextText("开始骑行")
                .setNextListener(() -> showingWhenCalled.add(dialog[0].isShowing())).build();
        dialog[0].show();

        assertEquals("骑行须知", ((TextView) dialog[0].findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("请佩戴头盔", ((TextView) dialog[0].findViewById(R.id.tvMsg)).getText().toString());
        TextView next = dialog[0].findViewById(R.id.btnNext);
        assertEquals("开始骑行", next.getText().toString());

        next.performClick();
        // A single true shows the next listener ran once, while the dialog was still showing, so
        // it runs before the dismiss.
        assertEquals(List.of(true), showingWhenCalled);
        assertFalse(dialog[0].isShowing());
    }

    @Test
    public void closeDismissesButBackDoesNot() {
        List<String> nexts = new ArrayList<>();
        // An empty title is passed in so the next check can see the title fall back to
        // R.string.dialog_title.
        TextDialog dialog = builder().setTitle("").setNextListener(() -> nexts.add("next")).build();
        dialog.show();
        assertEquals(activity.getString(R.string.dialog_title),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        // The back key leaves the dialog open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // The close icon dismisses the dialog, and the empty list afterwards proves it does not
        // run the next listener.
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(nexts.isEmpty());
    }
}
