package com.jallaVia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.jallaVia.adapter.TopPageAdapter;
import com.jallaVia.bean.TelopData;
import com.jallaVia.flagment.TopGameFlagment;
import com.jallaVia.flagment.TopHosuuFlagment;
import com.jallaVia.flagment.TopNewsFlagment;
import com.jallaVia.flagment.TopNoaFlagment;
import com.jallaVia.flagment.TopNozoponFlagment;
import com.jallaVia.flagment.TopPointFlagment;
import com.jallaVia.flagment.TopWeatherFlagment;
import com.jallaVia.flagment.TopYouTubeFlagment;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.HttpTaskSendDailyStep;
import com.jallaVia.util.ImageManager;
import com.jallaVia.util.InterceptFrameView;
import com.jallaVia.util.MySplashUtils;
import com.jallaVia.util.OwAdManager;
import com.jallaVia.util.PrizeCheckManager;
import com.jallaVia.util.StringUtils;
import com.jallaVia.util.TopViewPager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RnbBaseActivity
{
	/**
	 * Intent extra key; when its value is true, onCreate ends by opening the top panel the same
	 * way viewingButtonClick does, unless a target branch returned earlier.
	 */
	static final String INTENT_EXTRA_OPEN_TOP_MENU = "open_top";
	/**
	 * Intent extra read only for the "home_youtube" target; its value reaches the YouTube
	 * fragment's setMovieReload when onWindowFocusChanged selects that tab.
	 */
	static final String INTENT_MOVIE_KEY_RELOAD = "reload";

	/**
	 * Two bars colored to match the shown tab; each place here that changes tabs sets both to the
	 * same color, and fadeAnimPager fades them together with the pager.
	 */
	View originalTabBar1;
	View originalTabBar2;
	private final boolean DEBUG = false;
	
	private final String TAG = "MainActivity";

	/**
	 * Analytics handle for screen and event logging; it is created first in onCreate because the
	 * click handlers, the ad code and onStart all use it.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	// 左、右、上、下の各メニュー
	LinearLayout bottomMenuLayout;
	/**
	 * Slide-in panels; each one has a matching is…Visible flag, and the gray overlay is made
	 * visible whenever a panel opens.
	 */
	LinearLayout rightMenuLayout;
	LinearLayout leftMenuLayout;
	LinearLayout topMenuLayout;

	View grayView;	// メニューOPENの際の背景灰色表示用
	/**
	 * Set from the INTENT_EXTRA_OPEN_TOP_MENU extra in onCreate and checked once at the end of
	 * onCreate.
	 */
	Boolean isOpenTopMenu = false;

	// トップ画面のページャとタブ
	TopPageAdapter topPageAdapter;
	/**
	 * TopViewPager adds setPagingEnabled, which stopViewPager and startViewPager use to lock and
	 * unlock horizontal swiping.
	 */
	TopViewPager topPager;
	TabLayout tabLayout;

	// ログインユーザ、プッシュ通知からのIntent
	String mUserId;
	/**
	 * Values of the "target" and "targetUrl" extras. targetIntent selects the screen that onCreate
	 * opens, and targetUrl carries the URL or ID that screen needs. Both are null when the extras
	 * are absent, which is why targetUrl is null-checked before use.
	 */
	String targetIntent = "";
	String targetUrl = "";
	/**
	 * Set from an extra or by the "home_youtube" target; when true, onWindowFocusChanged opens the
	 * YouTube tab first and then clears the flag.
	 */
	Boolean isYouTubeLive = false;
	Boolean isNozoponLive = false;
	/**
	 * Read from INTENT_MOVIE_KEY_RELOAD for the "home_youtube" target and reset to false once it
	 * has been handed to the YouTube fragment, so it is used only once.
	 */
	private Boolean reload = false;
	
	Boolean isLaunchedApp = false;	// アプリを新たに開いたか、復帰したのかを判断
	/**
	 * True until onWindowFocusChanged has run its one-time layout pass. onResume reloads tab data
	 * and notifies fragments only after this turns false, since by then the views have been
	 * measured and the starting tab has been chosen.
	 */
	Boolean isFirstLayout = true;
	
	/**
	 * Filled from the default display in onCreate; its scaledDensity is used to pad the
	 * empty-ticker placeholder.
	 */
	DisplayMetrics metrics;
	/**
	 * Pixels per dp. A dp value is multiplied by it to get pixels, and pixels are divided by it to
	 * get dp; with a density of 3, 25dp becomes 75 pixels.
	 */
	float density;

	/**
	 * Display size from Display.getSize, taken in onCreate; onWindowFocusChanged uses getRealSize
	 * instead for its aspect-ratio test, because that size includes the navigation bar.
	 */
	int dispSizeX;
	int dispSizeY;
	
	/**
	 * Open flags for the four panels. The overlay's touch handler closes the first open panel in
	 * the order top, left, right, bottom.
	 */
	Boolean isTopVisible = false;
	Boolean isLeftVisible = false;
	Boolean isRightVisible = false;
	Boolean isBottomVisible = false;
	
	/**
	 * Kept so that onResume does not stack a second home-tab dialog on top of one that is still
	 * showing.
	 */
	AlertDialog homeSettingDialog;

	// タブ位置（左右の端はループ表示用のダミー）
	final int TAB_NUM_LEFT_DUMMY1 = 0;
	final int TAB_NUM_LEFT_DUMMY2 = 1;
	final int TAB_NUM_WEATHER = 2;
	final int TAB_NUM_NEWS = 3;
	final int TAB_NUM_NOA = 4;
	final int TAB_NUM_YOUTUBE = 5;
	final int TAB_NUM_NOZOPON = 6;
	final int TAB_NUM_HOSUU = 7;
	final int TAB_NUM_GAME = 8;
	final int TAB_NUM_POINT = 9;
	final int TAB_NUM_RIGHT_DUMMY1 = 10;
	final int TAB_NUM_RIGHT_DUMMY2 = 11;

	// テロップ
	private boolean hasLoadTelop = false;
	/**
	 * Ticker items in server order. An item's list index equals its flipper child index, and it is
	 * also the tag set on non-ad ticker layouts.
	 */
	List<TelopData> telopList;
	/**
	 * Maps each file name to a Base64 PNG for the thumbnails found in the current ticker load. It
	 * is written as JSON to the "ThumbData" preferences once every expected thumbnail has been
	 * counted.
	 */
	private Map<String, String> thumbMap;
	/**
	 * thumbCount counts the items with a non-blank thumb_file. hashCount counts thumbnails that
	 * were taken from the cache or whose download finished. The cache is saved at the moment the
	 * two counts become equal.
	 */
	private int thumbCount;
	private int hashCount;
	/**
	 * Holds one child per ticker item, or a single blank placeholder when the list is empty.
	 */
	ViewFlipper flipperView;
	
	/**
	 * True from the start to the end of a swipe's out animation. onScroll ignores drags while it
	 * is set, so one drag moves the ticker by one step.
	 */
	private boolean isTelopSliding;
	/**
	 * Attached only to the out animations of manual swipes and of moveTelopFromAd. When one ends,
	 * it restores the plain forward animations used by automatic flipping.
	 */
	Animation.AnimationListener telopListener;
	/**
	 * Kept so that the previous listener can be removed before a new one is added, and again in
	 * onDestroy; without this, listeners would pile up across ticker reloads.
	 */
	View.OnLayoutChangeListener telopChangeListener;
	
	GestureDetector telopGesture;	// テロップのドラッグ処理
	
	/**
	 * 15% of the display height in pixels; for a 1600-pixel-high display it is 240.
	 */
	int doMoveDistanceY;
	
	// 初回レイアウト確定後に画面サイズに応じた表示調整と初期表示タブの選択を行う
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// The block runs once. At the first focus change the views have been laid out, so
		// getHeight returns real values for the space calculation below.
		if(isFirstLayout){

			LinearLayout optionLayout = findViewById(R.id.homeButtonBase);

			FrameLayout fl = findViewById(R.id.telopParent);
			// Bottom navigation height from resources, rounded to whole pixels.
			int navi_height = Math.round(getResources().getDimension(R.dimen.bottom_navi_height));

			// 画面中央の座標
			int centerY = dispSizeY / 2;
			// The screen's vertical center, moved up by 25dp.
			int centerHomeOffset = Math.round(25 * density);
			centerY += (0 - centerHomeOffset);

			int telopMargin = Math.round(51 * density);		// テロップ上のmargin
			int telopMargin2 = Math.round(5 * density);		// テロップ間のmargin
			int telopMargin3 = Math.round(26 * density);	// テロップ下のmargin

			// 上部テロップ、ボタン、下部ナビゲーションバーを除いた下端
			int nextBottom = dispSizeY - (telopMargin + fl.getHeight() + telopMargin2 + optionLayout.getHeight() + telopMargin3 + navi_height);

			// Each page's fragment is found by the tag FragmentPagerAdapter gives it. A lookup
			// returns null when that page has not been created yet, which the null checks below
			// guard against.
			String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_WEATHER);
			TopWeatherFlagment wearhtherFragment = (TopWeatherFlagment) getSupportFragmentManager().findFragmentByTag(tag);
			tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NEWS);
			TopNewsFlagment newsFragment = (TopNewsFlagment) getSupportFragmentManager().findFragmentByTag(tag);
			tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NOA);
			TopNoaFlagment noaFragment = (TopNoaFlagment) getSupportFragmentManager().findFragmentByTag(tag);
			tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_YOUTUBE);
			TopYouTubeFlagment youtubeFragment = (TopYouTubeFlagment) getSupportFragmentManager().findFragmentByTag(tag);
			tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NOZOPON);
			TopNozoponFlagment nozoponFragment = (TopNozoponFlagment) getSupportFragmentManager().findFragmentByTag(tag);
			tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_HOSUU);
			TopHosuuFlagment hosuuFragment = (TopHosuuFlagment) getSupportFragmentManager().findFragmentByTag(tag);
			tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_GAME);
			TopGameFlagment gameFragment = (TopGameFlagment) getSupportFragmentManager().findFragmentByTag(tag);
			tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_POINT);
			TopPointFlagment pointFragment = (TopPointFlagment) getSupportFragmentManager().findFragmentByTag(tag);

			// 表示領域が足りない場合
			if( centerY  > (nextBottom - density * 10.0f)){

				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) optionLayout.getLayoutParams();
				// Pulls the button block up by 20 pixels and keeps its other margins.
				mlp.setMargins(mlp.leftMargin, -20, mlp.rightMargin, mlp.bottomMargin );
				optionLayout.setLayoutParams(mlp);

				// 最小表示サイズ指定
				if(wearhtherFragment != null)
					wearhtherFragment.setMinimumDisp();
				if(newsFragment != null)
					newsFragment.setMinimumDisp();
				if(noaFragment != null)
					noaFragment.setMinimumDisp();
				if(youtubeFragment != null)
					youtubeFragment.setMinimumDisp();
				if(hosuuFragment != null)
					hosuuFragment.setMinimumDisp();
				if(gameFragment != null)
					gameFragment.setMinimumDisp();
				if(pointFragment != null)
					pointFragment.setMinimumDisp();

			}else{

				Display d = getWindowManager().getDefaultDisplay();

				Point point = new Point(0,0);
				// The real size includes the navigation bar, unlike dispSizeY.
				d.getRealSize(point);	//ナビゲーションバーを含めたディスプレイの大きさ

				// タブレット、または縦長の画面
				if (getResources().getBoolean(R.bool.is_tablet) || point.y > point.x * 2) {
					wearhtherFragment.setMaximumDisp();
					hosuuFragment.setMaximumDisp();
					gameFragment.setMaximumDisp();
				}
			}

			// 処理行ったのでfalse
			isFirstLayout = false;

			// 初期表示するタブを決定する
			String homeSlide = SpAppPref.getPref(this).getString("HOME_SLIDE", "weather");
			Boolean smoothScroll = true;
			int initItem;
			// Priority order: a YouTube request, then a Nozopon request, then the saved home tab
			// for a fresh launch, otherwise the page saved by onPause. HOME_SLIDE values that are
			// not recognised fall back to WEATHER.
			if(isYouTubeLive){

				initItem = TAB_NUM_YOUTUBE;

			}else if(isNozoponLive){

				initItem = TAB_NUM_NOZOPON;

			}else if(isLaunchedApp){

				// 新たに起動された場合は設定されたホームのタブ
				if ("news".equals(homeSlide)) {
					initItem = TAB_NUM_NEWS;
				} else if ("noa".equals(homeSlide)) {
					initItem = TAB_NUM_NOA;
				} else if ("youtube".equals(homeSlide)) {
					initItem = TAB_NUM_YOUTUBE;
				} else if ("nozopon".equals(homeSlide)) {
					initItem = TAB_NUM_NOZOPON;
				} else if ("hosuu".equals(homeSlide)) {
					initItem = TAB_NUM_HOSUU;
				} else if ("game".equals(homeSlide)) {
					initItem = TAB_NUM_GAME;
				} else if ("point".equals(homeSlide)) {
					initItem = TAB_NUM_POINT;
				} else {
					initItem = TAB_NUM_WEATHER;
				}

			}else{

				// 復帰時は前回表示していたタブ（ダミー位置は実タブに置き換える）
				smoothScroll = false;
				initItem = SpAppPref.getPref(this).getInt("LAST_DISP_SLIDE", TAB_NUM_WEATHER);
				if(initItem == TAB_NUM_LEFT_DUMMY1){
					initItem = TAB_NUM_GAME;
				}else if(initItem == TAB_NUM_LEFT_DUMMY2){
					initItem = TAB_NUM_POINT;
				}else if(initItem == TAB_NUM_RIGHT_DUMMY1){
					initItem = TAB_NUM_WEATHER;
				}else if(initItem == TAB_NUM_RIGHT_DUMMY2){
					initItem = TAB_NUM_NEWS;
				}
			}

			// Each branch moves the pager, tells the fragment it was selected and colors both
			// bars. For tabs that have a dummy copy, it also marks the copy's tab view as selected
			// so that both versions look active.
			if(initItem == TAB_NUM_WEATHER){

				topPager.setCurrentItem(TAB_NUM_WEATHER,smoothScroll);
				// フラグメントが存在している場合のみ通知する
				if(wearhtherFragment != null)
					wearhtherFragment.selectedFragment();
				int color = ContextCompat.getColor(this, R.color.home_tab_weather);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);
				tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY1).getCustomView().setSelected(true);

			}else if(initItem == TAB_NUM_NEWS){

				topPager.setCurrentItem(TAB_NUM_NEWS,smoothScroll);
				// フラグメントが存在している場合のみ通知する
				if(newsFragment != null)
					newsFragment.selectedFragment();
				int color = ContextCompat.getColor(this, R.color.home_tab_news);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);
				tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY2).getCustomView().setSelected(true);

			}else if(initItem == TAB_NUM_NOA){

				topPager.setCurrentItem(TAB_NUM_NOA,smoothScroll);
				// フラグメントが存在している場合のみ通知する
				if( noaFragment != null)
					noaFragment.selectedFragment();
				int color = ContextCompat.getColor(this, R.color.home_tab_onair);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);

			}else if(initItem == TAB_NUM_YOUTUBE){

				// Cleared once used, so the request is taken only once.
				isYouTubeLive = false;

				topPager.setCurrentItem(TAB_NUM_YOUTUBE,smoothScroll);
				if(youtubeFragment != null){
					// reload is handed over and then reset, so a later selection does not reload
					// again.
					youtubeFragment.setMovieReload(reload);
					reload = false;

					// フラグメントが存在している場合のみ通知する
					youtubeFragment.selectedFragment();
				}
				int color = ContextCompat.getColor(this, R.color.home_tab_youtube);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);

			}else if(initItem == TAB_NUM_NOZOPON){

				isNozoponLive = false;

				topPager.setCurrentItem(TAB_NUM_NOZOPON,smoothScroll);
				// フラグメントが存在している場合のみ通知する
				if(nozoponFragment != null)
					nozoponFragment.selectedFragment();
				int color = ContextCompat.getColor(this, R.color.home_tab_nozopon);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);

			}else if(initItem == TAB_NUM_HOSUU){

				topPager.setCurrentItem(TAB_NUM_HOSUU,smoothScroll);
				// フラグメントが存在している場合のみ通知する
				if(hosuuFragment != null)
					hosuuFragment.selectedFragment();
				int color = ContextCompat.getColor(this, R.color.home_tab_hosuu);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);

			}else if(initItem == TAB_NUM_GAME){

				topPager.setCurrentItem(TAB_NUM_GAME,smoothScroll);
				// フラグメントが存在している場合のみ通知する
				if(gameFragment != null)
					gameFragment.selectedFragment();
				int color = ContextCompat.getColor(this, R.color.home_tab_game);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);
				tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY1).getCustomView().setSelected(true);

			}else if(initItem == TAB_NUM_POINT){

				topPager.setCurrentItem(TAB_NUM_POINT,smoothScroll);
				// フラグメントが存在している場合のみ通知する
				if(pointFragment != null)
					pointFragment.selectedFragment();
				int color = ContextCompat.getColor(this, R.color.home_tab_point);

				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);
				tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY2).getCustomView().setSelected(true);
			}
		}
	}
	
	/// ViewPagerが横方向スクロール出来るかどうかを設定
	public void stopViewPager(){
		// Turns off horizontal paging until startViewPager turns it back on; the two must be
		// called in pairs or the pager stays locked.
		topPager.setPagingEnabled(false);
	}
	
	public void startViewPager(){
		topPager.setPagingEnabled(true);
	}

	// テロップを前後スライドさせる
	public void moveTelopFromAd(String direction)
	{
		// Automatic flipping is stopped so that a timed flip does not follow the manual step at
		// once; startFlipping at the end restarts the interval. "next" moves forward, and any
		// other value, null included, moves back.
		flipperView.stopFlipping();
		if("next".equals(direction)){

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.telop_right_in);
			anim.setFillBefore(true);
			flipperView.setInAnimation(anim);

			anim = AnimationUtils.loadAnimation(this, R.anim.telop_left_out);
			anim.setFillBefore(true);
			// The listener on the out animation keeps isTelopSliding set during the move and
			// restores the forward animations afterwards.
			anim.setAnimationListener(telopListener);
			flipperView.setOutAnimation(anim);

			flipperView.showNext();

		}else{

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.telop_left_in);
			anim.setFillBefore(true);
			flipperView.setInAnimation(anim);

			anim = AnimationUtils.loadAnimation(this, R.anim.telop_right_out);
			anim.setFillBefore(true);
			anim.setAnimationListener(telopListener);
			flipperView.setOutAnimation(anim);

			flipperView.showPrevious();
		}
		flipperView.startFlipping();
	}

	/// FragmentPagerAdapterが付けるフラグメントのタグ名
	private String makeFragmentName(TopPageAdapter topPageAdapter, int viewId, int index)
	{
		// Rebuilds the tag that FragmentPagerAdapter assigns: "android:switcher:", the pager's
		// view ID, a colon, then the adapter's item ID. With pager ID 100 and item ID 3 the tag is
		// "android:switcher:100:3". Lookups fail if either value differs from what the adapter
		// used.
		return "android:switcher:" + viewId + ":" +  topPageAdapter.getItemId(index);
	}

	// ダミータブとの切り替え時に画面をフェードする
	private void fadeAnimPager(){
		// One animation object runs on the pager and on both bars, so they fade in step and the
		// jump from a dummy page to the real one is covered.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.pager_alpha_fadeinout);

		topPager.startAnimation(anim);

		originalTabBar1.startAnimation(anim);
		originalTabBar2.startAnimation(anim);
	}

	@Override
	protected void onPause(){
		super.onPause();

		// 表示中のタブを保存
		SharedPreferences sp = SpAppPref.getPref(this);
		SharedPreferences.Editor editor = sp.edit();
		// Saves the current page, which can be a dummy position; onWindowFocusChanged maps dummy
		// positions back to real tabs on the return path.
		editor.putInt("LAST_DISP_SLIDE", topPager.getCurrentItem());
		editor.apply();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// The location request's result is not acted on here beyond passing it to super.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// 位置情報取得のPermission
		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
		// Asks for fine location on every creation, with request code 0; the answer arrives in
		// onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, permissions, 0);

		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//タイトルなし

		setContentView(R.layout.activity_main);

		initBottomNavigation(0, false);
		isMainActivity = true;

		// Notification channels exist only from API 26 onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String channelIdOld = getString(R.string.channel_id_old);
			String channelIdEmerge = getString(R.string.channel_id_emerge);
			String channelIdPeace = getString(R.string.channel_id_peace);

			NotificationManager nmManager = getSystemService(NotificationManager.class);

			// 旧タイプ消去
			NotificationChannel nodeChannel = nmManager.getNotificationChannel(channelIdOld);
			// The old channel is deleted when it is present.
			if (nodeChannel != null) {
				nmManager.deleteNotificationChannel(channelIdOld);
			}

			// どちらかのチャンネルが無ければ作成する
			NotificationChannel nodeChannelNew = nmManager.getNotificationChannel(channelIdEmerge);
			NotificationChannel nodeChannelPeace = nmManager.getNotificationChannel(channelIdPeace);
			// If either of the two new channels is missing, both are created. The emergency
			// channel uses default importance and the other uses low importance; neither shows a
			// badge.
			if(nodeChannelNew == null || nodeChannelPeace == null){

				String channel_name_old = getString(R.string.channel_name_emerge);
				NotificationChannel channel = new NotificationChannel(channelIdEmerge, channel_name_old, NotificationManager.IMPORTANCE_DEFAULT);
				channel.setShowBadge(false);
				nmManager.createNotificationChannel(channel);

				String channelNamePeace = getString(R.string.channel_name_peace);
				NotificationChannel channelPeace = new NotificationChannel(channelIdPeace, channelNamePeace, NotificationManager.IMPORTANCE_LOW);
				channelPeace.setShowBadge(false);
				nmManager.createNotificationChannel(channelPeace);
			}
		}

		Intent intent = getIntent();
		// Extras are read and then removed from this Intent, so later reads of the same Intent
		// object in this instance do not handle them again.
		targetIntent = intent.getStringExtra("target");
		targetUrl = intent.getStringExtra("targetUrl");
		
		isYouTubeLive = intent.getBooleanExtra("isYouTubeLive", false);
		isOpenTopMenu = intent.getBooleanExtra(INTENT_EXTRA_OPEN_TOP_MENU, false);

		intent.removeExtra("target");
		intent.removeExtra("targetUrl");
		intent.removeExtra("isYouTubeLive");
		intent.removeExtra(INTENT_EXTRA_OPEN_TOP_MENU);

		SharedPreferences pref = SpAppPref.getPref(this);
		// The saved ID, or "" when none is stored; it is appended to the coupon list URLs.
		mUserId = pref.getString("rnb_id", "");

		// 新たに起動された場合はtrue、プッシュ通知などから復帰した場合はfalse
		isLaunchedApp = pref.getBoolean("LAUNCHED_APP", false);

		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("LAUNCHED_APP", false);
		editor.apply();

		isTelopSliding = false;
		
		density = getResources().getDisplayMetrics().density;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// telopListener brackets a manual slide. Start sets the sliding flag; end clears it and
		// puts back the forward in and out animations, which carry no listener, so timed flips
		// never touch the flag.
		telopListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				isTelopSliding = true;
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				isTelopSliding = false;

				Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_right_in);
				flipperView.setInAnimation(anim);
				anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_left_out);
				flipperView.setOutAnimation(anim);
			}
		};
		
		// In onScroll, distanceX is the previous X minus the current X, so a drag to the left
		// gives a positive value and shows the next item, while a drag to the right shows the
		// previous one. A scroll step of 20 pixels or less is ignored: with steps of 15 and then
		// 25 pixels, only the 25 acts. onDown and onSingleTapUp return false so that down and
		// tap-up events reach the flipper's own touch handling, which fires its click listener.
		telopGesture = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// While an out animation runs, drags are ignored, so one long drag does not skip
				// several items.
				if(!isTelopSliding){
					
					if(Math.abs(distanceX)>20){

						// スライド中の自動切り替えを止める
						flipperView.stopFlipping();

						if(distanceX > 0){

							// 右から左へスライドインさせるアニメーション
							Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_right_in);
							anim.setFillBefore(true);
							flipperView.setInAnimation(anim);
							
							// 右から左へスライドアウトさせるアニメーション
							anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_left_out);
							anim.setFillBefore(true);
							anim.setAnimationListener(telopListener);
							flipperView.setOutAnimation(anim);
							
							flipperView.showNext();
							
						}else{
							
							// 左から右へスライドインさせるアニメーション
							Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_left_in);
							anim.setFillBefore(true);
							flipperView.setInAnimation(anim);
							
							// 左から右へスライドアウトさせるアニメーション
							anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.telop_right_out);
							anim.setFillBefore(true);
							anim.setAnimationListener(telopListener);
							flipperView.setOutAnimation(anim);
							
							flipperView.showPrevious();
						}
						
						// 自動切り替えを再開
						flipperView.startFlipping();
					}
				}
				return true;
			}
			@Override
			public void onShowPress(MotionEvent e) {}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return true;
			}
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
		});

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		dispSizeX = size.x;
		dispSizeY = size.y;
		// 15% of the display height, e.g. 240 pixels for a height of 1600.
		doMoveDistanceY = (int)(dispSizeY * 0.15);

		originalTabBar1 = findViewById(R.id.originalTabBar1);
		originalTabBar2 = findViewById(R.id.originalTabBar2);

		topPager = findViewById(R.id.mainPager);
		topPageAdapter = new TopPageAdapter(getSupportFragmentManager());
		topPager.setAdapter(topPageAdapter);

		// ビューページャのオフスクリーン(一時保存)設定
		topPager.setOffscreenPageLimit(7);

		tabLayout = findViewById(R.id.tab_layout);
		// setupWithViewPager makes one tab per page, so the getTabAt calls below use pager
		// positions; the dummy tabs get the same layouts as the tabs they copy.
		tabLayout.setupWithViewPager(topPager);

		// 各タブに独自のレイアウトを設定
		tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY1).setCustomView(R.layout.tab_game);
		tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY2).setCustomView(R.layout.tab_point);
		tabLayout.getTabAt(TAB_NUM_WEATHER).setCustomView(R.layout.tab_weather);
		tabLayout.getTabAt(TAB_NUM_NEWS).setCustomView(R.layout.tab_news);
		tabLayout.getTabAt(TAB_NUM_NOA).setCustomView(R.layout.tab_onair);
		tabLayout.getTabAt(TAB_NUM_YOUTUBE).setCustomView(R.layout.tab_youtube);
		tabLayout.getTabAt(TAB_NUM_NOZOPON).setCustomView(R.layout.tab_nozopon);
		tabLayout.getTabAt(TAB_NUM_HOSUU).setCustomView(R.layout.tab_hosuu);
		tabLayout.getTabAt(TAB_NUM_GAME).setCustomView(R.layout.tab_game);
		tabLayout.getTabAt(TAB_NUM_POINT).setCustomView(R.layout.tab_point);
		tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY1).setCustomView(R.layout.tab_weather);
		tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY2).setCustomView(R.layout.tab_news);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				// ダミータブ押下の時にフェードする
				int currentId = tab.getPosition();
				// Tapping a dummy tab fades the pager, because the idle handler jumps to the real
				// tab right afterwards.
				if( (currentId == TAB_NUM_LEFT_DUMMY1
						|| currentId == TAB_NUM_LEFT_DUMMY2
						|| currentId == TAB_NUM_RIGHT_DUMMY1
						|| currentId == TAB_NUM_RIGHT_DUMMY2) )
				{
					fadeAnimPager();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		topPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Acts only once scrolling has fully stopped, so pages passed during a swipe are
				// not handled.
				if(state == ViewPager.SCROLL_STATE_IDLE){

					int currentId = topPager.getCurrentItem();

					// YouTubeタブ以外に移ったら動画を止める
					if(currentId != TAB_NUM_YOUTUBE){
						String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_YOUTUBE);
						TopYouTubeFlagment stopFragment = (TopYouTubeFlagment) getSupportFragmentManager().findFragmentByTag(tag);
						if(stopFragment != null) {
							stopFragment.stopMovie();
						}
					}
					
					// ダミー位置は対応する実タブに移す
					if(currentId == TAB_NUM_RIGHT_DUMMY1){

						topPager.setCurrentItem(TAB_NUM_WEATHER,false);

						String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_WEATHER);
						TopWeatherFlagment fragment = (TopWeatherFlagment) getSupportFragmentManager().findFragmentByTag(tag);
						// フラグメントが存在している場合のみ通知する
						if(fragment != null)
							fragment.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_weather);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY1).getCustomView().setSelected(true);

					}else if(currentId == TAB_NUM_RIGHT_DUMMY2){

						topPager.setCurrentItem(TAB_NUM_NEWS,false);

						String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NEWS);
						TopNewsFlagment fragment = (TopNewsFlagment) getSupportFragmentManager().findFragmentByTag(tag);
						// フラグメントが存在している場合のみ通知する
						if(fragment != null)
							fragment.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_news);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY2).getCustomView().setSelected(true);

					}else if(currentId == TAB_NUM_LEFT_DUMMY1){

						topPager.setCurrentItem(TAB_NUM_GAME,false);

						String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_GAME);
						TopGameFlagment fragment = (TopGameFlagment) getSupportFragmentManager().findFragmentByTag(tag);
						// フラグメントが存在している場合のみ通知する
						if(fragment != null)
							fragment.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_game);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY1).getCustomView().setSelected(true);

					}else if(currentId == TAB_NUM_LEFT_DUMMY2){

						topPager.setCurrentItem(TAB_NUM_POINT,false);

						String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_POINT);
						TopPointFlagment fragment = (TopPointFlagment) getSupportFragmentManager().findFragmentByTag(tag);
						// フラグメントが存在している場合のみ通知する
						if(fragment != null)
							fragment.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_point);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY2).getCustomView().setSelected(true);

					}else if (currentId == TAB_NUM_WEATHER) {

						String tag1 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_WEATHER);

						TopWeatherFlagment fragment1 = (TopWeatherFlagment) getSupportFragmentManager().findFragmentByTag(tag1);
						if(fragment1 != null)
							fragment1.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_weather);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY1).getCustomView().setSelected(true);

					} else if (currentId == TAB_NUM_NEWS) {

						String tag5 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NEWS);

						TopNewsFlagment fragment5 = (TopNewsFlagment) getSupportFragmentManager().findFragmentByTag(tag5);
						if(fragment5 != null)
							fragment5.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_news);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_RIGHT_DUMMY2).getCustomView().setSelected(true);

					}else if(currentId == TAB_NUM_NOA) {

						String tag2 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NOA);

						TopNoaFlagment fragment2 = (TopNoaFlagment) getSupportFragmentManager().findFragmentByTag(tag2);
						if(fragment2 != null)
							fragment2.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_onair);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);

					}else if(currentId == TAB_NUM_YOUTUBE){

						String tag3 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_YOUTUBE);

						TopYouTubeFlagment fragment3 = (TopYouTubeFlagment) getSupportFragmentManager().findFragmentByTag(tag3);
						if(fragment3 != null)
							fragment3.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_youtube);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);

					}else if(currentId == TAB_NUM_NOZOPON){

						String tag4 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NOZOPON);

						TopNozoponFlagment fragment4 = (TopNozoponFlagment) getSupportFragmentManager().findFragmentByTag(tag4);
						if(fragment4 != null)
							fragment4.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_nozopon);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);

					} else if (currentId == TAB_NUM_HOSUU) {

						String tag6 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_HOSUU);

						TopHosuuFlagment fragment6 = (TopHosuuFlagment) getSupportFragmentManager().findFragmentByTag(tag6);
						if(fragment6 != null)
							fragment6.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_hosuu);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);

					} else if (currentId == TAB_NUM_GAME) {

						String tag6 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_GAME);

						TopGameFlagment fragment6 = (TopGameFlagment) getSupportFragmentManager().findFragmentByTag(tag6);
						if(fragment6 != null)
							fragment6.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_game);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY1).getCustomView().setSelected(true);

					} else if (currentId == TAB_NUM_POINT) {

						String tag7 = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_POINT);

						TopPointFlagment fragment7 = (TopPointFlagment) getSupportFragmentManager().findFragmentByTag(tag7);
						if(fragment7 != null)
							fragment7.selectedFragment();
						int color = ContextCompat.getColor(MainActivity.this, R.color.home_tab_point);
						originalTabBar1.setBackgroundColor(color);
						originalTabBar2.setBackgroundColor(color);
						tabLayout.getTabAt(TAB_NUM_LEFT_DUMMY2).getCustomView().setSelected(true);

					}
				}
			}
		});
		
		// メニュー部分のLayout
		leftMenuLayout = findViewById(R.id.leftLayout);
		rightMenuLayout = findViewById(R.id.rightLayout);
		bottomMenuLayout = findViewById(R.id.bottomLayout);
		topMenuLayout = findViewById(R.id.topLayout);
		
		// メニュー本体へのタップが背景に抜けないようにする
		findViewById(R.id.leftMain).setOnTouchListener(new View.OnTouchListener(){
			// Touches on a panel body are consumed so they do not fall through to the views behind
			// the panel.
			public boolean onTouch(View v, MotionEvent event) {return true;};
		});
		findViewById(R.id.rightMain).setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {return true;};
		});
		findViewById(R.id.bottomMain).setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {return true;};
		});
		findViewById(R.id.topMain).setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {return true;};
		});

		grayView = findViewById(R.id.grayView);
		// Any touch on the overlay, a down event included, closes the open panel with animation.
		// Returning true keeps the touch away from the home screen beneath, even when no flag is
		// set.
		grayView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(isTopVisible || isLeftVisible || isRightVisible || isBottomVisible){
					if(isTopVisible){
						closeTopMenu(true);
					}else if(isLeftVisible){
						closeLeftMenu(true);
					}else if(isRightVisible){
						closeRightMenu(true);
					}else{
						closeBottomMenu(true);
					}
				}
				return true;
			};
		});

		ImageView imgView = findViewById(R.id.home_btn_viewing);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewingButtonClick();
			}
		});

		imgView = findViewById(R.id.slideBackTopBtn);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeTopMenu(true);
			}
		});


		imgView = findViewById(R.id.home_btn_send);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The left panel slides in from one of its own widths to the left over 300ms while
				// the overlay fades in. The views are made VISIBLE immediately, and fillAfter
				// false leaves them at their layout positions once the animation ends.
				TranslateAnimation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
						, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				);
				animation.setDuration(300);
				animation.setRepeatCount(0);
				animation.setFillAfter(false);				
				leftMenuLayout.startAnimation(animation);

		        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		        alphaAnimation.setDuration(300);
		        alphaAnimation.setFillAfter(false);
		        grayView.startAnimation(alphaAnimation);

		        grayView.setVisibility(View.VISIBLE);
		        leftMenuLayout.setVisibility(View.VISIBLE);
		        isLeftVisible = true;
	        
	            //広告表示分析(ログ収集)
	            ImageView adImageView = findViewById(R.id.leftAdImage);
	            // Logs an ad impression only when an ad ID is set and the image already has a
	            // drawable. The ID and link come from the latest ad response in getTelopData.
	            if(mLeftAdId != null && !"".equals(mLeftAdId) && adImageView.getDrawable() != null){
		            Bundle bundle = new Bundle();
		            bundle.putString("id", mLeftAdId);
		            bundle.putString("url", mLeftAdLinkUrl);
		            mFirebaseAnalytics.logEvent("rnb_ad_disp", bundle);
	            }
			}
		});

		imgView = findViewById(R.id.slideBackLeftBtn);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeLeftMenu(true);
			}
		});

		imgView = findViewById(R.id.home_btn_know);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirror of the left panel: it slides in from one width to the right and logs the
				// right ad's impression under the same conditions.
				TranslateAnimation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
						, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				);
				animation.setDuration(300);
				animation.setRepeatCount(0);
				animation.setFillAfter(false);
				rightMenuLayout.startAnimation(animation);

				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setFillAfter(false);
				grayView.startAnimation(alphaAnimation);

				grayView.setVisibility(View.VISIBLE);
				rightMenuLayout.setVisibility(View.VISIBLE);
				isRightVisible = true;
				
	            //広告表示分析(ログ収集)
	            ImageView adImageView = findViewById(R.id.rightAdImage);
	            if(mRightAdId != null && !"".equals(mRightAdId) && adImageView.getDrawable() != null){
		            Bundle bundle = new Bundle();
		            bundle.putString("id", mRightAdId);
		            bundle.putString("url", mRightAdLinkUrl);
		            mFirebaseAnalytics.logEvent("rnb_ad_disp", bundle);
	            }
			}
		});

		imgView = findViewById(R.id.slideBackRightBtn);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeRightMenu(true);
			}
		});

		imgView = findViewById(R.id.home_btn_play);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The bottom panel slides up from one of its own heights below; no ad is logged
				// for it.
				TranslateAnimation animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
						, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				);
				animation.setDuration(300);
				animation.setRepeatCount(0);
				animation.setFillAfter(false);
				bottomMenuLayout.startAnimation(animation);

				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setFillAfter(false);
				grayView.startAnimation(alphaAnimation);

				grayView.setVisibility(View.VISIBLE);
				bottomMenuLayout.setVisibility(View.VISIBLE);
				isBottomVisible = true;
			}
		});

		imgView = findViewById(R.id.slideBackBottomBtn);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeBottomMenu(true);
			}
		});

		// 以下上：TOPメニューの処理
        imgView = findViewById(R.id.mikyanBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Each top-panel entry logs an event, starts its target and then closes the panel
        		// without animation. closeTopMenu(false) hides the panel after one second, while
        		// the new screen comes to the front.
        		mFirebaseAnalytics.logEvent("rnb_mican", new Bundle());

        		Uri uri = Uri.parse("https://www.youtube.com/playlist?list=PLb4A_Cpo1spba6QemZQ5vh1gXZZUUt8TU");
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startActivity(intent);

        		closeTopMenu(false);
        	}
        });
        
        imgView = findViewById(R.id.matsuyamaBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_daisuki", new Bundle());

				Uri uri = Uri.parse("https://youtube.com/playlist?list=PLb4A_Cpo1spYRlM9BCBPKLiMGCfVtK16N");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				closeTopMenu(false);
        	}
        });
        
        imgView = findViewById(R.id.imabariBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_imabari", new Bundle());

				Uri uri = Uri.parse("https://www.youtube.com/playlist?list=PL1J9vE0-N62iFpbzd-6kJ3gJXg26YNxf1");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

        		closeTopMenu(false);
        	}
        });

        imgView = findViewById(R.id.shikokuPankBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_shikokupank", new Bundle());

				Uri uri = Uri.parse("https://www.youtube.com/channel/UCiCa83dfPz0zXDjRKzf73qQ/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

        		closeTopMenu(false);
        	}
        });

        imgView = findViewById(R.id.programBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_weekly_program", new Bundle());
        		
        		Intent intent = new Intent(MainActivity.this, TvProgramActivity.class);
    			startActivity(intent);
    			
        		closeTopMenu(false);
        	}
        });
        
        imgView = findViewById(R.id.radikoBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_radiko", new Bundle());

        		// getRadiko searches the installed packages for one fixed name and stores it. When
        		// found, that app is launched directly; otherwise a web page opens through
        		// ACTION_VIEW.
        		boolean radikoFlug = getRadiko();
        		
        		if(radikoFlug && !StringUtils.isEmptyTrm(radikoPackageName)){

					// インストール済みのアプリを起動
					Intent intent = getPackageManager().getLaunchIntentForPackage(radikoPackageName);
					startActivity(intent);
					
				}else{

					Uri uri = Uri.parse("https://radiko.jp/mobile");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

        		closeTopMenu(false);
        	}
        });

		imgView = findViewById(R.id.athMeshiBtn);
		imgView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("rnb_ath_meshi", new Bundle());

				Intent intent = new Intent(MainActivity.this, WatchWebActivity.class);
				// WatchWebActivity receives both the page to load and the title to show.
				intent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/redirectAthMeshi.php");
				intent.putExtra("title", "アス飯");
				startActivity(intent);

				closeTopMenu(false);
			}
		});

		findViewById(R.id.ondemandBtn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("rnb_ondemand", new Bundle());

				Uri uri = Uri.parse("https://ondemand-store.example/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				closeTopMenu(false);
			}
		});
		findViewById(R.id.podcastBtn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("rnb_podcast", new Bundle());

				Intent intent = new Intent(MainActivity.this, WatchWebActivity.class);
				intent.putExtra("url", "https://www.broadcaster.example/radio/podcast/");
				intent.putExtra("title", "Podcast");
				startActivity(intent);

				closeTopMenu(false);
			}
		});

        ////上：TOPメニューの処理
        
        ////以下左メニューの処理
        imgView = findViewById(R.id.movieBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_movie", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, MovieActivity.class);
				startActivity(intent);

        		closeLeftMenu(false);
        	}
        });
        
        imgView = findViewById(R.id.photoBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// The photo entry logs the same event as the movie entry and opens MovieActivity
        		// with photo_flag set to true.
        		mFirebaseAnalytics.logEvent("rnb_movie", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, MovieActivity.class);
				intent.putExtra("photo_flag", true);
				startActivity(intent);

        		closeLeftMenu(false);
        	}
        });

        imgView = findViewById(R.id.msgBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_message", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, MessageActivity.class);
				startActivity(intent);

        		closeLeftMenu(false);
        	}
        });
                
        imgView = findViewById(R.id.subscriptionBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_prize", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, SubscriptionListActivity.class);
				startActivity(intent);

        		closeLeftMenu(false);
        	}
        });
        
        imgView = findViewById(R.id.enqueteBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_enquete_list", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, WebChoiceActivity.class);
				intent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/enquete_list.php");
				startActivity(intent);

        		closeLeftMenu(false);
        	}
        });
        ////上：左メニューの処理
        
        ////以下右メニューの処理
        imgView = findViewById(R.id.newsBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_news", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, WebNewsActivity.class);
				startActivity(intent);

        		closeRightMenu(false);
        	}
        });
        
        imgView = findViewById(R.id.eventBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_event", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, EventActivity.class);
				startActivity(intent);

        		closeRightMenu(false);
        	}
        });
        
		findViewById(R.id.entaMediaBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_media", new Bundle());

				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://www.broadcaster.example/media/?utm_source=app&utm_medium=direct&utm_campaign=app_view&utm_id=app");
				startActivity(intent);

				closeRightMenu(false);
			}
		});

        imgView = findViewById(R.id.trafficBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_traffic", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, TrafficInfoActivity.class);
				startActivity(intent);

        		closeRightMenu(false);
        	}
        });

        imgView = findViewById(R.id.bosaiBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_force", new Bundle());

				Uri uri = Uri.parse("http://ehime.force.com");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

        		closeRightMenu(false);
        	}
        });

        imgView = findViewById(R.id.jCodeBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_ehime_fushinsha", new Bundle());
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/suspicious_info.php");
				startActivity(intent);

        		closeRightMenu(false);
        	}
        });
        
		findViewById(R.id.iyokanBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_iyokan", new Bundle());
				Uri uri = Uri.parse("https://www.iyokannet.jp/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				closeRightMenu(false);
			}
		});
        
        imgView = findViewById(R.id.snsBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_sns", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, SnsActivity.class);
				startActivity(intent);

        		closeRightMenu(false);
        	}
        });
        ////上：右メニューの処理

        ////以下下メニューの処理
        imgView = findViewById(R.id.horoscopeBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		mFirebaseAnalytics.logEvent("rnb_horoscope", new Bundle());
        		
				Intent intent = new Intent(MainActivity.this, HoroscopeActivity.class);
				startActivity(intent);

        		closeBottomMenu(false);
        	}
        });
        
        imgView = findViewById(R.id.couponBtn);
        imgView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// checkCouponExist logs the event, opens the coupon screen and hides the bottom
        		// panel after one second.
        		checkCouponExist();
        	}
        });

		imgView = findViewById(R.id.bottomMapBtn);
		imgView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("rnb_bottom_map", new Bundle());

				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/shop_map/map.php");
				startActivity(intent);

				closeBottomMenu(false);
			}
		});

		findViewById(R.id.bottomGachaBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_bottom_gacha", new Bundle());

				// The gacha entry builds its URL from the saved ID and user name inside
				// startGachaTop.
				startGachaTop();

				closeBottomMenu(false);
			}
		});

		findViewById(R.id.bottomGameBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_bottom_game", new Bundle());

				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/feature/games/");
				startActivity(intent);

				closeBottomMenu(false);
			}
		});

		imgView = findViewById(R.id.witshopBtn);
		imgView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mFirebaseAnalytics.logEvent("rnb_shop", new Bundle());

				Uri uri = Uri.parse("http://goods-shop.example/?utm_campaign=app_witshop&utm_source=app_bottom&utm_medium=app");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				closeBottomMenu(false);
			}
		});
        ////上：下メニューの処理


        ////ヘッダの処理
        imgView = findViewById(R.id.mainSettings);
        imgView.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
			Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(intent);
        	}
    	});
        
        Button button = findViewById(R.id.mainPointButton);
        button.setOnClickListener(new View.OnClickListener(){
        	// ポイント交換画面遷移
        	@Override
        	public void onClick(View v){
				// The point-exchange URL carries the saved ID and, only when a user name is saved,
				// that name URL-encoded.
				String url = "https://app.broadcaster.example/app/SpAppMng/web/point/ex_list.php?uuid=" + mSp.getString("rnb_id", "");
				String userName = mSp.getString("pointUserName", "");
				if(!"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}

				Intent intent = new Intent(MainActivity.this, WebPointActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
        	}
    	});

        // Must be set before onResume calls getTelopData, which fills this flipper.
        flipperView = findViewById(R.id.flipper);

		//通知からの遷移(Activityが新規に作られる場合）
		if (!StringUtils.isEmptyTrm(targetIntent)) {

			//お知らせを開く場合
			if("web".equals(targetIntent)){

				// For "web", URLs on the app's own domain or its subdomains open in
				// WebViewActivity; other URLs go to whatever handles ACTION_VIEW, and nothing
				// happens if no app handles it. Both paths return and skip the top-panel check at
				// the end of onCreate. A null targetUrl opens nothing and falls through to that
				// check.
				if(targetUrl != null){

					Uri uri = Uri.parse(targetUrl);
					if(uri == null){
						return;
					}

					// A URL with no host, such as a relative string, fails the host test and takes
					// the external path.
					String host = uri.getHost();
					if(host != null && isHostOf(host, "broadcaster.example")){

						Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
						launchIntent.putExtra("url", targetUrl);
						startActivity(launchIntent);
						return;
					}

					startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
					return;
				}

			}else if("yumemogu".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://www.broadcaster.example/yumemogu_comic/index.html");
				startActivity(launchIntent);

			}else if("movie".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, MovieActivity.class);
				startActivity(launchIntent);

			}else if("photo".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, MovieActivity.class);
				launchIntent.putExtra("photo_flag", true);
				startActivity(launchIntent);

			}else if("message".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, MessageActivity.class);
				startActivity(launchIntent);

			}else if("subscription".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, SubscriptionListActivity.class);
				startActivity(launchIntent);

			}else if("news".equals(targetIntent)){

				Intent newsIntent = new Intent(MainActivity.this, WebNewsActivity.class);
				startActivity(newsIntent);

			}else if("event".equals(targetIntent)){

				Intent eventIntent = new Intent(MainActivity.this, EventActivity.class);
				startActivity(eventIntent);

			}else if("traffic".equals(targetIntent)){

				Intent trafficIntent = new Intent(MainActivity.this, TrafficInfoActivity.class);
				startActivity(trafficIntent);

			}else if("sns".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, SnsActivity.class);
				startActivity(launchIntent);

			}else if("viewing".equals(targetIntent)){

				viewingButtonClick();

			}else if("horoscope".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, HoroscopeActivity.class);
				startActivity(launchIntent);

			}else if("weather".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, WebWeatherActivity.class);
				startActivity(launchIntent);

			}else if("coupon".equals(targetIntent)) {

				Intent launchIntent = new Intent(MainActivity.this, CouponActivity.class);
				startActivity(launchIntent);

			}else if("coupon_shop".equals(targetIntent)){

				String shopcode = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_shop_list.php?user_id=" + mUserId;
				Intent launchIntent = new Intent(MainActivity.this, WebCouponActivity.class);
				launchIntent.putExtra("INTENT_ACTION_EXTRA_URL", shopcode);
				startActivity(launchIntent);

			}else if("coupon_event".equals(targetIntent)) {

				String shopcode = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_event_list.php?user_id=" + mUserId;
				Intent launchIntent = new Intent(MainActivity.this, WebCouponActivity.class);
				launchIntent.putExtra("INTENT_ACTION_EXTRA_URL", shopcode);
				startActivity(launchIntent);

			}else if("push_history".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, NotificationHistoryActivity.class);
				launchIntent.putExtra("tab_mode", "push");
				startActivity(launchIntent);

			}else if("browser".equals(targetIntent) && targetUrl != null){

				Uri uri = Uri.parse(targetUrl);
				Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivitySafely(launchIntent);

			}else if("in-app://prize_input/".equals(targetIntent) && targetUrl != null){

				String uuid = mSp.getString("rnb_id", "");
				// Runs PrizeCheckManager on the thread pool with the saved ID and targetUrl;
				// execution continues to the top-panel check.
				PrizeCheckManager prizeCheckManager = new PrizeCheckManager(this, uuid, targetUrl, false);
				prizeCheckManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		    }else if("satsumaiyo".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, WebSatsumaIyoActivity.class);
				startActivity(launchIntent);

		    }else if("marathon".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, WebMarathonActivity.class);
				startActivity(launchIntent);

		    }else if("rab_rnb".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, WebRabRnbActivity.class);
				startActivity(launchIntent);

		    }else if("home_youtube".equals(targetIntent)){

				// YouTubeタブの表示はonWindowFocusChangedで行う
				reload = intent.getBooleanExtra(INTENT_MOVIE_KEY_RELOAD, false);
				intent.putExtra(INTENT_MOVIE_KEY_RELOAD, false);

		    	isYouTubeLive = true;

		    }else if("pedometer".equals(targetIntent)){

				// Reuses openLinkFromTelop's pedometer branch, which chooses the screen from the
				// sensor setting.
				openLinkFromTelop("in-app://pedometer/");

		    }else if("in-app://home_nozopon/".equals(targetIntent)){

				isNozoponLive = true;

		    }else if("in-app://noa_oshi/".equals(targetIntent)) {

		        Intent launchIntent = new Intent(MainActivity.this, WebOshiActivity.class);
		        launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/oshi/oshi.php?type=2&uuid=" + pref.getString("rnb_id", ""));
		        startActivity(launchIntent);

		    }else if("app_enquete".equals(targetIntent)) {

				// プッシュ通知での起動の場合、IDを持って開く
				String uuid = pref.getString("rnb_id", "");

				Intent launchIntent;
				if(targetUrl != null){

					launchIntent = new Intent(MainActivity.this, WebChoiceActivity.class);
					// targetUrl is inserted as pid through String.format; without it, the general
					// survey list opens instead.
					launchIntent.putExtra("url", String.format("https://app.broadcaster.example/app/SpAppMng/web/question/question_parent.php?pid=%s&uuid=%s", targetUrl, uuid));

				}else{

					launchIntent = new Intent(MainActivity.this, WebChoiceActivity.class);
					launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/enquete_list.php");
				}
				startActivity(launchIntent);

			}else if("app_contact".equals(targetIntent)) {

				// プッシュ通知での起動の場合、IDを持って開く
				String uuid = pref.getString("rnb_id", "");

				Intent launchIntent = new Intent(MainActivity.this, WebChoiceActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/question/contact.php?uuid=" + uuid);
				startActivity(launchIntent);

		    }else if("coupon_qr".equals(targetIntent)) {

		    	// クーポンQR起動時
				Intent launchIntent = new Intent(MainActivity.this, QrActivity.class);
				startActivity(launchIntent);

		    }else if("coupon_get".equals(targetIntent)) {

				// ユーザ名があれば追加したURLを渡す
				Intent launchIntent = new Intent(MainActivity.this, WebCouponActivity.class);
				String uuid = pref.getString("rnb_id", "");
				// targetUrl becomes get_no; a saved user name is appended URL-encoded.
				String url = "https://app.broadcaster.example/app/SpAppMng/web/coupon/new_coupon_get.php?get_no=" + targetUrl + "&user_id=" + uuid;

				String userName = pref.getString("pointUserName", "");
				if (!"".equals(userName)) {
					url += "&user_name=" + Uri.encode(userName);
				}

				launchIntent.putExtra("INTENT_ACTION_EXTRA_URL", url);
				launchIntent.putExtra("title", "おトクなクーポン");
				startActivity(launchIntent);

		    }else if("in-app://coupon_dynamic/".equals(targetIntent)) {

				String uuid = pref.getString("rnb_id", "");
				String userName = pref.getString("pointUserName", "");

				// ユーザ名があれば追加したURLを渡す
				String url = "https://app.broadcaster.example/app/SpAppMng/web/coupon/new_coupon_get.php?get_no=" + targetUrl + "&user_id=" + uuid;
				if(userName != null && !"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}

				Intent launchIntent = new Intent(MainActivity.this, WebCouponActivity.class);
				launchIntent.putExtra("INTENT_ACTION_EXTRA_URL", url);
				launchIntent.putExtra("title", "二次元コードで取得する");
				startActivity(launchIntent);
				// The return ends onCreate, so the isOpenTopMenu check below does not run for this
				// target.
				return;

		    }else if("in-app://coupon_pr_dynamic/".equals(targetIntent)) {

				String uuid = pref.getString("rnb_id", "");
				String userName = pref.getString("pointUserName", "");

				// ユーザ名があれば追加したURLを渡す
				String url = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_pr_movie.php?id=" + targetUrl + "&user_id=" + uuid;
				if(userName != null && !"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}

				Intent launchIntent = new Intent(MainActivity.this, WebCouponActivity.class);
				launchIntent.putExtra("INTENT_ACTION_EXTRA_URL", url);
				launchIntent.putExtra("title", "二次元コードで取得する");
				startActivity(launchIntent);
				return;

		    }else if("point_qr".equals(targetIntent)) {

				// ポイントQR起動時
				Intent launchIntent = new Intent(MainActivity.this, QrPointActivity.class);
				startActivity(launchIntent);

			}else if("info".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, NotificationHistoryActivity.class);
				launchIntent.putExtra("tab_mode", "info");
				startActivity(launchIntent);

			}else if("setting".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(launchIntent);

			}else if("ticket".equals(targetIntent)){

				String uuid = pref.getString("rnb_id", "");

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/prize_lottery_list.php?uuid=" + uuid);
				startActivity(launchIntent);

			}else if("in-app://stamprally/".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, WebStamprallyActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/stamprally/stamprally_list.php");
				startActivity(launchIntent);

			}else if(targetIntent.startsWith("in-app://stamp_pass/")){

				startStamprallyPass(targetIntent);

			}else if(targetIntent.startsWith("in-app://stamp_pass_quiz/")){

				startStamprallyQuiz(targetIntent);

			}else if("in-app://gacha_top/".equals(targetIntent)){

				startGachaTop();

			}else if("in-app://qr_gacha/".equals(targetIntent)){

				startQrGacha();

			}else if("in-app://keyword_gacha/".equals(targetIntent)){

				startKeywordGacha();

			}else if("in-app://login_gacha/".equals(targetIntent)){

				startLoginGacha();

			}else if("in-app://point_change/".equals(targetIntent)){

				startPointChange();

			}else if(targetIntent.startsWith("in-app://point_change_item/")){

				startPointChangeItem(targetIntent);

			}else if("in-app://game/".equals(targetIntent)){

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/feature/games/");
				startActivity(launchIntent);
			}else if("in-app://media/".equals(targetIntent)) {

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://www.broadcaster.example/media/?utm_source=app&utm_medium=direct&utm_campaign=app_view&utm_id=app");
				startActivity(launchIntent);

			}else if("in-app://ow_ad/".equals(targetIntent)) {

				OwAdManager owAdManager = new OwAdManager(MainActivity.this);
				owAdManager.moveOwAd();

			}
		}

		// Runs after target handling; it is skipped when one of the branches above returned.
		if(isOpenTopMenu){
			viewingButtonClick();
		}
	}

	void startStamprallyPass(String target){
		String mid_spot = target.substring(20);
		Pattern p = Pattern.compile("^master_(\\d+)_spot_(\\d+)");
		Matcher matcher = p.matcher(mid_spot);
		if(matcher.find() == false){
			return;
		}

		if(matcher.groupCount() != 2){
			return;
		}

		String masterId = matcher.group(1);
		String spotId = matcher.group(2);

		SharedPreferences sp = SpAppPref.getPref(this);

		// The query carries the master and spot IDs, the saved ID, and the user name URL-encoded
		// ("" when none is saved).
		String param = "?master_id=" + masterId + "&spot_id=" + spotId + "&uuid=" + sp.getString("rnb_id", "") + "&user_name=" + Uri.encode(sp.getString("pointUserName", ""));
		Intent launchIntent = new Intent(MainActivity.this, WebStamprallyActivity.class);
		launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/stamprally/stamp_get_from_qr.php" + param);
		startActivity(launchIntent);
	}

	void startStamprallyQuiz(String target){
		String mid_spot = target.substring(25);
		Pattern p = Pattern.compile("^master_(\\d+)_spot_(\\d+)");
		Matcher matcher = p.matcher(mid_spot);
		if(matcher.find() == false){
			return;
		}

		if(matcher.groupCount() != 2){
			return;
		}

		String masterId = matcher.group(1);
		String spotId = matcher.group(2);

		SharedPreferences sp = SpAppPref.getPref(this);

		String param = "?is_quiz=1&master_id=" + masterId + "&spot_id=" + spotId + "&uuid=" + sp.getString("rnb_id", "") + "&user_name=" + Uri.encode(sp.getString("pointUserName", ""));
		Intent launchIntent = new Intent(MainActivity.this, WebStamprallyActivity.class);
		launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/stamprally/stamp_get_from_qr.php" + param);
		startActivity(launchIntent);
	}

	void startGachaTop(){
		Intent launchIntent = new Intent(MainActivity.this, WebGachaActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		// The user name is always appended, encoded, even when it is empty.
		String param = "?uuid=" + sp.getString("rnb_id", "") + "&user_name=" + Uri.encode(sp.getString("pointUserName", ""));
		launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/gacha/gacha_top.php" + param);
		startActivity(launchIntent);
	}

	void startQrGacha(){
		Intent launchIntent = new Intent(MainActivity.this, QrGachaActivity.class);
		startActivity(launchIntent);
	}

	void startKeywordGacha(){
		Intent launchIntent = new Intent(MainActivity.this, WebGachaActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String param = "?uuid=" + sp.getString("rnb_id", "") + "&user_name=" + Uri.encode(sp.getString("pointUserName", ""));
		launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/gacha/input_code.php" + param);
		startActivity(launchIntent);
	}

	void startLoginGacha(){
		Intent launchIntent = new Intent(MainActivity.this, WebGachaActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		// The login gacha uses the same parameters as the other gacha pages plus the fixed
		// type=15.
		String param = "?type=15&uuid=" + sp.getString("rnb_id", "") + "&user_name=" + Uri.encode(sp.getString("pointUserName", ""));
		launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/gacha/gacha_play.php" + param);
		startActivity(launchIntent);
	}

	void startPointChange(){
		Intent launchIntent = new Intent(MainActivity.this, WebPointActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String uuid = sp.getString("rnb_id", "");
		String userName = sp.getString("pointUserName", "");
		String url = "https://app.broadcaster.example/app/SpAppMng/web/point/ex_list.php?uuid=" + uuid;
		// user_name is added only when a name is saved; the ID is always included.
		if(!"".equals(userName)){
			url += "&user_name=" + Uri.encode(userName);
		}
		launchIntent.putExtra("url", url);
		startActivity(launchIntent);
	}

	void startPointChangeItem(String target){
		String item_id = target.substring(27);

		if(item_id.isEmpty()) {
			return;
		}

		Intent launchIntent = new Intent(MainActivity.this, WebPointActivity.class);
		SharedPreferences sp = SpAppPref.getPref(this);
		String uuid = sp.getString("rnb_id", "");
		String userName = sp.getString("pointUserName", "");
		String url = "https://app.broadcaster.example/app/SpAppMng/web/point/ex_item.php?uuid=" + uuid;
		if(!"".equals(userName)){
			url += "&user_name=" + Uri.encode(userName);
		}
		url += "&item_id=" + item_id;
		launchIntent.putExtra("url", url);
		startActivity(launchIntent);
	}

	private void closeLeftMenu(Boolean isAnime){
		// With animation, the panel slides out over 300ms and the overlay fades over 500ms while
		// both are set GONE at once. A ViewGroup still draws a child that has a running animation,
		// so the slide and fade remain visible. Without animation, both are hidden after one
		// second and the flag stays true until then.
		if(isAnime){
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f
					, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
			);
			animation.setDuration(300);
			animation.setRepeatCount(0);
			animation.setFillAfter(false);				
			leftMenuLayout.startAnimation(animation);

	        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnimation.setDuration(500);
	        alphaAnimation.setFillAfter(false);

	        grayView.startAnimation(alphaAnimation);

	        grayView.setVisibility(View.GONE);
	        leftMenuLayout.setVisibility(View.GONE);
	        isLeftVisible = false;
		}else{

			new Handler().postDelayed(new Runnable() {
				public void run() {
					grayView.setVisibility(View.GONE);
					leftMenuLayout.setVisibility(View.GONE);
					isLeftVisible = false;
				}
			}, 1000);

		}
	}
	
	private void closeRightMenu(Boolean isAnime){
		// Mirror of closeLeftMenu for the right panel; it slides out to the right.
		if(isAnime){
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f
					, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
			);
			animation.setDuration(300);
			animation.setRepeatCount(0);
			animation.setFillAfter(false);
			rightMenuLayout.startAnimation(animation);

	        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnimation.setDuration(500);
	        alphaAnimation.setFillAfter(false);
	        grayView.startAnimation(alphaAnimation);

	        grayView.setVisibility(View.GONE);
	        rightMenuLayout.setVisibility(View.GONE);
	        isRightVisible = false;
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					grayView.setVisibility(View.GONE);
					rightMenuLayout.setVisibility(View.GONE);
					isRightVisible = false;
				}
			}, 1000);
		}
	}
	
	private void closeTopMenu(Boolean isAnime){
		// Mirror of closeLeftMenu for the top panel; it slides out upward.
		if(isAnime){
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
					, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f
			);
			animation.setDuration(300);
			animation.setRepeatCount(0);
			animation.setFillAfter(false);
			topMenuLayout.startAnimation(animation);

	        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnimation.setDuration(500);
	        alphaAnimation.setFillAfter(false);
	        grayView.startAnimation(alphaAnimation);

	        grayView.setVisibility(View.GONE);
	        topMenuLayout.setVisibility(View.GONE);
	        isTopVisible = false;
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					grayView.setVisibility(View.GONE);
					topMenuLayout.setVisibility(View.GONE);
					isTopVisible = false;
				}
			}, 1000);
		}
	}
	
	private void closeBottomMenu(Boolean isAnime){
		// Mirror of closeLeftMenu for the bottom panel; it slides out downward.
		if(isAnime){
			TranslateAnimation animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
					, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f
			);
			animation.setDuration(300);
			animation.setRepeatCount(0);
			animation.setFillAfter(false);
			bottomMenuLayout.startAnimation(animation);

	        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
	        alphaAnimation.setDuration(500);
	        alphaAnimation.setFillAfter(false);
	        grayView.startAnimation(alphaAnimation);

	        grayView.setVisibility(View.GONE);
	        bottomMenuLayout.setVisibility(View.GONE);
	        isBottomVisible = false;
		}else{
			new Handler().postDelayed(new Runnable() {
				public void run() {
					grayView.setVisibility(View.GONE);
					bottomMenuLayout.setVisibility(View.GONE);
					isBottomVisible = false;
				}
			}, 1000);
		}
	}
	
	//ラジコがインストールされているかを返す。
	private boolean getRadiko(){

		// Walks the installed applications. At the first package whose name equals the string in
		// the loop, it stores the name in radikoPackageName and returns true; otherwise it returns
		// false and leaves the field unchanged.
		boolean result = false;

        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo app : packages) {
        	Log.d("appli-packageName", app.packageName);
        	if(!StringUtils.isEmptyTrm(app.packageName) && "jp.radiko.Player".equals(app.packageName)){
        		radikoPackageName = app.packageName;
        		result = true;
				break;
        	}
        }

        return result;
	}
	
	private void checkCouponExist(){

		// Logs the coupon event, opens CouponActivity and hides the bottom panel after one second.
		mFirebaseAnalytics.logEvent("rnb_coupon", new Bundle());
		
		Intent launchIntent = new Intent(MainActivity.this, CouponActivity.class);
		startActivity(launchIntent);
		
		closeBottomMenu(false);
		
	}

	/**
	 * Null until getRadiko finds the package; after that it keeps the name for launching.
	 */
	String radikoPackageName;

	// ホストが指定ドメインそのもの、またはそのサブドメインかを返す
	private static boolean isHostOf(String host, String domain) {
		String h = host.toLowerCase(Locale.US);
		return h.equals(domain) || h.endsWith("." + domain);
	}

	// 起動先が無い場合は何もしない
	boolean startActivitySafely(Intent intent) {
		try {
			// If no Activity handles the Intent, the exception is caught and nothing is shown.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}

		return false;
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Sets the analytics screen name on each start.
		mFirebaseAnalytics.setCurrentScreen(this, "MainActivity", null);

		FcmTokenChecker.checkToken(MainActivity.this);

		// 歩数センサーが利用可能でユーザーが有効にしている場合は日毎の歩数を送信する
		boolean isStepSensorAvailable = SpAppPref.getPref(this).getBoolean("sp.stepsensor.available", true);
		boolean isStepSensorUserAvailable = SpAppPref.getPref(this).getBoolean("sp.stepsensor.user.available", false);
		if(isStepSensorAvailable && isStepSensorUserAvailable){
			new HttpTaskSendDailyStep(getApplicationContext(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sp = SpAppPref.getPref(Globals.getGlobals());
		SharedPreferences.Editor editor = sp.edit();
		// スプラッシュデータを1日1回取得する
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String now = sdf.format(new Date());
		if (!now.equals(sp.getString("checkSplashDate", ""))) {
			MySplashUtils.checkServerData();
			editor.putString("checkSplashDate", now);
			editor.apply();
		}

		// テロップと広告
		getTelopData();

		// ポイント
		getPoint();

        // 未読お知らせ取得
        getOshiraseCount();

		// 画面表示のイベントを記録する
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent("rnb_disp_top", bundle);

		// 起動時に表示するタブの設定を一度だけ確認する
		boolean hasSettingHome = sp.getBoolean("hasSettingHome", false);
		if (!hasSettingHome && (homeSettingDialog == null || !homeSettingDialog.isShowing())) {

			final String[] items = {"変更する", "変更しない"};
			int defaultItems = 0;
			// A one-element holder for the current choice, because the anonymous listeners cannot
			// assign to a local variable; the choice listener replaces its single entry.
			final List<Integer> checkedItemList = new ArrayList<>();
			checkedItemList.add(defaultItems);    // 初期選択

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = getLayoutInflater();
			View dialogTitleView = inflater.inflate(R.layout.home_dialog_title, null);
			TextView dialogTitle = dialogTitleView.findViewById(R.id.home_dialog_title_text);
			dialogTitle.setText("ニュースタブが見やすくなりました！\nアプリ起動時に最初に表示するタブを「ニュース」に変更しますか？");
			builder.setCustomTitle(dialogTitleView);

			// Not cancelable, so the dialog can only be closed with OK.
			builder.setCancelable(false);
			builder.setSingleChoiceItems(items, defaultItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					checkedItemList.clear(); // 選択されているリストを初期化
					checkedItemList.add(which); // 選択されたアイテムだけを追加
				}
			});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Choice 0 sets HOME_SLIDE to "news" and choice 1 leaves it unchanged; either
					// way hasSettingHome becomes true. The editor is the same one that was opened
					// above for the splash date.
					if (!checkedItemList.isEmpty()) {
						int selected = checkedItemList.get(0);
						if (selected == 0) {
							editor.putString("HOME_SLIDE", "news");
						}
					}
					editor.putBoolean("hasSettingHome", true);
					editor.apply();
				}
			});
			homeSettingDialog = builder.create();
			homeSettingDialog.show();
		}

		// 初回レイアウト後の復帰時
		if(!isFirstLayout){

			// tabに表示する文字などを取得
			loadTabMenuData();

			int currentId = topPager.getCurrentItem();
			if(currentId == TAB_NUM_HOSUU){

				String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_HOSUU);
				TopHosuuFlagment fragment = (TopHosuuFlagment)getSupportFragmentManager().findFragmentByTag(tag);
				// フラグメントが存在している場合のみ通知する
				if(fragment != null)
					fragment.selectedFragment();

			}else if(currentId == TAB_NUM_WEATHER){

				String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_WEATHER);
				TopWeatherFlagment fragment = (TopWeatherFlagment)getSupportFragmentManager().findFragmentByTag(tag);
				// フラグメントが存在している場合のみ通知する
				if(fragment != null)
					fragment.selectedFragment();

			}else if(currentId == TAB_NUM_NEWS){

				String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NEWS);
				TopNewsFlagment fragment = (TopNewsFlagment)getSupportFragmentManager().findFragmentByTag(tag);
				// フラグメントが存在している場合のみ通知する
				if(fragment != null)
					fragment.selectedFragment();

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// テロップ変更時のリスナーを解除 
		if(telopChangeListener != null)
			flipperView.removeOnLayoutChangeListener(telopChangeListener);
	}

	/// タブメニューのデータをWebAPIから取得してタブ表示を更新する処理
	private void loadTabMenuData(){
		SharedPreferences sp = SpAppPref.getPref(Globals.getGlobals());
		final SharedPreferences.Editor editor = sp.edit();
		// Fetches at most once per 10 minutes; 0 means never fetched. Example: with a last fetch
		// at 12:00, a resume at 12:05 has a cutoff of 11:55, and 12:00 is after it, so the method
		// returns; a resume at 12:11 has a cutoff of 12:01, so the fetch runs.
		Long sendStepTime = sp.getLong("GetHomeTabDate", 0l);
		if(sendStepTime != 0){
			// 前回取得から10分を超えていなければ終了する
			final java.util.Date d = new Date(sendStepTime);
			final java.util.Date now = new Date();
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(now);
			calendar.add(Calendar.MINUTE, -10);
			final java.util.Date previousTime = calendar.getTime();

			if(d.after(previousTime)) {
				return;
			}
		}
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				HttpManager client = new HttpManager();
				String result = null;
				try
				{
					// An IOException leaves result null, which onPostExecute treats as a server
					// error.
					result = client.doGet("https://app.broadcaster.example/app/SpAppMng/json2/TopTabGetList.php");
				}
				catch(IOException e)
				{
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// The Activity may be closing when the response arrives; in that case nothing is
				// touched.
				if(isFinishing()) {
					return;
				}

				if(result == null)
				{
					// The timestamp is not updated on failure, so the next resume tries again.
					showServerErrorDialog();
					return;
				}

				int currentId = topPager.getCurrentItem();

				try
				{
					JSONObject jsonObject = new JSONObject(result);

					// 次回の10分以内アクセスを判定するための取得日時
					final Date nimoceonow = new Date();
					// The time is saved once the body has parsed as JSON; commit writes
					// synchronously.
					editor.putLong("GetHomeTabDate", nimoceonow.getTime());
					editor.commit();

					JSONObject nozoponJsonObject = jsonObject.optJSONObject("nozopon");

					if(nozoponJsonObject != null)
					{
						// title and link_url are required, and a missing key throws into the error
						// dialog with the timestamp already saved; in_app defaults to 1.
						editor.putString("NozoponTitle", nozoponJsonObject.getString("title"));
						editor.putString("NozoponUrl",   nozoponJsonObject.getString("link_url"));
						editor.putInt("NozoponInApp",    nozoponJsonObject.optInt("in_app", 1));
						editor.commit();

						// タブの表示名を変更
						TabLayout.Tab nozoponTab = tabLayout.getTabAt(TAB_NUM_NOZOPON);
						View layout = nozoponTab.getCustomView();
						if(layout != null){

							// The tab's custom view is expected to hold a TextView with the id
							// android.R.id.text1; when it is absent, the title is not changed.
							TextView tabText = (TextView) layout.findViewById(android.R.id.text1);
							if(tabText != null) {
								tabText.setText(nozoponJsonObject.getString("title"));
							}

							// If the Nozopon tab is showing, its fragment is notified again so it
							// can use the new values.
							if(currentId == TAB_NUM_NOZOPON){

								String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_NOZOPON);
								TopNozoponFlagment fragment = (TopNozoponFlagment)getSupportFragmentManager().findFragmentByTag(tag);
								// フラグメントが存在している場合のみ通知する
								if(fragment != null)
									fragment.selectedFragment();
							}
						}
					}
				}
				catch(JSONException e)
				{
					showServerErrorDialog();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/// 保有ポイントを取得してボタンに表示する
	private void getPoint(){

		// Sends uuid, and userId only when a user name is saved.
		final String userName = mSp.getString("pointUserName", "");
		String uuidVal = mSp.getString("rnb_id", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uuid", uuidVal);
		if(!"".equals(userName)){
			map.put("userId", userName);
		}

		final HashMap<String, String> postMap = map;
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params) {
				HttpManager client = new HttpManager();
				String result = null;
				try
				{
					result = client.doPost("https://app.broadcaster.example/app/SpAppMng/api/point/get_point.php", postMap, "UTF-8");

				}
				catch(IOException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				final Button button = (Button) findViewById(R.id.mainPointButton);
				if(result == null)
				{
					// When the request fails, the button shows "-".
					myPoint = "-";
					button.setText(myPoint);
					return;
				}
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					// A response without a "point" key shows "-".
					myPoint = jsonObject.optString("point", "-");
					button.setText(myPoint);

				}
				catch(JSONException e)
				{
					Log.e(TAG, e.getMessage(), e);
					myPoint = "-P";
					button.setText("-");
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The last point text shown on the button; "-" when unknown.
	 */
	public String myPoint = "-";
	
	// 未読お知らせの件数取得
	private void getOshiraseCount(){

		StringBuilder sb = new StringBuilder();
		SharedPreferences sp = SpAppPref.getPref(this);
		// お知らせバッジ非表示設定の場合は非表示
		Boolean oshiraseBadge = sp.getBoolean("BOTTOM_BADGE_STATUS", true);
		if(!oshiraseBadge){
			final TextView countText = (TextView) findViewById(R.id.oshirase_badge);
			countText.setVisibility(View.GONE);
			return;
		}
		Long lastOpenTime = sp.getLong("TapOshiraseDate", 0);
		String user_id = sp.getString("rnb_id", "");

		if(lastOpenTime != 0){
			Date d = new Date(lastOpenTime);
			// The pattern contains "%20" literally, because "%" and digits are not pattern
			// letters; the result has the shape "yyyy-MM-dd%20HH:mm:ss", with an encoded space in
			// the query. If the list has never been opened, the date parameter is left empty.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss", Locale.US);
			String str = sdf.format(d);
			sb.append("https://app.broadcaster.example/app/SpAppMng/api/information/get_count2.php?date=" + str);
		}else{
			sb.append("https://app.broadcaster.example/app/SpAppMng/api/information/get_count2.php?date=");
		}
		sb.append("&user_id=" + user_id);
		String url = sb.toString();

		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				HttpManager client = new HttpManager();
				String result = null;
				try
				{
					result = client.doGet(url);
				}
				catch(IOException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// A failed request leaves the badge as it was.
				if(result == null)
				{
					return;
				}

				try
				{
					JSONObject jsonObject = new JSONObject(result);
					// A response without a "count" key is logged and the badge stays unchanged.
					int cnt = jsonObject.getInt("count");

					final TextView countText = (TextView) findViewById(R.id.oshirase_badge);
					// 0 hides the badge; counts above 99 show "99+" (150 shows "99+"); other
					// counts show the number itself (7 shows "7").
					if(cnt == 0) {

						countText.setVisibility(View.GONE);

					} else if( cnt > 99){

						countText.setVisibility(View.VISIBLE);
						countText.setText("99+");

					}else{

						countText.setVisibility(View.VISIBLE);
						countText.setText(String.valueOf(cnt));
					}

				}
				catch(JSONException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/// テロップと左右メニューの広告を取得する
	private void getTelopData(){

		final SharedPreferences sp = SpAppPref.getPref(this);

		// The 10-minute limit applies only after a successful load in this instance; a new
		// MainActivity always fetches on its first resume.
		if(hasLoadTelop){
			// 10分を超えていなければ終了する
			Long lastGetTelopDate = sp.getLong("GetTelopDate", 0);
			if(lastGetTelopDate != 0){
				final java.util.Date d = new Date(lastGetTelopDate);
				final java.util.Date now = new Date();
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(now);
				calendar.add(Calendar.MINUTE, -10);
				final java.util.Date previousTime = calendar.getTime();
				
				// This return skips both the ticker request and the ad request below.
				if(d.after(previousTime)) return;
			}
		}
		
		// テロップのサムネイル数と読み込み済み数
		thumbCount = 0;
		hashCount = 0;
		thumbMap = new HashMap<>();

		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				HttpManager client = new HttpManager();
				String result = null;
				try
				{
					result = client.doGet("https://app.broadcaster.example/app/SpAppMng/json2/InfoMessageSend2.php");
				}
				catch(IOException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// On failure nothing changes and hasLoadTelop stays as it was, so a first load is
				// retried on the next resume.
				if(result == null)
				{
					return;
				}
				hasLoadTelop = true;
				
				final java.util.Date nimoceonow = new Date();
				SharedPreferences.Editor editor = sp.edit();
				// The fetch time is saved before parsing, so an unparsable body still starts the
				// 10-minute wait.
				editor.putLong("GetTelopDate", nimoceonow.getTime());
				editor.apply();

				try
				{
					JSONArray jsonArray = new JSONArray(result);
					telopList = new ArrayList<>();
					// Thumbnails are cached in a separate "ThumbData" preferences file; this sp
					// hides the outer one inside the block.
					SharedPreferences sp = getSharedPreferences("ThumbData", MODE_PRIVATE);
					SharedPreferences.Editor keyJsonEditor = sp.edit();

					// キャッシュ済みのサムネイル(Base64)
					JSONObject thumbJsonObj = new JSONObject(sp.getString("ThumbJSON", "{\"" + "" + "\":\"" + "" + "\"}"));
					
					for(int i = 0; i < jsonArray.length(); i++){
						
						JSONObject item = jsonArray.getJSONObject(i);
						
						TelopData data = new TelopData();
						// message is required; a missing one throws before removeAllViews, so the
						// old ticker stays on screen. link_url and thumb_file default to "", and
						// is_hot and is_admob default to "0".
						data.setMessage(item.getString("message"));
						data.setLinkUrl(item.optString("link_url"));
						data.setThumbFile(item.optString("thumb_file"));

						String isHot = item.optString("is_hot", "0");
						data.setIsHot(isHot);
						
						String isAdmob = item.optString("is_admob", "0");
						data.setIsAdmob(isAdmob);

						// Every item with a non-blank thumb_file counts toward thumbCount,
						// whatever its type.
						if (!StringUtils.isEmptyTrm(item.optString("thumb_file"))) {

							thumbCount++;
						}

						telopList.add(data);
					}
					
					// Old children are removed before the rebuild.
					flipperView.removeAllViews();

					if(telopList.size() > 0){
						final LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
						int adMobCount = 0;
						// One child is added per item, in list order, so a child's index equals
						// its list index.
						for(int i=0;i<telopList.size();i++){
							if("1".equals(telopList.get(i).getIsAdmob())){
								InterceptFrameView telopAdmobLayout = (InterceptFrameView)inflater.inflate(R.layout.home_telop_admob, flipperView, false);
								// The banner width in dp comes from the flipper's width; 1080
								// pixels at density 2.625 gives about 411dp.
								double listWidth =  flipperView.getWidth()/density;

								AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
										MainActivity.this, (int)listWidth);

								AdView adView = new AdView(MainActivity.this);

								// The first ad item uses unit telop1, the second telop2, and the
								// third and later ones telop3.
								if (adMobCount == 0) {

									adView.setAdUnitId(getString(R.string.admob_app_unit_telop1));

								} else if (adMobCount == 1) {

									adView.setAdUnitId(getString(R.string.admob_app_unit_telop2));

								} else {

									adView.setAdUnitId(getString(R.string.admob_app_unit_telop3));
								}

								adMobCount++;
								adView.setAdSize(adSize);
								telopAdmobLayout.addView(adView);
								flipperView.addView(telopAdmobLayout);

								AdRequest adRequest = new AdRequest.Builder().build();
								adView.loadAd(adRequest);

							}else{
								LinearLayout telopLayout = (LinearLayout)inflater.inflate(R.layout.home_telop, flipperView, false);
								// The tag is the item's list index. Ad layouts get no tag, and
								// telopChangeListener uses that to hide the hot icon for them.
								telopLayout.setTag(i);

								TextView tv = telopLayout.findViewById(R.id.homeTelopText);
								tv.setText(telopList.get(i).getMessage());

								// サムネイルはキャッシュがあればそれを使い、無ければ取得する
								String fileName = telopList.get(i).getThumbFile();
								ImageView imgView = telopLayout.findViewById(R.id.homeTelopThumb);

								if (fileName != null && !fileName.isEmpty()) {

									// optString returns "" for a file name that is not in the
									// cache, which sends it to loadThumbImage.
									String json = thumbJsonObj.optString(fileName);
									if (!json.isEmpty()) {

										byte[] bytes = Base64.decode(json, Base64.DEFAULT);
										Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
										imgView.setImageBitmap(bmp);
										thumbMap.put(fileName, json);

										hashCount++;

										// Saved when the counts meet. The saved JSON holds only
										// this load's thumbnails, so files that are no longer
										// listed drop out of the cache.
										if (hashCount == thumbCount) {

											// 全サムネイルが揃ったらキャッシュを保存
											String thumbStrJsonObj = new Gson().toJson(thumbMap);
											keyJsonEditor.putString("ThumbJSON", thumbStrJsonObj);
											keyJsonEditor.apply();
										}

									} else {

										loadThumbImage(imgView, fileName);
									}
								}

								flipperView.addView(telopLayout);
							}
						}
						// With zero or one item nothing can flip, so automatic flipping is turned
						// off.
						if(telopList.size() <= 1){
							flipperView.setAutoStart(false);
							flipperView.stopFlipping();
						}else{
							flipperView.setAutoStart(true);
							flipperView.startFlipping();
						}
						
						flipperView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The modulo keeps the index inside the list; for example, child 4
								// of a 4-item list would map back to 0.
								int displayedIndex = flipperView.getDisplayedChild() % telopList.size();

								String linkUrl = telopList.get(displayedIndex).getLinkUrl();
								// Items with no link do nothing when tapped.
								if(linkUrl != null && !"".equals(linkUrl)){
									// Firebase解析
									Bundle bundle = new Bundle();
									bundle.putString("url", linkUrl);
									mFirebaseAnalytics.logEvent("rnb_telop", bundle);
									
									openLinkFromTelop(linkUrl);
								}
								
							}
						});

						if(telopChangeListener != null)
							flipperView.removeOnLayoutChangeListener(telopChangeListener);
						// 表示中のテロップに応じてHOTアイコンを表示/非表示する
						telopChangeListener = new View.OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
								
								// Reads the tag of the child now shown; null means an ad or the
								// placeholder.
								Object tag = flipperView.getCurrentView().getTag();
								if(tag == null)
								{
									ImageView hotIcon = findViewById(R.id.telopHotIcon);
									if(hotIcon != null && hotIcon.getVisibility() == View.VISIBLE) {

										hotIcon.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.hot_icon_fadeout));
										hotIcon.setVisibility(View.INVISIBLE);
									}
									return;
								}
								
								int index = (Integer)tag;
								
								String isHot = telopList.get(index).getIsHot();
								ImageView hotIcon = findViewById(R.id.telopHotIcon);
								
								// The icon fades only when its state changes, so repeated layout
								// passes do not restart the animation.
								if("1".equals(isHot) && hotIcon.getVisibility() == View.INVISIBLE) {

									hotIcon.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.hot_icon_fadein));
									hotIcon.setVisibility(View.VISIBLE);

								}else if(!"1".equals(isHot) && hotIcon.getVisibility() == View.VISIBLE) {

									hotIcon.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.hot_icon_fadeout));
									hotIcon.setVisibility(View.INVISIBLE);

								}
							}
						};
						flipperView.addOnLayoutChangeListener(telopChangeListener);

					}else{
						
						// テロップが無い場合も3行分の高さを確保する
						TextView textView02 = new TextView(MainActivity.this);
						textView02.setPadding((int)(10 * metrics.scaledDensity), 0, (int)(5 * metrics.scaledDensity), 0);
						textView02.setText("\n\n\n");
						textView02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
						textView02.setLines(3);
						flipperView.addView(textView02);
					}

					// テロップをフリック左右可能にする
					flipperView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							return telopGesture.onTouchEvent(event);
						}
					});

				}
				catch(JSONException ex)
				{
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// 左右メニューの広告
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				HttpManager client = new HttpManager();
				String result = null;
				try
				{
					result = client.doGet("https://app.broadcaster.example/app/SpAppMng/json2/AdGetList.php");
				}
				catch(IOException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{

				// A body of "[]" means there are no ads, and nothing is changed.
				if(result == null || "[]".equals(result))
				{
					return;
				}

				try
				{
					JSONObject jsonObject = new JSONObject(result);
					// Either side may be missing, in which case optJSONObject gives null and that
					// side shows AdMob.
					JSONObject left = jsonObject.optJSONObject("left");
					JSONObject right = jsonObject.optJSONObject("right");

					FrameLayout leftLayout = findViewById(R.id.leftAdLayout);
					ImageView leftImage = findViewById(R.id.leftAdImage);
					FrameLayout rightLayout = findViewById(R.id.rightAdLayout);
					ImageView rightImage = findViewById(R.id.rightAdImage);
					
				    // Admob
					LinearLayout leftAdmob = findViewById(R.id.leftAdmobParent);
					LinearLayout rightAdmob = findViewById(R.id.rightAdmobParent);

					// 自社広告
					mLeftAdId = "";
					mLeftAdLinkUrl = "";
					if(left != null){

						// thumb_file is required in a side object; when it is non-empty, id and
						// link_url are required too.
						String fileName = left.getString("thumb_file");
						if("".equals(fileName)){

							leftImage.setVisibility(View.GONE);

						}else{

							// ImageManager receives the view and the image URL, built from the
							// fixed path plus the file name.
							ImageManager leftImageManager = new ImageManager(leftImage);
							leftImageManager.execute("https://app.broadcaster.example/app/SpAppMng/thumb/ad/" + fileName);

							mLeftAdId = left.getString("id");
							mLeftAdLinkUrl = left.getString("link_url");
							// With a link, a tap logs rnb_ad_touch, opens the link through
							// openLinkFromTelop and closes the panel with animation; with no link,
							// the tap handler is removed.
							if(!"".equals(mLeftAdLinkUrl)){
								leftImage.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										//広告クリックログ
							            Bundle bundle = new Bundle();
							            bundle.putString("id", mLeftAdId);
							            bundle.putString("url", mLeftAdLinkUrl);
							            mFirebaseAnalytics.logEvent("rnb_ad_touch", bundle);

										openLinkFromTelop(mLeftAdLinkUrl);
									
										closeLeftMenu(true);
									}
								});
							}else{
								leftImage.setOnClickListener(null);
							}
							leftImage.setVisibility(View.VISIBLE);
						}

					} else {

						leftImage.setVisibility(View.GONE);

					}

					// 自社広告が無い場合はAdmobを表示
					if(leftImage.getVisibility() == View.GONE) {

						if (hasLeftAdmobLoaded) {

							leftAdmob.setVisibility(View.VISIBLE);

						} else {

							leftAdmob.setVisibility(View.VISIBLE);

							// The width is the panel body's width in dp. The height is 300 divided
							// by density, which is 300 pixels expressed in dp: 100dp at density 3.
							double dpWidth = ((View)findViewById(R.id.leftMain)).getWidth()/density;
							double dpHeight = 300/density;

							AdView adView = new AdView(MainActivity.this);
							adView.setAdUnitId(getString(R.string.admob_app_unit_left));
							adView.setAdSize(AdSize.getInlineAdaptiveBannerAdSize((int)dpWidth,(int)dpHeight));

							leftAdmob.addView(adView);

							AdRequest adRequest = new AdRequest.Builder().build();
							adView.loadAd(adRequest);

							hasLeftAdmobLoaded = true;
						}
					}

					mRightAdId = "";
					mRightAdLinkUrl = "";
					if(right != null){

						String fileName = right.getString("thumb_file");
						if("".equals(fileName)){

							rightImage.setVisibility(View.GONE);

						}else{

							ImageManager rightImageManager = new ImageManager(rightImage);
							rightImageManager.execute("https://app.broadcaster.example/app/SpAppMng/thumb/ad/" + fileName);

							mRightAdId = right.getString("id");
							mRightAdLinkUrl = right.getString("link_url");
							if(!"".equals(mRightAdLinkUrl)){
								rightImage.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										//広告クリックログ
							            Bundle bundle = new Bundle();
							            bundle.putString("id", mRightAdId);
							            bundle.putString("url", mRightAdLinkUrl);
							            mFirebaseAnalytics.logEvent("rnb_ad_touch", bundle);

										openLinkFromTelop(mRightAdLinkUrl);
									
										closeRightMenu(true);
									}
								});
							}else{
								rightImage.setOnClickListener(null);
							}
							rightImage.setVisibility(View.VISIBLE);
						}

					} else {

						rightImage.setVisibility(View.GONE);
					}
					
					if(rightImage.getVisibility() == View.GONE) {

						// Same fallback for the right side, tracked by its own flag.
						if (hasRightAdmobLoaded) {

							rightAdmob.setVisibility(View.VISIBLE);

						} else {

							rightAdmob.setVisibility(View.VISIBLE);

							double dpWidth = ((View)findViewById(R.id.rightMain)).getWidth()/density;
							double dpHeight = 300/density;

							AdView adView = new AdView(MainActivity.this);
							adView.setAdUnitId(getString(R.string.admob_app_unit_right));
							adView.setAdSize(AdSize.getInlineAdaptiveBannerAdSize((int)dpWidth,(int)dpHeight));

							rightAdmob.addView(adView);

							AdRequest adRequest = new AdRequest.Builder().build();
							adView.loadAd(adRequest);

							hasRightAdmobLoaded = true;
						}
					}

				}
				catch(JSONException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The ad IDs and links read by the panel-open logging and the ad tap handlers; they are
	 * replaced on each ad response.
	 */
	private String mLeftAdId = "";
	private String mLeftAdLinkUrl = "";

	private String mRightAdId = "";
	private String mRightAdLinkUrl = "";

	/**
	 * Each flag stops a second banner from being added to the same side.
	 */
	private boolean hasLeftAdmobLoaded = false;
	private boolean hasRightAdmobLoaded = false;
	
	// テロップのサムネイルを取得して表示し、Base64でキャッシュする
	private void loadThumbImage(ImageView imageView, final String fileName){
		new AsyncTask<String, Void, Bitmap>(){
			@Override
			protected Bitmap doInBackground(String... params) {

				try
				{
					// The thumbnail is fetched from a fixed path plus the file name and decoded at
					// full size.
					URL url = new URL("https://app.broadcaster.example/app/SpAppMng/thumb/info_msg/"+ fileName);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					InputStream is = (InputStream)url.getContent();
					Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
					is.close();
					// Data that is no image decodes to null: nothing is cached, and the count goes on.
					if (bmp == null) return null;

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The image is re-encoded as PNG, where the quality value has no effect.
					// DEFAULT Base64 inserts line breaks, which Base64.decode in getTelopData
					// accepts.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] buffer = baos.toByteArray();
					String encStr = Base64.encodeToString(buffer, Base64.DEFAULT);
					thumbMap.put(fileName, encStr);

					return bmp;
				}catch (IOException ee)
				{
					// A network failure returns null: the image is not shown, but the item still
					// counts toward hashCount.
					ee.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bmp)
			{
				super.onPostExecute(bmp);

				// hashCount rises before any early return, so failed downloads still count toward
				// thumbCount.
				hashCount++;

				if (isFinishing()) {
					return;
				}

				// Without window focus the image is not set, and this download does not trigger
				// the cache save.
				if (!hasWindowFocus()) return;

				if (bmp != null) {
					imageView.setImageBitmap(bmp);
				}

				// The last thumbnail to be counted saves the map; e.g. with three thumbnails of
				// which two came from the cache, the third download makes 3 equal 3.
				if(thumbCount == hashCount){

					// 全サムネイルが揃ったらキャッシュを保存
					String thumbStrJsonObj = new Gson().toJson(thumbMap);
					SharedPreferences sp = getSharedPreferences("ThumbData", MODE_PRIVATE);
					SharedPreferences.Editor keyJsonEditor = sp.edit();
					keyJsonEditor.putString("ThumbJSON", thumbStrJsonObj);
					keyJsonEditor.apply();

				}

			}
		}.execute();

	}
	
	public void openLinkFromTelop(final String urlLink){
		
		if(urlLink.startsWith("in-app://")) {

			// 指定文字の後に続いた文字を判断する
			if (urlLink.startsWith("in-app://web/")) {

				String url = urlLink.substring(13);

				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				if(host != null && (isHostOf(host, "broadcaster.example") || isHostOf(host, "partner-system.example") || isHostOf(host, "news.ntv.co.jp"))){

					Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
					launchIntent.putExtra("url", url);
					startActivity(launchIntent);

				}else{
					startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
				}

			} else if (urlLink.startsWith("in-app://yumemogu/")) {

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://www.broadcaster.example/yumemogu_comic/index.html");
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://movie/")) {

				Intent launchIntent = new Intent(MainActivity.this, MovieActivity.class);
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://photo/")) {

				Intent launchIntent = new Intent(MainActivity.this, MovieActivity.class);
				launchIntent.putExtra("photo_flag", true);
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://message/")) {

				Intent launchIntent = new Intent(MainActivity.this, MessageActivity.class);
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://prize/")) {

				// 数字のIDが続く場合は応募チェック、それ以外は一覧
				if(urlLink.length() > 15) {
					String prizeId = urlLink.substring(15);
					Pattern p = Pattern.compile("^[0-9]+$");
					Matcher match = p.matcher(prizeId);
					if (match.find()) {

						String uuid = mSp.getString("rnb_id", "");
						PrizeCheckManager prizeCheckManager = new PrizeCheckManager(this, uuid, prizeId, false);
						prizeCheckManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						return;
					}
				}

				Intent launchIntent = new Intent(MainActivity.this, SubscriptionListActivity.class);
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://news/")) {

				Intent newsIntent = new Intent(MainActivity.this, WebNewsActivity.class);
				startActivity(newsIntent);

			} else if (urlLink.startsWith("in-app://event/")) {

				Intent eventIntent = new Intent(MainActivity.this, EventActivity.class);
				startActivity(eventIntent);

			} else if (urlLink.startsWith("in-app://traffic/")) {

				Intent trafficIntent = new Intent(MainActivity.this, TrafficInfoActivity.class);
				startActivity(trafficIntent);

			} else if (urlLink.startsWith("in-app://sns/")) {

				Intent intent = new Intent(MainActivity.this, SnsActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://viewing/")) {

				viewingButtonClick();

			} else if (urlLink.startsWith("in-app://horoscope/")) {

				Intent intent = new Intent(MainActivity.this, HoroscopeActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://weather/")) {

				Intent intent = new Intent(MainActivity.this, WebWeatherActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://coupon/")) {

				Intent intent = new Intent(MainActivity.this, CouponActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://coupon_shop/")) {

				String shopcode = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_shop_list.php?user_id=" + mUserId;
				Intent intent = new Intent(MainActivity.this, WebCouponActivity.class);
				intent.putExtra("INTENT_ACTION_EXTRA_URL", shopcode);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://coupon_event/")) {

				String eventcode = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_event_list.php?user_id=" + mUserId;
				Intent intent = new Intent(MainActivity.this, WebCouponActivity.class);
				intent.putExtra("INTENT_ACTION_EXTRA_URL", eventcode);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://point/")) {

				Intent intent = new Intent(MainActivity.this, WebPointActivity.class);
				SharedPreferences sp = SpAppPref.getPref(this);
				String uuid = sp.getString("rnb_id", "");
				String userName = sp.getString("pointUserName", "");
				String url = "https://app.broadcaster.example/app/SpAppMng/web/point/mypage.php?uuid=" + uuid;
				if(!"".equals(userName)){
					url += "&user_name=" + Uri.encode(userName);
				}

				intent.putExtra("url", url);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://satsumaiyo/")) {

				Intent intent = new Intent(MainActivity.this, WebSatsumaIyoActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://marathon/")) {

				Intent intent = new Intent(MainActivity.this, WebMarathonActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://rab_rnb/")) {

				Intent intent = new Intent(MainActivity.this, WebRabRnbActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://enquete/")) {

				String encodeUrl = String.format("https://app.broadcaster.example/app/SpAppMng/web/question/question_parent.php?pid=%s&uuid=%s", urlLink.substring(17), SpAppPref.getPref(this).getString("rnb_id", ""));
				Intent intent = new Intent(MainActivity.this, WebChoiceActivity.class);
				intent.putExtra("url", encodeUrl);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://contact/")) {

				String uuid = SpAppPref.getPref(this).getString("rnb_id", "");
				Intent intent = new Intent(MainActivity.this, WebChoiceActivity.class);
				intent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/question/contact.php?uuid=" + uuid);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://coupon_qr/")) {

				Intent intent = new Intent(MainActivity.this, QrActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://point_qr/")) {

				// Launched through startActivitySafely, so a missing handler shows nothing.
				startActivitySafely(new Intent(MainActivity.this, QrPointActivity.class));

			} else if (urlLink.startsWith("in-app://history/")) {

				Intent intent = new Intent(MainActivity.this, NotificationHistoryActivity.class);
				intent.putExtra("tab_mode", "push");
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://info/")) {

				Intent intent = new Intent(MainActivity.this, NotificationHistoryActivity.class);
				intent.putExtra("tab_mode", "info");
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://setting/")) {

				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(intent);

			} else if (urlLink.startsWith("in-app://ticket/")) {

				String uuid = SpAppPref.getPref(this).getString("rnb_id", "");

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/prize_lottery_list.php?uuid=" + uuid);
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://pedometer/")) {

				// 歩数センサーの有無で自動計測と手入力の画面を切り替える
				SharedPreferences sp = SpAppPref.getPref(this);
				String uuid = sp.getString("rnb_id", "");
				// Sensor availability defaults to true; when it is false, the manual-entry page
				// opens, without the user name.
				Boolean isStepSensorAvilable = sp.getBoolean("sp.stepsensor.available", true);
				if(isStepSensorAvilable){

					Intent launchIntent = new Intent(MainActivity.this, WebHosuuActivity.class);
					String url = "https://app.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid=" + uuid;

					// ユーザー名があれば付与する
					String userName = mSp.getString("pointUserName", "");
					if(!"".equals(userName)){
						url += "&user_name=" + Uri.encode(userName);
					}

					launchIntent.putExtra("url", url);
					startActivity(launchIntent);

				}else{

					Intent launchIntent = new Intent(MainActivity.this, WebManualHosuuActivity.class);
					String url = "https://app.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid=" + uuid;
					launchIntent.putExtra("url", url);
					startActivity(launchIntent);
				}

			} else if (urlLink.startsWith("in-app://home_youtube/")) {

				// Switches to the YouTube tab with a smooth scroll, notifies its fragment when one
				// exists, and colors the bars with home_bottom_menu.
				String tag = makeFragmentName(topPageAdapter, topPager.getId(), TAB_NUM_YOUTUBE);
				TopYouTubeFlagment fragment = (TopYouTubeFlagment)getSupportFragmentManager().findFragmentByTag(tag);

				topPager.setCurrentItem(TAB_NUM_YOUTUBE,true);

				if(fragment != null) {
					fragment.selectedFragment();
				}

				int color = ContextCompat.getColor(this, R.color.home_bottom_menu);
				originalTabBar1.setBackgroundColor(color);
				originalTabBar2.setBackgroundColor(color);

			} else if (urlLink.startsWith("in-app://stamprally/")) {

				Intent launchIntent = new Intent(MainActivity.this, WebStamprallyActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/stamprally/stamprally_list.php");
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://gacha_top/")) {

				startGachaTop();

			} else if (urlLink.startsWith("in-app://qr_gacha/")) {

				startQrGacha();

			} else if (urlLink.startsWith("in-app://keyword_gacha/")) {

				startKeywordGacha();

			} else if (urlLink.startsWith("in-app://login_gacha/")) {

				startLoginGacha();

			} else if (urlLink.startsWith("in-app://game/")) {

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/feature/games/");
				startActivity(launchIntent);

			} else if (urlLink.startsWith("in-app://point_change/")) {

				startPointChange();

			} else if (urlLink.startsWith("in-app://point_change_item/")){

				startPointChangeItem(urlLink);

			}else if(urlLink.startsWith("in-app://noa_oshi/")) {

				Intent launchIntent = new Intent(MainActivity.this, WebOshiActivity.class);
				launchIntent.putExtra("url", "https://app.broadcaster.example/app/SpAppMng/oshi/oshi.php?type=2&uuid=" + mSp.getString("rnb_id", ""));
				startActivity(launchIntent);

			}else if(urlLink.startsWith("in-app://media/")) {

				Intent launchIntent = new Intent(MainActivity.this, WebViewActivity.class);
				launchIntent.putExtra("url", "https://www.broadcaster.example/media/?utm_source=app&utm_medium=direct&utm_campaign=app_view&utm_id=app");
				startActivity(launchIntent);

			}else if("in-app://ow_ad/".equals(urlLink)) {

				OwAdManager owAdManager = new OwAdManager(MainActivity.this);
				owAdManager.moveOwAd();

			}else if("in-app://ow_ad_lp/".equals(urlLink)) {

				OwAdManager owAdManager = new OwAdManager(MainActivity.this);
				// setLpPage is called before moveOwAd.
				owAdManager.setLpPage(true);
				owAdManager.moveOwAd();

			}

		}else{
			// Anything that is not in-app opens through ACTION_VIEW, and nothing happens if no app
			// handles it.
			Uri uri = Uri.parse(urlLink);
			startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	// ダイアログを表示
	private void showMessageDialog(String message){
		// Shows the given message with a single OK button that only closes the dialog.
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(MainActivity.this);
		alertDlg.setMessage(message);
		alertDlg.setPositiveButton(
				R.string.ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		alertDlg.create().show();
	}
	
	// メニューキーは無効にする
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		 // A MENU key press is consumed on its down event; every other key goes to super.
		 if (event.getAction() == KeyEvent.ACTION_DOWN) {
			 
			 switch (event.getKeyCode()) {
        	case KeyEvent.KEYCODE_MENU:
        		return true;
			 }
        }

		 return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs. Extras of an Intent delivered here are not routed, because target handling
		// lives in onCreate.
		super.onNewIntent(intent);
		Log.d("onNewIntent", "onNewIntent");
	}

	private void showServerErrorDialog(){
		// Shows a generic network-error message with an OK button; it is used by loadTabMenuData
		// on a failed request or bad JSON.
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(MainActivity.this);
		alertDlg.setMessage(R.string.alert_message_network_error);
		alertDlg.setPositiveButton(
				R.string.ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		alertDlg.create().show();
	}

	private void viewingButtonClick() {
		// Opens the top panel sliding down from one of its own heights above while the overlay
		// fades in; unlike the side panels, it logs no ad.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
				, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(300);
		animation.setRepeatCount(0);
		animation.setFillAfter(false);
		topMenuLayout.startAnimation(animation);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(false);
		grayView.startAnimation(alphaAnimation);

		grayView.setVisibility(View.VISIBLE);
		topMenuLayout.setVisibility(View.VISIBLE);
		isTopVisible = true;
	}
}
