/*
 * Lets the user edit personal settings (name, posting nickname, address, contact details, sex,
 * birth date, constellation and a weather area) kept in the app's shared preferences. onCreate
 * fills the text fields and the sex and constellation spinners from stored values at once. It then
 * fetches a prefecture list and, only after that arrives, a city list from the server. Only when
 * both succeed does createAddrAreaSpinner build the address and weather spinners. The OK button
 * does nothing until that setup has run, then checks the mail address and writes every field back
 * through setSettingData. A missing network, a failed request or unparsable JSON shows a dialog
 * whose OK closes the screen.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.util.FirebaseUserPropety;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPrivateActivity extends RnbBaseActivity {
	
	/**
	 * Always false, so the analytics instance is created in onCreate and used in onStart; both
	 * guards test this same flag and must change together.
	 */
	private final boolean DEBUG = false;
	private final String TAG = "SettingsPrivateActivity";
	
	/**
	 * Stays null until createAddrAreaSpinner runs after both server loads succeed; the OK handler
	 * uses that null as its not-ready test.
	 */
	Spinner selectWeatherAreaSpinner;
	Spinner selectAddrPrefSpinner;
	Spinner selectAddrCitySpinner;
	Spinner selectSexSpinner;
	Spinner selectConstellationSpinner;
	EditText nameText;
	EditText contributionNameText;
	EditText zipcodeText;
	EditText townText;
	EditText cityText;
	EditText roomText;
	EditText mailText;
	EditText telText;
	EditText birthDateText;
	
	PairAdapter weatherAreaAdapter;
	PairAdapter addrCityAdapter;
	
	AlertDialog.Builder inputErrDialog;
	String inputErrMsg;
	DatePickerDialog birthDateDialog;
	/**
	 * Rows of {code, name}, replaced only once a prefecture response has been fully parsed.
	 */
	private ArrayList<String []> mPrefList = new ArrayList<String[]>();
	/**
	 * Rows of {code, name}, kept only for codes starting with 38; they feed both the address city
	 * spinner and the weather spinner.
	 */
	private ArrayList<String[]> mCityList = new ArrayList<String[]>();


	/** Firebase Analytics */
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!DEBUG) mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// いらないタイトルバーを除く
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_private);
		
		// ボトムナビゲーションのレイアウト
		initBottomNavigation(0, false);
		
		// Returning here leaves the views and spinners unset and attaches no handlers; the
		// dialog's OK finishes the activity.
		if (!RnbModel.checkNetwork(this)) {
			showServerErrorDialog();
			return;
		}

		ImageView btnBack = findViewById(R.id.btnHeaderBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		nameText = (EditText) findViewById(R.id.settingNameEdit);
		contributionNameText = (EditText) findViewById(R.id.settingContributionNameEdit);
		zipcodeText = (EditText) findViewById(R.id.settingZipcodeEdit);
		cityText = (EditText) findViewById(R.id.settingAddrCityText);
		townText = (EditText) findViewById(R.id.settingAddrTownEdit);
		roomText = (EditText) findViewById(R.id.settingAddrRoomEdit);
		mailText = (EditText) findViewById(R.id.settingMailEdit);
		telText = (EditText) findViewById(R.id.settingTelEdit);
		birthDateText = (EditText) findViewById(R.id.birthDateEdit);
		Calendar cal = Calendar.getInstance();
		
		// setSettingData stores this as yyyyMMdd; e.g. "19850312" gives year 1985, month index 2
		// and day 12, shown as 1985年3月12日. With nothing stored, today's date is used.
		String birthDate = SpAppPref.getPref(this).getString("BIRTHDATE", "");
		int year = cal.get(Calendar.YEAR);
		int monthOfYear = cal.get(Calendar.MONTH);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		if (!StringUtils.isEmptyTrm(birthDate) && birthDate.length() > 4) {
			year = Integer.parseInt(birthDate.substring(0, 4));
			monthOfYear = Integer.parseInt(birthDate.substring(4, 6)) - 1;
			dayOfMonth = Integer.parseInt(birthDate.substring(6, 8));
		}
		birthDateText.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
		// The dialog keeps the chosen date in its own DatePicker and the listener only updates the
		// display text. setSettingData reads the picker, so a date is saved even if the user never
		// opens the dialog.
		birthDateDialog = new DatePickerDialog(SettingsPrivateActivity.this,
				android.R.style.Theme_Holo_Light, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						birthDateText.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
					}
			}, year, monthOfYear, dayOfMonth);
		birthDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthDateDialog.show();
			}
		});
		
		ImageView btnOK = findViewById(R.id.settingPrivateOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null until both server lists have loaded and createAddrAreaSpinner has run, so
				// taps before that do nothing and setSettingData never reads unset address or
				// weather spinners.
				if (selectWeatherAreaSpinner == null) {
					return;
				}
				StringBuilder msg = new StringBuilder();
				
				// An empty mail address is accepted. Only a non-empty invalid one blocks saving,
				// and then nothing is written.
				if (!StringUtils.isEmptyTrm(mailText.getText().toString()) &&
						StringUtils.isInvalidMailAddress(mailText.getText().toString())) {
					msg.append(getString(R.string.mail_error));
					inputErrMsg = msg.toString();
					
					createInputErrAlertDialog();
					inputErrDialog.show();
					
				} else {
					// Preferences are committed before the confirmation dialog appears, and the
					// activity stays open afterwards.
					setSettingData();

					showCompleteDialog();
				}
			}
		});
		
		createSexSpinner();
		loadPrefData();
		createConstellationList();
		
		// 情報の読み込み
		readData();

	}

	private void showCompleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("設定情報を保存しました。");

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shared by the network check and by both loaders for every failure path.
	 */
	private void showServerErrorDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 前の画面に戻る。
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void loadPrefData() {
		// The request runs on the thread-pool executor. An IOException is logged and turned into a
		// null result, so onPostExecute on the UI thread decides what to show.
		AsyncTask<Void, Void, String > getAsyncTask = new AsyncTask<Void, Void, String >() {			
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				HttpManager httpMgr = new HttpManager();
				try {
					result = httpMgr.doGet("https://api.example/app/SpAppMng/json2/PrefSend.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
					// 呼び出し元に処理を任せる
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				if (result == null) {
					showServerErrorDialog();
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(result);
					ArrayList<String[]> prefList = new ArrayList<String[]>();
					int len = jsonArray.length();

					// 都道府県取得
					for (int i = 0; i < len; i++) {
						JSONObject jsonObject = (JSONObject)jsonArray.get(i);
						String prefCode = JSONUtils.optString(jsonObject, "prefcode","");
						// Entries without a prefcode are skipped rather than failing the whole
						// list.
						if (prefCode.equals("")) {
							continue;
						}
						String prefName = JSONUtils.optString(jsonObject, "prefname","");
						prefList.add(new String[]{prefCode, prefName});
					}
					// The city request starts only after this list is stored, because
					// createAddrAreaSpinner, reached from the city callback, needs both lists.
					mPrefList = prefList;
					// 市区町村取得
					loadCityData();

				} catch (JSONException e) {

					showServerErrorDialog();
					return;
				}
			}
		};
		getAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void loadCityData() {
		AsyncTask<Void, Void, String > getAsyncTask = new AsyncTask<Void, Void, String >() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				HttpManager httpMgr = new HttpManager();
				try {
					result = httpMgr.doGet("https://api.example/app/SpAppMng/json2/CitySend.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
					// 呼び出し元に処理を任せる
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					showServerErrorDialog();
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Taken from the earlier prefecture load; an empty prefecture list ends in the
					// error dialog even when the cities parsed.
					ArrayList<String[]> prefList = mPrefList;
					ArrayList<String[]> cityList = new ArrayList<>();
					int len = jsonArray.length();

					// 市区町村取得
					for (int i = 0; i < len; i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						String cityCode = JSONUtils.optString(jsonObject, "citycode", "");
						if (cityCode.equals("")) {
							continue;
						}
						// Only the first two characters of the city code are compared, so e.g.
						// 3820100 is kept and a code with any other prefix is dropped.
						String cityName = JSONUtils.optString(jsonObject, "cityname", "");
						// 県コード38の市区町村のみ
						if ("38".equals(cityCode.substring(0, 2))) {
							cityList.add(new String[]{cityCode, cityName});
						}
					}

					mCityList = cityList;
					if (prefList == null || prefList.size() == 0) {
						showServerErrorDialog();
						return;
					}
					createAddrAreaSpinner();

				} catch (JSONException e) {
					showServerErrorDialog();
					return;
				}
			}
		};
		getAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// spinnerのセット(都道府県と市区町村)
	private void createAddrAreaSpinner() {
		// Position 0 is a placeholder with an empty key, so prefecture rows start at position 1.
		// The selection listener and the PREF_CODE restore below both treat a position as the
		// prefecture code, which lines up when the server returns codes 1, 2, 3 and so on in
		// order.
		PairAdapter prefAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		prefAdapter.add(new KeyValuePair("", "都道府県"));
		for (int i = 0, perfListSize = mPrefList.size(); i < perfListSize; i++) {
			prefAdapter.add(new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]));
		}
		final LinearLayout citySpParent = (LinearLayout)findViewById(R.id.settingAddrCitySpParent);
		prefAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectAddrPrefSpinner = (Spinner)findViewById(R.id.settingAddrPrefSp);
		selectAddrPrefSpinner.setAdapter(prefAdapter);
		selectAddrPrefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 県コード38の選択中
				if (position ==  Integer.valueOf("38").intValue()) {
					// Prefecture 38 switches from free-text city entry to the city spinner and
					// clears the typed city, so setSettingData stores the spinner's city instead.
					cityText.setVisibility(View.GONE);
					cityText.setText("");
					citySpParent.setVisibility(View.VISIBLE);
				} else {
					// Other prefectures reset the city spinner to its placeholder, whose empty key
					// makes setSettingData store the typed city name with an empty CITY_CODE.
					citySpParent.setVisibility(View.GONE);
					selectAddrCitySpinner.setSelection(0);
					cityText.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		addrCityAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		addrCityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		addrCityAdapter.add(new KeyValuePair("", "市町村"));
		// The weather list has no placeholder and uses the same filtered cities, so when it is
		// non-empty a real area is selected.
		weatherAreaAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
		weatherAreaAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
		for (int i = 0, ctListSize = mCityList.size(); i < ctListSize; i++) {
			addrCityAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
			weatherAreaAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
		}

		// 市区町村の設定
		selectAddrCitySpinner = (Spinner)findViewById(R.id.settingAddrCitySp);
		selectAddrCitySpinner.setAdapter(addrCityAdapter);
		selectAddrCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// 天気予報地方の設定
		selectWeatherAreaSpinner = (Spinner)findViewById(R.id.settingWeatherArea);
		selectWeatherAreaSpinner.setAdapter(weatherAreaAdapter);
		selectWeatherAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// 市区町村の選択を初期値にする
		String cityCode = SpAppPref.getPref(this).getString("CITY_CODE", "");
		// The stored code is looked up by key; an unknown code leaves the placeholder selected.
		if (!StringUtils.isEmptyTrm(cityCode)) {
			int addrAdapterSize = addrCityAdapter.getCount();
			for (int i = 0; i < addrAdapterSize; i++) {
				if (cityCode.equals(addrCityAdapter.getItem(i).getKey())) {
					selectAddrCitySpinner.setSelection(i);
					break;
				}
			}
		}
		// 天気予報地方の選択を初期値にする
		String weather = SpAppPref.getPref(this).getString("WEATHER", "3820100");
		int weatherAdapterSize = weatherAreaAdapter.getCount();
		for (int i = 0; i < weatherAdapterSize; i++) {
			if (weather.equals(weatherAreaAdapter.getItem(i).getKey())) {
				selectWeatherAreaSpinner.setSelection(i);
				break;
			}
		}

		// 都道府県の選択を初期値にする
		String prefCode = SpAppPref.getPref(this).getString("PREF_CODE", "");
		// The stored code is used directly as a position; e.g. "38" selects position 38.
		if (!StringUtils.isEmptyTrm(prefCode)) {
			selectAddrPrefSpinner.setSelection(Integer.parseInt(prefCode));
		} else {
			// 設定されていない場合
			selectAddrPrefSpinner.setSelection(0);
		}

	}
	
	private void createSexSpinner() {
		PairAdapter sexAdapter = new PairAdapter(this, R.layout.rnb_spinner);
		// The empty placeholder at position 0 shifts each stored value up by one position.
		sexAdapter.add(new KeyValuePair("", ""));
		// 値は0,1,2
		sexAdapter.add(new KeyValuePair("0", "男性"));
		sexAdapter.add(new KeyValuePair("1", "女性"));
		sexAdapter.add(new KeyValuePair("2", "無回答"));
		sexAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		
		selectSexSpinner = (Spinner)findViewById(R.id.settingSexSp);
		selectSexSpinner.setAdapter(sexAdapter);
		selectSexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// SEX holds the key saved by setSettingData; e.g. "1" selects position 2.
		String sex = SpAppPref.getPref(this).getString("SEX", "");
		if (StringUtils.isEmptyTrm(sex)) {
			selectSexSpinner.setSelection(0);
		} else {
			// [0]空白 [1]男性0 [2]女性1 [3]無回答2
			selectSexSpinner.setSelection(Integer.parseInt(sex) + 1);
		}
		
	}
	
	private void createConstellationList() {
		PairAdapter constellationAdapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
		constellationAdapter.add(new KeyValuePair("", "星座"));
		// Keys run from "1" up to the array length, so each key equals its spinner position;
		// readData relies on this when it selects by the parsed code.
		for (int i = 0, size = StringUtils.CONSTELLATION.length; i < size; i++) {
			constellationAdapter.add(new KeyValuePair(String.valueOf(i + 1), StringUtils.CONSTELLATION[i]));
		}
		constellationAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
		
		selectConstellationSpinner = (Spinner)findViewById(R.id.settingConstellation);
		selectConstellationSpinner.setAdapter(constellationAdapter);
		selectConstellationSpinner.setSelection(0);
		selectConstellationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	private void readData() {
		
		// Runs synchronously in onCreate before the server lists arrive, so the address spinners
		// are restored later in createAddrAreaSpinner. The city name set here is cleared there if
		// prefecture 38 becomes selected.
		SharedPreferences pref = SpAppPref.getPref(this);
		
		// 本名
		nameText.setText(pref.getString("FULL_NAME", ""));
		contributionNameText.setText(pref.getString("CONTRIBUTION_NAME", ""));
		// 郵便番号
		zipcodeText.setText(pref.getString("ZIP_CODE", ""));
		// 住所（市区郡）
		cityText.setText(pref.getString("CITY_NAME", ""));
		// 住所（町名）
		townText.setText(pref.getString("TOWN", ""));
		// 住所（番地）
		roomText.setText(pref.getString("ROOM", ""));
		// メールアドレス
		mailText.setText(pref.getString("MAIL_ADDRESS", ""));
		// 電話番号
		telText.setText(pref.getString("TEL_NUMBER", ""));
		// 星座
		String constellationCode = pref.getString("CONSTELLATION_CODE", "");
		// Stored two-digit codes such as "03" parse to 3, the matching spinner position.
		if (! StringUtils.isEmptyTrm(constellationCode)) {
			selectConstellationSpinner.setSelection(Integer.parseInt(constellationCode));
		}
	}
	
	private void createInputErrAlertDialog() {
		// Rebuilt on each error so that the message reflects the current inputErrMsg.
		inputErrDialog = new AlertDialog.Builder(this);
		inputErrDialog.setMessage(inputErrMsg);
		inputErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		inputErrDialog.create();
	}
	
	/**
	 * Reads every input and spinner and writes them through one editor. It then commits and
	 * recomputes the analytics user properties from the same preferences.
	 */
	private void setSettingData() {
		SharedPreferences pref = SpAppPref.getPref(this);
		SharedPreferences.Editor editor = pref.edit();
		
		// 情報の取得
		// 天気予報
		KeyValuePair item = (KeyValuePair)selectWeatherAreaSpinner.getSelectedItem();
		editor.putString("WEATHER", item.getKey());
		// 郵便番号
		editor.putString("ZIP_CODE", zipcodeText.getText().toString());
		// 都道府県
		item = (KeyValuePair)selectAddrPrefSpinner.getSelectedItem();
		// The placeholder's empty key blanks both code and name, so an older prefecture name is
		// not left behind.
		String prefCode = item.getKey();
		if (StringUtils.isEmptyTrm(prefCode)) {
			// 未選択
			editor.putString("PREF_CODE", "");
			editor.putString("PREF_NAME", "");
		} else {
			// 選択
			editor.putString("PREF_CODE", prefCode);
			editor.putString("PREF_NAME", item.getValue());
		}
		// 市区町村
		item = (KeyValuePair)selectAddrCitySpinner.getSelectedItem();
		// An empty key means either that no city was picked or that free-text entry is in use; in
		// both cases the typed text becomes CITY_NAME.
		String cityCode = item.getKey();
		if (StringUtils.isEmptyTrm(cityCode)) {
			// 入力
			editor.putString("CITY_CODE", "");
			editor.putString("CITY_NAME", cityText.getText().toString());
		} else {
			// 選択
			editor.putString("CITY_CODE", cityCode);
			editor.putString("CITY_NAME", item.getValue());
		}
		// 住所（町）
		editor.putString("TOWN", townText.getText().toString());
		// 住所（番地等）
		editor.putString("ROOM", roomText.getText().toString());
		// 本名
		editor.putString("FULL_NAME", nameText.getText().toString());
		// 投稿用ニックネーム
		editor.putString("CONTRIBUTION_NAME", contributionNameText.getText().toString());
		// メールアドレス
		editor.putString("MAIL_ADDRESS", mailText.getText().toString());
		// 電話番号
		editor.putString("TEL_NUMBER", telText.getText().toString());
		// 性別
		item = (KeyValuePair)selectSexSpinner.getSelectedItem();
		editor.putString("SEX", item.getKey());
		// 生年月日
		DatePicker birthDate = birthDateDialog.getDatePicker();
		// DatePicker months are 0-based, hence the +1. Zero padding gives eight characters for a
		// four-digit year; e.g. 1985, month index 2, day 5 gives 19850305, which onCreate slices
		// at 4, 6 and 8.
		editor.putString("BIRTHDATE", String.valueOf(birthDate.getYear())
				+ String.format(Locale.US, "%1$02d", birthDate.getMonth() + 1)
				+ String.format(Locale.US, "%1$02d", birthDate.getDayOfMonth()));

		// 星座
		item = (KeyValuePair)selectConstellationSpinner.getSelectedItem();
		// Key "3" is stored as "03", and readData parses it back to position 3.
		String constellationKey = item.getKey();
		if (StringUtils.isEmptyTrm(constellationKey)) {
			// 未選択の場合
			editor.putString("CONSTELLATION_CODE", "");
		} else {
			// 2桁で保存する
			editor.putString("CONSTELLATION_CODE",
					String.format(Locale.US, "%1$02d", Integer.parseInt(constellationKey)));
		}
		
		// 一度設定をおこなったら初回設定フラグを解除
		editor.putBoolean("FIRST_SETTING", false);

		// 設定したのでアクセス日時を初期化させる
		editor.remove("GetWeatherDate");
		// commit writes synchronously, so the stored values are in place before the user
		// properties below are derived.
		editor.commit();
				
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		new FirebaseUserPropety().setAppUserPropety(pref, firebaseAnalytics);
		
	}
	
	// メニューボタンを無視する
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the menu key's down event is consumed. Its up event and all other keys still reach
		// the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses the same DEBUG guard as the instance creation in onCreate. That creation runs
		// before the network check, so the field is set whenever this runs.
		if (!DEBUG) mFirebaseAnalytics.setCurrentScreen(this, TAG, null);
	}
}
