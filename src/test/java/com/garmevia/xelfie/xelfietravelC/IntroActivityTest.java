/*
 * Drives IntroActivity through launch, its permission dialog and the Bluetooth enable request. The
 * tests check that MainActivity opens 2 s after the checks pass, and that nothing opens once the
 * user quits.
 */
package com.garmevia.xelfie.xelfietravelC;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garmevia.xelfie.xelfietravelC.intro.IntroActivity;
import com.garmevia.xelfie.xelfietravelC.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroActivityTest extends AppHost {

    @Test
    public void launchShowsVersionStoresThresholdsAndOpensMainOncePermitted() {
        IntroActivity intro = start(IntroActivity.class, null).get();
        assertEquals("Version 1.0.0", text(intro, R.id.ver_text));
        // Mode 0 is MODE_PRIVATE; the test checks only that both thresholds are present, not their
        // values.
        SharedPreferences device = app.getSharedPreferences("key_device_setting", 0);
        assertTrue(device.contains("key_near") && device.contains("key_far"));

        // hostUp grants no permissions, so launch shows the denial dialog.
        AlertDialog denied = latestDialog();
        assertEquals(app.getString(R.string.permission_msg2), shadowOf(denied).getMessage());
        // Granting before the negative button is pressed lets its retry find the permissions in
        // place.
        grantPermissions();
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // 1999 ms and then 1 ms pin the delay to exactly 2000 ms.
        idle(1999);
        assertNull(shadowOf(intro).getNextStartedActivity());
        idle(1);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void deniedAgainOnRetryAsksAgainAndFinishEndsTheApp() {
        IntroActivity intro = start(IntroActivity.class, null).get();
        AlertDialog first = latestDialog();
        // With permissions still missing, the retry opens a fresh dialog.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        AlertDialog second = latestDialog();
        assertNotSame(first, second);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(intro.isFinishing());
        // Nothing is started even after the 2 s delay has passed.
        idle(2000);
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void bluetoothOffIsAskedForAndTheAnswerTriesAgain() {
        grantPermissions();
        // Overrides hostUp's enabled adapter, so launch asks for Bluetooth to be turned on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        IntroActivity intro = start(IntroActivity.class, null).get();
        Intent ask = shadowOf(intro).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is on before the result arrives, so the retry passes and the 2 s delay
        // starts.
        shadowOf(intro).receiveResult(ask, Activity.RESULT_OK, null);
        idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
