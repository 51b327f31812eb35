/*
 * Lets the user choose the home slideshow. A spinner is filled from the parallel HOME_SLIDE_KEY
 * and HOME_SLIDE_NAME arrays, with the stored "HOME_SLIDE" key preselected. The OK button saves
 * the chosen key back to shared preferences and shows a confirmation that closes the screen. The
 * menu key is consumed while this screen is in front.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.util.StringUtils;

import java.util.ArrayList;

public class SettingsHomeSlideActivity extends RnbBaseActivity {

	private FirebaseAnalytics mFirebaseAnalytics;

	private final boolean DEBUG = false;
	private final String TAG = "SettingsHomeSlideActivity";

	private ArrayList<String[]> mCityList = new ArrayList<String[]>();

	Spinner selectHomeSlideSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_home_slide);
		initBottomNavigation(0,false);

		selectHomeSlideSpinner = findViewById(R.id.settingHomeSlide);

		ImageView backBtn = findViewById(R.id.btnHeaderBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView settingHomeSlideOK = findViewById(R.id.settingHomeSlideOK);
		settingHomeSlideOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSettingData();
			}
		});

		// This must run after the spinner field is assigned above, because the method fills and
		// selects that spinner.
		createHomeSlideSpinner();
	}

	/**
	 * ホームスライドショー選択スピナー生成
	 */
	private void createHomeSlideSpinner() {
		// 選択値の初期化
		PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner_blue);
		SharedPreferences sp = SpAppPref.getPref(this);
		// If the stored key matches no entry, index stays 0 and the first slideshow is
		// preselected.
		String selectedKey = sp.getString("HOME_SLIDE", "");
		int index = 0;
		// HOME_SLIDE_NAME is read with the same index, so it must be at least as long as
		// HOME_SLIDE_KEY; if a key repeats, the last match wins.
		for(int i = 0; i < StringUtils.HOME_SLIDE_KEY.length; i++) {
			adapter.add(new KeyValuePair(StringUtils.HOME_SLIDE_KEY[i], StringUtils.HOME_SLIDE_NAME[i]));
			if (selectedKey.equals(StringUtils.HOME_SLIDE_KEY[i])) {
				index = i;
			}
		}
		adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown_blue);
		this.selectHomeSlideSpinner.setAdapter(adapter);

		// Spinnerに対するOnItemSelectedListenerを登録
		this.selectHomeSlideSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// アイテムが選択された時
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			// アイテムが選択されなかった
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Selection is applied after the adapter is attached, so the index points at loaded items;
		// for example, a stored key equal to HOME_SLIDE_KEY[2] selects the third entry.
		this.selectHomeSlideSpinner.setSelection(index);
	}

	private void setSettingData() {

		/**
		 * プリファレンスの設定情報を編集・保存
		 */
		SharedPreferences pref = SpAppPref.getPref(this);
		SharedPreferences.Editor edit = pref.edit();
		// Only the pair's key is stored, which is exactly what createHomeSlideSpinner compares
		// against when it preselects. apply writes asynchronously, so the dialog opens without
		// waiting for disk.
		edit.putString("HOME_SLIDE", ((KeyValuePair) selectHomeSlideSpinner.getSelectedItem()).getKey());
		edit.apply();
		// ダイアログ表示
		showCompleteDialog();
	}

	private void showCompleteDialog() {
		// ダイアログを構築
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("設定情報を保存しました。");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the OK button finishes the screen; dismissing the dialog any other way
				// leaves the settings screen open.
				finish();
			}
		});
		// ダイアログを作成して表示
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		/* オプションキーを無効 */
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true on the MENU key's ACTION_DOWN consumes it, so no options menu
			// appears; every other key goes to default handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
