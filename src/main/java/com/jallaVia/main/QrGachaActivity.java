/*
 * Scans a gacha code and opens the gacha code-check page in WebGachaActivity. onCreate reads the
 * user id and name from preferences and starts the ZXing scan. onActivityResult takes the gacha id
 * from a code starting with RnbGetGachaQr, stores it in mGachaId and posts showCheckPage after one
 * second. showCheckPage builds the URL, starts the web page and finishes this activity. Other text
 * restarts the scan, and cancelling finishes the activity.
 */
package com.jallaVia.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QrGachaActivity extends Activity {

    private static final String TAG = "QrGachaActivity";

    /**
     * Bound to the main thread, so the delayed Runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    private IntentIntegrator integrator;
    private String mGachaId;
    private String mUserId;
    private String pointUserName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr);

        // ユーザ情報の取得
        SharedPreferences pref = SpAppPref.getPref(this);
        mUserId = pref.getString("rnb_id", "");
        pointUserName = pref.getString("pointUserName", "");

        // QR Code
        integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(MyCaptureActivity.class);
        integrator.setBeepEnabled(false);
        // Lock scan orientation
        integrator.setOrientationLocked(true);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    /**
     * 確認ページへの遷移
     */
    private final Runnable showCheckPage = new Runnable() {
        @Override
        public void run() {
            String startUrl = "https://app.tvstation.example/app/SpAppMng/web/gacha/code_check.php?uuid=" + mUserId;
            // The user name is always appended, even when empty, and it is percent-encoded; the
            // gacha id is appended exactly as scanned.
            startUrl += "&user_name=" + Uri.encode(pointUserName);
            startUrl += "&k_id=" + mGachaId;
            startUrl += "&type=qr";
            Log.v("move", startUrl);
            Intent wbIntent = new Intent(QrGachaActivity.this,WebGachaActivity.class);
            wbIntent.putExtra("url",startUrl);
            QrGachaActivity.this.startActivity(wbIntent);
            // Finishing here removes the scanner from the back stack, so leaving the web page does
            // not return to it.
            QrGachaActivity.this.finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result means the activity result was not for the scanner, so it goes to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                // スキャンがキャンセルされた場合
                finish();
            } else {
                // QRコードの読み取りに成功した場合
                String qrCode = result.getContents();
                // The prefix is 13 characters, so substring(14) skips it plus one separator
                // character; a code of exactly 14 characters gives an empty id.
                if (qrCode.startsWith("RnbGetGachaQr") && qrCode.length() >= 14) {
                    // RnbGetGachaQr 001200000001 -> 001200000001
                    mGachaId = qrCode.substring(14);
                    handler.postDelayed(showCheckPage, 1000);
                } else {
                    // 読み取りが失敗した場合、再度読み取りへ
                    integrator.setBeepEnabled(false);
                    // Lock scan orientation
                    integrator.setOrientationLocked(true);
                    // Unmatched text reopens the scanner instead of closing it, so only a
                    // cancelled scan leaves this screen.
                    integrator.initiateScan();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
