/*
 * Shows and saves the push-notification settings: the push on-off switch, two badge switches, a
 * warning city chosen from a list fetched from the server, the weekday schedule and time of the
 * timed report, and sixteen warning-type checkboxes. onCreate fills the controls from
 * SharedPreferences obtained through SpAppPref, while the city list loads in a background task and
 * its spinner is built once the reply arrives. The OK button runs setSettingData, which writes the
 * switches, spinners, schedule and warning-type boxes back under the same preference keys, commits
 * them, builds a JSON payload from those preferences through PushSettingManager and passes it to
 * uploadTokenData. A successful upload shows a dialog that, when the screen was opened in
 * warning-city mode or with a target extra, moves on to MainActivity.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.PushSettingManager;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPushActivity extends RnbBaseActivity {

    /**
     * True when StringUtils.isEmptyTrm reports the "target" extra as not empty; after a successful
     * save it makes the completion dialog go on to MainActivity.
     */
    boolean setMain;
    /**
     * Being a final false constant, every if (DEBUG) log call in this class is skipped.
     */
    private final boolean DEBUG = false;
    private final String TAG = "SettingsPushActivity";
    /**
     * Intent extra key; when the boolean under it is true, onCreate sets the screen up in
     * warning-city mode.
     */
    public static final String INTENT_ACTION_EXTRA_FLAG = "settingWarningCity";

    private FirebaseAnalytics mFirebaseAnalytics;

    PairAdapter cityAdapter;
    /**
     * Replaced by the filtered server list once the city download parses; each entry holds the
     * city code at index 0 and the city name at index 1.
     */
    private ArrayList<String[]> mCityList = new ArrayList<String[]>();
    SwitchCompat selectStatusSwitch;
    SwitchCompat  selectIconBadgeSwitch;

    SwitchCompat  selectBottomBadgeSwitch;
    Spinner selectCitySpinner;
    private CheckBox mCheckBox_teiji_push;
    private CheckBox mCheckBox_teiji_mon;
    private CheckBox mCheckBox_teiji_tue;
    private CheckBox mCheckBox_teiji_wed;
    private CheckBox mCheckBox_teiji_thu;
    private CheckBox mCheckBox_teiji_fri;
    private CheckBox mCheckBox_teiji_sat;
    private CheckBox mCheckBox_teiji_sun;
    private CheckBox mCheckBox_push_jc01;
    private CheckBox mCheckBox_push_jc02;
    private CheckBox mCheckBox_push_jc03;
    private CheckBox mCheckBox_push_jc04;
    private CheckBox mCheckBox_push_jc05;
    private CheckBox mCheckBox_push_jc06;
    private CheckBox mCheckBox_push_jc07;
    private CheckBox mCheckBox_push_jc08;
    private CheckBox mCheckBox_push_jc09;
    private CheckBox mCheckBox_push_jc10;
    private CheckBox mCheckBox_push_jc11;
    private CheckBox mCheckBox_push_jc12;
    private CheckBox mCheckBox_push_jc13;
    private CheckBox mCheckBox_push_jc14;
    private CheckBox mCheckBox_push_jc15;
    private CheckBox mCheckBox_push_jc16;
    private Spinner mSpinner_teiji_time;

    /**
     * Read from the INTENT_ACTION_EXTRA_FLAG extra; false when that extra is absent.
     */
    boolean warningCity;

    public SettingsPushActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_push);
        initBottomNavigation(0, false);

        // Without a network the dialog's OK closes the screen and nothing below runs, so no
        // control is bound and the OK button gets no listener.
        if (RnbModel.checkNetwork(this) == false) {
            showServerErrorDialog();
            return;
        }

        Intent intent = getIntent();
        String mainActivity = intent.getStringExtra("target");

        // In warning-city mode the default-city notice is shown and the bottom navigation is
        // hidden; the header back button is also hidden further down.
        warningCity = intent.getBooleanExtra(INTENT_ACTION_EXTRA_FLAG, false);
        if (warningCity) {
            findViewById(R.id.defaultCityInfo).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_nav).setVisibility(View.GONE);
        }

        if (StringUtils.isEmptyTrm(mainActivity)) {
            setMain = false;
        } else {
            setMain = true;
        }
        // Filled only when the city download succeeds; it is created here so the background task
        // can add entries to it later.
        cityAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
        final ImageView rightButton = (ImageView) findViewById(R.id.btnHeaderBack);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (warningCity) {
            rightButton.setVisibility(View.GONE);
        }

        final ImageView settingPushOK = (ImageView) findViewById(R.id.settingPushOK);
        // Saving does nothing until the city spinner exists, which happens only after the city
        // list has loaded; see the guard at the start of setSettingData.
        settingPushOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setSettingData();
            }
        });

        createStatusSpinner();

        // 創建城市選擇
        createCitySpinner();

        // 创建定时情报
        initCheckBox_push_teiji();
        initCheckBox_teiji_sun();
        initCheckBox_teiji_mon();
        initCheckBox_teiji_tue();
        initCheckBox_teiji_wed();
        initCheckBox_teiji_thu();
        initCheckBox_teiji_fri();
        initCheckBox_teiji_sat();
        initSpinner_teiji_time();

        // 预警情报
        initCheckBox_push_jc();

        // The select-all box is neither loaded from nor saved to preferences; it only copies its
        // own state onto the sixteen warning-type boxes.
        final CheckBox checkBox_push_jc_all = (CheckBox) findViewById(R.id.setting_push_jc_all);

        // A click listener reacts to taps on the box itself, not to programmatic setChecked calls,
        // so only user taps spread its state to the other boxes.
        checkBox_push_jc_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox_push_jc_all.isChecked()) {
                    mCheckBox_push_jc01.setChecked(true);
                    mCheckBox_push_jc02.setChecked(true);
                    mCheckBox_push_jc03.setChecked(true);
                    mCheckBox_push_jc04.setChecked(true);
                    mCheckBox_push_jc05.setChecked(true);
                    mCheckBox_push_jc06.setChecked(true);
                    mCheckBox_push_jc07.setChecked(true);
                    mCheckBox_push_jc08.setChecked(true);
                    mCheckBox_push_jc09.setChecked(true);
                    mCheckBox_push_jc10.setChecked(true);
                    mCheckBox_push_jc11.setChecked(true);
                    mCheckBox_push_jc12.setChecked(true);
                    mCheckBox_push_jc13.setChecked(true);
                    mCheckBox_push_jc14.setChecked(true);
                    mCheckBox_push_jc15.setChecked(true);
                    mCheckBox_push_jc16.setChecked(true);

                } else {
                    mCheckBox_push_jc01.setChecked(false);
                    mCheckBox_push_jc02.setChecked(false);
                    mCheckBox_push_jc03.setChecked(false);
                    mCheckBox_push_jc04.setChecked(false);
                    mCheckBox_push_jc05.setChecked(false);
                    mCheckBox_push_jc06.setChecked(false);
                    mCheckBox_push_jc07.setChecked(false);
                    mCheckBox_push_jc08.setChecked(false);
                    mCheckBox_push_jc09.setChecked(false);
                    mCheckBox_push_jc10.setChecked(false);
                    mCheckBox_push_jc11.setChecked(false);
                    mCheckBox_push_jc12.setChecked(false);
                    mCheckBox_push_jc13.setChecked(false);
                    mCheckBox_push_jc14.setChecked(false);
                    mCheckBox_push_jc15.setChecked(false);
                    mCheckBox_push_jc16.setChecked(false);
                }
            }
        });
    }

    /**
     * Used both when there is no network and when the city download or its parsing fails; pressing
     * OK closes the whole screen.
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        if (DEBUG) Log.d(TAG, "showServerErrorDialog.xml");
        dialog.setMessage(R.string.alert_message_network_error);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsPushActivity.this.finish();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }


    private void createStatusSpinner() {
        // 推送開關
        selectStatusSwitch = (SwitchCompat)findViewById(R.id.settingPushStatus);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        // PUSH_STATUS is stored as the string "1" or "0"; a missing key reads as "1", so push
        // starts on, and any stored value other than "1" shows as off.
        String data = pref.getString("PUSH_STATUS", "1");
        if ("1".equals(data)) {
            selectStatusSwitch.setChecked(true);
        } else {
            selectStatusSwitch.setChecked(false);
        }

        // 桌面紅點開關
        selectIconBadgeSwitch = (SwitchCompat)findViewById(R.id.settingIconBadgeStatus);
        pref = SpAppPref.getPref(SettingsPushActivity.this);
        // Both badge switches default to on when their key has never been saved.
        boolean data2 = pref.getBoolean("ICON_BADGE_STATUS", true);
        selectIconBadgeSwitch.setChecked(data2);

        // 下部バッジ表示
        selectBottomBadgeSwitch = (SwitchCompat)findViewById(R.id.settingBottomBadgeStatus);
        pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data3 = pref.getBoolean("BOTTOM_BADGE_STATUS",true);
        selectBottomBadgeSwitch.setChecked(data3);
    }



    private void createCitySpinner() {
        // Read before the task starts so the saved city code is ready to match once the list
        // arrives; it is empty when no city was saved.
        SharedPreferences pref2 = SpAppPref.getPref(SettingsPushActivity.this);
        final String getCity = pref2.getString("WARNING", "");

        // Runs on the thread pool executor rather than the serial default, so it does not wait
        // behind other AsyncTasks; onPostExecute then builds the spinner on the main thread.
        new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... arguments) {
                final String uri = "https://ap.station.example/app/SpAppMng/json2/CitySend.php";
                String restResult = null;

                HttpManager manager = new HttpManager();

                try {
                    // An IOException is logged and turned into null, which onPostExecute treats as
                    // a server error.
                    restResult = manager.doGet(uri);
                } catch (IOException err) {
                    Log.e(TAG, err.getMessage(), err);
                    return null;
                }

                return restResult;
            }

            protected void onPostExecute(String data) {

                if (data == null) {
                    showServerErrorDialog();
                    return;
                }

                try {
                    // A JSONException from parsing lands in the catch below and shows the error
                    // dialog; entries whose citycode is missing or empty are skipped.
                    JSONArray jsonArray = new JSONArray(data);
                    ArrayList<String[]> list = new ArrayList<String[]>();

                    for (int i = 0, iCount = jsonArray.length(); i < iCount; i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                        String citycode = JSONUtils.optString(jsonObj, "citycode", "");
                        if (citycode.equals("")) {
                            continue;
                        }

                        String cityname = JSONUtils.optString(jsonObj, "cityname", "");
                        // Only codes whose first two characters are "38" are kept: for example
                        // "380001" is listed and "130001" is dropped.
                        String pref = citycode.substring(0, 2);
                        if ("38".equals(pref)) {
                            list.add(new String[] { citycode, cityname });
                        }
                    }
                    mCityList = list;
                    // Stays 0, the first city, when the saved code matches no entry, including
                    // when nothing was saved. Example: saved "380002" with list codes "380001",
                    // "380002", "380003" gives nowPos 1.
                    int nowPos = 0;
                    if (mCityList != null) {
                        if ("999999".equals(getCity)) {
                        }
                        for (int i = 0; i < mCityList.size(); i++) {
                            // Entries are added in list order, so index i in mCityList is position
                            // i in the spinner and nowPos can be used directly.
                            cityAdapter.add(new com.jallaVia.adapter.KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
                            if (getCity.equals(mCityList.get(i)[0])) {
                                nowPos = i;
                            }

                        }
                    }


                    cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

                    // Assigned only here, after a successful load; until then setSettingData
                    // returns without saving anything.
                    selectCitySpinner = (Spinner)findViewById(R.id.settingCity);
                    selectCitySpinner.setAdapter(cityAdapter);

                    selectCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    selectCitySpinner.setAdapter(cityAdapter);
                    // Applied after the adapter is attached, so the chosen position already exists
                    // in the spinner.
                    selectCitySpinner.setSelection(nowPos);

                } catch (JSONException err) {
                    showServerErrorDialog();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 定期情报checkBox
     */
    private void initCheckBox_push_teiji() {
        mCheckBox_teiji_push = (CheckBox) findViewById(R.id.setting_push_teiji_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        // The timed-report box and each weekday box below default to on when their key has never
        // been saved.
        boolean data = pref.getBoolean("PUSH_TEIJI", true);
        mCheckBox_teiji_push.setChecked(data);
    }

    /**
     * 周日定期情报checkBox
     */
    private void initCheckBox_teiji_sun() {
        mCheckBox_teiji_sun = (CheckBox) findViewById(R.id.setting_teiji_sun_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data = pref.getBoolean("TEIJI_SUN", true);
        mCheckBox_teiji_sun.setChecked(data);
    }

    /**
     * 周一定期情报checkBox
     */
    private void initCheckBox_teiji_mon() {
        mCheckBox_teiji_mon = (CheckBox) findViewById(R.id.setting_teiji_mon_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data = pref.getBoolean("TEIJI_MON", true);
        mCheckBox_teiji_mon.setChecked(data);
    }

    /**
     * 周二定期情报checkBox
     */
    private void initCheckBox_teiji_tue() {
        mCheckBox_teiji_tue = (CheckBox) findViewById(R.id.setting_teiji_tue_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data = pref.getBoolean("TEIJI_TUE", true);
        mCheckBox_teiji_tue.setChecked(data);
    }

    /**
     * 周三定期情报checkBox
     */
    private void initCheckBox_teiji_wed() {
        mCheckBox_teiji_wed = (CheckBox) findViewById(R.id.setting_teiji_wed_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data = pref.getBoolean("TEIJI_WED", true);
        mCheckBox_teiji_wed.setChecked(data);
    }

    /**
     * 周四定期情报checkBox
     */
    private void initCheckBox_teiji_thu() {
        mCheckBox_teiji_thu = (CheckBox) findViewById(R.id.setting_teiji_thu_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data = pref.getBoolean("TEIJI_THU", true);
        mCheckBox_teiji_thu.setChecked(data);
    }

    /**
     * 周五定期情报checkBox
     */
    private void initCheckBox_teiji_fri() {
        mCheckBox_teiji_fri = (CheckBox) findViewById(R.id.setting_teiji_fri_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data = pref.getBoolean("TEIJI_FRI", true);
        mCheckBox_teiji_fri.setChecked(data);
    }

    /**
     * 周六定期情报checkBox
     */
    private void initCheckBox_teiji_sat() {
        mCheckBox_teiji_sat = (CheckBox) findViewById(R.id.setting_teiji_sat_cb);
        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        boolean data = pref.getBoolean("TEIJI_SAT", true);
        mCheckBox_teiji_sat.setChecked(data);
    }

    /**
     * 定期情报时间Spinner
     */
    private void initSpinner_teiji_time() {
        PairAdapter timeAdapter = new PairAdapter(SettingsPushActivity.this, R.layout.rnb_spinner_blue);
        // Each key equals its entry's position, which lets TEIJI_TIME act both as the saved key
        // and as the spinner index: choosing "7:30" saves 1, and a stored 1 restores position 1.
        timeAdapter.add(new com.jallaVia.adapter.KeyValuePair("0", "7:00"));
        timeAdapter.add(new com.jallaVia.adapter.KeyValuePair("1", "7:30"));
        timeAdapter.add(new com.jallaVia.adapter.KeyValuePair("2", "8:00"));

        timeAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

        mSpinner_teiji_time = ((Spinner) findViewById(R.id.setting_teiji_time_sp));
        mSpinner_teiji_time.setAdapter(timeAdapter);

        mSpinner_teiji_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        // Defaults to 0, the first time slot, when nothing has been saved.
        int data =  pref.getInt("TEIJI_TIME", 0);
        mSpinner_teiji_time.setSelection(data);
    }

    /**
     * 预警情报checkbox
     */
    private void initCheckBox_push_jc() {
        mCheckBox_push_jc01 = (CheckBox) findViewById(R.id.setting_push_jc01);
        mCheckBox_push_jc02 = (CheckBox) findViewById(R.id.setting_push_jc02);
        mCheckBox_push_jc03 = (CheckBox) findViewById(R.id.setting_push_jc03);
        mCheckBox_push_jc04 = (CheckBox) findViewById(R.id.setting_push_jc04);
        mCheckBox_push_jc05 = (CheckBox) findViewById(R.id.setting_push_jc05);
        mCheckBox_push_jc06 = (CheckBox) findViewById(R.id.setting_push_jc06);
        mCheckBox_push_jc07 = (CheckBox) findViewById(R.id.setting_push_jc07);
        mCheckBox_push_jc08 = (CheckBox) findViewById(R.id.setting_push_jc08);
        mCheckBox_push_jc09 = (CheckBox) findViewById(R.id.setting_push_jc09);
        mCheckBox_push_jc10 = (CheckBox) findViewById(R.id.setting_push_jc10);
        mCheckBox_push_jc11 = (CheckBox) findViewById(R.id.setting_push_jc11);
        mCheckBox_push_jc12 = (CheckBox) findViewById(R.id.setting_push_jc12);
        mCheckBox_push_jc13 = (CheckBox) findViewById(R.id.setting_push_jc13);
        mCheckBox_push_jc14 = (CheckBox) findViewById(R.id.setting_push_jc14);
        mCheckBox_push_jc15 = (CheckBox) findViewById(R.id.setting_push_jc15);
        mCheckBox_push_jc16 = (CheckBox) findViewById(R.id.setting_push_jc16);

        SharedPreferences pref = SpAppPref.getPref(SettingsPushActivity.this);
        // Every warning type defaults to off when never saved, unlike the timed-report boxes.
        boolean data_jc01 = pref.getBoolean("push_jc01", false);
        boolean data_jc02 = pref.getBoolean("push_jc02", false);
        boolean data_jc03 = pref.getBoolean("push_jc03", false);
        boolean data_jc04 = pref.getBoolean("push_jc04", false);
        boolean data_jc05 = pref.getBoolean("push_jc05", false);
        boolean data_jc06 = pref.getBoolean("push_jc06", false);
        boolean data_jc07 = pref.getBoolean("push_jc07", false);
        boolean data_jc08 = pref.getBoolean("push_jc08", false);
        boolean data_jc09 = pref.getBoolean("push_jc09", false);
        boolean data_jc10 = pref.getBoolean("push_jc10", false);
        boolean data_jc11 = pref.getBoolean("push_jc11", false);
        boolean data_jc12 = pref.getBoolean("push_jc12", false);
        boolean data_jc13 = pref.getBoolean("push_jc13", false);
        boolean data_jc14 = pref.getBoolean("push_jc14", false);
        boolean data_jc15 = pref.getBoolean("push_jc15", false);
        boolean data_jc16 = pref.getBoolean("push_jc16", false);


        mCheckBox_push_jc01.setChecked(data_jc01);
        mCheckBox_push_jc02.setChecked(data_jc02);
        mCheckBox_push_jc03.setChecked(data_jc03);
        mCheckBox_push_jc04.setChecked(data_jc04);
        mCheckBox_push_jc05.setChecked(data_jc05);
        mCheckBox_push_jc06.setChecked(data_jc06);
        mCheckBox_push_jc07.setChecked(data_jc07);
        mCheckBox_push_jc08.setChecked(data_jc08);
        mCheckBox_push_jc09.setChecked(data_jc09);
        mCheckBox_push_jc10.setChecked(data_jc10);
        mCheckBox_push_jc11.setChecked(data_jc11);
        mCheckBox_push_jc12.setChecked(data_jc12);
        mCheckBox_push_jc13.setChecked(data_jc13);
        mCheckBox_push_jc14.setChecked(data_jc14);
        mCheckBox_push_jc15.setChecked(data_jc15);
        mCheckBox_push_jc16.setChecked(data_jc16);


    }



    private void setSettingData() {
        // Returns when the city list never loaded or produced no selected item; nothing is saved
        // and the screen stays as it is.
        if (selectCitySpinner == null || selectCitySpinner.getSelectedItem() == null) {
            return;
        }
        SharedPreferences pref = SpAppPref.getPref(this);
        SharedPreferences.Editor editor = pref.edit();

        // save push status
        editor.putString("PUSH_STATUS", selectStatusSwitch.isChecked() ? "1" : "0");
        editor.putBoolean("ICON_BADGE_STATUS",selectIconBadgeSwitch.isChecked());
        editor.putBoolean("BOTTOM_BADGE_STATUS",selectBottomBadgeSwitch.isChecked());
        // The worker is started or stopped right away from the icon badge switch, before the
        // preferences are committed.
        if (selectIconBadgeSwitch.isChecked()){
            ((Globals)getApplication()).startOshiraseWorker();
        }else{
            ((Globals)getApplication()).stopOshiraseWorker();
        }

        // 時間帯を固定化
        editor.putString("PUSH_START_TIME", "00:00");
        // The push window is always written as the whole day, replacing whatever was stored
        // before.
        editor.putString("PUSH_END_TIME", "24:00");

        // 保存城市
        KeyValuePair v2 = (KeyValuePair) selectCitySpinner.getSelectedItem();
        // Stores the city code from the adapter entry, the same value createCitySpinner matches on
        // the next visit.
        editor.putString("WARNING", v2.getKey());

        editor.putBoolean("PUSH_TEIJI", this.mCheckBox_teiji_push.isChecked());
        editor.putBoolean("TEIJI_SUN", this.mCheckBox_teiji_sun.isChecked());
        editor.putBoolean("TEIJI_MON", this.mCheckBox_teiji_mon.isChecked());
        editor.putBoolean("TEIJI_TUE", this.mCheckBox_teiji_tue.isChecked());
        editor.putBoolean("TEIJI_WED", this.mCheckBox_teiji_wed.isChecked());
        editor.putBoolean("TEIJI_THU", this.mCheckBox_teiji_thu.isChecked());
        editor.putBoolean("TEIJI_FRI", this.mCheckBox_teiji_fri.isChecked());
        editor.putBoolean("TEIJI_SAT", this.mCheckBox_teiji_sat.isChecked());
        KeyValuePair v3 = (KeyValuePair) mSpinner_teiji_time.getSelectedItem();
        // Parses the selected entry's key, which here is "0", "1" or "2", so the stored int is
        // also the spinner position restored later.
        editor.putInt("TEIJI_TIME", Integer.valueOf(v3.getKey()));

        // 保存预警情报状态
        editor.putBoolean("push_jc01", this.mCheckBox_push_jc01.isChecked());
        editor.putBoolean("push_jc02", this.mCheckBox_push_jc02.isChecked());
        editor.putBoolean("push_jc03", this.mCheckBox_push_jc03.isChecked());
        editor.putBoolean("push_jc04", this.mCheckBox_push_jc04.isChecked());
        editor.putBoolean("push_jc05", this.mCheckBox_push_jc05.isChecked());
        editor.putBoolean("push_jc06", this.mCheckBox_push_jc06.isChecked());
        editor.putBoolean("push_jc07", this.mCheckBox_push_jc07.isChecked());
        editor.putBoolean("push_jc08", this.mCheckBox_push_jc08.isChecked());
        editor.putBoolean("push_jc09", this.mCheckBox_push_jc09.isChecked());
        editor.putBoolean("push_jc10", this.mCheckBox_push_jc10.isChecked());
        editor.putBoolean("push_jc11", this.mCheckBox_push_jc11.isChecked());
        editor.putBoolean("push_jc12", this.mCheckBox_push_jc12.isChecked());
        editor.putBoolean("push_jc13", this.mCheckBox_push_jc13.isChecked());
        editor.putBoolean("push_jc14", this.mCheckBox_push_jc14.isChecked());
        editor.putBoolean("push_jc15", this.mCheckBox_push_jc15.isChecked());
        editor.putBoolean("push_jc16", this.mCheckBox_push_jc16.isChecked());

        // Marks the first setup as done whenever the user saves on this screen.
        editor.putBoolean("FIRST_SETTING", false);

        // commit writes synchronously, so the preferences that getPushJson reads just below
        // already hold the new values.
        editor.commit();

        // データを送信
        JSONObject json = PushSettingManager.getPushJson(pref);

        // When getPushJson returns null the settings stay saved locally and the screen closes
        // without an upload.
        if (json != null) {
            uploadTokenData(json);
        } else {
            finish();
        }
    }

    /**
     * Sends the settings JSON as an upload field "TK" named tokenData.txt. On success the
     * completion dialog is shown. On failure the settings are already saved locally, a short
     * network error notice is shown, and the screen stays open.
     */
    private void uploadTokenData(JSONObject json) {
        // The JSON text is passed as the task's single argument and read back as values[0].
        new AsyncTask<String, Void, String>() {

            protected String doInBackground(String... values) {
                String jsonString = values[0];

                final String uri = "https://ap.station.example/app/SpAppMng/json/TokenRcvAndroid.php";
                String restResult = null;

                HttpManager manager = new HttpManager();

                try {
                    // The payload is the JSON text encoded with the platform default charset.
                    restResult = manager.doFileUpload(uri, "TK", "tokenData.txt", jsonString.getBytes());
                } catch (IOException err) {
                    Log.e(TAG, err.getMessage(), err);
                    return null;
                }

                return restResult;
            }

            protected void onPostExecute(String data) {
                if (data == null) {
                    if (DEBUG) Log.d(TAG, "uploadTokenData error");
                    // Only this notice is shown on failure; the local save done by setSettingData
                    // stands.
                    Toast.makeText(SettingsPushActivity.this, R.string.alert_message_network_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // 更新時間をリセットして1日1回更新が走らないように
                FcmTokenChecker.updateTokenLastSendDateNow(SettingsPushActivity.this);
                // Reached for any non-null server reply; its content is not examined.
                showCompleteDialog();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json.toString());
    }

    private void showCompleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        if (DEBUG) Log.d(TAG, "showCompleteDialog.xml");
        dialog.setMessage("設定情報を保存しました。");
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 初回に都市選択でSubActivityの場合、設定後にMainに戻る
                if (warningCity || setMain) {
                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Only the MENU key press is consumed; its key release and every other key go to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reports this screen under the TAG name each time it becomes visible, including on return
        // from another screen.
        mFirebaseAnalytics.setCurrentScreen(this, TAG, null );
    }
}
