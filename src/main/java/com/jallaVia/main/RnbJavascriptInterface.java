/*
 * Bridges a WebView page to the native app. Ad and screen calls are forwarded to the hosting
 * activity, but only after the host has set the matching flag, because each call casts the context
 * to one activity type. The remaining calls read or write the user's profile and point-account
 * data in the SpAppPref preferences, returning JSON strings the page fills its forms with.
 * savePointUser and removePointUser also reach the shared step database and the step service, so
 * logging a user in or out changes the pedometer's data and state.
 */
package com.jallaVia.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.jallaVia.service.StepSensorService;
import com.jallaVia.util.EnpDb;
import com.jallaVia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RnbJavascriptInterface {

    private final Context mContext;

    /**
     * These flags start false; each set*Flag call turns one on, and nothing here turns it off
     * again. A flag must be set only when mContext is the activity its methods cast to, otherwise
     * the cast throws ClassCastException.
     */
    private Boolean isAdMob = false;
    private Boolean isPangle = false;
    private Boolean isOshi = false;

    public RnbJavascriptInterface(Context c) {
        mContext=c;
    }

    /**
     * Called by the host activity, not the page: without the JavascriptInterface annotation,
     * JavaScript cannot reach this method.
     */
    public void setAdMobFlag(){
        isAdMob = true;
    }
    public void setPangleFlag(){
        isPangle = true;
    }
    public void setOshiFlag(){
        isOshi = true;
    }

    // AdMob画面をプリロードする
    @JavascriptInterface
    public void prepareAdMob() {
        // Without the flag the call is silently ignored, so a page shown in another activity can
        // call it without a failed cast.
        if(isAdMob) {
            ((WebChoiceActivity) mContext).preparAdMob();
        }
    }

    // AdMob画面を表示する
    @JavascriptInterface
    public void showAdMob() {
        if(isAdMob) {
            ((WebChoiceActivity) mContext).showAdMob();
        }
    }

    // Pangle広告をプリロードする
    @JavascriptInterface
    public void preparePangleAd() {
        if(isPangle) {
            ((WebGachaActivity) mContext).preparePangleAd();
        }
    }

    // Pangle広告を表示する
    @JavascriptInterface
    public void showPangleAd() {
        if(isPangle) {
            ((WebGachaActivity) mContext).showPangleAd();
        }
    }

    // 推し画面を再読み込みする
    @JavascriptInterface
    public void reloadOshi() {
        if(isOshi) {
            ((WebOshiActivity) mContext).reloadOshi();
        }
    }

    // 推し画面を停止する
    @JavascriptInterface
    public void stopOshi() {
        if(isOshi) {
            ((WebOshiActivity) mContext).stopOshi();
        }
    }

    /** RnB ID(デバイスID)を取得 */
    @JavascriptInterface
    public String getRnbId() {
        // Empty string when no ID has been stored.
        return SpAppPref.getPref(mContext).getString("rnb_id", "");
    }

    /** RnB キーを取得 */
    @JavascriptInterface
    public String getRnbKey() {
        return SpAppPref.getPref(mContext).getString("rnb_key", "");
    }

    /** RnB キーセット＆更新 */
    @JavascriptInterface
    public void setRnbKey(String rnb_key) {
        SharedPreferences.Editor editor=SpAppPref.getPref(mContext).edit();
        editor.putString("rnb_key", rnb_key);
        // commit blocks until the write is stored, unlike the apply calls used elsewhere here; its
        // boolean result is ignored.
        editor.commit();
    }

    /** Web用 フォームデータ取得 */
    @JavascriptInterface
    public String setFormDataJson() {
        // Despite its name, this method reads and does not set. It builds the stored address,
        // name, mail and nickname into JSON for a web form, with empty strings for missing values.
        SharedPreferences stpref=SpAppPref.getPref(mContext);

        JSONObject postJson = new JSONObject();
        try {
            // 送信JSON構造の設定
            postJson.put("zip", stpref.getString("ZIP_CODE", ""));
            postJson.put("prefname", stpref.getString("PREF_NAME", ""));
            // The city goes under "commoncityname" here, while the other builders use "cityname".
            postJson.put("commoncityname", stpref.getString("CITY_NAME", ""));
            postJson.put("townname", stpref.getString("TOWN", ""));
            postJson.put("flatname", stpref.getString("ROOM", ""));
            postJson.put("name", stpref.getString("FULL_NAME", ""));
            postJson.put("mailaddress", stpref.getString("MAIL_ADDRESS", ""));
            postJson.put("nickname", stpref.getString("CONTRIBUTION_NAME", ""));
            String sex = stpref.getString("SEX","");
            // Stored codes are shifted up by one for the page: empty becomes "0", "0" becomes "1",
            // "1" becomes "2" and "2" becomes "3". Any other stored value leaves "sex" out of the
            // object.
            if(sex == null || "".equals(sex)){
                postJson.put("sex", "0");
            } else if("0".equals(sex)) {
                postJson.put("sex", "1");
            } else if("1".equals(sex)){
                postJson.put("sex", "2");
            } else if("2".equals(sex)){
                postJson.put("sex", "3");
            }
        } catch (JSONException e) {
            // A JSONException only prints its trace, and the keys added before it are still
            // returned.
            e.printStackTrace();
        }
        // The bridge passes a string, which the page parses as JSON.
        return postJson.toString();
    }

    /** Web用 ユーザー情報取得 */
    @JavascriptInterface
    public String setUserDataJson() {
        SharedPreferences stpref=SpAppPref.getPref(mContext);

        JSONObject postJson = new JSONObject();
        try {
            // 送信JSON構造の設定(直近の情報のみ送信)
            postJson.put("zip", stpref.getString("ZIP_CODE", ""));
            postJson.put("prefname", stpref.getString("PREF_NAME", ""));
            postJson.put("cityname", stpref.getString("CITY_NAME", ""));
            postJson.put("townname", stpref.getString("TOWN", ""));
            postJson.put("flatname", stpref.getString("ROOM", ""));
            postJson.put("name", stpref.getString("FULL_NAME", ""));
            postJson.put("mailaddress", stpref.getString("MAIL_ADDRESS", ""));
            postJson.put("nickname", stpref.getString("CONTRIBUTION_NAME", ""));
            // Same fields as the form data plus "tel", with the city under "cityname".
            postJson.put("tel", stpref.getString("TEL_NUMBER", ""));
            String sex = stpref.getString("SEX","");
            if(sex == null || "".equals(sex)){
                postJson.put("sex", "0");
            } else if("0".equals(sex)) {
                postJson.put("sex", "1");
            } else if("1".equals(sex)){
                postJson.put("sex", "2");
            } else if("2".equals(sex)){
                postJson.put("sex", "3");
            }
            String birthdate = stpref.getString("BIRTHDATE","");
            // The birthdate is taken as eight digits in yyyyMMdd form. Month and day go through
            // parseInt to drop leading zeros, so "19900305" gives "1990", "3" and "5".
            if(!"".equals(birthdate)){
                postJson.put("birthdate_y", birthdate.substring(0,4));
                postJson.put("birthdate_m", String.valueOf(Integer.parseInt(birthdate.substring(4,6))));
                postJson.put("birthdate_d", String.valueOf(Integer.parseInt(birthdate.substring(6))));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date date = new Date();
                String dateStr = sdf.format(date);
                int now = Integer.parseInt(dateStr);
                int bdate = Integer.parseInt(birthdate);
                // Subtracting the two yyyyMMdd numbers and dividing by 10000 gives whole years,
                // counting the birthday itself. On 20240315, a birthdate of 19900316 gives 339999
                // / 10000 = 33, and 19900315 gives 340000 / 10000 = 34.
                int age = (now - bdate) / 10000;
                postJson.put("age", String.valueOf(age));
            } else {
                postJson.put("birthdate_y", "");
                postJson.put("birthdate_m", "");
                postJson.put("birthdate_d", "");
                postJson.put("age", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    /** ポイント機能*/
    // ユーザー識別情報を保存
    @JavascriptInterface
    public void savePointUser(String pointUserId) {
        SharedPreferences stpref=SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor=stpref.edit();
        editor.putString("pointUserName", pointUserId);

        // 新しいユーザーの場合は、歩数DBもリセット
        String prePointUserName = stpref.getString("pointUserName","");
        // Only a change of user clears step logs; saving the same name again leaves the database
        // alone.
        if(!prePointUserName.equals(pointUserId)){
            Globals.getGlobals().getModel().initDB();
            EnpDb enpDb = Globals.getGlobals().getModel().mDb;
            Calendar calendar = Calendar.getInstance();
            // 当日取得分は残す
            calendar.add(Calendar.DAY_OF_MONTH, -1); // 昨日の日付
            enpDb.deleteSmartStepLog(
                    calendar.get(Calendar.YEAR),
                    (calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
        editor.apply();
    }

    // ユーザー情報のリセット SharedPreferencesのkeyを編集してユーザーが特定できなくなる状態に（ログアウト）
    @JavascriptInterface
    public void removePointUser() {
        SharedPreferences stpref=SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor=stpref.edit();

        editor.remove("pointUserName");

        // 歩数計のリセット
        editor.putBoolean("sp.stepsensor.user.available", false);
        Intent intent = new Intent(Globals.getGlobals(), StepSensorService.class);
        // The service is stopped through the Globals context rather than mContext; stopService
        // simply returns false if the service is not running.
        Globals.getGlobals().stopService(intent);

        // The key removal and the flag change are written together here, after the stop request.
        editor.apply();

    }

    // ローカル通知を設定（クーポンTOP）
    @JavascriptInterface
    public void reserveCouponNotification(String title, String body, String when){
        // A new manager is made for each call. setNotificationData takes the time before the body,
        // the reverse of this method's parameter order.
        LocalPushManager localPushManager = new LocalPushManager();
        // 通知用の値をセットする
        localPushManager.setNotificationData(title,when,body);
        // 通知配置
        localPushManager.createLocalPush();
    }

    /** クーポンTOP用のフォームデータ設定 */
    @JavascriptInterface
    public String setCouponFormDataJson() {
        SharedPreferences stpref=SpAppPref.getPref(mContext);

        JSONObject postJson = new JSONObject();
        try {
            // 送信JSON構造の設定
            postJson.put("citycode", stpref.getString("CITY_CODE", ""));
            // Unlike the form builders, this sends the stored sex code unmapped and the birthdate
            // exactly as stored.
            postJson.put("sex", stpref.getString("SEX", ""));
            postJson.put("birthday", stpref.getString("BIRTHDATE", ""));
            // Empty when no point user is saved, such as after removePointUser.
            postJson.put("user_name", stpref.getString("pointUserName", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    /** クーポンTOP用の店舗情報連想配列 */
    @JavascriptInterface
    public String setTapDataJson() {
        SharedPreferences stpref=SpAppPref.getPref(mContext);
        // The stored string is returned as is, without parsing; when nothing is stored, a fixed
        // single-entry JSON object is returned, so the page still gets an object.
        return stpref.getString("coupon_shop_dic", "{\"\":\"\"}");
    }

    /** アンケート用のフォームデータ設定 */
    @JavascriptInterface
    public String setQuestionFormDataJson() {
        SharedPreferences stpref=SpAppPref.getPref(mContext);

        JSONObject postJson = new JSONObject();
        try {
            // 送信JSON構造の設定
            postJson.put("mailaddress", stpref.getString("MAIL_ADDRESS", ""));
            postJson.put("nickname", stpref.getString("CONTRIBUTION_NAME", ""));
            postJson.put("tel", stpref.getString("TEL_NUMBER", ""));
            postJson.put("user_name", stpref.getString("pointUserName", ""));

            // CITY_CODE falls back to a fixed code here, whereas the coupon data falls back to an
            // empty string.
            postJson.put("citycode", stpref.getString("CITY_CODE", "9999999"));
            postJson.put("sex", stpref.getString("SEX", ""));

            String birthdate = stpref.getString("BIRTHDATE","");
            if(!StringUtils.isEmptyTrm(birthdate)){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date date = new Date();
                String dateStr = sdf.format(date);
                int now = Integer.parseInt(dateStr);
                int bdate = Integer.parseInt(birthdate);
                // Same yyyyMMdd subtraction as in setUserDataJson; the exact years go to "q_age".
                int age = (now - bdate) / 10000;
                postJson.put("q_age", String.valueOf(age));

                // The page's "age" is a decade bucket: under 10 gives 0, over 99 gives 10, and
                // otherwise integer division, so 37 / 10 = 3. Math.floor does not change the
                // already truncated int.
                int clip_age = 0;
                if(age < 10){
                    clip_age = 0;
                } else if(age > 99){
                    clip_age = 10;
                } else {
                    clip_age = (int)Math.floor(age / 10);
                }
                postJson.put("age", String.valueOf(clip_age));
            } else {
                // Both age keys are still sent, empty, when the birthdate check fails.
                postJson.put("age", "");
                postJson.put("q_age", "");
            }

            postJson.put("zip", stpref.getString("ZIP_CODE", ""));
            postJson.put("prefname", stpref.getString("PREF_NAME", ""));
            postJson.put("cityname", stpref.getString("CITY_NAME", ""));
            postJson.put("townname", stpref.getString("TOWN", ""));
            postJson.put("flatname", stpref.getString("ROOM", ""));
            postJson.put("name", stpref.getString("FULL_NAME", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    /** アンケート景品表示時のデータ設定 */
    @JavascriptInterface
    public String setQuestionPrizeFormDataJson() {
        SharedPreferences stpref=SpAppPref.getPref(mContext);

        JSONObject postJson = new JSONObject();
        try {
            // 送信JSON構造の設定
            postJson.put("zip", stpref.getString("ZIP_CODE", ""));
            postJson.put("prefname", stpref.getString("PREF_NAME", ""));
            postJson.put("cityname", stpref.getString("CITY_NAME", ""));
            postJson.put("townname", stpref.getString("TOWN", ""));
            postJson.put("flatname", stpref.getString("ROOM", ""));
            postJson.put("name", stpref.getString("FULL_NAME", ""));
            postJson.put("tel", stpref.getString("TEL_NUMBER", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    /** rnb_id, pointUserName取得 */
    @JavascriptInterface
    public String setUserIdJson() {
        SharedPreferences stpref=SpAppPref.getPref(mContext);

        JSONObject postJson = new JSONObject();
        try {
            // "uuid" carries the stored rnb_id, and "user_name" is empty when no point user is
            // saved.
            postJson.put("uuid", stpref.getString("rnb_id", ""));
            postJson.put("user_name", stpref.getString("pointUserName", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    /** スタンプラリーID・スポットID保持 */
    @JavascriptInterface
    public void getSpotId(String gachaRallyId, String spotId) {
        // Despite the get prefix, this stores the rally and spot IDs, overwriting any earlier
        // pair; apply writes them in the background.
        SharedPreferences stpref=SpAppPref.getPref(mContext);
        SharedPreferences.Editor editor=stpref.edit();
        editor.putString("SR_STAMPRALLY_ID", gachaRallyId);
        editor.putString("SR_SPOT_ID", spotId);
        editor.apply();
    }

}
