/*
 * Builds the points tab: onCreateView inflates the layout and wires each button to an Analytics
 * event and a web page opened in its own activity, passing the stored device id and, when logged
 * in, the user name. selectedFragment must run after the view exists; it loads the top page into
 * the embedded WebView, shows the login or logout header, and fetches the point balance and
 * nickname in the background. Links tapped inside that WebView never load there but open in
 * WebPointActivity with the same identity parameters. checkMyAdId reads the advertising id off the
 * main thread into mAdId.
 */
package com.jallaVia.flagment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.main.MainActivity;
import com.jallaVia.main.R;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.SubscriptionListActivity;
import com.jallaVia.main.WebChoiceActivity;
import com.jallaVia.main.WebGachaActivity;
import com.jallaVia.main.WebHosuuActivity;
import com.jallaVia.main.WebManualHosuuActivity;
import com.jallaVia.main.WebPointActivity;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.OwAdManager;
import com.jallaVia.widget.MyScrollView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「ポイント」画面のFragment
 *
 */
public class TopPointFlagment extends Fragment {

	private final String TAG = "TopPoint";

	LinearLayout homePointDescLayout;
	MyScrollView homePointScrollView;

	// uuid(端末のID)
	String uuid;

	// データ保存用共通情報を取得
	SharedPreferences mSp;

	/* ユーザーの持っているポイント数を表示する */
	TextView homeUserPoint;

	/**
	 * Empty until checkMyAdId's task finishes; it stays empty when the id can't be read or
	 * tracking is limited.
	 */
	String mAdId = "";

