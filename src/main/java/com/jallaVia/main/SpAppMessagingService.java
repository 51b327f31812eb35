/*
 * Handles Firebase Cloud Messaging for the app in two paths. When a new device token arrives, it
 * stores the token in the app preferences; if push settings JSON exists, it uploads that JSON on a
 * background task, and on success saves the receive status, time window and city code. When a
 * message arrives, it reads fields from either flat data keys or a nested "data" JSON string. It
 * then makes sure the notification channels exist and posts a notification whose tap intent opens
 * a dialog or splash screen with a target chosen from the URL prefix. The four string fields carry
 * settings from onNewToken to the upload's completion callback.
 */
package com.jallaVia.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.PushSettingManager;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpAppMessagingService extends FirebaseMessagingService {

	/**
	 * Gates the Log.d calls that print every payload entry, the parsed title and URL, and the
	 * server response.
	 */
	static final boolean DEBUG = true;
	static final String TAG = "SpAppMessagingService";

	/*
	 * トークン取得時のデータ保持
	 */
	private String status,rcvstart,rcvend,citycode;
	private String url;

	/*
	 * デバイストークンの生成コールバック
	 * @see FirebaseMessagingService#onNewToken(java.lang.String)
	 */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Log.i(TAG, "onNewToken");
		SharedPreferences pref = SpAppPref.getPref(this);

		//デバイストークンの保持
		SharedPreferences.Editor editor  = pref.edit();
		// commit writes synchronously, so the token is persisted before the settings JSON is read
		// and uploaded below.
		editor.putString("PUSH_TOKEN", token);
		editor.commit();

		/*
		 * 通信
		 * プッシュ設定の JSON を使用して、デバイストークンをサーバーに送信する
		 */
		JSONObject json = PushSettingManager.getPushJson(pref);
		// Without saved push settings the token is only kept locally and nothing is sent to the
		// server.
		if (json != null) {
			status = json.optString("status");
			rcvstart = json.optString("rcvstart");
			rcvend = json.optString("rcvend");
			citycode = json.optString("citycode");
			uploadTokenData(json);
		}

	}
	/**
	 * Sends the settings JSON text as a file upload in the "TK" field named tokenData.txt; a null
	 * result, from an IOException, means the server was not reached and nothing is saved.
	 */
	private void uploadTokenData(final JSONObject json){
		// Running on THREAD_POOL_EXECUTOR keeps the upload from queuing behind other AsyncTasks on
		// the default serial executor.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				HttpManager manager = new HttpManager();
				String result = null;

				try {
					// params[0] is the json.toString() passed to executeOnExecutor; getBytes uses
					// the platform default charset.
					result = manager.doFileUpload(
							"https://app-server.example/app/SpAppMng/json/TokenRcvAndroid.php",
							"TK", "tokenData.txt", params[0].getBytes());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				//result がnullでない時、デバイストークンがサーバーに送信されている
				if (result != null) {
					if (DEBUG) {
						Log.d(TAG, result);
					}

					// 情報を保持
					SharedPreferences pref = SpAppPref
							.getPref(getApplicationContext());
					SharedPreferences.Editor editor  = pref.edit();
					// Settings are written only after a successful send, and the city code is
					// stored under the WARNING key.
					editor.putString("PUSH_STATUS", status);
			        editor.putString("PUSH_START_TIME", rcvstart);
					editor.putString("PUSH_END_TIME", rcvend);;
					editor.putString("WARNING",citycode);
					FcmTokenChecker.updateTokenLastSendDateNow(getApplicationContext());
					editor.commit();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,json.toString());
	}

	/**
	 * プッシュ受信時のコールバック
	 * オーバーライドしないと通知が表示されない点に注意してください。
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		//プッシュ通知のデータ (Data payload) を取得します。
		// 例： getData().get("キーの名前")
		Map<String, String> data = message.getData();

		if (DEBUG) {
			for (Map.Entry<String, String> e : data.entrySet()) {
				Log.d(TAG,e.getKey()+":"+e.getValue());
			}
		}

		// 通知センターIDを生成
		SharedPreferences pref = SpAppPref.getPref(this);
		// Rotating ID: the stored default is 1, so the first message gets 2, and a value reaching
		// 100 wraps to 2, keeping IDs in 2..99 (stored 99 gives 100, then 2); once wrapped, a new
		// notification replaces an older one with the same ID.
		int notificationId = pref.getInt("LAST_NOTIFICATION_ID", 1);
		notificationId++;
		if (notificationId >= 100) notificationId = 2;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("LAST_NOTIFICATION_ID", notificationId);
		editor.commit();

		String title = "";
		String body = data.get("message");
		String url = "";
		String pish_id = "";
		String send_date = "";
		String use_point = "";
		String use_default_splash = "";
		//2種類の形式のプッシュ配信メッセージに対応
		if (data.get("data") == null) {
			title = data.get("title");
			url = data.get("url");
			// Null URL becomes "" so the startsWith checks below cannot throw; title and id may
			// stay null here.
			if (url == null) url = "";
			pish_id = data.get("id");
			send_date = data.get("send_date");
			if (send_date == null) send_date = "";
			use_point = data.get("use_point");
			if (use_point == null) use_point = "";
			use_default_splash = data.get("use_default_splash");
			if (use_default_splash == null) use_default_splash = "";
		} else {
			JSONObject dataObj = null;
			try {
				// If parsing throws, any field not yet assigned keeps its "" default.
				dataObj = new JSONObject(data.get("data"));
				title = JSONUtils.optString(dataObj, "title", "");
				url = JSONUtils.optString(dataObj, "url", "");
				pish_id = JSONUtils.optString(dataObj, "id", "");
				send_date = JSONUtils.optString(dataObj, "send_date", "");
				use_point = JSONUtils.optString(dataObj, "use_point", "");
				use_default_splash = JSONUtils.optString(dataObj, "use_default_splash", "");
			} catch (JSONException e) {
				// 取得できなかった項目は空文字のまま
			}
		}

		// 通知タイトル
		if (DEBUG) {
			Log.d(TAG, "onMessageReceived: title = " + title);
			Log.d(TAG, "onMessageReceived: url = " + url);
		}
		// A missing or empty title falls back to the app name.
		if (title == null || "".equals(title)) title = getString(R.string.app_name);

		// 旧プッシュチャンネルが残っていれば削除して、新チャンネルを作り直しておく
		final String CHANNEL_ID_OLD = getString(R.string.channel_id_old);
		final String CHANNEL_ID_EMERGE = getString(R.string.channel_id_emerge);
		final String CHANNEL_ID_PEACE = getString(R.string.channel_id_peace);
		// Channels exist only from API 26; the old channel is removed, and if either new channel
		// is missing, both are created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// チャンネル登録
			NotificationManager nm = getSystemService(NotificationManager.class);

			// プッシュ通知チャンネル：旧バージョンからのアップデートであれば
			if (nm.getNotificationChannel(CHANNEL_ID_OLD) != null) {
				nm.deleteNotificationChannel(CHANNEL_ID_OLD);
			}
			NotificationChannel channelEmerge = nm.getNotificationChannel(CHANNEL_ID_EMERGE);
			NotificationChannel channelPeace = nm.getNotificationChannel(CHANNEL_ID_PEACE);

			if (channelEmerge == null || channelPeace == null) {
				String name = getString(R.string.channel_name_emerge);
				// The emergency channel uses default importance, the ordinary channel low
				// importance.
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel emerge = new NotificationChannel(CHANNEL_ID_EMERGE, name, importance);
				emerge.setShowBadge(false);
				nm.createNotificationChannel(emerge);

				name = getString(R.string.channel_name_peace);
				importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel peace = new NotificationChannel(CHANNEL_ID_PEACE, name, importance);
				peace.setShowBadge(false);
				nm.createNotificationChannel(peace);
			}
		}

		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 緊急情報は緊急チャンネルへ
			if (url.startsWith("in-app://news/") || url.startsWith("http://customer-portal.example")
					|| url.startsWith("in-app://weather/")) {
				builder = new NotificationCompat.Builder(this, CHANNEL_ID_EMERGE);
			} else {
				builder = new NotificationCompat.Builder(this, CHANNEL_ID_PEACE);
			}
		} else {
			builder = new NotificationCompat.Builder(this);
		}
		builder.setContentTitle(title != null ? title : "");
		builder.setContentText(body != null ? body : "");
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);
		builder.setColor(ContextCompat.getColor(getApplicationContext(),R.color.bg_ic_push));
		builder.setSmallIcon(R.mipmap.ic_push);
		// Bodies longer than 18 characters get BigTextStyle so the full text is shown when the
		// notification is expanded.
		if (body != null && body.length() > 18) {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(body);
			builder.setStyle(bigTextStyle);
		}

		// home_youtube はダイアログ画面で開く
		if (url.startsWith("in-app://home_youtube/")) {
			Intent intent = new Intent(this, DialogMessagingActivity.class);
			intent.putExtra("target", "home_youtube");
			intent.putExtra("pish_id", pish_id);
			intent.putExtra("send_date", send_date);
			intent.putExtra("use_push_point", use_point);
			intent.putExtra("use_default_splash", use_default_splash);
			// Using notificationId as the request code gives each notification its own
			// PendingIntent; with one shared code, FLAG_UPDATE_CURRENT would overwrite the extras
			// of intents still attached to earlier notifications.
			PendingIntent pi = PendingIntent.getActivity(
					this, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pi);
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			// NEW_TASK with CLEAR_TASK starts the app task afresh at the splash screen, which then
			// reads the target extras.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("pish_id", pish_id);
			intent.putExtra("send_date", send_date);
			intent.putExtra("use_push_point", use_point);
			intent.putExtra("use_default_splash", use_default_splash);

			// An empty URL sets no target, so the tap just opens the splash screen.
			if(!url.equals("") && url.length() > 1){
				if(url.startsWith("in-app://web/") && url.length() > 14){
					intent.putExtra("target", "web");
					intent.putExtra("targetUrl", url.substring(13));
				}else if(url.startsWith("in-app://yumemogu/")){
					intent.putExtra("target", "yumemogu");
				}else if(url.startsWith("in-app://movie/")){
					intent.putExtra("target", "movie");
				}else if(url.startsWith("in-app://photo/")){
					intent.putExtra("target", "photo");
				}else if(url.startsWith("in-app://message/")){
					intent.putExtra("target", "message");
				}else if(url.startsWith("in-app://prize/")){
					if (url.length() > 15) {
						intent.putExtra("target", "in-app://prize_input/");
						intent.putExtra("targetUrl", url.substring(15));
					} else {
						intent.putExtra("target", "subscription");
					}
				}else if(url.startsWith("in-app://news/")){
					intent.putExtra("target", "news");
				}else if(url.startsWith("in-app://event/")){
					intent.putExtra("target", "event");
				}else if(url.startsWith("in-app://traffic/")){
					intent.putExtra("target", "traffic");
				}else if(url.startsWith("in-app://sns/")){
					intent.putExtra("target", "sns");
				}else if(url.startsWith("in-app://viewing/")){
					intent.putExtra("target", "viewing");
				}else if(url.startsWith("in-app://horoscope/")){
					intent.putExtra("target", "horoscope");
				}else if(url.startsWith("in-app://weather/")){
					intent.putExtra("target", "weather");
				}else if(url.startsWith("in-app://coupon/")){
					intent.putExtra("target", "coupon");
				}else if(url.startsWith("in-app://coupon_shop/")){
					intent.putExtra("target", "coupon_shop");
				}else if(url.startsWith("in-app://coupon_event/")){
					intent.putExtra("target", "coupon_event");
				}else if(url.startsWith("in-app://history/")){
					intent.putExtra("target", "push_history");
				}else if(url.startsWith("in-app://satsumaiyo/")){
					intent.putExtra("target", "satsumaiyo");
				}else if(url.startsWith("in-app://marathon/")){
					intent.putExtra("target", "marathon");
				}else if(url.startsWith("in-app://rab_rnb/")){
					intent.putExtra("target", "rab_rnb");
				}else if(url.startsWith("in-app://enquete/") && url.length() > 17){
					intent.putExtra("target", "app_enquete");
					intent.putExtra("targetUrl", url.substring(17));
				}else if(url.startsWith("in-app://contact/")){	//お問い合わせ画面の表示用
					intent.putExtra("target", "app_contact");
				}else if(url.startsWith("in-app://coupon_qr/")){
					intent.putExtra("target", "coupon_qr");
				}else if(url.startsWith("in-app://point_qr/")){
					intent.putExtra("target","point_qr");
				}else if(url.startsWith("in-app://info/")) {
					intent.putExtra("target", "info");
				}else if(url.startsWith("in-app://setting/")){
					intent.putExtra("target","setting");
				}else if(url.startsWith("in-app://ticket/")){
					intent.putExtra("target", "ticket");
				}else if(url.startsWith("in-app://pedometer/")){
					intent.putExtra("target", "pedometer");
				}else if(url.startsWith("in-app://stamprally/")){
					// From here several branches pass the whole prefix, not a short name, as the
					// target.
					intent.putExtra("target", "in-app://stamprally/");
				}else if(url.startsWith("in-app://gacha_top/")){
					intent.putExtra("target", "in-app://gacha_top/");
				}else if(url.startsWith("in-app://qr_gacha/")){
					intent.putExtra("target", "in-app://qr_gacha/");
				}else if(url.startsWith("in-app://keyword_gacha/")){
					intent.putExtra("target", "in-app://keyword_gacha/");
				}else if(url.startsWith("in-app://login_gacha/")){
					intent.putExtra("target", "in-app://login_gacha/");
				} else if (url.startsWith("in-app://game/")) {
					intent.putExtra("target", "in-app://game/");
				} else if (url.startsWith("in-app://home_nozopon/")) {
					intent.putExtra("target", "in-app://home_nozopon/");
				} else if (url.startsWith("in-app://point_change/")) {
					intent.putExtra("target", "in-app://point_change/");
				} else if (url.startsWith("in-app://noa_oshi/")) {
					intent.putExtra("target", "in-app://noa_oshi/");
				} else if (url.startsWith("in-app://media/")) {
					intent.putExtra("target", "in-app://media/");
				} else if ("in-app://ow_ad/".equals(url)) {
					intent.putExtra("target", url);
				} else if (url.startsWith("in-app://point_change_item/")) {
					intent.putExtra("target", url);
				} else {
					// Any URL not matched above, such as a plain http or https address, opens in
					// the browser target with the full URL.
					intent.putExtra("target", "browser");
					intent.putExtra("targetUrl", url);
				}
			}

			PendingIntent setting = PendingIntent.getActivity(
					this, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(setting);
		}

		NotificationManagerCompat nm = NotificationManagerCompat.from(this);
		// Posting with an ID already on screen replaces that notification.
		nm.notify(notificationId, builder.build());
	}
}
