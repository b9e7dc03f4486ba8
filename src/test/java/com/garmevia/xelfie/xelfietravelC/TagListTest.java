/*
 * Checks registering, renaming and deleting tags on the main screen. Tags are seeded with
 * storeTags and read back through storedTags, whose keys are a size plus beacon_* entries numbered
 * by slot. The slots on screen are the min_suitcase views. returnFromScan skips the scan screen
 * and answers the main screen's started intent with the four extras a chosen tag carries. openSlot
 * taps a slot button and returns the dialog it opens.
 */
package com.garmevia.xelfie.xelfietravelC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garmevia.xelfie.xelfietravelC.main.MainActivity;
import com.garmevia.xelfie.xelfietravelC.scan.ScanActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Register, rename and delete on the main screen. */
public class TagListTest extends AppHost {

    /** What the scan screen hands back for a chosen tag. */
    private void returnFromScan(MainActivity main, String name, String newName, String mac, String number) {
        // The click makes the main screen start its scan intent, which receiveResult needs in
        // order to route the result back to the request that intent belongs to.
        main.findViewById(R.id.add_view).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("beacon_name", name).putExtra("beacon_new_name", newName)
                .putExtra("beacon_mac", mac).putExtra("beacon_number", number));
    }

    private AlertDialog openSlot(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return latestDialog();
    }

    @Test
    public void tagChosenOnTheScanScreenTakesTheNextSlot() throws Exception {
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01");
        MainActivity main = startMain();
        main.findViewById(R.id.add_view).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        ScanActivity scan = start(ScanActivity.class, scanIntent).get();
        range(tag("Travel 02", MAC2, -50, 0, 80));
        ListView list = scan.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        idle(0);
        ((EditText) latestDialog().findViewById(R.id.editInputNewName)).setText("");
        latestDialog().findViewById(R.id.btnConnect).performClick();
        // Hands the scan screen's real result code and intent back, so the whole round trip is
        // exercised.
        shadowOf(main).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        assertEquals(View.VISIBLE, main.findViewById(R.id.min_suitcase2).getVisibility());
        assertEquals("02", text(main, R.id.min_suitcase_text2));
        // The new tag takes slot 2, raising size to 2 and writing its MAC under beacon_mac2.
        assertEquals(2, storedTags().getInt("size", 0));
        assertEquals(MAC2, storedTags().getString("beacon_mac2", ""));
        // A -70 reading for the new tag is expected to show the far suitcase in slot 2.
        range(tag("Travel 02", MAC2, -70, 0, 80));
        assertEquals(View.VISIBLE, main.findViewById(R.id.far_suitcase2).getVisibility());
    }

    /** As the code's own example: with "01" and "*01" stored, an incoming "01" becomes "**01". */
    @Test
    public void numberInUseGetsStarsAndARegisteredMacIsIgnored() {
        // Two stored numbers, 01 and *01, are already in use.
        storeTags("Xelfie 01,01,AA:BB:CC:DD:EE:01,01", "Xelfie 01,*01,AA:BB:CC:DD:EE:02,*01");
        MainActivity main = startMain();
        // A new MAC arriving with number 01 gets stars added until its number is free, which here
        // gives **01.
        returnFromScan(main, "Xelfie 01", "01", MAC3, "01");
        assertEquals("**01", storedTags().getString("beacon_number3", ""));

        // MAC1 is already registered, so size stays 3 and slot 4 stays invisible.
        returnFromScan(main, "Xelfie 09", "09", MAC1, "09");
        assertEquals(3, storedTags().getInt("size", 0));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.min_suitcase4).getVisibility());
    }

    @Test
    public void modifySavesTheNewNameOrTheNumberWhenEmpty() {
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01");
        MainActivity main = startMain();
        AlertDialog dialog = openSlot(main, R.id.btnMin1);
        EditText name = dialog.findViewById(R.id.editInputNewName);
        // The slot dialog opens in modify mode: the field holds the stored new name, Modify is
        // shown and Connect is gone.
        assertEquals("Bag", name.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnModify).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnConnect).getVisibility());
        name.setText("Red");
        dialog.findViewById(R.id.btnModify).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Red", text(main, R.id.min_suitcase_text1));
        assertEquals("Red", storedTags().getString("beacon_new_name1", ""));

        dialog = openSlot(main, R.id.btnMin1);
        ((EditText) dialog.findViewById(R.id.editInputNewName)).setText("");
        dialog.findViewById(R.id.btnModify).performClick();
        assertEquals("01", text(main, R.id.min_suitcase_text1));
    }

    @Test
    public void deleteAfterConfirmationRemovesTheTagAndRedrawsTheSlots() {
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01", "Xelfie 02,02,AA:BB:CC:DD:EE:02,02");
        MainActivity main = startMain();
        AlertDialog dialog = openSlot(main, R.id.btnMin1);
        dialog.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = latestDialog();
        // The confirmation names the tag by its number.
        assertEquals("Delete tag 01", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued delete, after which the remaining tag moves to slot 1, key 1 and size 1.
        idle(0);

        assertFalse(dialog.isShowing());
        assertEquals("02", text(main, R.id.min_suitcase_text1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.min_suitcase2).getVisibility());
        assertEquals(1, storedTags().getInt("size", 0));
        assertEquals(MAC2, storedTags().getString("beacon_mac1", ""));
    }

    /** A ranging result for slot 2 arrives off the main thread while the confirmed delete of slot 1 is queued. */
    @Test
    public void packetQueuedForTheLastSlotBeforeADeleteIsDropped() {
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01", "Xelfie 02,02,AA:BB:CC:DD:EE:02,02");
        MainActivity main = startMain();
        openSlot(main, R.id.btnMin1).findViewById(R.id.btnDelete).performClick();
        // The posted main-looper task delivers a slot-2 reading from a separate thread and joins
        // it, so that delivery finishes before the task returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            Thread ranging = new Thread(() -> deliver(tag("Travel 02", MAC2, -70, 0, 80)));
            ranging.start();
            try {
                ranging.join();
            } catch (InterruptedException e) {
                // An interrupted join becomes a failure of this check.
                throw new AssertionError(e);
            }
        });
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Whatever the reading queued for slot 2 must not refill a second slot or overwrite slot
        // 1, which now holds tag 02.
        idle(0);

        assertEquals("02", text(main, R.id.min_suitcase_text1));
        assertEquals(MAC2, storedTags().getString("beacon_mac1", ""));
    }

    /** Stored slots 1 and 3 (2 left empty) are written back as 1 and 2. */
    @Test
    public void slotsAreRenumberedAfterRenameAndAfterDelete() {
        // The ",,," entry leaves stored slot 2 empty between two real tags.
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01", ",,,", "Xelfie 03,03,AA:BB:CC:DD:EE:03,03");
        MainActivity main = startMain();
        // The second slot button is expected to open the tag stored third, since the empty slot is
        // not counted.
        AlertDialog dialog = openSlot(main, R.id.btnMin2);
        ((EditText) dialog.findViewById(R.id.editInputNewName)).setText("Red");
        dialog.findViewById(R.id.btnModify).performClick();
        // Saving the rename writes the tags back compacted: size 2, with tag 03 under key 2.
        assertEquals(2, storedTags().getInt("size", 0));
        assertEquals("Red", storedTags().getString("beacon_new_name2", ""));
        assertEquals(MAC3, storedTags().getString("beacon_mac2", ""));

        // Deleting slot 1 moves tag 03, with its name Red, down to slot 1.
        openSlot(main, R.id.btnMin1).findViewById(R.id.btnDelete).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, storedTags().getInt("size", 0));
        assertEquals(MAC3, storedTags().getString("beacon_mac1", ""));
        assertEquals("Red", text(main, R.id.min_suitcase_text1));
    }
}
