/*
 * Tests that call BSDialogUtils' show methods on a bare Robolectric activity and inspect the
 * BSAlertDialog each returns. Every dialog gets the same listener, which records each `which`
 * value it receives in mClicks. A test checks that list to see which button or list item reported,
 * and how many times. JUnit creates a new test instance per method, so mClicks starts empty in
 * every test, and setUp builds a new activity each time.
 */
package com.renbenix.camera360.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * The app's confirm dialogs: -999 (NO_RES) leaves a button out, a button reports its choice and
 * closes the dialog, a single-choice list reports a tap and stays open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BSDialogUtilsTest {

    private Activity mActivity;
    private final List<Integer> mClicks = new ArrayList<Integer>();
    /**
     * Passed as both the positive and the negative handler, so the recorded value alone tells the
     * two buttons apart.
     */
    private final DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mClicks.add(which);
        }
    };

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the dialog has a live
        // activity to show on.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void noResLeavesTheButtonOutAndTheOtherClosesTheDialog() {
        // The positive button gets R.string.yes, and NO_RES is passed for the negative one.
        BSAlertDialog dialog = BSDialogUtils.showDialogNoTitle(mActivity, R.string.network_not_with,
                R.string.yes, BSDialogUtils.NO_RES, mListener, mListener);

        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.network_not_with), dialog.getDialogMessageView().getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(mActivity.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The absent button is expected to be GONE, not merely INVISIBLE, so it takes no space in
        // the row.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(1, mClicks.size());
        // The listener receives the DialogInterface.BUTTON_POSITIVE constant, not a position.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) mClicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noResOnBothLeavesAMessageWithoutButtons() {
        // Only the message is given, and the test expects the whole bs_alert_buttons row to be
        // hidden.
        BSAlertDialog dialog = BSDialogUtils.showDialogNoTitle(mActivity, R.string.network_not_with);

        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.bs_alert_buttons).getVisibility());
    }

    @Test
    public void singleChoiceReportsTheTapAndStaysOpen() {
        // Item 1 ("middle") is passed as the pre-checked position.
        BSAlertDialog dialog = BSDialogUtils.showSingleChoiceItems(mActivity, "Size",
                new String[]{"small", "middle", "large"}, 1, mListener);
        ListView list = dialog.getListView();
        assertEquals(1, list.getCheckedItemPosition());

        // Arguments are view null, position 2 ("large"), id 2; no row view is needed for the click
        // to reach the listener.
        list.performItemClick(null, 2, 2);

        assertEquals(1, mClicks.size());
        // For a list tap, `which` is the item position, not a button constant.
        assertEquals(2, (int) mClicks.get(0));
        assertTrue(dialog.isShowing());
    }
}
