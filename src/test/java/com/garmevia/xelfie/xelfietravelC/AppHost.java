package com.garmevia.xelfie.xelfietravelC;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garmevia.xelfie.xelfietravelC.main.MainActivity;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: a phone with BLE and Bluetooth on, tags that were registered in an
 * earlier run, ranging results handed to the app's notifier, and time passing.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static final String MAC1 = "AA:BB:CC:DD:EE:01";
    protected static final String MAC2 = "AA:BB:CC:DD:EE:02";
    protected static final String MAC3 = "AA:BB:CC:DD:EE:03";

    protected Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void hostUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The beacon manager is a process-wide singleton: each test's application gets its own.
        Field instance = BeaconManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app counts seconds since 1970 and takes 0 for "never heard": the clock shows a real date.
        SystemClock.setCurrentTimeMillis(1_797_000_000_000L);
    }

    /** Destroying MainActivity stops its timer thread. */
    @After
    public void hostDown() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller;
    }

    protected MainActivity startMain() {
        return start(MainActivity.class, null).get();
    }

    /** Starts the activity that {@code from} asked for, as the host would. */
    protected Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
    }

    /** Each tag is "name,new name,mac,number", stored in slots 1, 2, ... as the app stores them. */
    protected void storeTags(String... tags) {
        SharedPreferences.Editor editor = app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < tags.length; i++) {
            String[] tag = tags[i].split(",", -1);
            editor.putString("beacon_name" + (i + 1), tag[0]).putString("beacon_new_name" + (i + 1), tag[1])
                    .putString("beacon_mac" + (i + 1), tag[2]).putString("beacon_number" + (i + 1), tag[3]);
        }
        editor.putInt("size", tags.length).commit();
    }

    protected SharedPreferences storedTags() {
        return app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
    }

    protected void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    protected void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /** A tag's packet: id2's first byte is the event (15 is a press), its second the battery. */
    protected static Beacon tag(String name, String mac, int rssi, int event, int battery) {
        return new Beacon.Builder().setBluetoothName(name).setBluetoothAddress(mac).setRssi(rssi)
                .setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2(String.valueOf(event * 256 + battery))
                .setId3("1").setTxPower(-59).build();
    }

    /** Hands one ranging result to the notifiers the app registered, on the calling thread. */
    protected void deliver(Beacon... beacons) {
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(new ArrayList<>(Arrays.asList(beacons)), null);
        }
    }

    /** Hands one ranging result to the app on the main thread and runs what it posts. */
    protected void range(Beacon... beacons) {
        deliver(beacons);
        idle(0);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's 1 s timer thread post its next check, and runs it. */
    protected void tick() throws InterruptedException {
        Thread.sleep(1500);
        idle(0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
