/*
 * Collects and updates a user's profile and notification settings across six pages that are shown
 * one at a time. The pages are pre-filled from SharedPreferences, and the result is written back
 * before the user moves on to MainActivity. onCreate wires the page buttons and starts two
 * downloads: a prefecture list followed by a city list, and a separate weather-point list. Each
 * spinner that depends on downloaded data is built in the matching onPostExecute. setSettingData
 * reads every field and spinner, commits the preferences, then uploads the push-setting JSON built
 * from them. isFirstSetCity and the downloaded lists are shared between the async callbacks and
 * the spinner builders.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.util.AppVersion;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.PushSettingManager;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingVersionUpActivity extends RnbBaseActivity {
	private final boolean DEBUG = false;
	private final String TAG = "SettingVersionUpAct";

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Warning-area spinner, filled by createCitySpinner from mCityList. It stays null until the
	 * city download succeeds, so setSettingData checks it before reading.
	 */
	Spinner selectCitySpinner;
	PairAdapter cityAdapter;
	Spinner selectStatusSpinner;
	PairAdapter statusAdapter;

	/**
	 * Stays null unless the weather-point download and parse succeed; setSettingData then skips
	 * the WEATHER key.
	 */
	Spinner selectWeatherAreaSpinner;
	PairAdapter weatherAreaAdapter;

	Spinner selectSexSpinner;

	Spinner selectConstellationSpinner;

	Spinner selectAddrPrefSpinner;
	Spinner selectAddrCitySpinner;
	PairAdapter addrCityAdapter;

	EditText nameText;
	EditText contributionNameText;
	EditText zipcodeText;
	EditText cityText;
	EditText townText;
	EditText roomText;
	EditText mailText;

	DatePicker birthDatePicker;

	AlertDialog.Builder dispHomeDialog;

	/**
	 * Stays true until the saved CITY_CODE is found in the rebuilt city list. While true,
	 * setCityList tries to restore that saved city; once false, each later prefecture change
	 * resets the city spinner to its placeholder.
	 */
	boolean isFirstSetCity;

	/**
	 * Must be set before createInputErrAlertDialog runs, because the builder copies the message
	 * when it is created.
	 */
	String inputErrMsg;
	AlertDialog.Builder inputErrDialog;

	/**
	 * Each entry is {code, name}. It is replaced wholesale only after a download parses
	 * completely.
	 */
	private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
	/**
	 * Each entry is {code, name}, holding only codes whose first two characters are "38".
	 */
	private ArrayList<String[]> mCityList = new ArrayList<String[]>();
	private JSONArray mWeatherInfoJson = null;
	/**
	 * Parallel arrays of equal length, where index i of one matches index i of the other. Both are
	 * assigned together only after every weather point parsed.
	 */
	private String[] mPointNames = null;
	private String[] mPointCodes = null;

	/**
	 * Sets up every view and listener, starts the downloads, and restores saved values. The
	 * network check returns early, before any listener, adapter or dialog exists, so in that case
	 * the error dialog is the only way forward.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Firebase Analytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting_version_up);

		if (!RnbModel.checkNetwork(this)) {
			showServerErrorDialog();
			return;
		}

		// Reset on each creation so the saved city is restored the first time the city list is
		// built.
		isFirstSetCity = true;
		// Created here rather than in createCitySpinner because that method only appends to it.
		cityAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);

		nameText = (EditText) findViewById(R.id.setting_user_name_edit);
		contributionNameText = (EditText) findViewById(R.id.setting_contribution_name_edit);
		zipcodeText = (EditText) findViewById(R.id.setting_zipcode_edit);
		cityText = (EditText) findViewById(R.id.setting_city_edit);
		townText = (EditText) findViewById(R.id.setting_town_edit);
		roomText = (EditText) findViewById(R.id.setting_room_edit);
		mailText = (EditText) findViewById(R.id.setting_mail_edit);
		// Skip still saves whatever is currently entered. It differs from the OK button only in
		// that it does not validate the mail address.
		TextView skipBtn = (TextView) findViewById(R.id.version_up_skip);
		skipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setSettingData();
				Intent goToNextActivity = new Intent(getApplication(), MainActivity.class);
				startActivity(goToNextActivity);
				finish();
			}
		});
		final TextView focusView = (TextView) findViewById(R.id.focusView);
		final LinearLayout block1 = (LinearLayout) findViewById(R.id.version_up_1);
		final LinearLayout block2 = (LinearLayout) findViewById(R.id.version_up_2);
		final LinearLayout block3 = (LinearLayout) findViewById(R.id.version_up_3);
		final LinearLayout block4 = (LinearLayout) findViewById(R.id.version_up_4);
		final LinearLayout block5 = (LinearLayout) findViewById(R.id.version_up_5);
		final LinearLayout block6 = (LinearLayout) findViewById(R.id.version_up_6);
		// Each next or previous button hides its own page, shows the adjacent one, and closes the
		// soft keyboard for whichever view has focus. The null check is needed because
		// getCurrentFocus returns null when nothing is focused.
		findViewById(R.id.version_up_next1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block1.setVisibility(View.GONE);
				block2.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});
		findViewById(R.id.version_up_pre2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block2.setVisibility(View.GONE);
				block1.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		findViewById(R.id.version_up_next2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block2.setVisibility(View.GONE);
				block3.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		findViewById(R.id.version_up_pre3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block3.setVisibility(View.GONE);
				block2.setVisibility(View.VISIBLE);
				// Unlike the other page buttons, this one moves focus to focusView first and hides
				// the keyboard through that view's token. It therefore needs no null check.
				focusView.requestFocus();	// フォーカス先を変更
				InputMethodManager inputMethodManager =
						(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		findViewById(R.id.version_up_next3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block3.setVisibility(View.GONE);
				block4.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		findViewById(R.id.version_up_pre4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block4.setVisibility(View.GONE);
				block3.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		findViewById(R.id.version_up_next4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block4.setVisibility(View.GONE);
				block5.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		findViewById(R.id.version_up_pre5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block5.setVisibility(View.GONE);
				block4.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		findViewById(R.id.version_up_next5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block5.setVisibility(View.GONE);
				block6.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		findViewById(R.id.version_up_pre6).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				block6.setVisibility(View.GONE);
				block5.setVisibility(View.VISIBLE);
				if(getCurrentFocus() != null){
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		((TextView) findViewById(R.id.setting_ok_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuilder errMsg = new StringBuilder();
				// The address is validated only when it is not blank, so an empty address is
				// accepted and saved as empty. A malformed one shows the error dialog and returns
				// without saving or leaving the screen.
				if(!StringUtils.isEmptyTrm(mailText.getText().toString())){
					if((StringUtils.isInvalidMailAddress(mailText.getText().toString()) ) ){
						//　メールアドレスの形式がおかしい
						String msg = getString(R.string.mail_error);
						errMsg.append(msg);
						inputErrMsg = errMsg.toString();
						createInputErrAlertDialog();
						inputErrDialog.show();
						return;
					}
				}
				setSettingData();
				Intent goToNextActivity = new Intent(getApplication(), MainActivity.class);
				startActivity(goToNextActivity);
				finish();
			}
		});

		// Only loadPrefData and createWeatherAreaList are asynchronous. The address and warning
		// spinners appear only after both the prefecture and city downloads finish, so they may
		// still be null when the user saves.
		loadPrefData();
		createWeatherAreaList();
		createStatusSpinner();

		// 誕生日
		birthDatePicker = (DatePicker) findViewById(R.id.birthDatePicker);
		// BIRTHDATE is stored as yyyyMMdd. For example, "19850315" gives year 1985, month 2
		// (DatePicker months start at 0) and day 15.
		SharedPreferences pref = SpAppPref.getPref(this);
		String birthDate = pref.getString("BIRTHDATE", "");
		if(!StringUtils.isEmptyTrm(birthDate) && birthDate.length() > 4){
			int year = Integer.parseInt(birthDate.substring(0, 4));
			int month = Integer.parseInt(birthDate.substring(4, 6)) - 1;
			int day = Integer.parseInt(birthDate.substring(6, 8));

			birthDatePicker.updateDate(year, month, day);
		}
		createSexSpinner();
		createConstellationList();
		// The builder is kept for the back key; onKeyDown falls back to default handling while it
		// is null.
		createHomeAlertDialog();

		// Runs after createConstellationList because it sets that spinner's selection from the
		// saved code.
		readData();
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only exit. OK opens MainActivity and closes
	 * this screen without saving anything.
	 */
	private void showServerErrorDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setMessage(R.string.alert_message_network_error);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
		});

		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	// 都道府県リスト
	private void loadPrefData(){

		// Downloads the prefecture list on a pool thread. An IOException is logged and turns into
		// a null result, which onPostExecute reports as a server error, the same as malformed
		// JSON.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HttpManager http = new HttpManager();
				String json = null;
				try {
					json = http
							.doGet("https://api.broadcaster.example/app/SpAppMng/json2/PrefSend.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				ArrayList<String[]> prefArray = new ArrayList<String[]>();

				if (result == null) {
					showServerErrorDialog();
					return;
				}
				try {
					JSONArray prefJson = new JSONArray(result);
					int prefCount = prefJson.length();
					for (int i = 0; i < prefCount; i++) {
						JSONObject prefObject = (JSONObject) prefJson.get(i);
						String code = JSONUtils.optString(prefObject, "prefcode", "");
						// Entries without a prefcode are dropped, so list positions follow only
						// the entries that were kept.
						if(code.equals("")){
							continue;
						}
						String pref = JSONUtils.optString(prefObject, "prefname", "");
						String[] prefData = new String[2];
						prefData[0] = code;
						prefData[1] = pref;

						prefArray.add(prefData);
					}
					mPrefList = prefArray;
					// Chained here so that the city stage always runs after mPrefList has been
					// filled from this response.
					loadCityData();	// 都道府県取れたら市区町村データ取りに行く
				} catch (JSONException e) {
					showServerErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	// 市区町村リスト
	private void loadCityData(){
		// Downloads the city list, keeps only cities whose code starts with "38", then builds both
		// city-dependent spinners.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HttpManager http = new HttpManager();
				String json = null;
				try {
					json = http
							.doGet("https://api.broadcaster.example/app/SpAppMng/json2/CitySend.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				ArrayList<String[]> cityArray = new ArrayList<String[]>();

				if (result == null) {
					showServerErrorDialog();
					return;
				}
				try {
					JSONArray cityJson = new JSONArray(result);
					int cityCount = cityJson.length();

					for (int i = 0; i < cityCount; i++) {
						JSONObject cityObject = (JSONObject) cityJson.get(i);
						String code = JSONUtils.optString(cityObject, "citycode", "");
						if(code.equals("")){
							continue;
						}
						String city = JSONUtils.optString(cityObject, "cityname", "");
						// For example, code "3820100" is kept and "1310100" is skipped.
						if(!"38".equals(code.substring(0, 2))){	// 都道府県コード38のみ
							continue;
						}
						String[] cityData = new String[2];
						cityData[0] = code;
						cityData[1] = city;

						cityArray.add(cityData);
					}
					mCityList = cityArray;

					// Both spinners need the prefecture list, so an empty one is reported as a
					// server error even when the city list itself parsed.
					if(mPrefList == null || mPrefList.size() == 0){
						showServerErrorDialog();
					}else{
						createAddrAreaSpinner();	// 住所用都道府県リスト
						createCitySpinner();	// 警報用市区町村リスト
					}
				} catch (JSONException e) {
					showServerErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	// 住所用都道府県リストの作成
	private void createAddrAreaSpinner(){
		// Builds the address prefecture spinner with a placeholder at position 0 that has an empty
		// key, followed by the downloaded prefectures in order. It also creates the address city
		// spinner, which setCityList fills.
		PairAdapter adapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		KeyValuePair item = new KeyValuePair("", "都道府県");
		adapter.add(item);
		for(int i = 0; i < mPrefList.size(); i ++){
			KeyValuePair addItem = new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]);
			adapter.add(addItem);
		}
		// ドロップダウンのレイアウトを指定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプターを設定
		selectAddrPrefSpinner = (Spinner) findViewById(R.id.setting_pref_sp);
		selectAddrPrefSpinner.setAdapter(adapter);
		selectAddrPrefSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Compares the list position, not the key, with 38. Because the placeholder sits
				// at 0, position 38 is the 38th kept prefecture, so this matches code 38 only when
				// the download lists codes in order from 01. Choosing it swaps the free-text city
				// field, which is also cleared, for the city spinner.
				if(position == Integer.valueOf("38")){	// コード38以外は市区町村のリストがないので手入力に
					cityText.setVisibility(View.GONE);
					cityText.setText("");
					selectAddrCitySpinner.setVisibility(View.VISIBLE);
					setCityList(position);
				}else{
					// Any other prefecture, including the placeholder, resets the city spinner to
					// its placeholder so that setSettingData saves the free-text city instead.
					selectAddrCitySpinner.setVisibility(View.GONE);
					selectAddrCitySpinner.setSelection(0);
					cityText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addrCityAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		KeyValuePair item2 = new KeyValuePair("", "市町村");
		addrCityAdapter.add(item2);
		// ドロップダウンのレイアウトを指定
		addrCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプターを設定
		selectAddrCitySpinner = (Spinner) findViewById(R.id.setting_city_sp);
		selectAddrCitySpinner.setAdapter(addrCityAdapter);
		selectAddrCitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 都道府県コード
		SharedPreferences pref = SpAppPref.getPref(this);
		// The saved code is used directly as a position, following the same position-equals-code
		// rule. For example, "38" selects position 38, and the listener then fills the city list.
		String prefCode = pref.getString("PREF_CODE", "");
		if(!StringUtils.isEmptyTrm(prefCode)){
			selectAddrPrefSpinner.setSelection(Integer.parseInt(prefCode));
		}else{
			selectAddrPrefSpinner.setSelection(0);
		}
	}

	/**
	 * Rebuilds the address city adapter with the placeholder plus the cities whose first two code
	 * characters equal the position formatted as two digits. For example, position 38 gives "38",
	 * and position 7 gives "07". Because mCityList holds only "38" cities, any other position
	 * leaves just the placeholder.
	 */
	private void setCityList(int position){
		addrCityAdapter.clear();

		KeyValuePair item2 = new KeyValuePair("", "市町村");
		addrCityAdapter.add(item2);

		if(position != 0){
			String key = String.format("%1$02d", position);
			for(int j = 0; j < mCityList.size(); j ++){
				if(key.equals(mCityList.get(j)[0].substring(0, 2))){
					KeyValuePair add = new KeyValuePair(mCityList.get(j)[0], mCityList.get(j)[1]);
					addrCityAdapter.add(add);
				}
			}
		}

		// アダプターを設定
		selectAddrCitySpinner.setAdapter(addrCityAdapter);
		// The search covers the whole adapter, so j already includes the placeholder's offset of
		// one.
		if(isFirstSetCity){
			// 市区町村コード
			SharedPreferences pref = SpAppPref.getPref(this);
			String cityCode = pref.getString("CITY_CODE", "");
			if(!StringUtils.isEmptyTrm(cityCode)){
				for(int j = 0; j < addrCityAdapter.getCount(); j ++){
					if(cityCode.equals(addrCityAdapter.getItem(j).getKey())){
						selectAddrCitySpinner.setSelection(j);
						isFirstSetCity = false;
						break;
					}
				}
			}
		}else{
			selectAddrCitySpinner.setSelection(0);
		}
	}

	// 市区町村リストの作成
	private void createCitySpinner(){
		// Builds the warning-area spinner with no placeholder, so list index i is also the spinner
		// position. The saved WARNING code selects its match; if none matches, the first city at
		// position 0 is selected.
		SharedPreferences pref = SpAppPref.getPref(this);
		String areaCode = pref.getString("WARNING", "");

		int selectItem = 0;
		if(mCityList != null){
			for(int i = 0; i < mCityList.size(); i ++){
				cityAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
				if(areaCode.equals(mCityList.get(i)[0])){
					selectItem = i;
				}
			}
		}
		// ドロップダウンのレイアウトを指定
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプターを設定
		selectCitySpinner = (Spinner) findViewById(R.id.setting_push_city_sp);
		selectCitySpinner.setAdapter(cityAdapter);
		selectCitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		selectCitySpinner.setAdapter(cityAdapter);
		selectCitySpinner.setSelection(selectItem);
	}

	// 天気予報エリアのリスト作成
	private void createWeatherAreaList(){
		// Builds the weather spinner with a placeholder at position 0, adds the downloaded points
		// after it, and selects the saved WEATHER code. The default code is used when nothing was
		// saved.
		weatherAreaAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		KeyValuePair item2 = new KeyValuePair("", "市町村");
		weatherAreaAdapter.add(item2);

		// 天気
		SharedPreferences pref = SpAppPref.getPref(this);
		final String weatherCode = pref.getString("WEATHER", "3820100");
		// 地点リスト取得
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... args) {

				String json = null;

				HttpManager http = new HttpManager();
				try {
					json = http
							.doGet("https://api.broadcaster.example/app/SpAppMng/json2/NewWnwk.php");

				} catch (IOException e) {
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				// A failed download leaves the spinner unset with no error dialog, unlike the
				// prefecture and city downloads.
				if(result == null){
					return;
				}
				try {
					JSONArray wowf = new JSONArray(result);
					mWeatherInfoJson = wowf;
					createWeatherPointsArray(mWeatherInfoJson);
					int selectPoint = 0;
					for(int i = 0; i < mPointNames.length; i ++){
						weatherAreaAdapter.add(new KeyValuePair(mPointCodes[i], mPointNames[i]));
						if(weatherCode.equals(mPointCodes[i])){
							// Adds one for the placeholder. For example, a match at the third
							// point (i = 2) selects position 3.
							selectPoint = i + 1;
						}
					}
					weatherAreaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// アダプターを設定
					selectWeatherAreaSpinner = (Spinner) findViewById(R.id.
							setting_weather_area_sp);
					selectWeatherAreaSpinner.setAdapter(weatherAreaAdapter);
					selectWeatherAreaSpinner.setSelection(selectPoint);
					selectWeatherAreaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> view, View view2, int idx, long arg3) {
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	/**
	 * Splits each element into its name and code at the same index. The fields are assigned only
	 * after every element parsed, so a JSONException leaves their previous values in place.
	 */
	private void createWeatherPointsArray(JSONArray rawJson){

		int count = rawJson.length();
		String[] names = new String[count];
		String[] codes = new String[count];
		try {
			for(int i = 0; i < count; i ++){
				JSONObject json = (JSONObject) rawJson.get(i);
				names[i] = JSONUtils.optString(json, "name");
				codes[i] = JSONUtils.optString(json, "code");
			}
			mPointNames = names;
			mPointCodes = codes;
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	// プッシュ通知ステータス
	private void createStatusSpinner() {

		// Each key is the item's index as a string, so the saved PUSH_STATUS key doubles as the
		// spinner position when it is read back.
		statusAdapter = new PairAdapter(this, android.R.layout.simple_spinner_item);

		for(int index = 0; index < StringUtils.PUSH_STATUS.length; index ++){
			statusAdapter.add(new KeyValuePair(String.valueOf(index), StringUtils.PUSH_STATUS[index]));
		}

		// ドロップダウンのレイアウトを指定
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプターを設定
		selectStatusSpinner = (Spinner) findViewById(R.id.setting_push_status_sp);
		selectStatusSpinner.setAdapter(statusAdapter);
		selectStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		selectStatusSpinner.setAdapter(statusAdapter);
		SharedPreferences pref = SpAppPref.getPref(this);
		// Defaults to "1" when nothing was saved.
		String status = pref.getString("PUSH_STATUS", "1");
		if(StringUtils.isEmptyTrm(status)){
			selectStatusSpinner.setSelection(0);
		}else{
			selectStatusSpinner.setSelection(Integer.parseInt(status));
		}
	}

	// 性別
	private void createSexSpinner(){
		// The placeholder at position 0 has an empty key, and keys "0", "1" and "2" sit at
		// positions 1 to 3. Restoring therefore adds one to the saved key, so "1" selects position
		// 2.
		PairAdapter adapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		KeyValuePair item1 = new KeyValuePair("", "");
		adapter.add(item1);
		KeyValuePair item2 = new KeyValuePair("0", "男性");
		adapter.add(item2);
		KeyValuePair item3 = new KeyValuePair("1", "女性");
		adapter.add(item3);
		KeyValuePair item4 = new KeyValuePair("2", "無回答");
		adapter.add(item4);

		// ドロップダウンのレイアウトを指定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプターを設定
		selectSexSpinner = (Spinner) findViewById(R.id.setting_weather_gender_sp);
		selectSexSpinner.setAdapter(adapter);
		selectSexSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		SharedPreferences pref = SpAppPref.getPref(this);
		String sex = pref.getString("SEX", "");
		if(StringUtils.isEmptyTrm(sex)){
			selectSexSpinner.setSelection(0);
		}else{
			selectSexSpinner.setSelection(Integer.parseInt(sex) + 1);
		}
	}

	// 星座リスト
	private void createConstellationList(){
		// The placeholder is at 0 and item i gets key i + 1, so every key equals its position.
		// readData relies on this when it passes the parsed saved code straight to setSelection.
		PairAdapter adapter = new PairAdapter(this, android.R.layout.simple_spinner_item);
		KeyValuePair item1 = new KeyValuePair("", "星座");
		adapter.add(item1);
		for(int i = 0; i < StringUtils.CONSTELLATION.length; i ++){
			KeyValuePair item = new KeyValuePair(String.valueOf(i + 1), StringUtils.CONSTELLATION[i]);
			adapter.add(item);
		}

		// ドロップダウンのレイアウトを指定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// アダプターを設定
		selectConstellationSpinner = (Spinner) findViewById(R.id.setting_constellation_sp);
		selectConstellationSpinner.setAdapter(adapter);
		selectConstellationSpinner.setSelection(0);
		selectConstellationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Confirmation shown by the back key. OK closes the screen without saving, and cancel only
	 * dismisses. onKeyDown calls show on the builder, which builds a new dialog each time.
	 */
	private void createHomeAlertDialog(){
		dispHomeDialog = new AlertDialog.Builder(this);

		dispHomeDialog.setTitle(R.string.alert_title_warning);
		dispHomeDialog.setMessage(R.string.backhome_alert_msg_settings);
		dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dispHomeDialog.create();
	}

	/**
	 * Restores the free-text fields. CITY_NAME fills the free-text city field, which the
	 * prefecture listener clears again if prefecture 38 is selected.
	 */
	private void readData(){
		SharedPreferences pref = SpAppPref.getPref(this);
		nameText.setText(pref.getString("FULL_NAME", ""));
		contributionNameText.setText(pref.getString("CONTRIBUTION_NAME", ""));
		zipcodeText.setText(pref.getString("ZIP_CODE", ""));
		cityText.setText(pref.getString("CITY_NAME", ""));
		townText.setText(pref.getString("TOWN", ""));
		roomText.setText(pref.getString("ROOM", ""));
		mailText.setText(pref.getString("MAIL_ADDRESS", ""));
		String constellationCode = pref.getString("CONSTELLATION_CODE", "");
		// For example, a saved "03" parses to 3 and selects the third constellation, since key
		// equals position.
		if(!StringUtils.isEmptyTrm(constellationCode)){
			selectConstellationSpinner.setSelection(Integer.parseInt(constellationCode));
		}
	}

	/**
	 * Writes every setting to preferences and then uploads the push JSON. The status, sex and
	 * constellation spinners always exist by the time a button can be pressed. The address,
	 * warning and weather spinners depend on downloads, so they are null-checked, and their keys
	 * keep their old values when the spinners are missing.
	 */
	private void setSettingData(){
		SharedPreferences pref = SpAppPref.getPref(this);
		SharedPreferences.Editor editor = pref.edit();

		// Push status comes from the status spinner; the all-day 00:00 to 24:00 window is always
		// written here.
		editor.putString("PUSH_STATUS", ((KeyValuePair) selectStatusSpinner.getSelectedItem()).getKey());
		editor.putString("PUSH_START_TIME", "00:00");
		editor.putString("PUSH_END_TIME", "24:00");
		// 警報
		if(selectCitySpinner != null){
			KeyValuePair warning = (KeyValuePair)selectCitySpinner.getSelectedItem();
			editor.putString("WARNING", warning.getKey());
		}
		// 天気予報
		if(selectWeatherAreaSpinner != null){
			KeyValuePair weather = (KeyValuePair)selectWeatherAreaSpinner.getSelectedItem();
			editor.putString("WEATHER", weather.getKey());
		}
		// 郵便番号
		String zip = zipcodeText.getText().toString();
		editor.putString("ZIP_CODE", zip);
		// An empty prefecture key means the placeholder is selected, so both the code and the name
		// are cleared.
		if(selectAddrPrefSpinner != null && selectAddrCitySpinner != null){
			// 都道府県
			KeyValuePair prefItem = (KeyValuePair)selectAddrPrefSpinner.getSelectedItem();
			String prefCode = prefItem.getKey();
			if(StringUtils.isEmptyTrm(prefCode)){
				editor.putString("PREF_CODE", "");
				editor.putString("PREF_NAME", "");
			}else{
				editor.putString("PREF_CODE", prefCode);
				editor.putString("PREF_NAME", prefItem.getValue());
			}
			// 市区町村
			KeyValuePair cityItem = (KeyValuePair) selectAddrCitySpinner.getSelectedItem();
			String cityCode = cityItem.getKey();
			// The city placeholder has an empty key, so the city name is taken from the free-text
			// field instead. This is the case for every prefecture other than position 38.
			if(StringUtils.isEmptyTrm(cityCode)){
				editor.putString("CITY_CODE", "");
				editor.putString("CITY_NAME", cityText.getText().toString());
			}else{
				editor.putString("CITY_CODE", cityCode);
				editor.putString("CITY_NAME", cityItem.getValue());
			}
		}
		// 町村
		editor.putString("TOWN", townText.getText().toString());
		// アパートなど
		editor.putString("ROOM", roomText.getText().toString());
		// 氏名
		editor.putString("FULL_NAME", nameText.getText().toString());
		// ペンネーム
		editor.putString("CONTRIBUTION_NAME", contributionNameText.getText().toString());
		// Mailアドレス
		editor.putString("MAIL_ADDRESS", mailText.getText().toString());
		// 誕生日
		int year = birthDatePicker.getYear();
		int month = birthDatePicker.getMonth() + 1;	// 0始まりなので
		int day = birthDatePicker.getDayOfMonth();
		// For example, 1985, month 3 and day 5 become "19850305", which is the format onCreate
		// parses back.
		String birthDate = String.valueOf(year) + String.format("%1$02d", month) +
				String.format("%1$02d", day);
		editor.putString("BIRTHDATE", birthDate);
		// 星座
		KeyValuePair constellationItem = (KeyValuePair) selectConstellationSpinner.getSelectedItem();
		String constellationCode = constellationItem.getKey();
		if(StringUtils.isEmptyTrm(constellationCode)){
			editor.putString("CONSTELLATION_CODE", "");
		}else{
			// Stored as two digits, so "3" is saved as "03".
			editor.putString("CONSTELLATION_CODE", String.format("%1$02d", Integer.parseInt(constellationCode)));
		}
		// 性別
		editor.putString("SEX", ((KeyValuePair) selectSexSpinner.getSelectedItem()).getKey());
		// このアプリケーションバージョンの情報
		editor.putInt("OPENED_APP_VERSION", AppVersion.getVersionCode(getApplication()));

		// commit writes synchronously, so getPushJson below reads the values just saved.
		editor.commit();

		JSONObject param = PushSettingManager.getPushJson(pref);
		if(param != null){
			uploadTokenData(param);
		}
	}

	/**
	 * Sends the JSON text as the bytes of a file named "tokenData.txt" in form field "TK". The
	 * server's reply is ignored, and an IOException is only logged.
	 */
	private void uploadTokenData(JSONObject params){
		new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... datas) {
				HttpManager http = new HttpManager();
				String res = null;
				try {
					res = http.doFileUpload("https://api.broadcaster.example/app/SpAppMng/json/TokenRcvAndroid.php", "TK",
							"tokenData.txt", datas[0].getBytes());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return res;
			}

			@Override
			protected void onPostExecute(String result) {

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params.toString());
	}

	/**
	 * Builds a fresh builder holding the current inputErrMsg, so it must be called after that
	 * message is set and before show.
	 */
	private void createInputErrAlertDialog(){
		inputErrDialog = new AlertDialog.Builder(this);
		inputErrDialog.setMessage(inputErrMsg);
		inputErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		inputErrDialog.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the leave-without-saving dialog instead of closing the screen. Other keys are
		// reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if(dispHomeDialog == null){
				return super.onKeyDown(keyCode, event);
			}
			dispHomeDialog.show();
		}else{
			return false;
		}

		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// MENUキーが押されている場合
		if(event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Reports this screen under its simple class name to Firebase Analytics on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null);
	}
}
