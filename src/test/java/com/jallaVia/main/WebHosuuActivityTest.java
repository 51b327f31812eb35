package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;

import com.jallaVia.service.StepSensorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

public class WebHosuuActivityTest extends ServerTestBase {
    private static final String STEPS = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid=device-1";
    /**
     * The Robolectric application, used to grant permissions and to read started and stopped
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Stores device-1 as rnb_id to match the uuid in STEPS, then starts the activity with STEPS as
     * its url extra.
     */
    private WebHosuuActivity open() {
        pref().edit().putString("rnb_id", "device-1").commit();
        return Robolectric.buildActivity(WebHosuuActivity.class, new Intent(app, WebHosuuActivity.class).putExtra("url", STEPS)).setup().get();
    }

    /**
     * Hands a URL to the page's WebViewClient as if the page navigated there; the result says
     * whether the app took the link.
     */
    private static boolean pageSays(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void theStepsPageAsksForTheSensorAndPermissionTurnsThePedometerOnAndShowsTodaysSteps() {
        pref().edit().putString("pointUserName", "sample_user").commit();
        WebHosuuActivity activity = open();
        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(STEPS, page.getLastLoadedUrl());
        RnbHosuuJavascriptInterface jsIF = (RnbHosuuJavascriptInterface) page.getJavascriptInterface("jsIF");
        assertEquals(1, jsIF.getIsPedometerSensorAvailable());
        assertEquals(0, jsIF.getIsPedometerEnabled());
        // Opening the page already requested activity recognition; until it is granted,
        // checkSensorPermission returns 0.
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, jsIF.checkSensorPermission());
        // Granting the permission on the application shadow turns checkSensorPermission to 1
        // without reopening the page.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        assertEquals(1, jsIF.checkSensorPermission());

        assertTrue(pageSays(activity.webView, "rnbapp://isPedometerEnabled=true"));
        assertEquals(1, jsIF.getIsPedometerEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StepSensorService.class.getName(), started.getComponent().getClassName());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A step-counter sensor is registered with the shadow SensorManager before the service is
        // created from the captured intent and started by hand.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        Robolectric.buildService(StepSensorService.class, started).create().startCommand(0, 1);
        // Readings of 700, 720 and 745 give 745 - 700 = 45 steps today, so the first reading acts
        // as the baseline.
        for (float steps : new float[] {700, 720, 745})
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {steps}).build());
        assertEquals(45, jsIF.getTodayStep());

        // Turning the pedometer off clears the enabled flag and stops the same service class.
        assertTrue(pageSays(activity.webView, "rnbapp://isPedometerEnabled=false"));
        assertEquals(0, jsIF.getIsPedometerEnabled());
        assertEquals(StepSensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void turningItOnWithoutAPointUserAsksToLogInAndCancelTurnsItOff() {
        // No pointUserName is stored in this test, and the page then shows the login dialog.
        WebHosuuActivity activity = open();
        assertTrue(pageSays(activity.webView, "rnbapp://isPedometerEnabled=true"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ログインしてください", shadowOf(dialog).getTitle().toString());
        // The neutral button is the cancel path. Afterwards the user-available flag reads false;
        // the default passed below is true, so a missing key would fail the check.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle(() -> true);
        assertFalse(pref().getBoolean("sp.stepsensor.user.available", true));
        assertEquals(StepSensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aDeviceWithoutTheSensorGetsTheManualPage() {
        // The flag stored false here makes the manual screen's bridge report 0 for sensor
        // availability.
        pref().edit().putBoolean("sp.stepsensor.available", false).commit();
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid=device-1";
        WebManualHosuuActivity activity = Robolectric.buildActivity(WebManualHosuuActivity.class,
                new Intent(app, WebManualHosuuActivity.class).putExtra("url", url)).setup().get();
        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(0, ((RnbHosuuJavascriptInterface) page.getJavascriptInterface("jsIF")).getIsPedometerSensorAvailable());
    }
}
