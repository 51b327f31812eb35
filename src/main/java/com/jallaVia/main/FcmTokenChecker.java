/*
 * Re-sends push registration data to the server at most once every DAYS_OF_SEND_INTERVAL days.
 * checkToken exits early when no token is saved or the last send is too recent. Otherwise it asks
 * Firebase for the current token, saves it if it changed, and calls sendTokenData. sendTokenData
 * uploads the saved push-setting JSON in the background. Only a non-null upload result stamps the
 * send date through updateTokenLastSendDateNow, and the next checkToken call reads that date back.
 */
package com.jallaVia.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.MyDateUtils;
import com.jallaVia.util.PushSettingManager;

import java.io.IOException;

import org.json.JSONObject;

public class FcmTokenChecker {
    static final boolean DEBUG = false;
    static final String TAG = "FcmTokenChecker";

    /**
     * This interval is in days: a gap of 29 days returns early, and a gap of 30 days sends again.
     */
    static  final int DAYS_OF_SEND_INTERVAL = 30;

    /**
     * Tokenを取得してチェックする
     * @param context
     */
    public static void checkToken(Context context) {
        // 保存されたトークンを取得
        SharedPreferences sp                    = SpAppPref.getPref(context);
        final String      savedToken = sp.getString("PUSH_TOKEN", "");

        // With no saved token the method stops, and Firebase is not asked for a token at all.
        if ("".equals(savedToken)) {
            return;
        }

        // サーバーの更新期間判定
        String lastedSendDate = sp.getString("PUSH_TOKEN_LAST_SEND_DATE", null);

        // A null date means nothing has been sent yet, so the interval check is skipped.
        if (lastedSendDate != null) {
            int diffDays = MyDateUtils.getDiffDaysFromPastToNow(lastedSendDate);
            if (diffDays < DAYS_OF_SEND_INTERVAL) {
                // 前回のサーバー送信から期間が短ければ終了
                return;
            }
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure nothing is saved or sent and the date stays unchanged, so the next
                // call tries again.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                String refreshedToken = task.getResult();

                //端末に現在のトークンを保存
                if (!refreshedToken.equals(savedToken)) {
                    // commit writes synchronously, so the new token is stored before the upload
                    // starts.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("PUSH_TOKEN", refreshedToken);
                    editor.commit();
                }

                // サーバーに送信
                sendTokenData(context, refreshedToken);
            }
        });
    }

    /**
     * サーバーにTokenを送信
     * @param finalTokenString
     */
    private static void sendTokenData(final Context context, final String finalTokenString) {
        SharedPreferences pref = SpAppPref.getPref(context);

        final JSONObject pushSetting = PushSettingManager.getPushJson(pref);
        // Without push settings nothing is uploaded and the send date is not updated.
        if (pushSetting == null) return;

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result;

                HttpManager hm = new HttpManager();

                try {
                    // params[0] is the push-setting JSON string passed to executeOnExecutor. Its
                    // bytes, in the platform default charset, are uploaded as the "TK" file part
                    // named tokenData.txt.
                    result = hm.doFileUpload("https://app.broadcast.example/app/SpAppMng/json/TokenRcvAndroid.php", "TK", "tokenData.txt", params[0].getBytes());
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    result = null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result, such as after an IOException, leaves the date unstamped, so the
                // next checkToken call retries regardless of the interval.
                if (result == null) return;

                // 送信日時を記録
                FcmTokenChecker.updateTokenLastSendDateNow(context);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushSetting.toString());
    }

    public static void updateTokenLastSendDateNow(Context context) {

        SharedPreferences          pref = SpAppPref.getPref(context);
        SharedPreferences.Editor editor = pref.edit();
        // This writes the same key that checkToken parses, in the format MyDateUtils produces.
        // apply writes asynchronously.
        editor.putString("PUSH_TOKEN_LAST_SEND_DATE", MyDateUtils.getTodayDateString());
        editor.apply();
    }
}
