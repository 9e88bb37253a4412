/*
 * Builds MapsActivity from a launcher intent, draws each window's decor view into a bitmap and
 * compresses it to a PNG. The map screen must have started the expiry prompt, or open fails.
 */
package com.normerex.beta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android's launcher would, against the API server stand-in, opens the screen
 * that MapsActivity starts (the expiry prompt) and writes a PNG of each under target/screens.
 * Not a test: run it by name, mvn test -Dtest=LaunchApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {
    @Test
    public void launch() throws Exception {
        // ACTION_MAIN with CATEGORY_LAUNCHER and an explicit component is the same intent a home
        // screen sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.normerex.beta", MapsActivity.class.getName());
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, launcher).setup().get();
        screenshot(map, "maps.png");
        Activity prompt = open(map, ExpiryDateActivity.class);
        screenshot(prompt, "expiry.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size. NATIVE graphics mode gives the canvas
        // real pixels to draw into.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing when the folder already exists, so repeated runs overwrite the same
        // files.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(dir, name).getAbsolutePath());
    }
}
