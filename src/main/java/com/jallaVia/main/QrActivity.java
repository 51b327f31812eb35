/*
 * Scans a two-dimensional code with the ZXing embedded scanner and, depending on the scanned text,
 * opens a coupon check page or a coupon get page in WebCouponActivity. onCreate loads the user's
 * profile values from preferences and starts the scan. The result arrives in onActivityResult,
 * which extracts a coupon number into mCouponNo, sets isPrCoupon and posts one of two Runnables
 * with a one-second delay. Those Runnables read the shared fields to build the page URL.
 * Unrecognised text restarts the scan, and a cancelled scan finishes the activity.
 */
package com.jallaVia.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QrActivity extends Activity {

    private static final String TAG = "QrActivity";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created with the activity on the main thread, so the delayed Runnables posted to it run on
     * the UI thread and may start activities.
     */
    private final Handler handler = new Handler();

    private IntentIntegrator integrator;
    private String mCouponNo;
    private String mUserId;
    /**
     * Chooses between the PR movie URL and the plain get URL in showGetPage; it is reset to false
     * on each successful scan so that one PR code does not carry over to the next.
     */
    private Boolean isPrCoupon = false;
    private String prefcode;
    private String citycode;
    private String sex;
    private String birthday;
    private String pointUserName;
    private String checkNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_qr);

        // ユーザ情報の取得
        SharedPreferences pref = SpAppPref.getPref(this);
        // Each profile value defaults to an empty string when its key is absent; the URL builders
        // leave out an empty sex, birthday or user name.
        mUserId = pref.getString("rnb_id", "");
        prefcode = pref.getString("PREF_CODE", "");
        citycode = pref.getString("CITY_CODE", "");
        sex = pref.getString("SEX", "");
        birthday = pref.getString("BIRTHDATE", "");
        pointUserName = pref.getString("pointUserName", "");

        // チェック番号が入っている場合
        checkNo = getIntent().getStringExtra("checkNo");

        // QR Code
        integrator = new IntentIntegrator(this);
        // MyCaptureActivity serves as the scanning screen, and an empty prompt shows no hint text;
        // the scan result comes back through onActivityResult.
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
            String startUrl = "https://app.broadcaster.example/app/SpAppMng/web/coupon/new_coupon_check.php?coupon_no=" + mCouponNo + "&user_id=" + mUserId;
            // チェック番号が入っている場合
            if (checkNo != null)
                startUrl = startUrl + "&check_no=" + checkNo;
            // 都道府県コードが38なら市区町村コードをパラメータとして渡す
            if ("38".equals(prefcode)) {
                if (citycode != null) {
                    startUrl += "&citycode=" + citycode;
                }
            } else {
                // For any prefecture code other than "38", including an empty one, the fixed
                // citycode value 9999999 is sent instead of the stored city code.
                startUrl += "&citycode=9999999";
            }
            if (sex != null && !"".equals(sex)) {
                startUrl += "&sex=" + sex;
            }
            if (birthday != null && !"".equals(birthday)) {
                startUrl += "&birthdate=" + birthday;
            }
            if (pointUserName != null && !"".equals(pointUserName)) {
                // The user name is percent-encoded with Uri.encode so that spaces or multibyte
                // characters cannot break the query string; the other values are appended as they
                // are.
                startUrl += "&user_name=" + Uri.encode(pointUserName);
            }
            Log.v("move", startUrl);
            Intent wbIntent = new Intent(QrActivity.this,WebCouponActivity.class);
            wbIntent.putExtra("INTENT_ACTION_EXTRA_URL",startUrl);
            // Unlike the gacha, point and stamp-rally scanners, this activity is not finished
            // here, so it stays beneath the web page on the back stack.
            QrActivity.this.startActivity(wbIntent);
        }
    };

    /**
     * クーポン取得ページへの遷移
     */
    private final Runnable showGetPage = new Runnable() {
        @Override
        public void run() {
            String startUrl;
            // PR coupons use the id parameter and also pass city code, sex and birthdate, while
            // plain coupons send only get_no and user_id before the optional user name.
            if (isPrCoupon) {
                startUrl = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_pr_movie.php?id=" + mCouponNo + "&user_id=" + mUserId;
                // 都道府県コードが38なら市区町村コードをパラメータとして渡す
                if ("38".equals(prefcode)) {
                    if (citycode != null) {
                        startUrl += "&citycode=" + citycode;
                    }
                } else {
                    startUrl += "&citycode=9999999";
                }
                if (sex != null && !"".equals(sex)) {
                    startUrl += "&sex=" + sex;
                }
                if (birthday != null && !"".equals(birthday)) {
                    startUrl += "&birthdate=" + birthday;
                }
            } else {
                startUrl = "https://app.broadcaster.example/app/SpAppMng/web/coupon/new_coupon_get.php?get_no=" + mCouponNo + "&user_id=" + mUserId;
            }
            if (pointUserName != null && !"".equals(pointUserName)) {
                startUrl += "&user_name=" + Uri.encode(pointUserName);
            }
            Intent wbIntent = new Intent(QrActivity.this, WebCouponActivity.class);
            wbIntent.putExtra("INTENT_ACTION_EXTRA_URL", startUrl);
            wbIntent.putExtra("title", "二次元コードで取得する");
            QrActivity.this.startActivity(wbIntent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the request code is not the scanner's; in that case the result is
        // passed to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                // スキャンがキャンセルされた場合
                finish();
            } else {
                isPrCoupon = false;
                // QRコードの読み取りに成功した場合
                String qrCode = result.getContents();
                // The prefix is 14 characters, so substring(15) also skips one separator
                // character; "RnbAppCouponNo 12345" yields "12345". The length check keeps
                // substring from throwing, and a code of exactly 15 characters yields an empty
                // number.
                if (qrCode.startsWith("RnbAppCouponNo") && qrCode.length() >= 15) {
                    // クーポン確認が必要な場合
                    mCouponNo = qrCode.substring(15);
                    handler.postDelayed(showCheckPage, 1000);
                } else if (qrCode.startsWith("RnbGetCouponNo") && qrCode.length() >= 15) {
                    // クーポン取得の場合
                    mCouponNo = qrCode.substring(15);
                    handler.postDelayed(showGetPage, 1000);
                }
                // 関連サイトのクーポン取得（dynamic_linkのQR）の場合あり
                else if (qrCode.startsWith("https://applinks.example")
                    && qrCode.contains("link=https://coupon/")) {
                    // Takes the last five characters of the scanned text as the coupon number; for
                    // example, a code ending in "coupon/00123" gives "00123".
                    mCouponNo = qrCode.substring(qrCode.length() - 5);
                    handler.postDelayed(showGetPage, 1000);
                }
                else if (qrCode.startsWith("https://applinks.example")
                        && qrCode.contains("link=https://pr_coupon/")) {
                    Uri uri = Uri.parse(qrCode);
                    if (uri == null)
                        return ;
                    String link = uri.getQueryParameter("link");
                    // The pr_coupon link prefix tested above is 18 characters long, so
                    // substring(18) keeps only what follows it; that prefix followed by "ab12"
                    // gives "ab12".
                    mCouponNo = link.substring(18);
                    isPrCoupon = true;
                    handler.postDelayed(showGetPage, 1000);
                }
                // コンテンツ二次元コードの対応
                else if (qrCode.contains("t=pr")) {
                    // The raw text only contains "t=pr" here, so the exact t parameter is checked
                    // below. A failed check restarts the scanner.
                    Uri uri = Uri.parse(qrCode);
                    if (uri == null)
                        return ;
                    String tParam = uri.getQueryParameter("t");
                    if (!"pr".equals(tParam)) {
                        integrator.initiateScan();
                        return ;
                    }
                    String idParam = uri.getQueryParameter("id");
                    // The id query parameter becomes the coupon number as it stands; it is null
                    // when the code has no id parameter.
                    mCouponNo = idParam;
                    isPrCoupon = true;
                    handler.postDelayed(showGetPage, 1000);
                }
                else {
                    // 読み取りが失敗した場合、再度読み取りへ
                    integrator.setBeepEnabled(false);
                    // Lock scan orientation
                    integrator.setOrientationLocked(true);
                    // Any other text starts a new scan, so the user stays in the scanner until a
                    // recognised code is read or the scan is cancelled.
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
        // [START set_current_screen]
        mFirebaseAnalytics.setCurrentScreen(this, "QrActivity", null);
        // [END set_current_screen]
    }
}
