/*
 * Exercises MainActivity's ranging path with one tag registered in slot 1 before each test.
 * Results handed to its notifier are rebroadcast locally, place the tag on the far row by filtered
 * distance, trigger spoken presses, and start connect and disconnect alarms. Time passes by idling
 * the main looper; tick also sleeps so the app's timer thread can post its check.
 */
package com.garmevia.xelfie.xelfietravelC;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.garmevia.xelfie.xelfietravelC.main.DeviceItem;
import com.garmevia.xelfie.xelfietravelC.main.MainActivity;
import com.garmevia.xelfie.xelfietravelC.scale.ScalableLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RangingTest extends AppHost {

    /**
     * Name, new name, MAC and number, stored in slot 1.
     */
    private static final String BAG = "Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01";

    @Before
    public void oneRegisteredTag() {
        storeTags(BAG);
    }

    private static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null until the app has spoken anything.
        return shadowOf(tts).getLastSpokenText();
    }

    /** The far row's top for a distance, as the code's 0 to 20 m scale gives it. */
    private static int farTop(double metres) {
        // Maps 0 to 20 m onto 860 down to 0 units: 5 m gives 860 - 0.25 * 860 = 645, and anything
        // from 20 m up gives 0.
        return (int) (860 - Math.min(metres / 20, 1) * 860);
    }

    @Test
    public void rangingRebroadcastsTravelTagsAndPlacesTheRegisteredOne() {
        MainActivity main = startMain();
        final List<Intent> broadcasts = new ArrayList<>();
        // Collects every local broadcast the app sends for ranged tags.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("msg_recv_beacon_data_str"));

        // Of the four packets, only the two named Travel are expected in the batch, in delivery
        // order; MAC2 is kept though it is not registered.
        range(tag(null, "AA:BB:CC:DD:EE:04", -40, 0, 80), tag("Travel 01", MAC1, -70, 0, 80),
                tag("Travel 02", MAC2, -50, 0, 80), tag("Phone", MAC3, -40, 0, 80));
        List<DeviceItem> batch = (List<DeviceItem>) broadcasts.get(0).getSerializableExtra("data_array_beacon");
        assertEquals(2, batch.size());
        assertEquals(MAC2, batch.get(1).getDeviceMac());

        ImageView far = main.findViewById(R.id.far_suitcase1);
        assertEquals(View.VISIBLE, far.getVisibility());
        assertEquals(R.drawable.main_suitcase_on_01, resId(far.getDrawable()));
        // The test expects the model distance of the first, unfiltered reading, rounded to one
        // decimal.
        double shown = Math.round(DistanceTest.model(-70) * 10) / 10.0;
        ScalableLayout.LayoutParams params = (ScalableLayout.LayoutParams) far.getLayoutParams();
        assertEquals(farTop(shown), params.scaleTop, 0);
        // The far row's left is fixed at 505 units for slot 1.
        assertEquals(505, params.scaleLeft, 0);
        ScalableLayout layout = main.findViewById(R.id.near_layout);
        // 1150 is taken as the near layout's base height, so this checks that the units were
        // turned into pixels at layout.
        assertEquals(Math.round(params.scaleTop * layout.getHeight() / 1150f), far.getTop());

        // A nearer reading moves it down, but the filter keeps it short of the raw reading's place.
        range(tag("Travel 01", MAC1, -50, 0, 50));
        int top = (int) ((ScalableLayout.LayoutParams) far.getLayoutParams()).scaleTop;
        assertTrue(top > farTop(shown));
        // The upper bound is the row top for half the first shown distance plus 0.1 m.
        assertTrue(top < farTop((shown + 0.2) / 2));
        // A battery value of 50 switches the icon to its low-battery image.
        assertEquals(R.drawable.main_icon_battery_low1, resId(far.getDrawable()));
    }

    @Test
    public void pressSpeaksTheNameOnlyWhenAlarmsAreOn() {
        startMain();
        range(tag("Travel 01", MAC1, -60, 0, 80));
        // Event 15 is a press; with alarms off, nothing is spoken.
        range(tag("Travel 01", MAC1, -60, 15, 80));
        assertNull(lastSpoken());

        idle(1300);
        setting("key_toggle_alarm", true);
        range(tag("Travel 01", MAC1, -60, 0, 80));
        assertNull(lastSpoken());
        range(tag("Travel 01", MAC1, -60, 15, 80));
        // The speech uses the tag's new name, not its Bluetooth name.
        assertEquals("Bag Xelfie", lastSpoken());
    }

    @Test
    public void silentTagIsDisconnectedWithItsAlarm() throws Exception {
        setting("key_toggle_alarm", true);
        MainActivity main = startMain();
        range(tag("Travel 01", MAC1, -70, 0, 80));
        // 31 s pass in two steps, beyond the 30 s limit that holds with the screen on.
        idle(6000);
        idle(25000);
        // tick lets the timer thread post the check that finds the tag silent.
        tick();

        assertEquals(R.drawable.main_suitcase_off, resId(((ImageView) main.findViewById(R.id.min_suitcase1)).getDrawable()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.far_suitcase1).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.far_suitcase_text1).getVisibility());
        // The message joins the new name and the number.
        assertEquals("'Bag(01)' is disconnected", text(main, R.id.txtAlarmMsg));
    }

    /** 30 s with the screen on, 100 s with it off; with alarms off the alarm text is cleared. */
    @Test
    public void timeoutIsThirtySecondsWithTheScreenOnAndHundredWithItOff() throws Exception {
        MainActivity main = startMain();
        range(tag("Travel 01", MAC1, -70, 0, 80));
        ImageView slot = main.findViewById(R.id.min_suitcase1);
        idle(29000);
        // At 29 s the tag is still under the 30 s limit, so its slot icon stays.
        tick();
        assertEquals(R.drawable.main_suitcase_min_01, resId(slot.getDrawable()));

        // With the screen off the limit becomes 100 s; 32 s will have passed at the next check, so
        // the tag stays.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        idle(3000);
        tick();
        assertEquals(R.drawable.main_suitcase_min_01, resId(slot.getDrawable()));
        idle(70000);
        // After 102 s the tag is cut off.
        tick();
        assertEquals(R.drawable.main_suitcase_off, resId(slot.getDrawable()));
        // Alarms are off here, so the disconnect leaves the alarm text empty.
        assertEquals("", text(main, R.id.txtAlarmMsg));
    }

    @Test
    public void connectAlarmShowsTextThenNotifiesWakesVibratesSpeaksAndClears() {
        setting("key_toggle_alarm", true);
        setting("key_voice_alarm", true);
        setting("key_vibration_alarm", true);
        MainActivity main = startMain();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        range(tag("Travel 01", MAC1, -70, 0, 80));
        // The text appears at once, while the notification waits.
        assertEquals("Connected: Bag", text(main, R.id.txtAlarmMsg));
        assertEquals(0, shadowOf(notifications).size());

        // After 3 s, the notification, wake lock, vibration and speech all follow.
        idle(3000);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.title_push_content), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Connected: Bag", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals("Connected: Bag", lastSpoken());

        // Another 3 s clears the text and cancels the vibration.
        idle(3000);
        assertEquals("", text(main, R.id.txtAlarmMsg));
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void voiceAndVibrationSettingsAreEachHonoured() {
        // Voice is left off while vibration is on, so each setting is tested alone.
        setting("key_toggle_alarm", true);
        setting("key_vibration_alarm", true);
        startMain();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        range(tag("Travel 01", MAC1, -70, 0, 80));
        idle(3000);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNull(lastSpoken());
        assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
