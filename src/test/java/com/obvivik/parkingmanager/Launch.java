/*
 * The @GraphicsMode(NATIVE) setting makes view.draw paint real pixels into the bitmap. The
 * qualifiers fix the screen at 360×640 dp at mdpi, which is 360×640 px, the same size screenshot
 * uses when it lays out a view itself. start builds the launcher activity. If a MaterialDialog is
 * showing at that point, it prints and captures the dialog and then presses its positive button,
 * so the login screen is captured after it.
 */
package com.obvivik.parkingmanager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivik.parkingmanager.activity.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (README): the stand-in server on loopback, the app pointed at it, the
 * manifest's launcher activity launched; prints the texts on screen and writes target/screenshots.
 * Run by name only (mvn test -Dtest=Launch); the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launch extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.baseUrl());
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            System.out.println("== first-start dialog ==\n" + texts(dialog.getWindow().getDecorView()));
            screenshot(dialog.getWindow().getDecorView(), "agreement.png");
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        }
        // The condition is already true, so this idles the main looper once and returns, letting
        // work posted by the dialog's button run before the screen is read.
        waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + texts(activity));
        screenshot(activity.getWindow().getDecorView(), "login.png");
    }

    private static void screenshot(View view, String name) throws Exception {
        // A dialog's decor view may never have been laid out, and a width of 0 would make
        // Bitmap.createBitmap throw. The view is therefore measured at exactly 360 px wide and at
        // most 640 px tall, then laid out at that size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name);
        // The folder is resolved against the working directory. mkdirs does nothing when it
        // already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
