/*
 * Runs MainActivity with tags and settings stored beforehand and checks what its screen shows. It
 * covers the slot icons and names, and the beacon manager binding and notifier that last as long
 * as the activity. It also covers alarm icons refreshed on resume, the language mode, the five-tag
 * limit on adding, the back button and Bluetooth state logging.
 */
package com.garmevia.xelfie.xelfietravelC;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.main.MainActivity;
import com.garmevia.xelfie.xelfietravelC.scan.ScanActivity;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppHost {

    @Test
    public void mainScreenShowsStoredTagsAndBindsTheBeaconManagerUntilDestroyed() {
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01", "Xelfie 02,02,AA:BB:CC:DD:EE:02,02");
        // Built directly rather than through start, so the test destroys it itself and hostDown
        // does not destroy it a second time.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.min_suitcase1).getVisibility());
        // The first slot shows the tag's new name rather than its Bluetooth name.
        assertEquals("Bag", text(main, R.id.min_suitcase_text1));
        assertEquals("02", text(main, R.id.min_suitcase_text2));
        // Only two tags are stored, so the third slot stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.min_suitcase3).getVisibility());
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app);
        assertTrue(beaconManager.isBound(main));
        // Exactly one ranging notifier is registered while the activity lives.
        assertEquals(1, beaconManager.getRangingNotifiers().size());
        // The layout is compared as text against the parser at index 1 of the manager's list.
        assertEquals("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25", beaconManager.getBeaconParsers().get(1).getLayout());

        // Destroying the activity unbinds it and removes its notifier.
        controller.destroy();
        assertFalse(beaconManager.isBound(main));
        assertTrue(beaconManager.getRangingNotifiers().isEmpty());
    }

    @Test
    public void alarmIconsFollowTheSettingsOnResume() {
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity main = controller.get();
        // Both alarm keys are unset here, which the preference reader takes as false, so the
        // disabled icon shows.
        assertEquals(R.drawable.main_alarm_mode_disable_1, resId(main.findViewById(R.id.imgViewAlarm).getBackground()));

        setting("key_toggle_alarm", true);
        setting("key_voice_alarm", true);
        // In this test, pausing and resuming is what makes the activity read the changed settings.
        controller.pause().resume();
        assertEquals(R.drawable.main_alarm_mode_enable_1, resId(main.findViewById(R.id.imgViewAlarm).getBackground()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgViewAlarm2).getVisibility());

        setting("key_voice_alarm", false);
        controller.pause().resume();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgViewAlarm2).getVisibility());
    }

    /** Mode 0 follows the system's language, 1 is Korean and 2 English. */
    @Test
    public void languageModeSetsTheLocale() {
        // The default locale is shared by the whole JVM, so it is restored in finally to keep it
        // from leaking into other tests.
        Locale system = Locale.getDefault();
        try {
            Locale.setDefault(Locale.KOREA);
            setting("key_language_mode", "0");
            // Mode 0 takes the system language, so each new activity reflects the default set just
            // before it.
            assertEquals("확인", startMain().getString(R.string.ok));
            Locale.setDefault(Locale.US);
            assertEquals("OK", startMain().getString(R.string.ok));
            setting("key_language_mode", "1");
            assertEquals("확인", startMain().getString(R.string.ok));
            // The mode also lands in a static field of MainActivity that every instance shares.
            assertEquals(1, MainActivity.settingLocalLanguageMode);
            setting("key_language_mode", "2");
            assertEquals("OK", startMain().getString(R.string.ok));
            assertEquals(2, MainActivity.settingLocalLanguageMode);
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void addOpensTheScanScreenUntilFiveTagsAreRegistered() {
        // Four stored tags leave room for one more.
        storeTags("Xelfie 01,01,AA:BB:CC:DD:EE:01,01", "Xelfie 02,02,AA:BB:CC:DD:EE:02,02",
                "Xelfie 03,03,AA:BB:CC:DD:EE:03,03", "Xelfie 04,04,AA:BB:CC:DD:EE:04,04");
        MainActivity main = startMain();
        main.findViewById(R.id.add_view).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The registered MACs go to the scan screen comma-joined in slot order.
        assertEquals("AA:BB:CC:DD:EE:01,AA:BB:CC:DD:EE:02,AA:BB:CC:DD:EE:03,AA:BB:CC:DD:EE:04",
                scan.getStringExtra("connectedArr"));
        // The title's text size goes along as whole pixels.
        assertEquals((int) ((TextView) main.findViewById(R.id.pop_title_text)).getTextSize(), scan.getIntExtra("pop_title_size", 0));

        // The scan result's extras register a fifth tag, which fills the last free slot.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("beacon_name", "Xelfie 05")
                .putExtra("beacon_new_name", "05").putExtra("beacon_mac", "AA:BB:CC:DD:EE:05").putExtra("beacon_number", "05"));
        main.findViewById(R.id.add_view).performClick();
        // At five tags nothing is started; a custom toast view shows the size error instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_msg_size), text(ShadowToast.getLatestToast().getView(), R.id.toast_msg));
    }

    @Test
    public void backGoesHomeAndBluetoothChangesAreLogged() {
        MainActivity main = startMain();
        // Back sends a home intent instead of finishing the activity.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        ShadowLog.clear();
        // Both state broadcasts go to the app's receiver, and idling runs them in order, so the
        // log holds OFF then ON.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertEquals("OFF", ShadowLog.getLogsForTag("myLog").get(0).msg);
        assertEquals("ON", ShadowLog.getLogsForTag("myLog").get(1).msg);
    }
}
