/*
 * Base screen behaviour shared by every activity that extends this class. On creation it awards a
 * once-a-day login point through a POST to the point API. When the "useOshi" preference is on, it
 * also fetches a per-user schedule once a day and books a local notification thirty minutes before
 * each future appearance. Daily gating compares a stored "yyyy/MM/dd" string with today's, and all
 * state lives in the SpAppPref preferences that onCreate loads into mSp. Network work runs on
 * AsyncTask's thread pool, while the navigation helpers wire the bottom bar to screen-launching
 * methods, optionally behind a confirm dialog.
 */
package com.jallaVia.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.jallaVia.util.HttpManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setBottomNaviSelected and initBottomNavigation return quietly when the current layout has no
 * R.id.bottom_nav, so they must be called after a layout containing it is set.
 */
public class RnbBaseActivity extends AppCompatActivity {

    static final String TAG = "RnbBaseActivity";

    /**
     * Point action type codes sent as the "type" form field; "1" is the same value the daily login
     * call posts.
     */
    static final String ACTION_LOGIN   = "1";
    static final String ACTION_MOVIE   = "3";
    static final String ACTION_MESSAGE = "4";
    static final String ACTION_PRIZE   = "5";
    static final String ACTION_PUSH   = "16";

    /**
     * Loaded in onCreate; every method that reads it assumes onCreate has already run.
     */
    SharedPreferences mSp;

    /**
     * Index of the tab tapped while the confirm dialog is in use, 0 for home up to 4 for news; the
     * dialog's OK handler reads it to pick the screen.
     */
    private int mSelectedNavi;

    /**
     * Built only when initBottomNavigation gets needAlert true, the same branch that sets
     * mNeedAlert, so it is shown only after it exists.
     */
    private AlertDialog.Builder naviAlertDialog;
    /**
     * One builder made in onCreate and reused by both point calls; each response overwrites its
     * title, message and button before show.
     */
    androidx.appcompat.app.AlertDialog.Builder pointAlertDialog;

    /**
     * When true, the home tab does nothing and the other tab launches keep this activity in the
     * back stack instead of finishing it.
     */
    protected boolean isMainActivity = false;
    /**
     * Set just before opening the exact-alarm settings screen and cleared on the next onRestart,
     * so one settings visit leads to at most one follow-up fetch.
     */
    private boolean is_asked_alarm_permission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ポイント関連処理==========================

        String pointDate;

        // Guests and point-login users keep separate last-award dates, so a user who logs in on a
        // day the guest already got points can still be awarded once.
        mSp = SpAppPref.getPref(this);
        String login_point_user = mSp.getString("pointUserName","");
        if ("".equals(login_point_user)) {
            pointDate = mSp.getString("pointDate","");
        } else {
            pointDate = mSp.getString("pointUserDate","");
        }

        pointAlertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);

        final Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // Comparison is by this exact day string, so a new award becomes possible once the
        // calendar day changes, not after 24 hours.
        String today = dateFormat.format(date);

        boolean isActiveCurrent = true;

        // An empty stored date means no award was recorded yet, so the call is made; otherwise it
        // is made only when the stored day differs from today.
        if (!"".equals(pointDate)) {
            isActiveCurrent = (!pointDate.equals(today));
        }

        if (isActiveCurrent) {
            // The date is written only when a response parses, so a failed request is tried again
            // on the next onCreate.
            callLoginPointAddApi();
        }

        // The schedule fetch is opt-in through "useOshi" and gated by its own day string,
        // independent of the point date.
        boolean useOshi = mSp.getBoolean("useOshi", false);
        if(useOshi) {
            String getOshiDate = mSp.getString("getOshiDate","");
            boolean isActiveGetPush = true;
            if (!"".equals(getOshiDate)) {
                isActiveGetPush = (!getOshiDate.equals(today));
            }
            if (isActiveGetPush){
                // The fetch date is saved right away, before the asynchronous fetch finishes or
                // even starts (it may wait for the alarm permission), so a failed fetch is not
                // retried until the next day.
                getOshiData();
                SharedPreferences.Editor mSpEdit = mSp.edit();
                mSpEdit.putString("getOshiDate",today);
                mSpEdit.apply();
            }
        }
    }

    /**
     * Does nothing without a stored rnb_id. The reply must be a JSON array of objects with
     * begin_at, name and title, and optionally tv_flag.
     */
    private void getOshiData2(){
        //ログイン済みか確認
        final String uuid  = mSp.getString("rnb_id", "");
        if ("".equals(uuid)) {
            return;
        }

        //API取得
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager hm = new HttpManager();
                // The user's rnb_id forms part of the path, so each user gets their own schedule
                // file.
                String getUrl = "https://api.channel-app.example/app/SpAppMng/oshi/android/" + uuid + ".json";
                String postResult = null;

                // Only IOException triggers a retry; after three failures postResult stays null
                // and onPostExecute returns without scheduling anything.
                int counter = 0;
                while (counter < 3) {       // 最大3回試行
                    try {
                        postResult = hm.doGet(getUrl);
                        break;
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                        counter++;
                    }
                }
                return postResult;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    return;
                }
                // A JSONException or ParseException on any entry ends the loop, so entries after a
                // bad one are not scheduled while those before it stay booked.
                try {
                    final JSONArray dataArray = new JSONArray(result);
                    for (int i = 0, len = dataArray.length(); i < len; i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);

                        // 開始日時が現在時刻の前か後かで分岐する
                        String begin_at_str = jsonObject.getString("begin_at");
                        SimpleDateFormat begin_at_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        // Parsed in the device's default time zone, since the format sets none.
                        Date begin_at_date = begin_at_format.parse(begin_at_str);
                        Date current_date = new Date();

                        if(begin_at_date.before(current_date)) continue;    // 開始時間が過去はスキップ
                        // 開始の30分前に通知
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(begin_at_date);
                        // For a start at 20:00 the notification time becomes 19:30; if the current
                        // time is 19:45 that is already past, and the next block moves it to
                        // 19:46.
                        calendar.add(Calendar.MINUTE, -30);
                        Date notification_date = calendar.getTime();

                        if(notification_date.before(current_date)){
                            // 通知時間が過去になる場合は現在時刻の1分後に通知
                            Calendar nowCalendar = Calendar.getInstance();
                            nowCalendar.setTime(current_date);
                            nowCalendar.add(Calendar.MINUTE, 1);
                            notification_date = nowCalendar.getTime();
                        }
                        // 通知IDは開始日時から生成
                        SimpleDateFormat id_format = new SimpleDateFormat("MMddHHmm", Locale.US);
                        // A start at 20:00 on day 05 of month 03 formats to "03052000" and parses
                        // to 3052000; the largest value, 12312359, fits in an int. Entries with
                        // the same month, day and minute share an ID.
                        final int notification_id = Integer.parseInt(id_format.format(begin_at_date));
                        // PushIDを保存
                        saveNotificationId(notification_id);

                        // テレビ/ラジオ別の文言
                        int tv_flag = jsonObject.optInt("tv_flag", -1);
                        String tel = "　ぜひご覧ください！";
                        String tv_flag_str;
                        if (tv_flag == 1){
                            tv_flag_str = "あなたの”推し”がサンプル局テレビに出演！";
                        } else if (tv_flag == 0){
                            tv_flag_str = "あなたの”推し”がサンプル局ラジオに出演！";
                            tel = "　ぜひお聴きください！";
                        } else {
                            tv_flag_str = "あなたの”推し”がサンプル局に出演！";
                        }

                        // 出演時間(開始時間)
                        SimpleDateFormat display_format = new SimpleDateFormat("HH時mm分", Locale.US);
                        String begin_at_display = display_format.format(begin_at_date);

                        // 名前
                        String name = jsonObject.getString("name");
                        // タイトル
                        String title = jsonObject.getString("title");

                        // With name A, a start of 20:00 and title T, the body names A, then the
                        // 20時00分 start phrase, then T in brackets, followed by the closing line
                        // chosen above.
                        String content = name + "が、この後" + begin_at_display + "からの「" + title + "」に出演します";
                        content += tel;

                        // The timing goes to the manager as text in the same pattern begin_at was
                        // read with.
                        final String timing = begin_at_format.format(notification_date);

                        // LocalPush登録
                        LocalPushManager manager = new LocalPushManager();
                        // Each entry gets a fresh manager, and its data and ID are set before
                        // createLocalPush is called.
                        manager.setNotificationData(tv_flag_str, timing, content);
                        manager.setNotificationId(notification_id);
                        manager.createLocalPush();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (ParseException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Protected so subclasses can start the fetch themselves. The preference cleanup runs every
     * time, but on Android 14 and later without exact-alarm permission the fetch itself waits for
     * onRestart.
     */
    protected void getOshiData(){
        // 先に過去登録済みのPush通知を削除
        checkOldPushIdDelete();

        // From Android 14, exact alarms need a permission the user grants in Settings. The flag is
        // set so onRestart can continue after returning from that screen, and the fetch is not
        // started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            AlarmManager alarmManager = (AlarmManager) Globals.getGlobals().getSystemService(Context.ALARM_SERVICE);
            if (!alarmManager.canScheduleExactAlarms()) {
                // 未許可なら許可画面へ遷移
                this.is_asked_alarm_permission = true;
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                return;
            }
        }

        getOshiData2();
    }

    /**
     * onRestart runs on any return from a stopped state, so the flag is what limits the follow-up
     * to a return from the permission screen.
     */
    @Override
    protected void onRestart(){
        super.onRestart();

        // 正確なアラームの権限設定後にgetOshiData2()を呼び出す
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) &&  this.is_asked_alarm_permission) {
            this.is_asked_alarm_permission = false;
            AlarmManager alarmManager = (AlarmManager) Globals.getGlobals().getSystemService(Context.ALARM_SERVICE);
            // If the user granted the permission the fetch runs now; otherwise a long toast says
            // no notifications were booked, and nothing is retried until the next daily fetch.
            if (alarmManager.canScheduleExactAlarms()) {
                getOshiData2();
            }else{
                Toast.makeText(getApplicationContext(), "正確なアラームの権限が無いため通知が予約できませんでした。", Toast.LENGTH_LONG).show();
            }
        }
    }

    //以前登録されていたPush情報を削除
    private void checkOldPushIdDelete(){

        // Reads the "oshiPushedIds" set. When it has entries, those IDs are removed from
        // "oshiPushIds" and "oshiPushedIds" is deleted, so only the unlisted IDs remain. An empty
        // or absent set changes nothing.
        SharedPreferences preferences = SpAppPref.getPref(Globals.getGlobals());

        Set<String> oldIds = preferences.getStringSet("oshiPushedIds", new HashSet<>());
        if(oldIds.size() > 0) {
            // 以前登録されたPushIDを削除
            Set<String> pushIds = preferences.getStringSet("oshiPushIds", new HashSet<>());
            // Edits go to a copy, leaving the set returned by getStringSet unmodified, as
            // SharedPreferences requires.
            Set<String> new_pushIds = new HashSet<String>(pushIds);
            for (String old_id : oldIds){
                new_pushIds.remove(String.valueOf(old_id));
            }

            // PushIDを保存
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet("oshiPushIds", new_pushIds);
            editor.remove("oshiPushedIds");
            editor.apply();
        }
    }

    //PushIDを保存
    private void saveNotificationId(final int id){

        // Copies the stored set, adds the ID's decimal string and writes the whole set back. apply
        // updates the in-memory values at once, so the next call in the same loop already sees
        // this ID.
        SharedPreferences preferences = SpAppPref.getPref(Globals.getGlobals());

        Set<String> pushIds = preferences.getStringSet("oshiPushIds", new HashSet<>());
        Set<String> new_pushIds = new HashSet<String>(pushIds);

        new_pushIds.add(String.valueOf(id));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("oshiPushIds", new_pushIds);
        editor.apply();
    }

    /*
    ログイン時の処理
     */
    private void callLoginPointAddApi(){

        // An empty rnb_id is still sent as uuid, and the fixed type "1" equals ACTION_LOGIN.
        final String uuid = mSp.getString("rnb_id","");
        final String login_point_user = mSp.getString("pointUserName","");

        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", uuid);
        postParams.put("type", "1");

        //ログインユーザーの場合user_nameを付与
        if (!"".equals(login_point_user)) {
            postParams.put("user_name", login_point_user);
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {

                HttpManager hm = new HttpManager();

                String createOrderUrl = "https://api.channel-app.example/app/SpAppMng/api/point/add_point_history.php";

                String postResult = null;

                try {
                    // There is no retry here, unlike the schedule fetch; an IOException leaves the
                    // result null, so no date is recorded and the next onCreate tries again.
                    postResult = hm.doPost(createOrderUrl, postParams, "UTF-8");

                } catch (final IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return postResult;
            }

            @Override
            protected void onPostExecute(final String result) {
                if (result == null) {
                    return;
                }
                try {
                    final JSONObject pointObject = new JSONObject(result);
                    // A missing message field becomes an empty string, so no dialog appears, but
                    // the day is still recorded.
                    String message = pointObject.optString("message","");

                    if (!message.equals("")) {
                        pointAlertDialog.setTitle("ポイント");
                        pointAlertDialog.setMessage(message);
                        pointAlertDialog.setPositiveButton("OK",null);
                        pointAlertDialog.show();
                    }
                    final Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                    String today = dateFormat.format(date);
                    SharedPreferences.Editor mSpEdit = mSp.edit();
                    // Writes to the same key onCreate read, chosen by whether a point user name
                    // existed when the call started, not when the reply arrives.
                    if ("".equals(login_point_user)) {
                        mSpEdit.putString("pointDate",today);
                    } else {
                        mSpEdit.putString("pointUserDate",today);
                    }
                    mSpEdit.apply();

                    // The gacha overlay follows every parsed response, whether or not a message
                    // was shown; a JSONException skips both it and the date write.
                    callLoginGacyaDialog();

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds the login gacha layout inside the first child of the content view rather than opening a
     * window; both buttons remove the view with id login_dialog_frame from that same parent.
     */
    private void callLoginGacyaDialog(){

        LayoutInflater inflater = LayoutInflater.from(this);
        final ViewGroup viewGroup = (ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.parts_login_gacha_dialog, viewGroup, true);
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        frameLayout.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout frameLayoutRemove = viewGroup.findViewById(R.id.login_dialog_frame);
                // The null check lets a repeated tap pass harmlessly once the view is already
                // gone.
                if (frameLayoutRemove != null) {
                    viewGroup.removeView(frameLayoutRemove);
                }
            }
        });

        frameLayout.findViewById(R.id.gacha_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RnbBaseActivity.this, WebGachaActivity.class);

                SharedPreferences pref = SpAppPref.getPref(RnbBaseActivity.this);
                String uuid = pref.getString("rnb_id", "");
                String user_name = pref.getString("pointUserName", "");
                // uuid goes into the query as stored while user_name is percent-encoded; an empty
                // user name still adds an empty user_name parameter.
                String urlCanPlay = "https://api.channel-app.example/app/SpAppMng/web/gacha/gacha_play.php?type=15&uuid="+uuid+"&user_name="+Uri.encode(user_name);

                intent.putExtra("url", urlCanPlay);

                startActivity(intent);

                // The overlay is removed after starting the gacha screen, so it is gone when the
                // user comes back.
                FrameLayout frameLayoutRemove = viewGroup.findViewById(R.id.login_dialog_frame);
                if (frameLayoutRemove != null) {
                    viewGroup.removeView(frameLayoutRemove);
                }
            }
        });

    }

    /**
     * Passes an empty k_id, which makes the two-argument form leave that field out of the POST.
     */
    protected void callPointAddApiWithType(final String type){
        callPointAddApiWithType(type,"");
    }
    /**
     * Same request as the daily login call but with the caller's type and an optional k_id. It
     * records no date and shows no gacha overlay; only a non-empty message produces the point
     * dialog.
     */
    protected void callPointAddApiWithType(final String type, final String k_id){

        Log.i(TAG,"callPointAddApiWithType");

        final String uuid = mSp.getString("rnb_id","");
        final String login_point_user = mSp.getString("pointUserName","");

        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", uuid);
        postParams.put("type", type);

        //ログインユーザーの場合user_nameを付与
        if (!"".equals(login_point_user)) {
            postParams.put("user_name", login_point_user);
        }

        //k_idが指定されている場合は付与
        if (!"".equals(k_id)) {
            postParams.put("k_id", k_id);
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {

                HttpManager hm = new HttpManager();

                String createOrderUrl = "https://api.channel-app.example/app/SpAppMng/api/point/add_point_history.php";

                String postResult = null;

                try {
                    postResult = hm.doPost(createOrderUrl, postParams, "UTF-8");
                } catch (final IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return postResult;
            }

            @Override
            protected void onPostExecute(final String result) {
                if (result == null) {
                    return;
                }
                Log.i(TAG, result);
                try {
                    final JSONObject pointObject = new JSONObject(result);
                    String message = pointObject.optString("message","");

                    if (!message.equals("")) {
                        pointAlertDialog.setTitle("ポイント");
                        pointAlertDialog.setMessage(message);
                        pointAlertDialog.setPositiveButton("OK",null);
                        pointAlertDialog.show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs only for a point-login user. A reply with no "result" or with "-1" removes the stored
     * user name, so later calls post as a guest and onCreate switches to the "pointDate" key. Any
     * other value keeps the login, and a failed or unparsable reply changes nothing.
     */
    protected void checkPointLogin(){

        Log.i(TAG,"checkPointLogin");

        final String uuid = mSp.getString("rnb_id","");
        final String login_point_user = mSp.getString("pointUserName","");

        if ("".equals(login_point_user)) {
            return;
        }

        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", uuid);
        postParams.put("user_name", login_point_user);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... aVoid) {

                HttpManager hm = new HttpManager();

                String createOrderUrl = "https://api.channel-app.example/app/SpAppMng/api/point/check_point_login.php";

                String postResult = null;

                try {
                    postResult = hm.doPost(createOrderUrl, postParams, "UTF-8");
                } catch (final IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return postResult;
            }

            @Override
            protected void onPostExecute(final String result) {
                if (result == null) {
                    return;
                }
                Log.i(TAG, result);

                try {
                    final JSONObject pointObject = new JSONObject(result);
                    String resultCode = pointObject.optString("result","-1");

                    if ("-1".equals(resultCode)) {
                        SharedPreferences.Editor mSpEdit = mSp.edit();
                        mSpEdit.remove("pointUserName");
                        mSpEdit.apply();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
    ボトムナビゲーション処理
     */
    public void showBottomNavigation(){
        BottomNavigationView navigationView = findViewById(R.id.bottom_nav);
        navigationView.setVisibility(View.VISIBLE);
    }

    public void hideBottomNavigation(){
        BottomNavigationView navigationView = findViewById(R.id.bottom_nav);
        // INVISIBLE hides the bar but keeps its layout space, so the content above does not shift.
        navigationView.setVisibility(View.INVISIBLE);
    }

    /**
     * Values 0 to 4 check the menu item at that position; any other value leaves the bar as it is.
     */
    protected void setBottomNaviSelected(int selected_tag){

        BottomNavigationView naviView = (BottomNavigationView)findViewById(R.id.bottom_nav);
        if (naviView == null) {
            return;
        }
        if (selected_tag == 0) {
            naviView.getMenu().getItem(0).setChecked(true);
        } else if (selected_tag == 1) {
            naviView.getMenu().getItem(1).setChecked(true);
        } else if (selected_tag == 2) {
            naviView.getMenu().getItem(2).setChecked(true);
        } else if(selected_tag == 3){
            naviView.getMenu().getItem(3).setChecked(true);
        }else if(selected_tag == 4){
            naviView.getMenu().getItem(4).setChecked(true);
        }
    }

    /**
     * selectedTag 1 to 4 checks that item, while other values, 0 included, leave the menu's own
     * checked state. With needAlert true, every tab tap first asks for confirmation.
     */
    protected void initBottomNavigation(int selectedTag, boolean needAlert) {
        BottomNavigationView naviView = (BottomNavigationView)findViewById(R.id.bottom_nav);
        if (naviView == null) {
            return;
        }
        if (needAlert) {
            // Once set it stays true for this activity instance; nothing here resets it.
            mNeedAlert = true;

            naviAlertDialog = new AlertDialog.Builder(this);
            naviAlertDialog.setTitle("確認");
            naviAlertDialog.setMessage("現在の画面を破棄して移動します。\nよろしいですか？");
            naviAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tab handler set mSelectedNavi just before show, so OK launches the tab
                    // that was tapped.
                    if (mSelectedNavi == 0) {
                        startMain();
                    } else if (mSelectedNavi == 1) {
                        startCoupon();
                    } else if (mSelectedNavi == 2) {
                        startStep();
                    } else if (mSelectedNavi == 3) {
                        startStamp();
                    } else if (mSelectedNavi == 4) {
                        startOshirase();
                    }
                }
            });
            // Cancel only closes the dialog, and the current screen stays.
            naviAlertDialog.setNegativeButton("キャンセル", null);
        }

        if (selectedTag == 1) {
            naviView.getMenu().getItem(1).setChecked(true);
        } else if (selectedTag == 2) {
            naviView.getMenu().getItem(2).setChecked(true);
        } else if (selectedTag == 3) {
            naviView.getMenu().getItem(3).setChecked(true);
        }else if (selectedTag == 4) {
            naviView.getMenu().getItem(4).setChecked(true);
        }

        naviView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int selectedId = item.getItemId();
                if (selectedId == R.id.item_home) {
                    // Tapping home on the main screen is accepted as the selected item and does
                    // nothing else.
                    if (isMainActivity) {
                        return true;
                    }
                    if (mNeedAlert) {
                        mSelectedNavi = 0;
                        naviAlertDialog.show();
                    } else {
                        startMain();
                    }
                } else if (selectedId == R.id.item_coupon) {
                    if (mNeedAlert) {
                        mSelectedNavi = 1;
                        naviAlertDialog.show();
                    } else {
                        startCoupon();
                    }
                } else if (selectedId == R.id.item_hosuu) {
                    if (mNeedAlert) {
                        mSelectedNavi = 2;
                        naviAlertDialog.show();
                    } else {
                        startStep();
                    }
                } else if (selectedId == R.id.item_map) {
                    if (mNeedAlert) {
                        mSelectedNavi = 3;
                        naviAlertDialog.show();
                    } else {
                        startStamp();
                    }
                } else if (selectedId == R.id.item_news) {
                    if (mNeedAlert) {
                        mSelectedNavi = 4;
                        naviAlertDialog.show();
                    } else {
                        startOshirase();
                    }
                }
                // Returning false keeps the tapped item from being shown as selected, so the
                // highlight stays on the current tab while the new screen opens or the dialog
                // asks.
                return false;
            }
        });
    }

    /**
     * The default false means initBottomNavigation without needAlert launches screens directly.
     */
    private boolean mNeedAlert = false;

    private void startMain() {
        Intent intent = new Intent(RnbBaseActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task, dropping the
        // activities above it and handing it the intent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void startCoupon() {
        Intent intent = new Intent(RnbBaseActivity.this, CouponActivity.class);
        startActivity(intent);
        // The main screen stays in the back stack, while other screens finish after the launch so
        // that Back from the new screen skips them.
        if (!isMainActivity) finish();
    }

    private void startStep() {

        SharedPreferences pref = SpAppPref.getPref(this);
        // A missing flag counts as available, so the sensor-based page is the default.
        boolean step_available = pref.getBoolean("sp.stepsensor.available", true);

       final String uuid = pref.getString("rnb_id", "");
       final String login_point_user = pref.getString("pointUserName", "");

        if(step_available){

            Intent intent = new Intent(RnbBaseActivity.this, WebHosuuActivity.class);
            String urlCanHosuu = "https://api.channel-app.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid="+uuid;

            // The encoded user_name is appended only for a point-login user.
            if (!"".equals(login_point_user)) {
                urlCanHosuu += "&user_name="+Uri.encode(login_point_user);
            }

            intent.putExtra("url", urlCanHosuu);

            startActivity(intent);
            if (!isMainActivity) {
                finish();
            }
        }else{
            // The manual page gets only type=2 and uuid, and this path never finishes the current
            // screen, even when it is not the main one.
            Intent intent = new Intent(RnbBaseActivity.this, WebManualHosuuActivity.class);
            String urlManual = "https://api.channel-app.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid="+uuid;
            intent.putExtra("url", urlManual);
            startActivity(intent);
        }
    }

    private void startMap() {
        Intent intent = new Intent(RnbBaseActivity.this, WebViewActivity.class);
        intent.putExtra("url", "https://api.channel-app.example/app/SpAppMng/web/shop_map/map.php");
        startActivity(intent);
        if (!isMainActivity) {
            finish();
        }
    }
    private void startStamp() {
        Intent intent = new Intent(RnbBaseActivity.this, WebStamprallyActivity.class);
        intent.putExtra("url", "https://api.channel-app.example/app/SpAppMng/web/stamprally/stamprally_list.php");
        startActivity(intent);
        if (!isMainActivity) {
            finish();
        }
    }

    private void startOshirase() {
        Intent intent = new Intent(RnbBaseActivity.this, NotificationHistoryActivity.class);
        intent.putExtra("tab_mode", "info");
        startActivity(intent);

        if (!isMainActivity) {
            finish();
        }
    }
}
