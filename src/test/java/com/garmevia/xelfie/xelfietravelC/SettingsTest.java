/*
 * Drives the settings screen from the main screen's settings button, with one tag named Bag
 * stored. The main screen is kept as a controller, so after settings closes it can be paused and
 * resumed to pick up the changed preferences. tap finds a preference's row by key in the
 * fragment's list and clicks it as a user would. choose uses tap and then picks an entry in the
 * dialog that tap opened. Both idle after clicking so that queued work runs.
 */
package com.garmevia.xelfie.xelfietravelC;

import android.content.Intent;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import com.garmevia.xelfie.xelfietravelC.main.MainActivity;
import com.garmevia.xelfie.xelfietravelC.setup.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the main screen's settings button. */
public class SettingsTest extends AppHost {

    /**
     * This is a controller rather than an activity, so pause and resume can be driven later.
     */
    private ActivityController<MainActivity> main;
    private SettingActivity settings;

    @Before
    public void openSettingsFromMain() throws Exception {
        storeTags("Xelfie 01,Bag,AA:BB:CC:DD:EE:01,01");
        main = start(MainActivity.class, null);
        main.get().findViewById(R.id.imgbtnSetup).performClick();
        settings = (SettingActivity) startNext(main.get());
    }

    private PreferenceFragment fragment() {
        // The settings fragment is a framework android.app.Fragment, so it is found through
        // getFragmentManager.
        for (android.app.Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no settings fragment");
    }

    /** Taps the row of the preference with this key, as a user would. */
    private Preference tap(String key) {
        // The items of android.R.id.list are the Preference objects themselves, which lets the key
        // be compared directly.
        ListView list = fragment().getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (key.equals(preference.getKey())) {
                // Clicking by position takes the list's own click path, which is what opens a list
                // preference's dialog.
                list.performItemClick(null, i, i);
                idle(0);
                return preference;
            }
        }
        throw new AssertionError(key);
    }

    private void choose(String key, int entry) {
        tap(key);
        // entry is the index in the dialog's list, so entry 2 of the alarm mode is expected to
        // read Vibration.
        latestDialog().getListView().performItemClick(null, entry, entry);
        idle(0);
    }

    @Test
    public void switchesAndAlarmModeChangeWhatTheMainScreenDoes() {
        ActionBar bar = settings.getSupportActionBar();
        assertTrue(bar.isShowing());
        // The settings screen shows an up arrow, and the home item at 205 must finish the screen.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        choose("key_list_alarm", 2);
        assertEquals("Vibration", fragment().findPreference("key_list_alarm").getSummary().toString());
        // Each switch is tapped once and so flips from its stored value.
        tap("key_toggle_alarm");
        tap("key_voice_alarm");
        tap("key_vibration_alarm");
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.imgViewAlarm2).getVisibility());
        range(tag("Travel 01", MAC1, -70, 0, 80));
        // After resuming, a reading for the registered tag and 3000 ms of time are expected to
        // make the phone vibrate and speak the tag's new name.
        idle(3000);
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals("Connected: Bag", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void languageCompanyAndVersion() {
        assertEquals("1.0.0", fragment().findPreference("key_software_version").getSummary().toString());
        tap("key_company_info");
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.company.example/", browser.getDataString());

        // Entry 1 changes the resources R.string.ok resolves to, sets settingLocalLanguageMode to
        // 1 and restarts SettingActivity.
        choose("key_language_mode", 1);
        assertEquals("확인", settings.getString(R.string.ok));
        assertEquals(1, MainActivity.settingLocalLanguageMode);
        assertTrue(settings.isFinishing());
        assertEquals(SettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
