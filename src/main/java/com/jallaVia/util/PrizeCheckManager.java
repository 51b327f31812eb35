/*
 * Checks on a background thread whether the user may apply for a prize, then sends them to one of
 * several screens based on the JSON reply. doInBackground makes a GET request with the prize id
 * and user id, and onPostExecute turns the reply into a dialog or an Intent. When the reply has no
 * hook_url, openSubscriptionForm starts a second task. That task posts the preference credentials,
 * fills a SubscriptionInfoData and starts SubscriptionActivity. Both stages share the weakly held
 * Context and mNeedFinish, and dialogs go through showMessageDialog.
 */
package com.jallaVia.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.bean.SubscriptionPresentData;
import com.jallaVia.bean.SubscriptionSurveyData;
import com.jallaVia.main.R;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.SubscriptionActivity;
import com.jallaVia.main.SubscriptionListActivity;
import com.jallaVia.main.WebViewActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no parameters and returns the raw response body, or null when the request failed with an
 * IOException.
 */
public class PrizeCheckManager extends AsyncTask<Void, Void, String> {

    private static final String TAG = "PrizeCheck";

    /**
     * Held weakly so the running task does not keep the screen alive. onPostExecute and
     * showMessageDialog stop silently once it has been cleared.
     */
    private final WeakReference<Context> mContextRef;
    private final String mPrizeId;
    private final String mUserId;
    /**
     * When true, each navigation also finishes the Context after starting the next screen by
     * casting it to Activity, so a caller passing true must pass an Activity.
     */
    private final Boolean mNeedFinish;

