/*
 * Drives the scan screen as the main screen starts it, with one tag already registered. Setup
 * clicks the main screen's add control, captures the intent it started and builds ScanActivity
 * from that intent. Readings are then pushed with range, and the checks read the list adapter, the
 * row dialog and the result the screen finishes with.
 */
package com.garmevia.xelfie.xelfietravelC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.main.MainActivity;
import com.garmevia.xelfie.xelfietravelC.scan.ScanActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen as the main screen opens it, fed by the main screen's ranging broadcasts. */
public class ScanActivityTest extends AppHost {

    private Intent scanIntent;
    private ScanActivity scan;

    @Before
    public void openScanFromMain() {
        // The stored tag's number is 01, and the scan list is expected to hold no row for Travel
        // 01.
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01");
        MainActivity main = startMain();
        main.findViewById(R.id.add_view).performClick();
        scanIntent = shadowOf(main).getNextStartedActivity();
        scan = start(ScanActivity.class, scanIntent).get();
    }

    private ListView list() {
        return scan.findViewById(R.id.listview);
    }

    private TextView row(int position) {
        // A null convertView makes the adapter build a new view, so the text and colours come from
        // the current row data.
        return (TextView) list().getAdapter().getView(position, null, list());
    }

    private AlertDialog openRow(int position) {
        // Without populateItems the shadowed ListView has no child views, and getChildAt would
        // return null.
        shadowOf(list()).populateItems();
        list().getChildAt(position).performClick();
        // Runs the work the click queued, so the row's dialog is shown before latestDialog looks
        // for it.
        idle(0);
        return latestDialog();
    }

    /** Scan distances: 0.5 m or less is IMMEDIATE, up to 3 m NEAR, beyond that FAR. */
    @Test
    public void listsUnregisteredTravelTagsWithTheirProximity() {
        // Only Travel 02 to 05 are expected as rows. With these other arguments, the labels put
        // -55, -56 and -69 in NEAR and -70 in FAR.
        range(tag("Travel 01", MAC1, -50, 0, 80), tag("Travel 02", MAC2, -55, 0, 80),
                tag("Travel 03", MAC3, -56, 0, 80), tag("Travel 04", "AA:BB:CC:DD:EE:04", -69, 0, 80),
                tag("Travel 05", "AA:BB:CC:DD:EE:05", -70, 0, 80), tag("Phone", "AA:BB:CC:DD:EE:06", -50, 0, 80));
        // A much weaker later reading for Travel 02 must not add a second row or change its
        // IMMEDIATE label.
        range(tag("Travel 02", MAC2, -90, 0, 80));

        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Xelfie 02 (IMMEDIATE)", row(0).getText().toString());
        assertEquals("Xelfie 03 (NEAR)", row(1).getText().toString());
        assertEquals("Xelfie 04 (NEAR)", row(2).getText().toString());
        assertEquals("Xelfie 05 (FAR)", row(3).getText().toString());
        // IMMEDIATE rows are green with white text, and FAR rows stay white with black text.
        assertEquals(Color.parseColor("#1DDB16"), ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(Color.WHITE, row(0).getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) row(3).getBackground()).getColor());
        assertEquals(Color.BLACK, row(3).getCurrentTextColor());
    }

    @Test
    public void rescanControlsClearTheListAndCloseControlsFinish() {
        // Each rescan control gets a one-row list first, so every click must empty a list that is
        // not already empty.
        for (int control : new int[] {R.id.rescan_btn, R.id.rescan_0, R.id.rescan_1}) {
            range(tag("Travel 02", MAC2, -50, 0, 80));
            assertEquals(1, list().getAdapter().getCount());
            scan.findViewById(control).performClick();
            assertEquals(0, list().getAdapter().getCount());
        }
        // Each close control gets its own fresh screen, since one that is already finishing cannot
        // show whether the next control also finishes it.
        for (int control : new int[] {R.id.close_btn, R.id.agree_close0, R.id.agree_close1, R.id.agree_close2}) {
            ScanActivity screen = start(ScanActivity.class, scanIntent).get();
            screen.findViewById(control).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    /** The tap's 150 ms flash ends after the rescan has emptied the list. */
    @Test
    public void rescanRightAfterATapLeavesTheListEmpty() {
        range(tag("Travel 02", MAC2, -50, 0, 80));
        openRow(0);
        scan.findViewById(R.id.rescan_btn).performClick();
        // Advancing by the flash's full 150 ms runs its delayed end, and the list must still be
        // empty afterwards.
        idle(150);
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void rowDialogWarnsAtFiveCharactersAndConnectReturnsTheTag() {
        range(tag("Travel 02", MAC2, -50, 0, 80));
        AlertDialog dialog = openRow(0);
        assertEquals("Xelfie 02", text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        EditText name = dialog.findViewById(R.id.editInputNewName);
        // The name field is prefilled with the tag's number.
        assertEquals("02", name.getText().toString());
        name.setText("ABCD");
        assertNull(name.getAnimation());
        name.setText("ABCDE");
        // Four characters start no animation, and the fifth starts one on the field.
        assertNotNull(name.getAnimation());

        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes only the dialog, and the row can be opened again.
        assertFalse(scan.isFinishing());

        AlertDialog again = openRow(0);
        ((EditText) again.findViewById(R.id.editInputNewName)).setText("Red");
        again.findViewById(R.id.btnConnect).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("Xelfie 02", result.getStringExtra("beacon_name"));
        assertEquals(MAC2, result.getStringExtra("beacon_mac"));
        assertEquals("Red", result.getStringExtra("beacon_new_name"));
        // Connect finishes with RESULT_OK and four extras: the display name, the MAC, the typed
        // name and the number.
        assertEquals("02", result.getStringExtra("beacon_number"));
    }
}
