package com.garmevia.xelfie.xelfietravelC;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garmevia.xelfie.xelfietravelC.intro.IntroActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher with Robolectric as the host, prints the screen that shows and
 * saves it as target/screenshot-main.png. The host's part is only what a phone would give: the
 * permissions granted, the BLE feature, Bluetooth on, and time passing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        grantPermissions();
        Activity intro = start(IntroActivity.class, null).get();
        idle(2000);
        // IntroActivity itself asked for the next screen: the host starts it.
        Activity shown = startNext(intro);
        idle(0);

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Intro finished: " + intro.isFinishing() + "; showing: " + shown.getClass().getName()
                + "; screenshot: " + file.getAbsolutePath());
    }
}
