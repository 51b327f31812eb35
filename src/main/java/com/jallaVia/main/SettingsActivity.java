/*
 * Builds the settings hub screen, where each row gets a click handler that logs an analytics event
 * and then opens another screen. The target is either a native screen or a web screen that
 * receives its page address in the "url" extra. Web addresses are built from the stored "rnb_id"
 * and, when one is stored, the "pointUserName"; both are read from shared preferences again on
 * every tap. The two pedometer rows branch on a stored step-sensor flag, and the pedometer history
 * row shows a login dialog when no point user name exists. The screen also shows the app version
 * name and records its screen name each time it starts.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.AppVersion;

public class SettingsActivity extends RnbBaseActivity {

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The analytics instance is assigned first because every click handler and onStart log
		// through it.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// requestWindowFeature must run before setContentView, since Android throws once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_top);
		initBottomNavigation(0,false);

		ImageView backBtn = findViewById(R.id.btnHeaderBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


		FrameLayout pushBtn = findViewById(R.id.pushBtn);
		pushBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_notification", new Bundle());
				// 通知設定画面へ遷移
				Intent intent = new Intent(SettingsActivity.this, SettingsPushActivity.class);
				startActivity(intent);
			}
		});
		FrameLayout privateBtn = findViewById(R.id.privateBtn);
		privateBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_user_info", new Bundle());
				// 基本情報登録画面へ遷移
				Intent intent = new Intent(SettingsActivity.this, SettingsPrivateActivity.class);
				startActivity(intent);
			}
		});
		FrameLayout homeSlideBtn = findViewById(R.id.homeSlideBtn);
		homeSlideBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_home_slide", new Bundle());
				// ホームスライドショー選択画面へ遷移
				Intent intent = new Intent(SettingsActivity.this, SettingsHomeSlideActivity.class);
				startActivity(intent);
			}
		});
		FrameLayout pointBtn = findViewById(R.id.pointBtn);
		pointBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_point", new Bundle());
				// ポイントマイページへ遷移
				Intent intent = new Intent(SettingsActivity.this, WebPointActivity.class);
				SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
				// A missing id yields an empty string, so the address then ends in "uuid=" with no
				// value.
				String rnbId = pref.getString("rnb_id", "");
				String userName = pref.getString("pointUserName", "");
				String url = "https://ap.broadcaster.example/app/SpAppMng/web/point/mypage.php?uuid=" + rnbId;
				// The user name is added only when one is stored, and Uri.encode percent-encodes
				// it, so a name such as "A B" is sent as "A%20B".
				if (!"".equals(userName)) url = url + "&user_name=" + Uri.encode(userName);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		FrameLayout pointHikitsugiBtn = findViewById(R.id.pointHikitsugiBtn);
		pointHikitsugiBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_point_hikitsugi", new Bundle());
				// ポイント引継ぎ案内へ遷移
				Intent intent = new Intent(SettingsActivity.this, WebPointActivity.class);
				SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
				String rnbId = pref.getString("rnb_id", "");
				String userName = pref.getString("pointUserName", "");
				// Same address pattern as the point row above; only the page path differs.
				String url = "https://ap.broadcaster.example/app/SpAppMng/web/point/point_about_hikitsugi.php?uuid=" + rnbId;
				if (!"".equals(userName)) url = url + "&user_name=" + Uri.encode(userName);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		FrameLayout hosuukeiBtn = findViewById(R.id.hosuukeiBtn);
		hosuukeiBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// checkPointLogin runs on every tap, before the event is logged and before the
				// preferences are read.
				checkPointLogin();
				mFirebaseAnalytics.logEvent("rnb_setting_pedometer", new Bundle());
				SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
				String rnbId = pref.getString("rnb_id", "");
				// A missing "sp.stepsensor.available" flag defaults to true, so the sensor-based
				// web pedometer opens unless false was stored. Otherwise the manual step page
				// opens with type=2 and the uuid only, never the user name.
				if (pref.getBoolean("sp.stepsensor.available", true)) {
					String userName = pref.getString("pointUserName", "");
					Intent intent = new Intent(SettingsActivity.this, WebHosuuActivity.class);
					String url = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_setting.php?uuid=" + rnbId;
					if (!"".equals(userName)) {
						url = url + "&user_name=" + Uri.encode(userName);
					}
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingsActivity.this, WebManualHosuuActivity.class);
					String url = "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid=" + rnbId;
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
		// お知らせ履歴ボタン
		FrameLayout historyBtn = findViewById(R.id.historyBtn);
		historyBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_notification_history", new Bundle());
				Intent intent = new Intent(SettingsActivity.this, NotificationHistoryActivity.class);
				startActivity(intent);
			}
		});
		// おしらせボタン
		findViewById(R.id.oshiraseBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_oshirase", new Bundle());
				Intent intent = new Intent(SettingsActivity.this, NotificationHistoryActivity.class);
				// Same target as the history row above; the only difference is the "tab_mode"
				// extra set to "info".
				intent.putExtra("tab_mode", "info");
				startActivity(intent);
			}
		});
		// ポイント履歴ボタン
		findViewById(R.id.pointHistoryBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mFirebaseAnalytics.logEvent("rnb_setting_point_history", new Bundle());
				Intent intent = new Intent(SettingsActivity.this, WebPointActivity.class);
				SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
				String rnbId = pref.getString("rnb_id", "");
				String userName = pref.getString("pointUserName", "");
				String url = "https://ap.broadcaster.example/app/SpAppMng/web/point/point_log.php?uuid=" + rnbId;
				// Point history follows the same uuid-plus-optional-user-name pattern as the other
				// point pages.
				if (!"".equals(userName)) url = url + "&user_name=" + Uri.encode(userName);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		// 歩数推移ボタン
		findViewById(R.id.hosuuHistoryBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkPointLogin();
				mFirebaseAnalytics.logEvent("rnb_setting_pedometer_history", new Bundle());
				SharedPreferences pref = SpAppPref.getPref(SettingsActivity.this);
				String rnbId = pref.getString("rnb_id", "");
				if (pref.getBoolean("sp.stepsensor.available", true)) {
					String userName = pref.getString("pointUserName", "");
					// Unlike the pedometer settings row, history requires a point user name; with
					// none stored the login dialog is shown and no screen starts.
					if ("".equals(userName)) {
						showLoginDialog();
					} else {
						Intent intent = new Intent(SettingsActivity.this, WebHosuuActivity.class);
						String url = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_history.php?uuid=" + rnbId;
						// No emptiness check is needed here because the branch above has already
						// handled an empty name.
						url = url + "&user_name=" + Uri.encode(userName);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(SettingsActivity.this, WebManualHosuuActivity.class);
					// The manual history page, like the manual settings page, gets only the uuid.
					String url = "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_history.php?uuid=" + rnbId;
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
		//ポリシーボタン
		FrameLayout policyBtn = findViewById(R.id.policyBtn);
		policyBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_setting_terms", new Bundle());
				Intent intent = new Intent(SettingsActivity.this, PolicyActivity.class);
				startActivity(intent);
			}
		});
		//HPボタン
		FrameLayout hpBtn = findViewById(R.id.hpBtn);
    	hpBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_setting_homepage", new Bundle());
				String app_shortcut_hp15 = "https://www.broadcaster.example/";
				app_shortcut_hp15 =
						app_shortcut_hp15 + "?utm_campaign=app_hp&utm_source=app_right&utm_medium=app";
				// ACTION_VIEW hands the homepage to an external app such as a browser, unlike the
				// contact form below, which stays in WebViewActivity; both add the same utm
				// campaign parameters.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_shortcut_hp15));

				startActivity(intent);
			}
		});
		//お問い合わせボタン
		FrameLayout contactBtn = findViewById(R.id.contactBtn);
    	contactBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_setting_contact", new Bundle());
				Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
				String app_shortcut_hp15 = "https://www.broadcaster.example/contactform/";
				app_shortcut_hp15 =
						app_shortcut_hp15 + "?utm_campaign=app_hp&utm_source=app_right&utm_medium=app";
				intent.putExtra("url", app_shortcut_hp15);
				startActivity(intent);
			}
		});

		//バージョンNo設定
		TextView version_no = findViewById(R.id.version_no);
		// The version label is filled once in onCreate from AppVersion.getVersionName.
		version_no.setText(AppVersion.getVersionName(getApplication()));
	}

	/**
	 * Offers registration or login; each choice opens WebPointActivity on a point page with the
	 * stored id and "from_hosuu" set to true, and cancel does nothing. The intents are built with
	 * the context from Globals.getGlobals() but started from this activity.
	 */
	private void showLoginDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("ログインしてください")
				.setMessage("歩数計の履歴を表示するにはポイントユーザーでのログインが必要です。")
				.setPositiveButton(
						"登録はこちら",
						(arg0, arg1) -> {
							String rnbId = SpAppPref.getPref(Globals.getGlobals()).getString("rnb_id", "");
							Intent intent = new Intent(Globals.getGlobals(), WebPointActivity.class);
							intent.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/point/user_reg.php?uuid=" + rnbId);
							intent.putExtra("from_hosuu", true);
							startActivity(intent);
						})
			.setNegativeButton("ログインはこちら", (arg0, arg1) -> {
				String rnbId = SpAppPref.getPref(Globals.getGlobals()).getString("rnb_id", "");
				Intent intent = new Intent(Globals.getGlobals(), WebPointActivity.class);
				intent.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/point/index.php?uuid=" + rnbId);
				intent.putExtra("from_hosuu", true);
				startActivity(intent);
			})
			.setNeutralButton("キャンセル", (arg0, arg1) -> {
				// NOP
			})
			.create();
		// A touch outside the dialog doesn't dismiss it, but the back key still can, because
		// cancelable keeps its default of true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Setting the screen name in onStart rather than onCreate records it again each time the
		// user returns to this screen.
		mFirebaseAnalytics.setCurrentScreen(this, "SettingsActivity", null);
	}
}