	/**
	 * Set in onAttach, which runs before onCreateView, so every click handler below can log
	 * without a null check.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}

	/**
	 * Shifts each letter three places forward within its case, wrapping past z, and each digit
	 * three forward modulo 10; other characters pass through. Example: "xY9" becomes "aB2". A
	 * letter that is neither upper nor lower case is shifted by three with no wrap.
	 */
	public static String myEencrypt(String str){

		StringBuilder result = new StringBuilder();

		for(int c : str.toCharArray()){

			int original = c;

			if(Character.isLetter(c)){//文字

				// 'x' + 3 is '{', past 'z', so subtracting 26 below brings it back to 'a'.
				c = (char)(c + 3);
				if((Character.isUpperCase(original) && c > 'Z') ||
						(Character.isLowerCase(original) && c > 'z')){

					c -= 26;

				}

			}else if(Character.isDigit(c)){//数字

				// '9' gives 12, which becomes 2 after the wrap below.
				int digit = Integer.parseInt(String.valueOf((char)c)) + 3;
				if(digit > 9){
					digit -= 10;
				}
				c = Character.forDigit(digit, 10);
			}

			result.append((char)c);
		}

		return result.toString();

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Passing null as the parent means the container's layout params aren't applied to the
		// root view.
		View view = inflater.inflate(R.layout.fragment_top_point, null);

		mSp = SpAppPref.getPref(getActivity());

		// Read once here, so the listeners that use this field keep the id from view creation. The
		// gacha and logout handlers read the preference again at click time.
		uuid = mSp.getString("rnb_id", "");

		homePointScrollView = view.findViewById(R.id.homePointScrollView);

		/* ユーザーの持っているポイト数に応じたポイントを表示する */
		homeUserPoint = view.findViewById(R.id.homeUserPoint);

		homePointDescLayout = view.findViewById(R.id.homePointDescLayout);

		// ローディングボタン
		ImageView btn1 = view.findViewById(R.id.homeRefreshBtn);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_reload", new Bundle());
				MainActivity activity = (MainActivity) getActivity();
				// Reload reruns the whole tab setup, including a new point request.
				selectedFragment();

			}
		});

		// 応募ボタン
		ImageView btn3 = view.findViewById(R.id.homePointOuboBtn);
		btn3.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_prize", new Bundle());
				Intent intent = new Intent(getActivity(), SubscriptionListActivity.class);
				startActivity(intent);

			 }
		});

		// アンケートボタン
		ImageView btn4 = view.findViewById(R.id.homePointQuestionBtn);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebChoiceActivity.class);
				String url = "https://ap.pointapp.example/app/SpAppMng/web/enquete_list.php";
				intent.putExtra("url", url);
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_enquete_list", new Bundle());
				startActivity(intent);
			}
		});

		// ガチャボタン
		ImageView btn5 = view.findViewById(R.id.homePointGachaBtn);
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebGachaActivity.class);
				String url = "https://ap.pointapp.example/app/SpAppMng/web/gacha/gacha_play.php?type=15&uuid="+ mSp.getString("rnb_id", "");
				// Unlike the other pages, user_name is always appended, even when empty.
				url += "&user_name=" + Uri.encode(mSp.getString("pointUserName", ""));
				intent.putExtra("url", url);
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_gacha", new Bundle());
				startActivity(intent);
			}
		});

		// 歩数計ボタン
		ImageView btn6 = view.findViewById(R.id.homePedometerBtn);
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 歩数センサー非対応端末は手動歩数計の画面へ遷移。
				boolean isEnableStepSensor = mSp.getBoolean("sp.stepsensor.available", true);
				if(isEnableStepSensor){
					Intent intent = new Intent(getActivity(), WebHosuuActivity.class);
					String url = "https://ap.pointapp.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid="+ uuid;
					String userName = mSp.getString("pointUserName", "");
					if(!"".equals(userName)){
						url += "&user_name=" + Uri.encode(userName);
					}
					intent.putExtra("url", url);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), WebManualHosuuActivity.class);
					// The manual page gets only type and uuid, never user_name.
					String url = "https://ap.pointapp.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid="+ uuid;
					intent.putExtra("url", url);
					startActivity(intent);
				}

				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_pedometer", new Bundle());
			}
		});

		// スキャンボタン
		ImageView btn7 = view.findViewById(R.id.homePointQrBtn);
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OwAdManager(getActivity()).moveOwAd();
			}
		});

		// 交換ボタン
		ImageView btn8 = view.findViewById(R.id.homePointUseBtn);
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebPointActivity.class);
				// Same pattern as the pages below: uuid always, user_name only when a non-empty
				// name is stored.
				String url = "https://ap.pointapp.example/app/SpAppMng/web/point/ex_list.php?uuid="+ uuid;
				String userName = mSp.getString("pointUserName", "");
				if(!"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}
				intent.putExtra("url", url);
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_use", new Bundle());
				startActivity(intent);
			}
		});

		View btn9 = view.findViewById(R.id.homePointMyPage);
		btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebPointActivity.class);
				String url = "https://ap.pointapp.example/app/SpAppMng/web/point/mypage.php?uuid="+ uuid;
				String userName = mSp.getString("pointUserName", "");
				if(!"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}
				intent.putExtra("url", url);
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_mypage", new Bundle());
				startActivity(intent);
			}
		});

		View btn10 = view.findViewById(R.id.homePointAbount);
		btn10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebPointActivity.class);
				String url = "https://ap.pointapp.example/app/SpAppMng/web/point/point_about.php?uuid="+ uuid;
				String userName = mSp.getString("pointUserName", "");
				if(!"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}
				intent.putExtra("url", url);
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_howto", new Bundle());
				startActivity(intent);
			}
		});

		View btn12 = view.findViewById(R.id.homePointHistory);
		btn12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebPointActivity.class);
				String url = "https://ap.pointapp.example/app/SpAppMng/web/point/point_log.php?uuid="+ uuid;
				String userName = mSp.getString("pointUserName", "");
				if(!"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}
				intent.putExtra("url", url);
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_history", new Bundle());
				startActivity(intent);
			}
		});

		// ポイント引き継ぎ
		View btnHikitsugi = view.findViewById(R.id.homePointHikitsugi);
		btnHikitsugi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebPointActivity.class);
				String url = "https://ap.pointapp.example/app/SpAppMng/web/point/point_about_hikitsugi.php?uuid="+ uuid;
				String userName = mSp.getString("pointUserName", "");
				if(!"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}
				intent.putExtra("url", url);
				// FIREBASE ANALYTICS
				mFirebaseAnalytics.logEvent("rnb_top_point_hikitsugi", new Bundle());
				startActivity(intent);
			}
		});

		View logoutSection = view.findViewById(R.id.homePointTitleLogout);
		logoutSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebPointActivity.class);
				// This header is visible only when no user name is stored (see selectedFragment),
				// so no user_name is sent.
				String url = "https://ap.pointapp.example/app/SpAppMng/web/point/index.php?uuid="+ mSp.getString("rnb_id", "");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		return view;
	}

	private boolean hasLoaded = false;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*タブ切り替え時の処理 */
	public void selectedFragment() {

		// getView() is null before onCreateView returns or after the view is destroyed, so callers
		// must invoke this only while the view exists.
		WebView homePointWebView = getView().findViewById(R.id.homePointWebView);
		homePointWebView.loadUrl("https://ap.pointapp.example/app/SpAppMng/web/point/ex_list_app_top.php");
		// Every link the page follows is handed to commonShouldOverrideUrlLoading, which opens it
		// elsewhere.
		homePointWebView.setWebViewClient(new WebViewClient() {
			// 遷移中止する条件を記述。
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				return commonShouldOverrideUrlLoading(url);
			}
			/* API 24 (Android 7.0)以降はこちらが呼ばれる */
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request){
				return commonShouldOverrideUrlLoading(request.getUrl().toString());
			}

		});
		// ログイン状態の判定
		String userName = mSp.getString("pointUserName", "");
		final HashMap<String, String> postParams = new HashMap<String, String>();
		final View loginSection = getView().findViewById(R.id.homePointTitleLogin);
		final View logoutSection = getView().findViewById(R.id.homePointTitleLogout);

		// The server gets uuid every time and userId only when logged in; the same check picks
		// which header shows.
		postParams.put("uuid", uuid);
		if(!"".equals(userName)){
			postParams.put("userId", userName); // ログイン済みならパラメタに追加
			logoutSection.setVisibility(View.GONE);
			loginSection.setVisibility(View.VISIBLE);
		}else {
			loginSection.setVisibility(View.GONE);
			logoutSection.setVisibility(View.VISIBLE);
		}

		/* WebView操作中はViewPagerの切り替えとスクロールを止める */
		homePointWebView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// While a finger is down or moving, the pager and outer scroll are frozen so the
				// WebView gets the gesture. Any other action, such as up or cancel, releases them.
				if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN){

					((MainActivity)getActivity()).stopViewPager();
					homePointScrollView.setScrollingEnabled(false);

				}else{

					((MainActivity)getActivity()).startViewPager();
					homePointScrollView.setScrollingEnabled(true);

				}

				// Returning false leaves the event for the WebView to handle.
				return false;

			}

		});

		// ポイント数を取得
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpManager httpManager = new HttpManager();
				String result = null;
				try {
					// On IOException the error is logged and null is returned, which onPostExecute
					// treats as "leave the display as is".
					result = httpManager.doPost("https://ap.pointapp.example/app/SpAppMng/api/point/get_point.php", postParams, "UTF-8");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			// 別スレッドで完了時、戻り値を引数に呼び出す
			@Override
			protected void onPostExecute(String result) {
				// A failed request leaves the previous point text and header unchanged.
				if (result == null) {
					return;
				}
				// The fragment may have been detached while the request ran; touching its views
				// then would fail.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Missing fields fall back to "--" for the points and a placeholder nickname
					// for the header.
					homeUserPoint.setText(json.optString("point", "--"));
					String nickname = json.optString("nickname", "○○");
					TextView headerChange = getView().findViewById(R.id.homePointTitleText);
					headerChange.setText("現在の " + nickname  +"さん の"+"ポイント");
					hasLoaded = true;
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		};
		// The thread pool lets this request run alongside other AsyncTasks instead of queuing
		// behind them on the serial executor.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private boolean commonShouldOverrideUrlLoading(String url){
		Intent intent = new Intent(getActivity(), WebPointActivity.class);
		// Preferences are read again instead of using the fields, so a login or id change since
		// onCreateView is picked up.
		final SharedPreferences mSp = SpAppPref.getPref(getActivity());
		String uuid = mSp.getString("rnb_id", "");
		String userName = mSp.getString("pointUserName", "");
		String uuidUrl = url;
		if(isPointAppUrl(url)){
			uuidUrl = url + (url.contains("?") ? "&" : "?") + "uuid=" + uuid;
			if(!"".equals(userName)){
				uuidUrl = uuidUrl + "&user_name=" + Uri.encode(userName);
			}
		}
		intent.putExtra("url", uuidUrl);
		startActivity(intent);
		// True on every path, so the embedded WebView never navigates itself.
		return true;
	}

	private static boolean isPointAppUrl(String url){
		Uri uri = Uri.parse(url);
		// Only an https URL whose host matches exactly (ignoring case) gets the id parameters;
		// http or another host is forwarded unchanged.
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "ap.pointapp.example".equalsIgnoreCase(uri.getHost());
	}

	public void setMinimumDisp(){

		// Hides the description block; setMaximumDisp does not show it again.
		homePointDescLayout.setVisibility(View.GONE);

	}

	public void setMaximumDisp(){

	}

	/**
	 * Looks up the advertising id in the background and stores it in mAdId on the main thread.
	 */
	void checkMyAdId(){

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				String id = "";

				try {

					FragmentActivity activity = getActivity();
					if(activity == null){
						return "";
					}

					// This call blocks on Play services, so it has to stay in doInBackground.
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);

					// Android 11以下で広告トラッキング制限が有効な場合はIDを取得しない
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && info.isLimitAdTrackingEnabled()) {
						return "";
					}else{
						id = info.getId();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}

				return id;
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread, so the field is written there rather than
				// from the worker.
				mAdId = result;
			}
		};

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

}