    /**
     * The argument order is user id, then prize id, which is the reverse of the query string built
     * later.
     */
    public PrizeCheckManager(Context context, String uid, String id, Boolean need_finish){
        mContextRef = new WeakReference<>(context);
        mUserId = uid;
        mPrizeId = id;
        mNeedFinish = need_finish;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null when doGet throws, and onPostExecute reports that null as a communication
        // failure.
        String strJsonRes = null;
        try {
            HttpManager httpManager = new HttpManager();
            String strUrl = "https://ap.broadcaster.example/app/SpAppMng/api/subscription/get_prize_check.php?id=" + mPrizeId + "&uuid=" + mUserId;
            strJsonRes = httpManager.doGet(strUrl);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return strJsonRes;
    }

    @Override
    protected void onPostExecute(String response) {
        if (mContextRef == null) return;
        // If the screen is already gone, no dialog or navigation happens.
        final Context context = mContextRef.get();
        if (context == null) return;

        if (response == null) {
            showMessageDialog("通信に失敗しました");
            return;
        }
        try {
            JSONObject jsonRes = new JSONObject(response);
            // has_sent is checked before status, so an already-applied reply wins even if status
            // is "0". A missing has_sent defaults to "0" and counts as not yet sent.
            if("1".equals(jsonRes.optString("has_sent","0"))) {  //既に応募済み
                showMessageDialog("既に応募済みです");
                return;
            }

            // A missing status also defaults to "0", so a reply like {"has_sent":"0"} with no
            // status shows the failure dialog.
            if("0".equals(jsonRes.optString("status","0"))){
                showMessageDialog("応募情報の取得に失敗しました");
                return;
            }

            // A missing hook_url becomes "" and leads to the member-form branch below.
            String hook_url = jsonRes.optString("hook_url","");
            if (!hook_url.equals("")) { //外部リンクへ
                // Only these three prefixes open inside the app; any other non-empty URL goes to
                // the system.
                if (hook_url.startsWith("https://pe2.formvendor.example/cgi-bin/WebObjects/")
                        || hook_url.startsWith("https://ssl.broadcaster.example/form/")
                        || hook_url.startsWith("https://www.broadcaster.example/form/")) {
                    //フォームはアプリ内WebViewに
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", hook_url);
                    context.startActivity(intent);
                    if (mNeedFinish) {
                        ((Activity) context).finish();
                    }
                } else {
                    //「外部リンク」はアプリ外ブラウザ（Chrome等）に
                    Uri uri = Uri.parse(hook_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    if (mNeedFinish) {
                        ((Activity) context).finish();
                    }
                }
            } else {  //会員フォームへ
                String use_koukoku = jsonRes.optString("use_koukoku","");            //タイアップ広告を使用/1:する 0:しない
                String koukoku_timing = jsonRes.optString("koukoku_timing","");      //タイアップ広告の表示タイミング/0:アンケート送信前 1:アンケード送信後

                // Both values must match exactly. For example, use_koukoku "1" with koukoku_timing
                // "1" skips this screen and opens the form. Here the screen's id is this task's
                // prize id.
                if ("1".equals(use_koukoku) && "0".equals(koukoku_timing)) {
                    String url = "https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=" + mPrizeId;
                    Intent intent = new Intent(context, SubscriptionListActivity.class);
                    intent.putExtra("url",url);
                    context.startActivity(intent);

                    if (mNeedFinish) {
                        ((Activity) context).finish();
                    }
                    // Without this return, the form would also be opened on top of the
                    // SubscriptionListActivity screen.
                    return;
                }

                // Starts the second network call. This method returns right away, and the later
                // navigation happens in that task's onPostExecute.
                openSubscriptionForm(mPrizeId);
            }

        } catch (JSONException e) {
            // Malformed JSON is logged and a failure message is shown.
            Log.e(TAG, e.getMessage(), e);
            showMessageDialog("応募情報の取得に失敗しました");
        }
    }

    /**
     * Does nothing if the Context has been released. The OK listener is empty, so the button only
     * dismisses the dialog.
     */
    private void showMessageDialog(String message) {
        if (mContextRef == null) return;
        Context context = mContextRef.get();
        if (context == null) return;

        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setMessage(message);
        alertDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDlg.create().show();
    }

    /**
     * The anonymous task reads the outer mContextRef, mNeedFinish and showMessageDialog, so it
     * depends on this instance staying reachable until it finishes.
     */
    private void openSubscriptionForm(final String prize_id) {

        AsyncTask<String, Void, String> infoGetTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The form data is a fixed key, the prize id, and rnb_id/rnb_key from the app
                // preferences; either credential is sent as "" when absent.
                HashMap<String, String> pdata = new HashMap<String, String>();
                pdata.put("key", "GetSubscription");
                pdata.put("id", prize_id);
                SharedPreferences data = SpAppPref.getPref(mContextRef.get());
                pdata.put("rnb_id", data.getString("rnb_id", ""));
                pdata.put("rnb_key", data.getString("rnb_key", ""));
                String str = null;
                HttpManager httpManager = new HttpManager();
                try {
                    // Posts the map as UTF-8 form data, and an IOException leaves str null.
                    str = httpManager.doPost(
                            "https://ap.broadcaster.example/app/SpAppMng/json2/SubscriptionSend_1.php", pdata, "UTF-8");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return str;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result means the POST failed, so the same failure dialog is shown as for
                // bad JSON.
                if (result == null) {
                    showMessageDialog("応募情報の取得に失敗しました");
                } else {
                    try {
                        Context context = mContextRef.get();
                        if (context == null) return;
                        JSONObject jsonChild = new JSONObject(result);

                        String use_koukoku = jsonChild.optString("use_koukoku","");            //タイアップ広告を使用/1:する 0:しない
                        String koukoku_timing = jsonChild.optString("koukoku_timing","");      //タイアップ広告の表示タイミング/0:アンケート送信前 1:アンケード送信後

                        // The same ad rule is checked again on the form data. This time the ad id
                        // comes from k_id, and a missing k_id throws JSONException, which is
                        // logged and reported with a failure message.
                        if ("1".equals(use_koukoku) && "0".equals(koukoku_timing)) {     //タイアップ広告を使用する/0:しない/1:する && タイアップ広告の表示タイミング/0:アンケート送信前 1:アンケード送信後
                            // Unlike the first check, the id comes from the form reply's k_id, not
                            // from the prize id passed in.
                            Intent intent = new Intent(mContextRef.get(), SubscriptionListActivity.class);
                            intent.putExtra("url","https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=" +
                                    jsonChild.getString("k_id"));
                            mContextRef.get().startActivity(intent);
                            if (mNeedFinish) {
                                ((Activity) mContextRef.get()).finish();
                            }
                            return;
                        }
                        //会員フォームへ
                        String hook_url = jsonChild.optString("hook_url","");
                        // The length test means a one-character hook_url such as "0" is ignored
                        // and the form is built instead. Any longer value opens in WebViewActivity
                        // whatever its prefix, unlike the prefix split in the first stage.
                        if (!hook_url.equals("") && hook_url.length() > 1) { //外部リンク
                            Log.d("hook_url", "URL : "+hook_url);
                            Intent intent = new Intent(mContextRef.get(),WebViewActivity.class);
                            intent.putExtra("url",hook_url);
                            mContextRef.get().startActivity(intent);
                            if (mNeedFinish) {
                                ((Activity) mContextRef.get()).finish();
                            }
                            return;
                        }
                        // getString throws on any absent key, so every field read with it is
                        // required. One missing key abandons the whole form with a log entry and a
                        // failure message.
                        // Fields read with optString below are optional and get the shown
                        // defaults.
                        SubscriptionInfoData selectData = new SubscriptionInfoData();
                        selectData.setK_id(Integer.parseInt(jsonChild.getString("k_id")));
                        selectData.setType(jsonChild.getString("type"));
                        selectData.setName(jsonChild.getString("name"));
                        selectData.setDisp(jsonChild.getString("disp"));
                        selectData.setUse_pic(jsonChild.getString("use_pic"));
                        selectData.setUse_movie(jsonChild.getString("use_movie"));
                        selectData.setUse_furigana(jsonChild.getString("use_furigana"));
                        selectData.setUse_nicname(jsonChild.getString("use_nicname"));
                        selectData.setUse_age(jsonChild.getString("use_age"));
                        selectData.setUse_sex(jsonChild.getString("use_sex"));
                        selectData.setUse_mailaddress(jsonChild.getString("use_mailaddress"));
                        selectData.setUse_tel(jsonChild.getString("use_tel"));
                        selectData.setUse_blood(jsonChild.getString("use_blood"));
                        selectData.setUse_keyword(jsonChild.getString("use_keyword"));
                        selectData.setUse_present(jsonChild.getString("use_present"));
                        selectData.setUse_impression(jsonChild.getString("use_impression"));
                        selectData.setUse_survey(jsonChild.getString("use_survey"));
                        selectData.setSurvey_title(jsonChild.getString("survey_title"));
                        selectData.setRequire_pic(jsonChild.getString("require_pic"));
                        selectData.setRequire_movie(jsonChild.getString("require_movie"));
                        selectData.setRequire_furigana(jsonChild.getString("require_furigana"));
                        selectData.setRequire_nicname(jsonChild.getString("require_nicname"));
                        selectData.setRequire_age(jsonChild.getString("require_age"));
                        selectData.setRequire_sex(jsonChild.getString("require_sex"));
                        selectData.setRequire_mailaddress(jsonChild.getString("require_mailaddress"));
                        selectData.setRequire_tel(jsonChild.getString("require_tel"));
                        selectData.setRequire_blood(jsonChild.getString("require_blood"));
                        selectData.setRequire_keyword(jsonChild.getString("require_keyword"));
                        selectData.setRequire_present(jsonChild.getString("require_present"));
                        selectData.setRequire_impression(jsonChild.getString("require_impression"));
                        selectData.setRequire_survey(jsonChild.getString("require_survey"));
                        selectData.setViewtext(jsonChild.getString("viewtext"));
                        // view_index keeps its text only if it parses as an int; otherwise it
                        // becomes "999". For example, "12" stays "12", while "", "abc" or " 5"
                        // throw in parseInt and become "999". A value that parses is still passed
                        // through isEmptyTrm, which can also select "999".
                        String view_index = jsonChild.getString("view_index");
                        try {
                            // 数値でなければ既定値を使う
                            Integer.parseInt(view_index);
                            if(!StringUtils.isEmptyTrm(view_index)) {
                                selectData.setView_index(view_index);
                            } else {
                                selectData.setView_index("999");
                            }
                        } catch(NumberFormatException e) {
                            selectData.setView_index("999");
                        }
                        selectData.setPresent_name(jsonChild.getString("present_name"));
                        List<SubscriptionPresentData> presentList = new ArrayList<>();
                        // getString renders a JSON null as the text "null", which gives an empty
                        // list here. Otherwise the value is parsed as an array, whether it arrived
                        // as an embedded array or as a string holding one.
                        if(!"null".equals(jsonChild.getString("present"))) {
                            JSONArray presentArray = new JSONArray(jsonChild.getString("present"));
                            for (int i = 0; i < presentArray.length(); i++) {
                                // Every element must be an object with p_id and p_name, or the
                                // whole form is abandoned.
                                JSONObject data = presentArray.getJSONObject(i);
                                SubscriptionPresentData presentData = new SubscriptionPresentData();
                                presentData.setP_id(data.getString("p_id"));
                                presentData.setP_name(data.getString("p_name"));
                                presentList.add(presentData);
                            }
                        }
                        selectData.setImpression_title(jsonChild.getString("impression_title"));
                        selectData.setPresent(presentList);
                        List<SubscriptionSurveyData> surveyList = new ArrayList<>();
                        // Handled like present: a null value gives an empty list, and every
                        // element needs p_id, select_name and free_text_flg.
                        if(!"null".equals(jsonChild.getString("survey"))) {
                            JSONArray surveyArray = new JSONArray(jsonChild.getString("survey"));
                            for (int i = 0; i < surveyArray.length(); i++) {
                                JSONObject data = surveyArray.getJSONObject(i);
                                SubscriptionSurveyData surveyData = new SubscriptionSurveyData();
                                surveyData.setP_id(data.getString("p_id"));
                                surveyData.setSelect_name(data.getString("select_name"));
                                surveyData.setFree_text_flg(data.getString("free_text_flg"));
                                surveyList.add(surveyData);
                            }
                        }
                        //SurveyData
                        selectData.setSurvey2(jsonChild.getString("survey2"));
                        selectData.setSurvey3(jsonChild.getString("survey3"));
                        selectData.setSurvey4(jsonChild.getString("survey4"));
                        selectData.setSurvey5(jsonChild.getString("survey5"));
                        selectData.setSurvey6(jsonChild.getString("survey6"));
                        selectData.setSurvey7(jsonChild.getString("survey7"));
                        selectData.setSurvey8(jsonChild.getString("survey8"));
                        selectData.setSurvey9(jsonChild.getString("survey9"));
                        selectData.setSurvey10(jsonChild.getString("survey10"));
                        selectData.setSurvey11(jsonChild.getString("survey11"));
                        selectData.setSurvey12(jsonChild.getString("survey12"));
                        selectData.setSurvey13(jsonChild.getString("survey13"));
                        selectData.setSurvey14(jsonChild.getString("survey14"));
                        selectData.setSurvey15(jsonChild.getString("survey15"));
                        //広告用設定
                        selectData.setUse_koukoku(jsonChild.getString("use_koukoku"));            //タイアップ広告を使用/1:する 0:しない
                        selectData.setKoukoku_timing(jsonChild.getString("koukoku_timing"));      //タイアップ広告の表示タイミング/0:アンケート送信前 1:アンケード送信後

                        selectData.setSurvey(surveyList);
                        selectData.setLink_label(jsonChild.getString("link_label"));
                        selectData.setLink_url(jsonChild.getString("link_url"));
                        selectData.setLink_label2(jsonChild.getString("link_label2"));
                        selectData.setLink_url2(jsonChild.getString("link_url2"));
                        //ポイント
                        selectData.setUse_point(jsonChild.optString("use_point",""));
                        selectData.setPoint(jsonChild.optString("point",""));
                        selectData.setUse_top_img(jsonChild.getString("use_top_img"));
                        selectData.setTop_img(jsonChild.getString("top_img"));
                        //フリーテキスト
                        selectData.setUse_free_text(jsonChild.getString("use_free_text"));
                        selectData.setFree_text(jsonChild.getString("free_text"));
                        selectData.setComp_img(jsonChild.optString("comp_img", ""));
                        selectData.setComp_link_url(jsonChild.optString("comp_link_url", ""));
                        selectData.setComp_text(jsonChild.optString("comp_text", ""));
                        // use_admob and use_gacha default to "0" and gacha_id to 0, so older
                        // replies without them still produce a form.
                        selectData.setUse_admob(jsonChild.optString("use_admob", "0"));
                        selectData.setUse_gacha(jsonChild.optString("use_gacha", "0"));
                        selectData.setGacha_Id(jsonChild.optInt("gacha_id", 0));

                        // The whole filled object travels as the single "selectData" extra for
                        // SubscriptionActivity to read.
                        Intent intent = new Intent(context, SubscriptionActivity.class);
                        intent.putExtra("selectData",selectData);
                        context.startActivity(intent);
                        if (mNeedFinish) {
                            ((Activity) context).finish();
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                        showMessageDialog("応募情報の取得に失敗しました");
                    }
                }
            }
        };
        // Runs on the shared thread pool instead of the serial default executor, so it does not
        // queue behind other AsyncTasks that use the default.
        infoGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
