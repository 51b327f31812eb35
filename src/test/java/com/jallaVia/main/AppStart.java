package com.jallaVia.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the local server with its data, then SplashActivity, following each
 * activity that the app starts; each screen's activity and visible texts are printed and its PNG is
 * written under target/screens/. -Dstart.returning=true starts as a user who finished the first-run
 * settings and gave the log agreement. Not part of the test run (surefire excludes it).
 */
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends ServerTestBase {
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.returning")) {
            pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true).commit();
        }
        new File("target/screens").mkdirs();
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
        Class<? extends Activity> cls = SplashActivity.class;
        for (int n = 1; n <= 4 && cls != null; n++) {
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            long end = System.currentTimeMillis() + 6000;
            settle(() -> shadowOf(a).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
            show(n, a);
            Intent next = shadowOf(a).getNextStartedActivity();
            cls = null;
            if (next != null && next.getComponent() != null) {
                intent = next;
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    private static void show(int n, Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== screen " + n + ": " + a.getClass().getSimpleName() + "\n" + texts);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/screens/" + n + "_" + a.getClass().getSimpleName() + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("   " + png);
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("   ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
