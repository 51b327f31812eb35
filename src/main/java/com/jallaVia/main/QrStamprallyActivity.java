/*
 * Scans stamp-rally codes and opens either a stamp page or a quiz page in WebStamprallyActivity.
 * onCreate reads the user id and name, plus the stamp-rally and spot ids saved in preferences, and
 * then starts the ZXing scan. onActivityResult recognises fixed-prefix codes, dynamic-link URLs
 * and codes carrying t=stamp or t=quiz. It stores the id taken from the code in qrStamprallyId or
 * qrSpotId and posts showCheckPage or showQuizPage after one second. Both Runnables combine the
 * scanned ids with the saved ones, start the page and finish this activity; unrecognised text
 * restarts the scan.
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
import com.jallaVia.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QrStamprallyActivity extends Activity {

    private static final String TAG = "QrStamprallyActivity";

    private final Handler handler = new Handler();

    private IntentIntegrator integrator;
    /**
     * Ids taken from the scanned code; either may stay null, and the URL builders add them only
     * when StringUtils.isEmptyTrm reports them non-empty.
     */
    private String qrStamprallyId;
    private String qrSpotId;
    /**
     * Ids saved in preferences under SR_STAMPRALLY_ID and SR_SPOT_ID, empty when absent; both are
     * sent to the stamp page, and jsSpotId decides which page the quiz flow opens.
     */
    private String jsStamprallyId;
    private String jsSpotId;
    private String mUserId;
    private String mPointUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr);

        // ユーザ情報の取得
        SharedPreferences pref = SpAppPref.getPref(this);
        mUserId = pref.getString("rnb_id", "");
        mPointUser = pref.getString("pointUserName", "");

        jsStamprallyId = pref.getString("SR_STAMPRALLY_ID", "");
        jsSpotId = pref.getString("SR_SPOT_ID", "");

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
            String startUrl = "https://app.tvstation.example/app/SpAppMng/web/stamprally/stamp_get.php?uuid=" + mUserId;
            startUrl += "&user_name=" + Uri.encode(mPointUser);
            // The saved ids are always appended, even when empty, while the scanned ids are added
            // only when they are non-empty.
            startUrl += "&js_stamp_id=" + jsStamprallyId;
            startUrl += "&js_spot_id=" + jsSpotId;
            if (!StringUtils.isEmptyTrm(qrStamprallyId))
                startUrl += "&rq_stamp_id=" + qrStamprallyId;
            if (!StringUtils.isEmptyTrm(qrSpotId))
                startUrl += "&rq_spot_id=" + qrSpotId;
            Log.v("move", startUrl);
            Intent intent = new Intent(QrStamprallyActivity.this,WebStamprallyActivity.class);
            intent.putExtra("url",startUrl);
            QrStamprallyActivity.this.startActivity(intent);
            QrStamprallyActivity.this.finish();
        }
    };

    /**
     * クイズページへの遷移
     */
    private final Runnable showQuizPage = new Runnable() {
        @Override
        public void run() {
            String startUrl;

            // 異なるSPOTだったらエラー画面に飛ばす
            if (jsSpotId.equals("") || jsSpotId.equals(qrSpotId)) {
                startUrl = "https://app.tvstation.example/app/SpAppMng/web/stamprally/spot_quiz.php";
            } else {
                startUrl = "https://app.tvstation.example/app/SpAppMng/web/stamprally/stamp_error.php";
            }
            // Both pages take the same query string, so it starts with "?" here, after either base
            // address has been chosen.
            startUrl += "?uuid=" + mUserId;
            startUrl += "&user_name=" + Uri.encode(mPointUser);
            if (!StringUtils.isEmptyTrm(qrSpotId))
                startUrl += "&spot_id=" + qrSpotId;
            Log.v("move", startUrl);
            Intent wbIntent = new Intent(QrStamprallyActivity.this,WebStamprallyActivity.class);
            wbIntent.putExtra("url",startUrl);
            QrStamprallyActivity.this.startActivity(wbIntent);
            QrStamprallyActivity.this.finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                // スキャンがキャンセルされた場合
                finish();
            } else {
                // QRコードの読み取りに成功した場合
                String qrCode = result.getContents();
                if (qrCode.startsWith("RnbGetStamp")) {
                    // RnbGetStamp st0011 -> 0011
                    // RnbGetStamp sp0011 -> 0011
                    String id = qrCode.length() >= 14 ? qrCode.substring(12, 14) : "";
                    if (id.equals("st")) {
                        qrStamprallyId = qrCode.substring(14);
                    } else if (id.equals("sp")) {
                        qrSpotId = qrCode.substring(14);
                    }
                    // The check page opens even when the type is neither "st" nor "sp"; in that
                    // case neither scanned id changes.
                    handler.postDelayed(showCheckPage, 1000);
                } else if (qrCode.startsWith("RnbGetQuiz:")) {
                    // RnbGetQuiz:0011 -> 0011
                    qrSpotId = qrCode.substring(11);
                    // "RnbGetQuiz:" is 11 characters long, so substring(11) keeps everything after
                    // the colon.
                    handler.postDelayed(showQuizPage, 1000);
                }
                else {
                    // dynamic_link URL
                    Uri uri = Uri.parse(qrCode);
                    String host = uri.getHost();
                    String queryParameterLink = uri.getQueryParameter("link");
                    // The host must equal the dynamic_links_host string resource and the link
                    // query parameter must exist; only when this fails are the t=stamp and t=quiz
                    // checks below tried. A matching dynamic link whose inner link is not
                    // recognised falls through to a new scan.
                    if (getString(R.string.dynamic_links_host).equals(host) &&
                            queryParameterLink != null) {
                        if (queryParameterLink.startsWith("https://rnb.stamp/")) {
                            // The greedy .* makes find() match the last master/spot pair; for
                            // example, a link ending in "master_3_spot_15" sets qrSpotId to "15",
                            // and the master number is not kept.
                            Pattern pattern = Pattern.compile(
                                    ".*master_(\\d+)_spot_(\\d+)");
                            Matcher matcher = pattern.matcher(queryParameterLink);
                            if (matcher.find()) {
                                int groupCount = matcher.groupCount();
                                if (groupCount == 2) {
                                    qrSpotId = matcher.group(2);
                                    handler.postDelayed(showCheckPage, 1000);
                                    return ;
                                }
                            }
                        } else if (queryParameterLink.startsWith("https://rnb.quiz/")) {
                            Pattern pattern = Pattern.compile(
                                    ".*master_(\\d+)_spot_(\\d+)");
                            Matcher matcher = pattern.matcher(queryParameterLink);
                            if (matcher.find()) {
                                int groupCount = matcher.groupCount();
                                if (groupCount == 2) {
                                    qrSpotId = matcher.group(2);
                                    handler.postDelayed(showQuizPage, 1000);
                                    return ;
                                }
                            }
                        }
                    }
                    else if (qrCode.contains("t=stamp")){
                        // 二次元コード起動対応（t=stamp）
                        String mid = uri.getQueryParameter("mid");
                        String sid = uri.getQueryParameter("sid");
                        // Both mid and sid must be non-empty, but only sid is kept, as the spot
                        // id.
                        if (mid != null && !"".equals(mid) && sid != null && !"".equals(sid)) {
                            qrSpotId = sid;
                            handler.postDelayed(showCheckPage, 1000);
                            return ;
                        }
                    }
                    else if (qrCode.contains("t=quiz")){
                        // 二次元コード起動対応（t=quiz）
                        String mid = uri.getQueryParameter("mid");
                        String sid = uri.getQueryParameter("sid");
                        if (mid != null && !"".equals(mid) && sid != null && !"".equals(sid)) {
                            qrSpotId = sid;
                            handler.postDelayed(showQuizPage, 1000);
                            return ;
                        }
                    }

                    // 読み取りが失敗した場合、再度読み取りへ
                    integrator.setBeepEnabled(false);
                    // Lock scan orientation
                    integrator.setOrientationLocked(true);
                    // Reached whenever no branch above returned, including a dynamic link whose
                    // pattern did not match, so the scanner reopens.
                    integrator.initiateScan();
                }
            }
        } else {
            // A null result means the activity result was not for the scanner, so it goes to
            // super.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
