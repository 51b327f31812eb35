/*
 * Runs a first-launch setup form that collects profile, address, alert-area, weather-area and
 * notification choices, saves them to the preferences returned by SpAppPref, and then opens
 * MainActivity. onCreate wires up a two-page form and chains two background downloads, prefecture
 * data first and city data second. The address, weather-area and alert-area spinners are built
 * only after both downloads succeed. The entry button does nothing until those spinners exist; it
 * then requires the terms checkbox and a valid mail address if one was typed, and setSettingData
 * writes every field in one commit. The committed preferences then feed Firebase user properties
 * and, when PushSettingManager returns JSON, a background upload.
 */
package com.jallaVia.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.util.AppVersion;
import com.jallaVia.util.FirebaseUserPropety;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.PushSettingManager;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFirstActivity extends Activity {
	private final boolean DEBUG = false;
	private final String TAG = SettingsFirstActivity.class.getSimpleName();

	/**
	 * Built by createHomeAlertDialog, which runs only after the network check passes. When
	 * onCreate returns early this stays null, and onKeyDown then falls back to the default back
	 * handling.
	 */
	AlertDialog.Builder dispHomeDialog;
	EditText nameText;
	EditText contributionNameText;
	EditText zipcodeText;
	EditText cityText;
	EditText townText;
	EditText roomText;
	EditText mailText;
	EditText telText;
	EditText birthDateText;
	Spinner selectAddrPrefSpinner;
	Spinner selectAddrCitySpinner;
	Spinner selectSexSpinner;
	Spinner selectConstellationSpinner;
    Spinner selectCitySpinner;
    Spinner selectWeatherAreaSpinner;
	DatePickerDialog birthDateDialog;
	boolean isFirstSetCity;
	boolean isYouTubeLive;
	/**
	 * addrCityAdapter and weatherAreaAdapter are created in createAddrAreaSpinner. cityAdapter is
	 * created in onCreate, before the downloads start, so that createCitySpinner can fill it
	 * later.
	 */
	PairAdapter addrCityAdapter;
	PairAdapter weatherAreaAdapter;
	PairAdapter cityAdapter;
	AlertDialog.Builder inputErrDialog;
	String inputErrMsg;
	private CheckBox termsOfServiceCheck;
	private TextView termsOfServiceLink;
	AlertDialog.Builder termsDialog;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * Each entry is a {code, name} pair. mPrefList starts empty, so the empty check in
	 * loadCityData also catches a prefecture step that never stored data. mCityList holds only the
	 * city entries whose code starts with "38".
	 */
	private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
	private ArrayList<String[]> mCityList = new ArrayList<String[]>();
	private String[] mPointNames = null;
	private String[] mPointCodes = null;
	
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

	//定時プッシュ通知用
	private CheckBox mCheckBox_teiji_push;
	private CheckBox mCheckBox_teiji_sun;
	private CheckBox mCheckBox_teiji_mon;
	private CheckBox mCheckBox_teiji_tue;
	private CheckBox mCheckBox_teiji_wed;
	private CheckBox mCheckBox_teiji_thu;
	private CheckBox mCheckBox_teiji_fri;
	private CheckBox mCheckBox_teiji_sat;
	private Spinner mSpinner_teiji_time;

	//Android 13の通知パーミッションエラーダイアログ表示済みフラグ
	private boolean isPushPermissionDialogDisp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained before the network check so that onStart can use it even when the rest of setup
		// is skipped.
		this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_first);

        // With no network, this shows the dialog whose OK button finishes the activity, then
        // returns before any view, listener, dialog or download is set up.
        if(!RnbModel.checkNetwork(this)){
            showServerErrorDialog();
            return;
        }

        isYouTubeLive = getIntent().getBooleanExtra("isYouTubeLive", false);
		isFirstSetCity = true;
		cityAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);

		// 名前
		nameText = findViewById(R.id.settingFirstNameEdit);
		contributionNameText = findViewById(R.id.settingFirstContributionNameEdit);
		zipcodeText = findViewById(R.id.settingFirstZipcodeEdit);
		cityText = findViewById(R.id.settingFirstAddrCity);
		townText = findViewById(R.id.settingFirstAddrTownEdit);
		roomText = findViewById(R.id.settingFirstAddrRoomEdit);
		mailText = findViewById(R.id.settingFirstMailEdit);
		telText = findViewById(R.id.settingFirstTelEdit);
		birthDateText = findViewById(R.id.settingFirstBirthDateEdit);

		// 次へボタンを設定
		ImageView setupNextBt = this.findViewById(R.id.settingFirstPushNext);
		// Both pages live in this one activity. Moving to page two swaps layout visibility,
		// changes the title, and scrolls back to the top, because the scroll position would
		// otherwise carry over from page one.
		setupNextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.pageTitleText)).setText("初回起動設定-2");
				findViewById(R.id.settingFirstLayou1).setVisibility(View.GONE);
				findViewById(R.id.settingFirstLayou2).setVisibility(View.VISIBLE);
				ScrollView v2 = findViewById(R.id.settingFirstScrollView);
				v2.scrollTo(0, 0);
			}
		});

		this.termsOfServiceLink = findViewById(R.id.termsLink);
		termsOfServiceLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsFirstActivity.this, WebViewActivity.class);
				intent.putExtra("title", "利用規約");
				String url = "https://app.station.example/app/SpAppMng/web/terms_of_service.php";
				intent.putExtra("url", url);
				intent.putExtra("hideBottom", true);
				startActivity(intent);
			}
		});
		this.termsOfServiceCheck = findViewById(R.id.termsCheck);

		// 決定ボタン
		ImageView setupEntryBt = this.findViewById(R.id.settingFirstPushOK);

		// Checks run in order: terms consent first, then the mail format. Each failing check shows
		// its dialog and returns, so nothing is saved until every check passes.
		setupEntryBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!SettingsFirstActivity.this.termsOfServiceCheck.isChecked()){
					createTermsDialog();
					termsDialog.show();
					return;
				}

				StringBuilder sb = new StringBuilder();
				// The mail address is optional. It is validated only when StringUtils.isEmptyTrm
				// reports that the text is not empty.
				if(!StringUtils.isEmptyTrm(mailText.getText().toString())){
					if(StringUtils.isInvalidMailAddress(mailText.getText().toString())){
						sb.append(getString(R.string.mail_error));
						// inputErrMsg must be set before createInputErrAlertDialog, because the
						// builder copies the message when it is created.
						inputErrMsg = sb.toString();
						createInputErrAlertDialog();
						inputErrDialog.show();
						return;
					}
				}
				// 設定データ
				if (selectCitySpinner == null) {
					return;
				}
				// Saving happens before finish(). setSettingData reads every spinner and checkbox
				// on this screen.
				setSettingData();
				// メイン画面へ移動
				Intent intent = new Intent(getApplication(), MainActivity.class);
				intent.putExtra("isYouTubeLive", isYouTubeLive);
				startActivity(intent);
				finish();
			}
		});

        loadPrefData();

		// 生年月日
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based, hence the +1. For example, a month value of 0 with day 5
		// of year 2001 shows as 2001年1月5日.
		birthDateText.setText(year + "年" + (month + 1) + "月" + day + "日");

		// The dialog starts on today's date. setSettingData reads the dialog's DatePicker, not
		// this text, so onDateSet must keep the text in step with the picker.
		birthDateDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light,
				new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				birthDateText.setText(year + "年" + (month + 1) + "月" + day + "日");
			}
		}, year, month, day);

		birthDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthDateDialog.show();
			}
		});
		
		// 性別
		createSexSpinner();
		// 星座
		createConstellationList();
		// 初期画面への戻るダイアログ
		createHomeAlertDialog();

		//定時プッシュ通知
		initCheckBox_push_teiji();
		initCheckBox_teiji_sun();
		initCheckBox_teiji_mon();
		initCheckBox_teiji_tue();
		initCheckBox_teiji_wed();
		initCheckBox_teiji_thu();
		initCheckBox_teiji_fri();
		initCheckBox_teiji_sat();
		initSpinner_teiji_time();

		//jc通信
		mCheckBox_push_jc01 = this.findViewById(R.id.setting_push_jc01);
		mCheckBox_push_jc02 = this.findViewById(R.id.setting_push_jc02);
		mCheckBox_push_jc03 = this.findViewById(R.id.setting_push_jc03);
		mCheckBox_push_jc04 = this.findViewById(R.id.setting_push_jc04);
		mCheckBox_push_jc05 = this.findViewById(R.id.setting_push_jc05);
		mCheckBox_push_jc06 = this.findViewById(R.id.setting_push_jc06);
		mCheckBox_push_jc07 = this.findViewById(R.id.setting_push_jc07);
		mCheckBox_push_jc08 = this.findViewById(R.id.setting_push_jc08);
		mCheckBox_push_jc09 = this.findViewById(R.id.setting_push_jc09);
		mCheckBox_push_jc10 = this.findViewById(R.id.setting_push_jc10);
		mCheckBox_push_jc11 = this.findViewById(R.id.setting_push_jc11);
		mCheckBox_push_jc12 = this.findViewById(R.id.setting_push_jc12);
		mCheckBox_push_jc13 = this.findViewById(R.id.setting_push_jc13);
		mCheckBox_push_jc14 = this.findViewById(R.id.setting_push_jc14);
		mCheckBox_push_jc15 = this.findViewById(R.id.setting_push_jc15);
		mCheckBox_push_jc16 = this.findViewById(R.id.setting_push_jc16);

		//jc通信：全て選択チェックボックス初期化
		final CheckBox checkBox_push_jc_all = this.findViewById(R.id.setting_push_jc_all);
		// Applies the select-all box's new state to all sixteen checkboxes. Ticking an individual
		// box does not change the select-all box.
		checkBox_push_jc_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkBox_push_jc_all.isChecked()){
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
	 * Shared by the no-network case, failed downloads, unparsable JSON and an empty prefecture
	 * list. Its OK button finishes the activity, so setup cannot go on without the server data.
	 */
	private void showServerErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
        builder.create().show();
    }

    /**
     * 都道府県のデータを、サーバーから取得する。
     */
    private void loadPrefData() {
        // The GET runs on a pool thread. An IOException is logged and yields null, which
        // onPostExecute on the main thread turns into the error dialog. The city request starts
        // only from onPostExecute here, so the two requests never overlap.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                String prefUrl = "https://app.station.example/app/SpAppMng/json2/PrefSend.php";
                HttpManager manager = new HttpManager();
                String result = null;
                try {
                    result = manager.doGet(prefUrl);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    showServerErrorDialog();
                    return;
                }
                ArrayList<String[]> prefList = null;
                try {
                    JSONArray prefListJson = new JSONArray(result);
                    ArrayList<String[]> prefList_copy = new ArrayList<String[]>();
                    int prefCnt = prefListJson.length();
                    for (int i = 0; i < prefCnt; i++) {
                        JSONObject prefJson = (JSONObject) prefListJson.get(i);
                        // An entry whose prefcode is missing or empty is skipped. A missing
                        // prefname becomes an empty string.
                        String prefCode = JSONUtils.optString(prefJson, "prefcode", "");
                        if(prefCode.equals("")){
                            continue;
                        }
                        String prefName = JSONUtils.optString(prefJson, "prefname", "");
                        String[] codeAndName = new String[]{prefCode, prefName};
                        prefList_copy.add(codeAndName);
                    }
                    // The list is published only after the whole array has parsed. A JSONException
                    // part-way through therefore leaves mPrefList untouched.
                    prefList = prefList_copy;
                } catch (JSONException e) {
                    showServerErrorDialog();
                    return;
                }
                mPrefList = prefList;
                loadCityData();
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadCityData() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                String cityUrl = "https://app.station.example/app/SpAppMng/json2/CitySend.php";
                HttpManager manager = new HttpManager();
                String result = null;
                try {
                    result = manager.doGet(cityUrl);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    showServerErrorDialog();
                    return;
                }
                ArrayList<String[]> cityList = null;
                try {
                    JSONArray cityListJson = new JSONArray(result);
                    ArrayList<String[]> cityList_copy = new ArrayList<String[]>();
                    int cityCnt = cityListJson.length();
                    for (int i = 0; i < cityCnt; i++) {
                        JSONObject cityJson = (JSONObject)cityListJson.get(i);
                        String cityCode = JSONUtils.optString(cityJson, "citycode", "");
                        if(cityCode.equals("")){
                            continue;
                        }
                        String cityName = JSONUtils.optString(cityJson, "cityname", "");
                        //38で始まるIDの市区だけ、表示する
                        if("38".equals(cityCode.substring( 0, 2 ))){
                            String[] codeAndName = new String[]{cityCode, cityName};
                            cityList_copy.add(codeAndName);
                        }
                    }
                    cityList = cityList_copy;
                } catch (JSONException e) {
                    showServerErrorDialog();
                    return;
                }
                mCityList = cityList;

                // Both lists must be ready before any spinner is built. An empty prefecture list
                // is treated like a failed download.
                if (mPrefList == null || mPrefList.size() == 0) {
                    showServerErrorDialog();
                } else {
                    createAddrAreaSpinner();
                    createCitySpinner();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	// 都道府県
	private void createAddrAreaSpinner() {
		// 都道府県アダプタ作成
		PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
		// The placeholder with an empty key takes position 0, so prefecture index i in mPrefList
		// appears at spinner position i+1. Spinner position 38 therefore maps to mPrefList index
		// 37.
		adapter.add(new KeyValuePair("", "都道府県"));

		for(int i=0; i<mPrefList.size(); i++){
			adapter.add(new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]));
		}
		adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);

		// スピナーにアダプターを設定する
		selectAddrPrefSpinner = findViewById(R.id.settingFirstAddrPrefSp);
		selectAddrPrefSpinner.setAdapter(adapter);
		selectAddrPrefSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 38 hides and clears the free-text city field and shows the city
				// spinner. Any other position hides the spinner and resets it to its placeholder,
				// so setSettingData falls back to the typed city name.
				if (position==Integer.valueOf("38")) {
					cityText.setVisibility(View.GONE);
					cityText.setText("");
					findViewById(R.id.settingFirstAddrCitySpParent).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.settingFirstAddrCitySpParent).setVisibility(View.GONE);
					selectAddrCitySpinner.setSelection(0);
					cityText.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// 市区町村アダプタ作成
		addrCityAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		// The address city adapter gets an empty-key placeholder. The weather adapter gets none,
		// so the weather spinner defaults to the first filtered city.
		addrCityAdapter.add(new KeyValuePair("", "市町村"));
		addrCityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);

        weatherAreaAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
        weatherAreaAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

		for(int i=0; i<mCityList.size(); i++){
            addrCityAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
            weatherAreaAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
		}
		// スピナーにアダプターを設定する
		selectAddrCitySpinner = findViewById(R.id.settingFirstAddrCitySp);
		selectAddrCitySpinner.setAdapter(addrCityAdapter);
		selectAddrCitySpinner.setSelection(0);
		selectAddrCitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// The prefecture spinner starts on position 38. selectAddrCitySpinner is assigned just
		// above, so the listener can reach it when it handles that selection.
		selectAddrPrefSpinner.setSelection(Integer.valueOf("38"));

        //天気予報設定のスピナーを設定
        selectWeatherAreaSpinner = findViewById(R.id.settingFirstWeatherArea);
        selectWeatherAreaSpinner.setAdapter(weatherAreaAdapter);
        selectWeatherAreaSpinner.setSelection(0);
        selectWeatherAreaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

	/**
	 * 警報対象地域のスピナーを作成。
	 */
	private void createCitySpinner() {
		// cityAdapter has no placeholder, so the first filtered city becomes the default
		// alert-area key saved as WARNING.
		if (mCityList != null) {
			for (int i = 0; i < mCityList.size(); i++) {
				cityAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
			}
		}

		// ドロップダウンの表示を設定
		cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
		selectCitySpinner = findViewById(R.id.settingFirstCity);
		selectCitySpinner.setAdapter(cityAdapter);
		selectCitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// スピナーにアダプターを設定し、先頭を選択する
		selectCitySpinner.setAdapter(cityAdapter);
		selectCitySpinner.setSelection(0);
	}

	private void createSexSpinner() {
		PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
		// The blank first entry has an empty key, so an untouched spinner saves SEX as an empty
		// string. The other keys are "0" to "2".
		adapter.add(new KeyValuePair("", ""));
		adapter.add(new KeyValuePair("0", "男性"));
		adapter.add(new KeyValuePair("1", "女性"));
		adapter.add(new KeyValuePair("2", "無回答"));
		adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		
		// スピナーにアダプターを設定する
		selectSexSpinner = findViewById(R.id.settingFirstSexSp);
		selectSexSpinner.setAdapter(adapter);
		selectSexSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		selectSexSpinner.setSelection(0);
	}
	
	private void createConstellationList() {
		PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
		adapter.add(new KeyValuePair("", "星座"));
		
		// Keys run from "1" to CONSTELLATION.length in array order. The empty-key placeholder
		// takes position 0.
		for (int i=0; i<StringUtils.CONSTELLATION.length; i++) {
			adapter.add(new KeyValuePair(String.valueOf(i + 1), StringUtils.CONSTELLATION[i]));
		}
		adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
		
		// スピナーにアダプターを設定する
		selectConstellationSpinner = findViewById(R.id.firstSettingConstellation);
		selectConstellationSpinner.setAdapter(adapter);
		selectConstellationSpinner.setSelection(0);
		selectConstellationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	
	
	// 初期画面へのアラート
	private void createHomeAlertDialog() {
		// アラームダイアログ
		dispHomeDialog = new AlertDialog.Builder(this);
		dispHomeDialog.setTitle(R.string.alert_title_warning);
		dispHomeDialog.setMessage(R.string.backhome_alert_msg_settings);

		// ok ボタン
		dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// cancel ボタン
		dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dispHomeDialog.create();
	}

	/**
	 * 定期プッシュ通知
	 */
	private void initCheckBox_push_teiji(){
		mCheckBox_teiji_push = findViewById(R.id.setting_push_teiji_cb);
		// PUSH_TEIJI defaults to true, so on a fresh install the box starts checked. The
		// permission check at the end of this method can therefore ask for permission right away.
		boolean checned = SpAppPref.getPref(this).getBoolean("PUSH_TEIJI", true);
		mCheckBox_teiji_push.setChecked(checned);
		mCheckBox_teiji_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNotificationPermission();
			}
		});
		checkNotificationPermission();
	}

	/**
	 * 通知パーミッションの確認
	 */
	private void checkNotificationPermission(){
		// Once the denial dialog has been shown, this activity instance makes no further
		// permission requests, so repeated clicks do not repeat the prompt.
		if(isPushPermissionDialogDisp){
			return;
		}
		//プッシュパーミッションを取得して無い時は、パーミッション取得
		if (mCheckBox_teiji_push.isChecked() && Build.VERSION.SDK_INT >= 33) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
			}
		}
	}

	/**
	 * 通知パーミッションの結果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//今の所１つの要求しかしていないので１件の結果のみ
		switch (requestCode) {
			// An empty grantResults array, as when the request is cancelled, is handled the same
			// as a denial.
			case 0 : //プッシュパーミッション
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//allow
				} else {
					//deny
					//エラーダイアログ表示
					showPermissionErrorDialog();
				}
				return;
			}
		}
	}
	/**
	 * 通知権限確認用ダイアログ
	 */
	private void showPermissionErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title_error);
		builder.setMessage(R.string.push_permission_ng);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		// The flag is set after the dialog is shown. This is what stops
		// checkNotificationPermission from asking again.
		isPushPermissionDialogDisp = true;
	}

	private void initCheckBox_teiji_sun(){
		mCheckBox_teiji_sun = this.findViewById(R.id.setting_teiji_sun_cb);
		// Each weekday box defaults to checked when its TEIJI_ key is absent.
		boolean checned = SpAppPref.getPref(this).getBoolean("TEIJI_SUN", true);
		mCheckBox_teiji_sun.setChecked(checned);
	}
	private void initCheckBox_teiji_mon(){
		mCheckBox_teiji_mon = this.findViewById(R.id.setting_teiji_mon_cb);
		boolean checned = SpAppPref.getPref(this).getBoolean("TEIJI_MON", true);
		mCheckBox_teiji_mon.setChecked(checned);
	}
	private void initCheckBox_teiji_tue(){
		mCheckBox_teiji_tue = this.findViewById(R.id.setting_teiji_tue_cb);
		boolean checned = SpAppPref.getPref(this).getBoolean("TEIJI_TUE", true);
		mCheckBox_teiji_tue.setChecked(checned);
	}
	private void initCheckBox_teiji_wed(){
		mCheckBox_teiji_wed = this.findViewById(R.id.setting_teiji_wed_cb);
		boolean checned = SpAppPref.getPref(this).getBoolean("TEIJI_WED", true);
		mCheckBox_teiji_wed.setChecked(checned);
	}
	private void initCheckBox_teiji_thu(){
		mCheckBox_teiji_thu = this.findViewById(R.id.setting_teiji_thu_cb);
		boolean checned = SpAppPref.getPref(this).getBoolean("TEIJI_THU", true);
		mCheckBox_teiji_thu.setChecked(checned);
	}
	private void initCheckBox_teiji_fri(){
		mCheckBox_teiji_fri = this.findViewById(R.id.setting_teiji_fri_cb);
		boolean checned = SpAppPref.getPref(this).getBoolean("TEIJI_FRI", true);
		mCheckBox_teiji_fri.setChecked(checned);
	}
	private void initCheckBox_teiji_sat(){
		mCheckBox_teiji_sat = this.findViewById(R.id.setting_teiji_sat_cb);
		boolean checned = SpAppPref.getPref(this).getBoolean("TEIJI_SAT", true);
		mCheckBox_teiji_sat.setChecked(checned);
	}
	private void initSpinner_teiji_time(){
		PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
		// The keys "0", "1" and "2" equal the positions of their items. This lets the saved
		// TEIJI_TIME integer serve both as the key and as the index restored below.
		adapter.add(new KeyValuePair("0", "7:00"));
		adapter.add(new KeyValuePair("1", "7:30"));
		adapter.add(new KeyValuePair("2", "8:00"));
		adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);

		// スピナーにアダプターを設定する
		mSpinner_teiji_time = findViewById(R.id.setting_teiji_time_sp);
		mSpinner_teiji_time.setAdapter(adapter);
		mSpinner_teiji_time.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Restores the saved position, or 0 when none is stored. A stored value outside 0 to 2
		// would not match any item.
		int position = SpAppPref.getPref(this).getInt("TEIJI_TIME", 0);
		mSpinner_teiji_time.setSelection(position);
	}

	private void createInputErrAlertDialog() {
		// アラームダイアログ
		inputErrDialog = new AlertDialog.Builder(this);
		inputErrDialog.setMessage(inputErrMsg);
		// ok ボタン
		inputErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		inputErrDialog.create();
	}

	private void createTermsDialog(){
		// アラームダイアログ
		termsDialog = new AlertDialog.Builder(this);
		termsDialog.setMessage("利用規約に同意してください。");
		// ok ボタン
		termsDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		termsDialog.create();
	}

	// セットプリファレンス
	private void setSettingData() {
		SharedPreferences setting = SpAppPref.getPref(SettingsFirstActivity.this);
		SharedPreferences.Editor edit = setting.edit();

        //プッシュ通知を設定（初回は、ステーテス１で、開始、終了時間を固定）
        edit.putString("PUSH_STATUS", "1");
        edit.putString("PUSH_START_TIME", "00:00");
        edit.putString("PUSH_END_TIME", "24:00");
		//警報対象
		edit.putString("WARNING", ((KeyValuePair)selectCitySpinner.getSelectedItem()).getKey());
		//天気予報の市区町村条件を設定
		edit.putString("WEATHER", ((KeyValuePair)selectWeatherAreaSpinner.getSelectedItem()).getKey());

		/**
		 * 定時プッシュ
		 */
		edit.putBoolean("PUSH_TEIJI", mCheckBox_teiji_push.isChecked());
		edit.putBoolean("TEIJI_SUN", mCheckBox_teiji_sun.isChecked());
		edit.putBoolean("TEIJI_MON", mCheckBox_teiji_mon.isChecked());
		edit.putBoolean("TEIJI_TUE", mCheckBox_teiji_tue.isChecked());
		edit.putBoolean("TEIJI_WED", mCheckBox_teiji_wed.isChecked());
		edit.putBoolean("TEIJI_THU", mCheckBox_teiji_thu.isChecked());
		edit.putBoolean("TEIJI_FRI", mCheckBox_teiji_fri.isChecked());
		edit.putBoolean("TEIJI_SAT", mCheckBox_teiji_sat.isChecked());
		// The selected key is parsed back to an integer. For example, "7:30" has key "1", which is
		// stored as 1.
		edit.putInt("TEIJI_TIME", Integer.valueOf(((KeyValuePair) mSpinner_teiji_time.getSelectedItem()).getKey()));

		/**
		 * jc通信
		 */
		edit.putBoolean("push_jc01", mCheckBox_push_jc01.isChecked());
		edit.putBoolean("push_jc02", mCheckBox_push_jc02.isChecked());
		edit.putBoolean("push_jc03", mCheckBox_push_jc03.isChecked());
		edit.putBoolean("push_jc04", mCheckBox_push_jc04.isChecked());
		edit.putBoolean("push_jc05", mCheckBox_push_jc05.isChecked());
		edit.putBoolean("push_jc06", mCheckBox_push_jc06.isChecked());
		edit.putBoolean("push_jc07", mCheckBox_push_jc07.isChecked());
		edit.putBoolean("push_jc08", mCheckBox_push_jc08.isChecked());
		edit.putBoolean("push_jc09", mCheckBox_push_jc09.isChecked());
		edit.putBoolean("push_jc10", mCheckBox_push_jc10.isChecked());
		edit.putBoolean("push_jc11", mCheckBox_push_jc11.isChecked());
		edit.putBoolean("push_jc12", mCheckBox_push_jc12.isChecked());
		edit.putBoolean("push_jc13", mCheckBox_push_jc13.isChecked());
		edit.putBoolean("push_jc14", mCheckBox_push_jc14.isChecked());
		edit.putBoolean("push_jc15", mCheckBox_push_jc15.isChecked());
		edit.putBoolean("push_jc16", mCheckBox_push_jc16.isChecked());

		// 名前
        edit.putString("FULL_NAME", nameText.getText().toString());

        // 投稿者のユーザネーム
        edit.putString("CONTRIBUTION_NAME", contributionNameText.getText().toString());
	
		// メールアドレス
		edit.putString("MAIL_ADDRESS", mailText.getText().toString());
		// 電話番号
		edit.putString("TEL_NUMBER", telText.getText().toString());
		// 郵便番号
		edit.putString("ZIP_CODE", zipcodeText.getText().toString());


		// 住所（都道府県）
		KeyValuePair prefPair = (KeyValuePair)selectAddrPrefSpinner.getSelectedItem();
		String prefNum = prefPair.getKey();
		// Picking the placeholder with its empty key clears both PREF_CODE and PREF_NAME.
		if (StringUtils.isEmptyTrm(prefNum)) {
			edit.putString("PREF_CODE", "");
			edit.putString("PREF_NAME", "");
		} else {
			edit.putString("PREF_CODE", prefNum);
			edit.putString("PREF_NAME", prefPair.getValue());
		}
		
		// 住所（市区町村）
		KeyValuePair cityPair = (KeyValuePair)selectAddrCitySpinner.getSelectedItem();
		String cityNum = cityPair.getKey();
		// With the city spinner on its placeholder, CITY_CODE is empty and CITY_NAME comes from
		// the free-text field. That field is empty whenever position 38 hid and cleared it.
		if (StringUtils.isEmptyTrm(cityNum)) {
			edit.putString("CITY_CODE", "");
			edit.putString("CITY_NAME", cityText.getText().toString());
		} else {
			edit.putString("CITY_CODE", cityNum);
			edit.putString("CITY_NAME", cityPair.getValue());
		}

		// 住所（町村）
		edit.putString("TOWN", townText.getText().toString());
		// 住所（以降）
		edit.putString("ROOM", roomText.getText().toString());
		
		KeyValuePair sexPair = (KeyValuePair)selectSexSpinner.getSelectedItem();
		edit.putString("SEX", sexPair.getKey());
		
		DatePicker birthDatePicker = birthDateDialog.getDatePicker();
		String birthYear = String.valueOf(birthDatePicker.getYear());
		// Builds yyyyMMdd from the picker, whose month is zero-based. For example, year 2001,
		// month 2 and day 5 become "20010305".
		String birthMonth = String.format("%1$02d", birthDatePicker.getMonth() + 1);
		String birthDay = String.format("%1$02d", birthDatePicker.getDayOfMonth());
		StringBuilder birthDateSb = new StringBuilder();
		birthDateSb.append(birthYear).append(birthMonth).append(birthDay);
		
		KeyValuePair constellationPair = (KeyValuePair)selectConstellationSpinner.getSelectedItem();
		String constellationKey = constellationPair.getKey();
		if (StringUtils.isEmptyTrm(constellationKey)) {
			edit.putString("CONSTELLATION_CODE", "");
		} else {
			// Pads the key to two digits with Locale.US, so "3" becomes "03" and "12" stays "12".
			edit.putString("CONSTELLATION_CODE", String.format(Locale.US, "%1$02d", Integer.parseInt(constellationKey)));
		}
		edit.putString("BIRTHDATE", birthDateSb.toString());

		//初回起動フラグ
		edit.putBoolean("FIRST_SETTING", false);
		//ログ同意済みフラグ
		edit.putBoolean("HAS_LOG_AGREEMENT", true);//初回時の確認画面で「同意」を選択するので必ずTRUE

		// Stores the version code of the installed app alongside the settings.
		edit.putInt("OPENED_APP_VERSION", AppVersion.getVersionCode(getApplication()));
		// commit() writes synchronously. This guarantees the Firebase properties and the push JSON
		// built next read the values just saved.
		edit.commit();

		//Firebaseにユーザプロパティを送信
		new FirebaseUserPropety().setAppUserPropety(setting, this.mFirebaseAnalytics);

		JSONObject pushJsonData = PushSettingManager.getPushJson(setting);
		// The upload is skipped when PushSettingManager returns null. Failures are only logged,
		// and only a sent upload records the send date.
		if(pushJsonData != null){
			uploadTokenData(pushJsonData);
		}
	}

	/**
	 * 設定データをアップロード
	 */
	private void uploadTokenData(final JSONObject jsonData){
		// The JSON string is passed as the task's single parameter. The request runs on the shared
		// thread pool and does not block finishing the activity.
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... tokenData) {
				String tokenrcvAddr = "https://app.station.example/app/SpAppMng/json/TokenRcvAndroid.php";
				HttpManager manager = new HttpManager();
				String result = null;
				try {
					// Sends the JSON text as a file upload with field name "TK" and file name
					// "tokenData.txt". getBytes() encodes it in the platform default charset.
					result = manager.doFileUpload(tokenrcvAddr, "TK", "tokenData.txt", tokenData[0].getBytes());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// 更新時間をリセットして1日1回更新が走らないように
					FcmTokenChecker.updateTokenLastSendDateNow(getApplication());
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{jsonData.toString()});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key is consumed and the confirmation dialog is shown instead. The dialog's OK
		 // button finishes the activity and its cancel button does nothing.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		    	// 戻るのアラートを表示する
		   if (dispHomeDialog != null) {
		       dispHomeDialog.show();
		   } else {
		       return super.onKeyDown(keyCode, event);
		   }
		       return true;
		 }
		 // Key codes other than back return false without reaching super.onKeyDown.
		 return false;
	}

	/**
	 * メニューボタンを無効状態にする
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// Only the MENU key-down event is swallowed. Every other event, including the MENU key-up,
		// goes through normal dispatch.
		if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	//Firebase Analyticsに画面を送信する
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this activity under the fixed screen name "SettingsFirstActivity", with no
		// screen class override, each time it starts.
		this.mFirebaseAnalytics.setCurrentScreen(this, "SettingsFirstActivity", (String) null);
	}
}
