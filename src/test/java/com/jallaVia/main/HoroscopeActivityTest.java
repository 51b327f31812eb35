/*
 * Exercises HoroscopeActivity. With sign code 05 stored, the loaded message belongs to that sign.
 * Tapping another sign's image swaps the detail and message texts and changes the first sign's
 * image. Without network an alert with the network error message appears, and its positive button
 * finishes the activity.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HoroscopeActivityTest extends ServerTestBase {
    @Test
    public void showsTheUsersSignFirstAndAnotherOnTap() {
        pref().edit().putString("CONSTELLATION_CODE", "05").commit();
        HoroscopeActivity horoscope = Robolectric.buildActivity(HoroscopeActivity.class).setup().get();
        TextView message = horoscope.findViewById(R.id.horoscopeMessageText);
        // The message is filled in after loading, so the test waits for it to be non-empty before
        // comparing.
        settle(() -> message.length() > 0);
        assertEquals("自信を持って前へ進もう", message.getText().toString());

        ImageView leo = horoscope.findViewById(R.id.horoscopeImage05);
        ImageView virgo = horoscope.findViewById(R.id.horoscopeImage06);
        // The top-left pixel of the shown bitmap is taken before the tap, so a change of image for
        // the sign that is left shows without knowing which drawables are used.
        int leoOn = pixel(leo);
        virgo.performClick();
        assertEquals("おとめ座のあなたは、細かな準備が実を結ぶ日。ラッキーカラーは青です。",
                ((TextView) horoscope.findViewById(R.id.horoscopeDetailText)).getText().toString());
        assertEquals("細かな準備が実を結ぶ日", message.getText().toString());
        assertNotEquals(leoOn, pixel(leo));   // the sign left is switched off
    }

    @Test
    public void withoutNetworkTheErrorShowsAndOkLeavesTheScreen() {
        offline();
        HoroscopeActivity horoscope = Robolectric.buildActivity(HoroscopeActivity.class).setup().windowFocusChanged(true).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(horoscope.getString(R.string.alert_message_network_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is run so the click's effect reaches the activity before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(horoscope.isFinishing());
    }

    /**
     * The cast requires the image to hold a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    private static int pixel(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
