/*
 * Shows coupon web pages in a WebView created at runtime and turns certain page transitions into
 * app actions. The start URL comes from the launching intent. That URL, and each URL the WebView
 * asks about before navigating, passes through commonShouldOverrideUrlLoading, which opens the QR
 * reader, returns to the coupon list, dials a number or hands other-site URLs to another app.
 * onPageStarted compares each new URL with the previous one held in nowUrl to log Firebase events,
 * and stamps the visit time of checked shops into shared preferences. Image picks requested by
 * pages are held in callback fields until onActivityResult answers them.
 */
package com.jallaVia.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCouponActivity extends RnbBaseActivity {
	
	/**
	 * Created in onCreate and added to contents_frame at index 0, so it is drawn beneath the views
	 * declared in the layout. onDestroy sets it to null.
	 */
	private WebView mWv;
	private FrameLayout mMainContents;
	/**
	 * True between onPageStarted and onPageFinished, so the back key and onPause can stop an
	 * unfinished load rather than navigate.
	 */
	private boolean mLoadingPage = false;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * URL of the page last started, empty at first. The analytics checks read it as the previous
	 * page before onPageStarted overwrites it, so an empty value matches none of the path checks.
	 */
	private String nowUrl;

    /**
     * Shared by both chooser paths; onActivityResult tells them apart by which callback field is
     * non-null.
     */
    private final static int FILECHOOSER_REQUEST_CODE = 1;
	/**
	 * Pending callback from the older single-file openFileChooser path. At most one is held,
	 * because a newer request answers the older one with null first.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	private static final String TYPE_IMAGE = "image/*";

	static final boolean DEBUG = false;
	/**
	 * Used both as the log tag and as the screen name reported in onStart.
	 */
	static final String TAG = "WebCouponActivity";
	
	static final String INTENT_ACTION_EXTRA_URL = "INTENT_ACTION_EXTRA_URL"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		nowUrl = "";

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_coupon);

		initBottomNavigation(1,false);

		mMainContents = (FrameLayout)findViewById(R.id.contents_frame);
        mWv = new WebView(this);
		mMainContents.addView(mWv, 0, new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in this task and closes the
		// activities above it; this one then finishes.
		findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WebCouponActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		ImageView btnBack = (ImageView) findViewById(R.id.btnHeaderBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WebCouponActivity.this, CouponActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		TextView titleText = (TextView) findViewById(R.id.pageTitleText);
		if(title != null){
			titleText.setText(title);
		}else{
			// Fallback title when the launcher supplies no "title" extra.
			titleText.setText("おトクなクーポン");
		}

		// Must run before the first loadUrl so the client, the JavaScript bridge and the settings
		// apply to the initial page.
		initWebView();
		if (intent != null) {
			String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);
			if(url != null && !commonShouldOverrideUrlLoading(url))mWv.loadUrl(url);
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back first cancels a load in progress, then walks the WebView history; only when neither
        // applies does the default handling run.
        if((keyCode == KeyEvent.KEYCODE_BACK))
        {
			if(mLoadingPage){
				mWv.stopLoading();
				return true;
			}else if(mWv!=null && mWv.canGoBack() ){
				mWv.goBack();
				return true;
			}
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen to Firebase Analytics each time the activity becomes visible.
		mFirebaseAnalytics.setCurrentScreen(this, TAG, null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Pairs with mWv.onPause() in onPause.
		mWv.onResume();		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mLoadingPage){
			// Stops a half-loaded page so it does not keep loading while the activity is paused.
			if(mWv!=null)mWv.stopLoading();
		}
		mWv.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWv!=null){
			// The WebView is detached from its parent before destroy(). Clearing the field lets
			// the null checks elsewhere see that it is gone.
			mMainContents.removeView(mWv);
			mWv.removeAllViews();
			mWv.destroy();
			mWv= null;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		// Both shouldOverrideUrlLoading overloads defer to commonShouldOverrideUrlLoading.
		// Returning true keeps the WebView from loading the URL, and false lets it load.
		mWv.setWebViewClient(new WebViewClient() {
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return commonShouldOverrideUrlLoading(request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return commonShouldOverrideUrlLoading(url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Starting a shop or event check page that carries a shop_id query records the
				// current time, as yyyy-MM-dd HH:mm:ss, under that id in the JSON object stored as
				// coupon_shop_dic. For example, shop_id=12 adds or replaces the key "12" with the
				// new timestamp and keeps every other key.
				if (url.startsWith("https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_shop_check.php") || url.startsWith("https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_event_check.php")) {
					Uri uri = Uri.parse(url);
					String shopID = uri.getQueryParameter("shop_id");
					if (shopID != null) {
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
						String checkDate = sdf.format(date);
						try {
							SharedPreferences pref = SpAppPref.getPref(WebCouponActivity.this);
							SharedPreferences.Editor editor = pref.edit();
							String couponShopListString = pref.getString("coupon_shop_dic", "{\"\":\"\"}");
							// A stored value that is not valid JSON throws JSONException, which is
							// printed, and the preference is left unchanged.
							JSONObject couponShopListObj = new JSONObject(couponShopListString);
							couponShopListObj.put(shopID, checkDate);
							editor.putString("coupon_shop_dic", couponShopListObj.toString());
							// commit() writes synchronously and waits for the result.
							editor.commit();
						}
						catch(JSONException e){
							e.printStackTrace();
						}
					}
				}
				// Each check pairs the page now starting with nowUrl, the page before it, to log
				// the step the user took. For example, reaching coupon_shop_list.php from
				// new_coupon_get.php logs rnb_coupon_get_list.
				if (url.contains("/coupon_shop_list.php")) {
					if (nowUrl.contains("/new_coupon_get.php")) {
						mFirebaseAnalytics.logEvent("rnb_coupon_get_list", new Bundle());
					} else if (nowUrl.contains("/new_coupon_check.php") || nowUrl.contains("/new_coupon_entry.php")) {
						mFirebaseAnalytics.logEvent("rnb_coupon_end_list", new Bundle());
					}
				}
				if (url.contains("/coupon_shop_check.php") && nowUrl.contains("/coupon_shop_list.php")) {
					mFirebaseAnalytics.logEvent("rnb_coupon_list_shop", new Bundle());
				}
				if (url.contains("/coupon_no_input.php")) {
					if (nowUrl.contains("/coupon_shop_check.php")) {
						mFirebaseAnalytics.logEvent("rnb_coupon_shop_detail", new Bundle());
					} else if (nowUrl.contains("/coupon_event_check.php")) {
						mFirebaseAnalytics.logEvent("rnb_coupon_event_shop_detail", new Bundle());
					}
				}
				if (url.contains("/new_coupon_get.php") && nowUrl.contains("/coupon_no_input.php")) {
					mFirebaseAnalytics.logEvent("rnb_coupon_detail_get", new Bundle());
				}
				if (url.contains("/new_coupon_check.php") && nowUrl.contains("/coupon_no_input.php")) {
					mFirebaseAnalytics.logEvent("rnb_coupon_detail_end", new Bundle());
				}
				if (url.contains("/new_coupon_entry.php") && nowUrl.contains("/new_coupon_question.php")) {
					mFirebaseAnalytics.logEvent("rnb_coupon_attr_end", new Bundle());
				}
				// Arrivals at the event list log the same two event names as arrivals at the shop
				// list, so these counts do not tell the two lists apart.
				if (url.contains("/coupon_event_list.php")) {
					if (nowUrl.contains("/new_coupon_get.php")) {
						mFirebaseAnalytics.logEvent("rnb_coupon_get_list", new Bundle());
					} else if (nowUrl.contains("/new_coupon_check.php") || nowUrl.contains("/new_coupon_entry.php")) {
						mFirebaseAnalytics.logEvent("rnb_coupon_end_list", new Bundle());
					}
				}
				if (url.contains("/coupon_event_check.php") && nowUrl.contains("/coupon_event_list.php")) {
					mFirebaseAnalytics.logEvent("rnb_coupon_event_list_shop", new Bundle());
				}
				// Updated last so every check above still sees the previous page in nowUrl.
				mLoadingPage = true;
				nowUrl = url;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				mLoadingPage = false;
			}
		});

		WebSettings settings = mWv.getSettings();
		// Exposes RnbJavascriptInterface to page scripts under the name rnbapp. It is reachable
		// only because JavaScript is enabled on the next line.
		mWv.addJavascriptInterface(new RnbJavascriptInterface(this), "rnbapp");
		settings.setJavaScriptEnabled(true);
	    settings.setUseWideViewPort(true);
	    
	    settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		mWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWv.setWebChromeClient(new WebChromeClient() {
			// Undocumented callback used by older WebView versions
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// Forwards with an empty capture value, so both forms share one path.
				openFileChooser(uploadMsg, acceptType, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

				// An earlier callback that is still pending gets null, so that request is not left
				// waiting.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = uploadMsg;

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(TYPE_IMAGE);
				startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
											 WebChromeClient.FileChooserParams fileChooserParams) {
				// As in the older path, a pending array callback is answered with null before it
				// is replaced.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(TYPE_IMAGE);
				startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);

				// Returning true tells WebView that the chooser was taken over, so
				// filePathCallback must later receive a value; onActivityResult supplies it.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

	}

	private boolean commonShouldOverrideUrlLoading(String url) {
		Log.v("webcouponurl", url);
		if (url.startsWith("in-app://qr-reader")) {
			if (nowUrl.contains("/coupon_shop_check.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_shop_qr", new Bundle());
			} else if (nowUrl.contains("/coupon_event_check.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_event_shop_qr", new Bundle());
			}
			Intent intent = new Intent(WebCouponActivity.this, QrActivity.class);
			Uri uri = Uri.parse(url);
			// When coupon_no is present it is passed to QrActivity as checkNo; otherwise
			// QrActivity starts without that extra.
			String checkNo = uri.getQueryParameter("coupon_no");
			if (checkNo != null) {
				intent.putExtra("checkNo", checkNo);
			}
			startActivitySafely(intent);
			return true;
		} else if (url.startsWith("in-app:return")) {
			// Logs which page the user left from. Only the first matching branch fires.
			if (nowUrl.contains("/coupon_shop_list.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_list_top", new Bundle());
			} else if (nowUrl.contains("/coupon_shop_check.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_shop_top", new Bundle());
			} else if (nowUrl.contains("/coupon_no_input.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_detail_top", new Bundle());
			} else if (nowUrl.contains("/new_coupon_get.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_get_top", new Bundle());
			} else if (nowUrl.contains("/new_coupon_question.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_attr_top", new Bundle());
			} else if (nowUrl.contains("/new_coupon_check.php") || nowUrl.contains("/new_coupon_entry.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_end_top", new Bundle());
			} else if (nowUrl.contains("/coupon_event_list.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_event_list_top", new Bundle());
			} else if (nowUrl.contains("/coupon_event_check.php")) {
				mFirebaseAnalytics.logEvent("rnb_coupon_event_shop_top", new Bundle());
			}
			Intent intent = new Intent(this, CouponActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivitySafely(intent);
			finish();
			return true;
		}else if(url.startsWith("tel://")){
			Uri uri = Uri.parse(url);
	        startActivitySafely(new Intent(Intent.ACTION_DIAL, uri));
	        return true;
		}else if(!url.startsWith(StringUtils.getWebUrl())){
			Uri uri = Uri.parse(url);
	        startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
	        return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both the single-file and the array callback are answered here. A cancelled pick or a
		// result without data passes null. Clearing the field afterwards marks that no chooser is
		// pending.
		if (requestCode == FILECHOOSER_REQUEST_CODE) {
			if (null != mUploadMessage) {
				Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
				return;
			}
			// With neither callback pending, the result did not come from a page chooser, so the
			// base class handles it.
			if (null == mFilePathCallback) {
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}

			// create array fileChooser
			Uri[] fileChooser = null;
			if(resultCode == Activity.RESULT_OK && intent != null)
			{
				String dataString = intent.getDataString();
				if(null != dataString)
				{
					// Only one item is returned, built from the result's data string.
					fileChooser = new Uri[]{Uri.parse(dataString)};
				}
			}
			mFilePathCallback.onReceiveValue(fileChooser);
			mFilePathCallback = null;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Menu key presses are consumed and do nothing.
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// From dispatchKeyEvent, a back press always leaves this activity. From the
				// coupon_coming.php page it just finishes; otherwise it first reopens
				// CouponActivity with CLEAR_TOP.
				if(nowUrl.contains("https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_coming.php")) {
					finish();
					return true;
				} else {
					Intent intent = new Intent(this, CouponActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts the intent and, when no app can handle it, logs the failure instead of letting
	 * ActivityNotFoundException escape.
	 */
	boolean startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Unable to launch. intent=" + intent, e);
			return false;
		}
		return false;
	}

}
