/*
 * Runs MainActivity through its full start under Robolectric and saves PNG snapshots of its window
 * and, if one is showing, the latest dialog. Native graphics mode makes the views really render
 * into the bitmap.
 */
package com.dajing.main;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dajing.main.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

// The app's start in its host, Robolectric: `mvn test -Dtest=AppStart` starts MainActivity and writes the screen to target/*.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        draw(activity.getWindow().getDecorView(), "main");
        // On a fresh preference store this is the consent prompt; it is null when consent was
        // already stored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            draw(dialog.getWindow().getDecorView(), "agreement");
        }
    }

    private static void draw(View view, String name) throws Exception {
        // Uses the laid-out size; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it;
        // the path is relative to the working directory.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
