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
            Activity a = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
            long end = System.currentTimeMillis() + 6000;
            Intent[] next = new Intent[1];
            settle(() -> (next[0] = nextAppScreen(a)) != null || System.currentTimeMillis() > end);
            show(n, a);
            cls = null;
            if (next[0] != null) {
                intent = next[0];
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    /** The next screen of the app that the activity started; intents to other apps are passed over. */
    private static Intent nextAppScreen(Activity a) {
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName())) {
                return next;
            }
        }
        return null;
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
