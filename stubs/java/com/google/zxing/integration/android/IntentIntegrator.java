// Stand-in for zxing-android-embedded: starts the capture activity for a result and reads the scanned text ("SCAN_RESULT" extra) from that result.
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import com.journeyapps.barcodescanner.CaptureActivity;

public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;

    private static final String SCAN_RESULT = "SCAN_RESULT";

    private final Activity activity;
    private Class<?> captureActivity = CaptureActivity.class;
    private final Intent options = new Intent();

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public IntentIntegrator setCaptureActivity(Class<?> captureActivity) {
        this.captureActivity = captureActivity;
        return this;
    }

    public IntentIntegrator setBeepEnabled(boolean enabled) {
        options.putExtra("BEEP_ENABLED", enabled);
        return this;
    }

    public IntentIntegrator setOrientationLocked(boolean locked) {
        options.putExtra("SCAN_ORIENTATION_LOCKED", locked);
        return this;
    }

    public IntentIntegrator setPrompt(String prompt) {
        options.putExtra("PROMPT_MESSAGE", prompt);
        return this;
    }

    public void initiateScan() {
        Intent intent = new Intent(activity, captureActivity);
        intent.putExtras(options);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Null for another request code; otherwise the scanned text, which is null when the scan was cancelled. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra(SCAN_RESULT));
        }
        return new IntentResult(null);
    }
}
