/*
 * Runs the coupon screen: a WebView shows the user's coupon page, image buttons open the
 * coupon-number page and the QR scanner, and a swipeable tutorial overlay appears on the first
 * visit or on demand. A message banner (telop) is fetched again as JSON on every onResume, rebuilt
 * inside a ViewFlipper, and given thumbnails that come either from a Base64 cache in the
 * CouponThumbData preferences or from downloads in loadThumbImage. The fields thumbMap, thumbCount
 * and hashCount are shared by getTelopData and loadThumbImage: getTelopData resets them and counts
 * the items that have thumbnails, and whichever path resolves the last thumbnail writes the map
 * back to the cache. Link taps inside the WebView go through commonShouldOverrideUrlLoading, and a
 * banner ad is built on the first window focus change.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.jallaVia.bean.TelopData;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends RnbBaseActivity {

    /**
     * Listener set on every tutorial out-animation; it keeps isSliding true while a page
     * transition runs so the gesture handler can ignore drags during it.
     */
    Animation.AnimationListener flipListener;
    /**
     * Detector fed by the tutorial flipper's touch listener; its onScroll turns horizontal drags
     * into page changes.
     */
    GestureDetector gesture;

    /**
     * Maps a thumbnail file name to its Base64 PNG text for the telop items of the current load;
     * it is serialized with Gson into the CouponThumbJSON preference once every thumbnail is
     * accounted for, and replaced with a new map on each getTelopData call.
     */
    private Map<String,String> thumbMap;
    /**
     * Number of telop items whose thumb_file is non-blank after trimming, counted while the JSON
     * is parsed.
     */
    private int thumbCount;
    /**
     * Number of thumbnails resolved so far, from the cache or from a finished download; the cache
     * is saved when it reaches thumbCount.
     */
    private int hashCount;
    /**
     * Builder for the network error alert, whose OK button has an empty handler and only closes
     * the dialog.
     */
    AlertDialog.Builder errDialog;
    private Boolean isSliding = false;
    private LinearLayout mAdmobParent;
    private boolean hasAdMobLoaded = false;
    /**
     * False on the first onResume so the page loaded in onCreate is not reloaded at once; true on
     * every later resume.
     */
    private boolean needWebReload = false;

    /**
     * Creates and loads the banner ad on the first focus change, when the parent already has a
     * measured width; hasAdMobLoaded stops later focus changes, such as from dialogs, from adding
     * a second ad view.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(!hasAdMobLoaded) {
            float density = getResources().getDisplayMetrics().density;
            // Converts the parent's pixel width to dp, because the adaptive size API expects dp;
            // for example 1080 px at density 3.0 gives 360 dp.
            double adWidth = mAdmobParent.getWidth() / density;

            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_app_unit_banner_pedometer));
            // The cast truncates the dp width, so 411.4 becomes 411, and the ad height is chosen
            // for the current orientation.
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)adWidth));

            mAdmobParent.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            hasAdMobLoaded = true;
        }
    }

    DisplayMetrics metrics;
    FrameLayout parentFlipper;
    List<TelopData> telopList;
    ViewFlipper flipperView;
    Animation.AnimationListener telopListener;
    GestureDetector telopGesture;
    private boolean isTelopSliding;
    /**
     * Cleared to null in onDestroy after destroy(), which is what the null checks in the lifecycle
     * methods look for.
     */
    WebView couponWebView;

    private static final String TAG = "CouponActivity";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * User id read from the rnb_id preference, or empty when absent; it is appended as the user_id
     * query parameter of both coupon page URLs.
     */
    private String mUserId;

    /**
     * Wires up the header, the two action buttons, the WebView, the tutorial overlay and the telop
     * gesture; the telop content itself is loaded later from onResume.
     */
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_coupon);
        initBottomNavigation(1, false);

        mAdmobParent = (LinearLayout)findViewById(R.id.webAdmobParent);

        // The same preferences object is reused at the end of this method to read and clear the
        // first-visit tutorial flag.
        SharedPreferences pref = SpAppPref.getPref(this);
        mUserId = pref.getString("rnb_id", "");

        createErrorAlertDialog();

        //ヘッダー戻る処理
        ImageView BackButton = (ImageView) findViewById(R.id.btnHeaderBack);
        // Returns to MainActivity with CLEAR_TOP so the activities above an existing MainActivity
        // are removed, then finishes this screen; the back key does the same.
        BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        ImageView inputNumber = (ImageView)findViewById(R.id.show_input);
        inputNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the analytics event, then opens the coupon-number page for this user in
                // WebCouponActivity with a fixed title.
                mFirebaseAnalytics.logEvent("rnb_coupon_top_detail", new Bundle());
                String url = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_no_input.php?user_id="+mUserId;
                Intent intent = new Intent(CouponActivity.this,WebCouponActivity.class);
                intent.putExtra("INTENT_ACTION_EXTRA_URL",url);
                intent.putExtra("title", "クーポンNo.で取得する");
                startActivity(intent);
            }
        });

        ImageView startCapture = (ImageView)findViewById(R.id.start_capture);
        startCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the analytics event before opening the QR scanner screen.
                mFirebaseAnalytics.logEvent("rnb_coupon_top_qr", new Bundle());
                Intent intent = new Intent(CouponActivity.this,QrActivity.class);
                startActivity(intent);
            }
        });

        couponWebView = (WebView) this.findViewById(R.id.couponWebView);
        String coupon_url = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_top.php?user_id="+mUserId;
        // The client, the script bridge and the settings are installed before loadUrl so they
        // already apply to the first page.
        initWebView();
        couponWebView.loadUrl(coupon_url);



        /**
         * チュートリアル
         */
        ImageView show_tutorial = (ImageView)findViewById(R.id.show_tutorial);
        final FrameLayout tutorial_bg = (FrameLayout)findViewById(R.id.tutorial_bg);
        final FrameLayout tutorialView = (FrameLayout)findViewById(R.id.tutorial);
        final ViewFlipper flipper = (ViewFlipper)findViewById(R.id.flipper);
        ImageView tutorial_close = (ImageView)findViewById(R.id.tutorial_close);


        // Only out-animations get this listener, so isSliding follows the leaving page's
        // animation.
        flipListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                isSliding = true;
            }
            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                isSliding = false;
            }
            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {}
        };
        gesture = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.v(TAG, "onFling");
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.v(TAG, "onLongPress");
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.v(TAG, "onScroll");
                // Drops drags while a transition runs so one long swipe does not queue several
                // page changes.
                if(isSliding) {
                    return false;
                }
                // distanceX is the previous position minus the current one for this single scroll
                // event, so a finger moving left gives a positive value; moving from x=300 to
                // x=270 gives 30, which passes the 20 px threshold and shows the next page.
                if(Math.abs(distanceX) > 20) {
                    //スワイプが開始されたときの処理
                    if(distanceX > 0) {
                        // tutorial4 is treated as the last page and tutorial1 as the first, so
                        // swipes stop at either end instead of wrapping around.
                        if(flipper.getCurrentView().getId()==R.id.tutorial4)
                        {
                            return false;
                        }
                        //左にスワイプ（画像を右から左に切り替える）
                        android.view.animation.Animation sl_in = AnimationUtils.loadAnimation(CouponActivity.this, R.anim.telop_right_in);
                        // setFillBefore applies the animation's start state before it begins, so
                        // the incoming page does not flash at its final spot.
                        sl_in.setFillBefore(true);
                        flipper.setInAnimation(sl_in);
                        android.view.animation.Animation sl_out = AnimationUtils.loadAnimation(CouponActivity.this, R.anim.telop_left_out);
                        sl_out.setFillBefore(true);
                        sl_out.setAnimationListener(flipListener);
                        flipper.setOutAnimation(sl_out);
                        flipper.showNext();
                    }
                    else {
                        if(flipper.getCurrentView().getId()==R.id.tutorial1)
                        {
                            return false;
                        }
                        //右にスワイプ（画像を左から右に切り替える）
                        android.view.animation.Animation sl_in = AnimationUtils.loadAnimation(CouponActivity.this, R.anim.telop_left_in);
                        sl_in.setFillBefore(true);
                        flipper.setInAnimation(sl_in);
                        android.view.animation.Animation sl_out = AnimationUtils.loadAnimation(CouponActivity.this, R.anim.telop_right_out);
                        sl_out.setFillBefore(true);
                        sl_out.setAnimationListener(flipListener);
                        flipper.setOutAnimation(sl_out);
                        flipper.showPrevious();
                    }
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Log.v(TAG, "onDown");
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                Log.v(TAG, "onShowPress");
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.v(TAG, "onSingleTapUp");
                return true;
            }
        });
        show_tutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                tutorialView.setVisibility(View.VISIBLE);
                tutorial_bg.setVisibility(View.VISIBLE);

            }
        });


        // The dim background consumes every touch so the views beneath it do not react while the
        // tutorial is open.
        tutorial_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        tutorial_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                tutorialView.setVisibility(View.GONE);
                tutorial_bg.setVisibility(View.GONE);
            }
        });
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.v(TAG, "onTouch");
                return gesture.onTouchEvent(motionEvent);
            }
        });


        /**
         * チュートリアル終わり
         */


        /**
         *テロップセクション
         */

        metrics = new DisplayMetrics();
        // Telop section: the container is hidden until a load yields at least one item.
        parentFlipper = (FrameLayout)findViewById(R.id.coupon_telop_parent);
        flipperView = (ViewFlipper)findViewById(R.id.coupon_flipper);

        // After a manual swipe ends, puts back the right-in/left-out pair so automatic flipping
        // keeps moving forward even after a backward swipe.
        telopListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                isTelopSliding = true;
            }
            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                isTelopSliding = false;
                flipperView.setInAnimation(AnimationUtils.loadAnimation(CouponActivity.this, R.anim.telop_right_in));
                flipperView.setOutAnimation(AnimationUtils.loadAnimation(CouponActivity.this, R.anim.telop_left_out));
            }
            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {}
        };

        telopGesture = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Ignores drags during a transition or when there is at most one message;
                // telopList is already set here because this detector only gets events after a
                // successful load attaches it.
                if((!isTelopSliding) && (telopList.size() > 1)) {
                    final int thr = 20;
                    if(Math.abs(distanceX) > thr) {
                        // Stops automatic flipping before the manual change and restarts it
                        // afterwards so the two do not run at the same time.
                        flipperView.stopFlipping();
                        if(distanceX > 0) {
                            android.view.animation.Animation sl_in = AnimationUtils.loadAnimation(
                                    CouponActivity.this,
                                    R.anim.telop_right_in
                            );

                            sl_in.setFillBefore(true);
                            flipperView.setInAnimation(sl_in);
                            android.view.animation.Animation sl_out = AnimationUtils.loadAnimation(
                                    CouponActivity.this,
                                    R.anim.telop_left_out
                            );

                            sl_out.setFillBefore(true);
                            sl_out.setAnimationListener(telopListener);
                            flipperView.setOutAnimation(sl_out);
                            flipperView.showNext();
                        } else {

                            android.view.animation.Animation sl_in = AnimationUtils.loadAnimation(
                                    CouponActivity.this,
                                    R.anim.telop_left_in
                            );

                            sl_in.setFillBefore(true);
                            flipperView.setInAnimation(sl_in);
                            android.view.animation.Animation sl_out = AnimationUtils.loadAnimation(
                                    CouponActivity.this,
                                    R.anim.telop_right_out
                            );
                            sl_out.setFillBefore(true);
                            sl_out.setAnimationListener(telopListener);
                            flipperView.setOutAnimation(sl_out);
                            flipperView.showPrevious();
                        }
                        flipperView.startFlipping();
                    }
                }
                return true;
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returns false on down; the flipper still receives the rest of the gesture
                // because the click listener set during loading makes it clickable.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });


        // On the first visit the tutorial opens by itself and the flag is stored as false, so
        // later visits show it only through the tutorial button; apply writes the flag in the
        // background.
        if(Boolean.valueOf(pref.getBoolean("coupon_first",true))){
            tutorialView.setVisibility(View.VISIBLE);
            tutorial_bg.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("coupon_first", false);
            editor.apply();
        }


    }



    /**
     * Builds the error dialog once so it can be shown without rebuilding; the dialog returned by
     * create() here is not kept.
     */
    private void createErrorAlertDialog(){
        errDialog = new AlertDialog.Builder(this);
        errDialog.setMessage(R.string.alert_message_network_error);
        errDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        errDialog.create();
    }

    /**
     * Back key handling that matches the header back button.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(CouponActivity.this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            if(keyCode == KeyEvent.KEYCODE_BACK){
                Intent intent = new Intent(CouponActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFirebaseAnalytics.setCurrentScreen(this, "CouponActivity", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTelopData();
        if (needWebReload && couponWebView != null){
            couponWebView.reload();
        }
        needWebReload = true;
    }
    @Override
    protected void onPause(){
        super.onPause();
        if(couponWebView != null){
            couponWebView.stopLoading();
        }
        couponWebView.onPause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(couponWebView != null){
            LinearLayout mainFrame = (LinearLayout)findViewById(R.id.mainContents);
            mainFrame.removeView(couponWebView);
            couponWebView.removeAllViews();
            couponWebView.destroy();
            couponWebView =null;
        }
    }



    /**
     * Resets the shared thumbnail counters and map before each fetch so counts from an earlier
     * load do not reach the save threshold early.
     */
    private void getTelopData(){

        this.thumbCount = 0;
        this.hashCount = 0;
        thumbMap = new HashMap<String,String>();

        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Returns null on an IOException, and onPostExecute then returns without touching
                // the views, so the previous banner stays.
                String jsonString = null;
                HttpManager http = new HttpManager();
                try {
                    String url = "https://ap.coupon-app.example/app/SpAppMng/json2/CouponInfoMessageSend.php";
                    jsonString = http.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    jsonString = null;
                }
                return jsonString;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null) {
                    return;
                }
                try {
                    // Any JSONException from here on is logged and ends the update wherever it
                    // occurred, for example a missing message field.
                    JSONArray jsonArray= new JSONArray(s);
                    telopList = new ArrayList<>();
                    SharedPreferences pref = getSharedPreferences("CouponThumbData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // Loads the cached name-to-Base64 thumbnail map, falling back to a placeholder
                    // object when nothing is stored yet.
                    JSONObject thumbData = new JSONObject(pref.getString("CouponThumbJSON","{\"\":\"\"}"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        TelopData data = new TelopData();
                        // message is required, since getString throws when it is absent;
                        // thumb_file is optional, since optString returns an empty string instead.
                        data.setMessage(item.getString("message"));
                        data.setThumbFile(item.optString("thumb_file"));
                        if (!StringUtils.isEmptyTrm(item.optString("thumb_file"))) {
                            thumbCount++;
                        }
                        telopList.add(data);
                    }

                    // Clears the old views so repeated resumes rebuild the banner instead of
                    // appending duplicates.
                    flipperView.removeAllViews();
                    if (telopList.size() > 0) {
                        LayoutInflater inflater = LayoutInflater.from(CouponActivity.this);
                        for (int i = 0; i < telopList.size(); i++) {

                            // Inflated against the flipper for its layout params but not attached;
                            // it is added at the end of each iteration.
                            LinearLayout telopView = (LinearLayout) inflater.inflate(
                                    R.layout.coupon_telop,
                                    flipperView,
                                    false
                            );
                            TextView messageView = (TextView)telopView.findViewById(R.id.homeTelopText);
                            messageView.setText(telopList.get(i).getMessage());
                            String thumbFile = telopList.get(i).getThumbFile();
                            ImageView imageView = (ImageView)telopView.findViewById(R.id.homeTelopThumb);
                            if (thumbFile != null && !thumbFile.isEmpty()){
                                // A cached entry is decoded and shown straight away and copied
                                // into the new map; names no longer in the feed are not copied, so
                                // they drop out when the cache is rewritten.
                                String thumb = thumbData.optString(thumbFile);
                                if (!thumb.isEmpty()) {
                                    byte[] decodedString = Base64.decode(thumb, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    imageView.setImageBitmap(decodedByte);
                                    thumbMap.put(thumbFile,thumb);
                                    hashCount++;
                                    // When every thumbnail is a cache hit, the map is saved here;
                                    // for example, two items with a.png and b.png both cached give
                                    // hashCount 2, equal to thumbCount, on the second one.
                                    if (hashCount == thumbCount){
                                        Gson gson = new Gson();
                                        String result = gson.toJson(thumbMap);
                                        editor.putString("CouponThumbJSON",result);
                                        editor.apply();
                                    }
                                } else {
                                    // A cache miss is downloaded in the background; that download
                                    // adds the entry to thumbMap and may perform the save instead.
                                    loadThumbImage(imageView, thumbFile);
                                }
                            }
                            flipperView.addView(telopView);
                        }
                        parentFlipper.setVisibility(View.VISIBLE);
                        // A single message stays put, while two or more rotate automatically.
                        if (telopList.size() <= 1) {
                            flipperView.setAutoStart(false);
                            flipperView.stopFlipping();
                        } else {
                            flipperView.setAutoStart(true);
                            flipperView.startFlipping();
                        }
                        // This empty click listener makes the flipper clickable, so it keeps the
                        // touch stream that telopGesture needs for swipes.
                        flipperView.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }
                        );
                    } else {
                        // With no messages, a blank three-line, 16 sp text view fills the flipper;
                        // its padding of 10 and 5 is scaled by metrics.scaledDensity.
                        TextView messageView = new TextView(CouponActivity.this);
                        int pad1 = (int) (10 * metrics.scaledDensity);
                        int pad2 = (int) (5 * metrics.scaledDensity);
                        messageView.setPadding(pad1, 0, pad2, 0);
                        messageView.setText("\n\n\n");
                        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        messageView.setLines(3);
                        flipperView.addView(messageView);
                    }
                    // Attached only after telopList has been assigned, which the swipe handler
                    // depends on.
                    flipperView.setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                return telopGesture.onTouchEvent(motionEvent);
                            }
                        }
                    );
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads one thumbnail, re-encodes it as PNG in Base64 for the cache, and shows it; this
     * uses execute(), which runs on AsyncTask's serial executor, so downloads run one after
     * another.
     */
    private void loadThumbImage(final ImageView view, final String fileName) {
        new AsyncTask<String,Void,Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap = null;
                try {
                    URL url = new URL("https://ap.coupon-app.example/app/SpAppMng/thumb/coupon_info/" + fileName);
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = false;
                    InputStream is = (InputStream) url.getContent();
                    bitmap = BitmapFactory.decodeStream(is, null, option);
                    is.close();}
                catch (IOException e) { e.printStackTrace(); return null;}
                // the response could not be decoded as an image
                if (bitmap == null) {
                    return null;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                // Only decodable images enter the map, so a failed download is not cached and is
                // tried again on the next load.
                thumbMap.put(fileName,encoded);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // Counted before the checks and also for failures, so the total can still reach
                // thumbCount when some downloads fail.
                hashCount++;
                // When the screen is finishing or unfocused, both the image update and the cache
                // save for this call are skipped.
                if (isFinishing() || !hasWindowFocus()) {
                    return;
                }
                if (result != null) {
                    view.setImageBitmap(result);
                }
                // The download that brings hashCount up to thumbCount serializes the whole map
                // into the cache.
                if (thumbCount == hashCount){
                    Gson gson = new Gson();
                    String str = gson.toJson(thumbMap);
                    SharedPreferences pref = getSharedPreferences("CouponThumbData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("CouponThumbJSON",str);
                    editor.apply();
                }
            }
        }.execute();
    }

    /**
     * Both shouldOverrideUrlLoading overloads pass the URL to one shared routine, covering the
     * string form and the request form.
     */
    private void initWebView(){

        couponWebView.setWebViewClient(new WebViewClient() {
             public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
                return commonShouldOverrideUrlLoading(urlStr);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return commonShouldOverrideUrlLoading(url);
            }
        });

        WebSettings webSettings = couponWebView.getSettings();
        // Exposes an RnbJavascriptInterface object to page scripts under the name rnbapp; script
        // support is turned on just below.
        couponWebView.addJavascriptInterface(new RnbJavascriptInterface(this), "rnbapp");
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        couponWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    /**
     * Returns true on both paths, so the WebView never navigates itself and the coupon page stays
     * in place. URLs starting with StringUtils.getWebUrl() open in WebCouponActivity, and anything
     * else goes to an external app through ACTION_VIEW.
     */
    private boolean commonShouldOverrideUrlLoading(String urlStr){
        if(urlStr.startsWith(StringUtils.getWebUrl())) {
            Intent intent = new Intent(CouponActivity.this,WebCouponActivity.class);
            intent.putExtra("INTENT_ACTION_EXTRA_URL",urlStr);
            intent.putExtra("title", "おトクなクーポン");
            startActivity(intent);
            return true;
        }
        Uri uri = Uri.parse(urlStr);
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(urlIntent);
        return true;
    }


    /**
     * Catches ActivityNotFoundException when no app can handle the intent, for example an unknown
     * URI scheme, and only logs it; the return value is false on both paths.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Unable to launch. intent=" + intent, e);
        }
        return false;
    }
}
