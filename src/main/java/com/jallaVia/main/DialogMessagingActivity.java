/*
 * Acts as a pass-through screen opened from a push notification: it reads the push extras, logs a
 * tap event to analytics, and may report a point award to the server. It then forwards to the
 * dialog screen or the splash screen and finishes itself. The launched flag held by the Globals
 * application object picks the destination. The point award runs only when use_push_point is "1"
 * and the push's send_date equals today's date, and its network call runs on a background thread
 * after this activity has already finished.
 */
package com.jallaVia.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.HttpManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DialogMessagingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent there are no extras to forward, so the activity closes without starting
        // anything; the return keeps the code below from running.
        if (intent == null) {
            finish();
            return;
        }
        
        String extras_target = intent.getStringExtra("target");
        // The cast requires the application class to be Globals; a false flag means the app has
        // not been marked as launched in this process, so the splash path is taken.
        boolean isLaunched   = ((Globals) this.getApplicationContext()).getLaunched_App();

        // Any of these extras may be null; every later check compares them in a null-safe way.
        String pushId           = intent.getStringExtra("pish_id");
        String pushDate         = intent.getStringExtra("send_date");
        String usePushPoint     = intent.getStringExtra("use_push_point");
        String useDefaultSplash = intent.getStringExtra("use_default_splash");
        
        // ログに記録
        if (pushId != null && !"".equals(pushId)) {
            Bundle bundle = new Bundle();
            bundle.putString("id", pushId);
            FirebaseAnalytics.getInstance(this).logEvent("rnb_push_tap", bundle);

            // Only the exact string "1" turns the point award on; null or any other value skips
            // it.
            if ("1".equals(usePushPoint))  addPushPoint(pushId, pushDate);
        }

        Intent intent2;

        if (isLaunched) {
            intent2 = new Intent(this, CallPushDialogActivity.class);
        }
        else {
            // Only the splash path receives use_default_splash; the dialog path does not get it.
            intent2 = new Intent(this, SplashActivity.class);
            intent2.putExtra("use_default_splash", useDefaultSplash);
        }

        // CLEAR_TOP brings an existing instance of the target to the top and removes the
        // activities above it, so repeated taps do not pile up copies.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A target is forwarded only when it is longer than one character, so "a" is dropped and
        // "ab" is kept.
        if (extras_target != null && extras_target.length() > 1) {
            intent2.putExtra("target", extras_target);
        }

        startActivity(intent2);
        // Finishing right away keeps this screen out of the back stack.
        finish();
    }

    /**
     * プッシュ経由からのポイント加算
     * @param pishId
     * @param pushDate
     */
    private void addPushPoint(final String pishId, final String pushDate) {
        String addDateString;
        boolean isPushReceiveDay;

        Date todayDate  = new Date();
        // Locale.US keeps the digits ASCII so the result can match the server's send_date string.
        // The device's default time zone decides which day counts as today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        addDateString = sdf.format(todayDate);

        // A push sent on an earlier day, or one with a null send_date, does not match, so no
        // points are requested.
        isPushReceiveDay = addDateString.equals(pushDate);

        if (isPushReceiveDay) callPointAddApiWithType("16", pishId);
    }

    /**
     * ポイント加算API実行
     * @param type
     */
    private void callPointAddApiWithType(final String type, final String pishId) {

        // A missing rnb_id is sent as an empty uuid.
        SharedPreferences pref    = SpAppPref.getPref(getApplicationContext());
        final String rnbId            = pref.getString("rnb_id", "");
        final String pointUserName    = pref.getString("pointUserName", "");

        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", rnbId);
        postParams.put("type", type);
        // user_name is sent only when a name is saved. From onCreate, pishId is always non-empty,
        // so k_id is always included.
        if (!"".equals(pointUserName))  postParams.put("user_name", pointUserName);
        if (!"".equals(pishId))         postParams.put("k_id", pishId);

        // This runs on the shared thread pool, so it can overlap other tasks. An IOException
        // leaves the result null, and onPostExecute ignores the response in every case.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpManager httpManager = new HttpManager();
                String resultData = null;

                try {
                    String urlString1    = "https://app.broadcast.example/app/SpAppMng/api/point/add_point_history.php";
                    resultData = httpManager.doPost(urlString1, postParams, "UTF-8");
                }
                catch (IOException e) {
                }

                return resultData;
            }

            @Override
            protected void onPostExecute(String resultData) {
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
