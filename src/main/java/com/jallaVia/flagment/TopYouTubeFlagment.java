/*
 * Shows a featured video area whose playlist comes from a JSON endpoint. Items with service_type 1
 * are cued in an embedded YouTube player, and items with service_type 2 are opened as a page in a
 * WebView; the item's "youtube_id" holds either the video id or the page URL. selectedFragment
 * fetches the list off the UI thread and, for non-live lists, throttles rebuilds with a timestamp
 * kept in shared preferences. It then builds the thumbnail strip through setThumbnail and shows
 * the first item, and tapping a thumbnail switches the shown item. Fullscreen views from either
 * player are moved into the activity's video_parent_frame, and stopMovie and setMovieReload let
 * the host pause playback or force the next fetch to rebuild.
 */
package com.jallaVia.flagment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.jallaVia.main.MainActivity;
import com.jallaVia.main.R;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.ImageManager;
import com.jallaVia.widget.LandscapeFrameLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to MainActivity: the activity is cast to it, and its video_parent_frame is used
 * as the fullscreen container, so creating the view under another activity throws
 * ClassCastException.
 */
public class TopYouTubeFlagment extends Fragment {
    private final String TAG = "TopYouTube";

    TextView homeContentTitle;
    TextView homeYouTubeTitle;
    WebView mJstreamWebView;
    YouTubePlayerView homeYouTubeView;
    ImageView selectedThumb;
    /**
     * Set once a list has been applied; while true, non-live responses may be skipped by the
     * update_span throttle. Cleared whenever the view is recreated.
     */
    private boolean hasLoaded;
    /**
     * Cleared at the start of every request, and must be false before a response cues its first
     * item in the YouTube player.
     */
    private boolean hasMovieLoaded;
    /**
     * Index of the item currently shown, compared by the thumbnail click handler to ignore taps on
     * the same item; it can become -1, see the end of that handler.
     */
    private int movieIndex;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Limits the play analytics event to one per cued video; reset whenever a video is cued.
     */
    private Boolean hasLogged = false;
    /**
     * For service type 1 this is a YouTube video id, for service type 2 it is the URL loaded in
     * the WebView; empty means nothing is shown.
     */
    private String mYouTubeID = "";
    private View mVideoView;
    /**
     * The activity's fullscreen container, which receives whichever fullscreen view the YouTube
     * player or the WebView hands out and is hidden again on exit.
     */
    public LandscapeFrameLayout mFrameLayout;
    private JSONArray mYouTubeList;
    /**
     * False while a service type 2 page is shown; stopMovie only blanks the WebView when this is
     * false.
     */
    private boolean isYouTube = true;
    /**
     * 1 selects the YouTube player and 2 the WebView; any other value shows neither.
     */
    int mServiceType;
    private MainActivity mainActivity;
    private boolean isLive;
    /**
     * Chooses the small ad container instead of the big one; set by setMinimumDisp.
     */
    private boolean isDeviceSmall = false;
    /**
     * One-shot flag that lets the next non-live response bypass the update_span throttle.
     */
    private boolean isMovieReload = false;
    /**
     * Never reset, so at most one banner AdView is added during the life of this fragment
     * instance.
     */
    private boolean hasAdMobLoaded;
    /**
     * Set by stopMovie when it blanks the WebView; stoppedUrl keeps the URL so a later response
     * can load it again.
     */
    private Boolean hasStopJStream = false;
    private String stoppedUrl = "";
    SharedPreferences mSp;
    /**
     * Guards against overlapping requests; set when a request starts and cleared first thing in
     * onPostExecute, so a failed request clears it too.
     */
    private boolean isRequesting;


    /**
     * onAttach runs before onCreateView, so the analytics instance exists before the player
     * listener can log anything.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    /**
     * Resets the load flags so the first response after the view is recreated skips the throttle
     * and rebuilds everything. It then sets up the YouTube player with controls and a fullscreen
     * button, its analytics and fullscreen listeners, and the WebView with its URL routing and
     * fullscreen handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初期化
        isRequesting = false;
        hasLoaded = false;
        hasMovieLoaded = false;

        //レイアウト指定
        View view = inflater.inflate(R.layout.fragment_top_youtube, null);
        mSp = SpAppPref.getPref(getActivity());
        homeContentTitle = view.findViewById(R.id.home_content_title);
        homeYouTubeTitle = view.findViewById(R.id.homeYouTubeTitle);
        homeYouTubeView = view.findViewById(R.id.youtube_player_view);

        // set up Listener & Option
        AbstractYouTubePlayerListener youTubePlayerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);

                // ログ
                if (!hasLogged && state == PlayerConstants.PlayerState.PLAYING) {
                    Bundle bundle = new Bundle();
                    bundle.putString("YouTubeID", mYouTubeID);
                    mFirebaseAnalytics.logEvent("rnb_youtube_play", bundle);
                    hasLogged = true;
                }
            }
        };

        IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder()
                .controls(1)
                .fullscreen(1)
                .build();
        homeYouTubeView.initialize(youTubePlayerListener, iFramePlayerOptions);
        // Ties the player view to the lifecycle of this view, so the library can react to pause
        // and releases the player when the view is destroyed.
        getViewLifecycleOwner().getLifecycle().addObserver(homeYouTubeView);

        //全画面対応
        homeYouTubeView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(@NonNull View fullscreenView, @NonNull Function0<Unit> exitFullscreen) {
                // mFrameLayout is assigned later in onCreateView, but fullscreen can only be
                // entered after the view is shown, so it is set by then.
                mFrameLayout.setVisibility(View.VISIBLE);
                mVideoView = fullscreenView;
                mFrameLayout.addView(mVideoView);
                homeYouTubeView.setVisibility(View.GONE);
            }

            @Override
            public void onExitFullscreen() {
                // Undoes onEnterFullscreen: the view is detached from the shared frame before the
                // frame is hidden, and the inline player is shown again.
                mFrameLayout.removeView(mVideoView);
                mFrameLayout.setVisibility(View.GONE);
                mVideoView = null;

                if (homeYouTubeView != null) {
                    homeYouTubeView.setVisibility(View.VISIBLE);
                }
            }
        });

        mJstreamWebView = view.findViewById(R.id.homeJstreamWebView);
        WebSettings webSettings = mJstreamWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // m3u8 のストリームは外部アプリで開き、それ以外は WebView 内で読み込む
        mJstreamWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a stream URL an external app is started and true keeps the page. The else
                // branch loads the URL itself and returns true to claim it.
                if (url.contains(".m3u8")) {
                    mJstreamWebView.stopLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    mJstreamWebView.loadUrl(url);
                    return true;
                }
            }
        });

        //全画面対応 メインアクティビティのレイアウトパーツにオブジェクトを当て込むのはこのため
        mFrameLayout = ((MainActivity) getActivity()).findViewById(R.id.video_parent_frame);

        mJstreamWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Same hand-off as the YouTube fullscreen listener, but this one also hides the
                // activity's bottom navigation; onHideCustomView shows it again.
                mFrameLayout.setVisibility(View.VISIBLE);
                mVideoView = view;
                mFrameLayout.addView(mVideoView);
                if (mainActivity != null) {
                    mainActivity.hideBottomNavigation();
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                mFrameLayout.removeView(mVideoView);
                mFrameLayout.setVisibility(View.GONE);
                mVideoView = null;

                if (mJstreamWebView != null) {
                    mJstreamWebView.setVisibility(View.VISIBLE);
                }

                if (mainActivity != null) {
                    mainActivity.showBottomNavigation();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void selectedFragment() {
        // Fetches the playlist on a pool thread and applies it on the UI thread in onPostExecute;
        // a call made while a request is pending is dropped.
        if (isRequesting) return;

        isRequesting = true;
        // Cleared before the request so that the response may cue its first YouTube item again.
        hasMovieLoaded = false;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... args) {
                HttpManager http = new HttpManager();
                String result = null;
                try {
                    result = http.doGet("https://api.example/app/SpAppMng/json2/TopPageYouTube3.php");
                } catch (IOException e) {
                    // On an I/O failure the result stays null, and onPostExecute returns without
                    // touching the UI.
                    Log.e(TAG, e.getMessage(), e);
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                isRequesting = false;

                //ヌルってません？
                if (null == result) return;

                // The fragment may have been detached while the request ran; without an activity
                // there are no views to update.
                if (getActivity() == null) return;

                View view = getView();

                Log.i(TAG, result);
                try {
                    JSONObject json = new JSONObject(result);

                    // Missing keys fall back to not live and an update span of 10 minutes.
                    isLive = json.optInt("is_live", 0) == 1;
                    int updateSpan = json.optInt("update_span", 10);

                    FragmentActivity ac = getActivity();
                    if (null == ac) return;

                    SharedPreferences sp = SpAppPref.getPref(ac);

                    Date now = new Date();

                    // Throttle for non-live lists: if the last applied fetch is newer than now
                    // minus update_span minutes, the response is not applied. Example: with
                    // update_span 10 and a stored time 4 minutes ago, the border is 10 minutes ago
                    // and the stored time is after it, so nothing is rebuilt. A live list, the
                    // first load after view creation, or a stored time of 0 always goes on.
                    if (hasLoaded && !isLive) {
                        long ld = sp.getLong("GetYouTubeDate", 0);
                        if (ld != 0) {
                            Date deadLine = new Date(ld);

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(now);
                            // 分を引く
                            cal.add(Calendar.MINUTE, -updateSpan);
                            Date border = cal.getTime();

                            // A pending setMovieReload(true) is consumed here and lets this
                            // response rebuild even inside the span.
                            if (isMovieReload) {
                                isMovieReload = false;
                            } else if (deadLine.after(border)) {
                                // Even when the rebuild is skipped, a page blanked by stopMovie is
                                // loaded again from stoppedUrl.
                                if(hasStopJStream && !stoppedUrl.equals("")) {
                                    mJstreamWebView.setVisibility(View.VISIBLE);
                                    mJstreamWebView.loadUrl(stoppedUrl);
                                    hasStopJStream = false;
                                }
                                return;
                            }
                        }
                    }

                    // 読み込みの重さ対策で日付を保存しておく
                    SharedPreferences.Editor editor = sp.edit();
                    // The time is stored before the list is parsed and is read by the throttle on
                    // the next call; it lives in shared preferences, so it outlasts this fragment
                    // instance.
                    editor.putLong("GetYouTubeDate", now.getTime());
                    editor.apply();

                    hasLoaded = true;

                    // getJSONArray and getInt throw if play_list or service_type is missing; the
                    // catch only logs, and the previous views stay in place.
                    mYouTubeList = json.getJSONArray("play_list");

                    // The top-level service_type chooses the player for the first item, while
                    // thumbnails and taps read each item's own service_type.
                    mServiceType = json.getInt("service_type");

                    // サムネイルを読み込む
                    setThumbnail();

                    // An empty play_list makes get(0) throw JSONException, which the catch handles
                    // after the thumbnail strip has already been cleared.
                    JSONObject firstJson = (JSONObject) mYouTubeList.get(0);
                    String oldYouTubeID = mYouTubeID;
                    mYouTubeID = firstJson.optString("youtube_id", "");

                    // 同じストリーミングだったらこれ以降の処理を行わない
                    if (!hasStopJStream && isLive && mYouTubeID.equals(oldYouTubeID)) {
                        if(hasStopJStream && !stoppedUrl.equals("")) {
                            mJstreamWebView.setVisibility(View.VISIBLE);
                            mJstreamWebView.loadUrl(stoppedUrl);
                            hasStopJStream = false;
                        }
                        return;
                    }

                    hasStopJStream = false;
                    // The first item is about to be shown, so the click handler's current index is
                    // reset to it.
                    movieIndex = 0;

                    // タイトル
                    String title = firstJson.optString("title", "");
                    homeYouTubeTitle.setText(title);

                    // Service type 1: the WebView is hidden, and the video is cued rather than
                    // played once the player is ready; the player view is shown inside that
                    // callback.
                    if (homeYouTubeView != null && !"".equals(mYouTubeID) && !hasMovieLoaded && mServiceType == 1) {
                        mJstreamWebView.setVisibility(View.GONE);
                        // 動画の設定
                        YouTubePlayerCallback youTubePlayerCallback = new YouTubePlayerCallback() {
                            @Override
                            public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
                                hasLogged = false;
                                youTubePlayer.cueVideo(mYouTubeID, 0f);
                                homeYouTubeView.setVisibility(View.VISIBLE);
                            }
                        };
                        homeYouTubeView.getYouTubePlayerWhenReady(youTubePlayerCallback);

                        hasMovieLoaded = true;
                        isYouTube = true;
                    } else if (mJstreamWebView != null && !"".equals(mYouTubeID) && mServiceType == 2) {
                        // Hardware acceleration is turned on for the whole window before the
                        // WebView loads the service type 2 page.
                        getActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        );
                        homeYouTubeView.setVisibility(View.GONE);
                        mJstreamWebView.setVisibility(View.VISIBLE);
                        mJstreamWebView.loadUrl(mYouTubeID);

                        ViewGroup.LayoutParams relativeLayoutParams = mJstreamWebView.getLayoutParams();
                        // Integer division truncates before scaling: a 1080 px wide view gives
                        // 1080 / 16 = 67, times 9 = 603 px, a few pixels under the exact 16:9
                        // height of 607.5.
                        relativeLayoutParams.height = getView().getWidth() / 16 * 9; // 力技
                        mJstreamWebView.setLayoutParams(relativeLayoutParams);
                        isYouTube = false;
                    }

                    if (isLive) {
                        // タイトルの表示
                        homeContentTitle.setVisibility(View.VISIBLE);

                        // Banner ads appear only for live lists that are not shown in the YouTube
                        // player. isDeviceSmall picks which container holds the ad, and the big
                        // container also shows a spacer view.
                        if (mServiceType != 1) {
                            LinearLayout parent;
                            if (isDeviceSmall) {
                                parent = view.findViewById(R.id.youtubeAdmobParentSmall);
                            } else {
                                parent = view.findViewById(R.id.youtubeAdmobParentBig);
                                view.findViewById(R.id.youtuveAdmobSpaceView).setVisibility(View.VISIBLE);
                            }
                            parent.setVisibility(View.VISIBLE);

                            if (!hasAdMobLoaded){
                                float scale = getResources().getDisplayMetrics().density;
                                // AdSize expects dp, so the pixel width is divided by density.
                                // Example: 1080 px / 3.0 = 360 dp. The container, shown just now,
                                // has no width until its next layout; it spans the tab's width.
                                double adWidth = view.getWidth() / scale;
                                AdView adView = new AdView(getActivity());
                                adView.setAdUnitId(getString(R.string.admob_app_unit_new_banner));
                                adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), (int)adWidth));
                                parent.addView(adView);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                adView.loadAd(adRequest);

                                hasAdMobLoaded = true;
                            }
                        }
                    } else {
                        // Non-live lists hide the live title and both ad areas and show the
                        // thumbnail strip and its caption instead.
                        homeContentTitle.setVisibility(View.GONE);

                        // サムネイルの表示
                        view.findViewById(R.id.homeYouTubeContinueText).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.homeYouTubeThumbScroll).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.youtuveAdmobSpaceView).setVisibility(View.GONE);

                        view.findViewById(R.id.youtubeAdmobParentBig).setVisibility(View.GONE);
                        view.findViewById(R.id.youtubeAdmobParentSmall).setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // サムネイル取得のメソッド
    private void setThumbnail() {
        LinearLayout parent = getView().findViewById(R.id.homeYouTubeThumbParent);
        parent.removeAllViews();

        if (null == mYouTubeList) return;

        // インフレーター
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        int count = mYouTubeList.length();
        for (int index = 0; index < count; index++) {
            // とりあえずgetする
            JSONObject json;
            try {
                json = mYouTubeList.getJSONObject(index);

                String thumbUri = "";
                // Type 1 thumbnails come from the YouTube image host by video id; any other type
                // uses the item's jstream_thumb, which may be empty.
                if (1 == json.optInt("service_type", 0)) {
                    thumbUri = "https://img.youtube.com/vi/" + json.getString("youtube_id") + "/mqdefault.jpg";
                } else {
                    thumbUri = json.optString("jstream_thumb", "");
                }

                ImageView thumb = (ImageView) inflater.inflate(R.layout.inc_home_youtube_thumb, parent, false);

                parent.addView(thumb);

                ImageManager task = new ImageManager(thumb);
                task.execute(new String[]{thumbUri});

                // 選択を領域
                if (index == 0) {
                    selectedThumb = thumb;
                    // Highlighting the first thumb matches movieIndex being reset to 0 when a
                    // response shows the first item.
                    selectedThumb.setBackgroundColor(getResources().getColor(R.color.home_tab_youtube));
                }

                // YouTubeIDや見出しを変更するメソッドへのリスナー
                final int selectedIndex = index;
                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickThumb) {
                        // 同じものはロード必要ない
                        if (movieIndex == selectedIndex) {
                            return;
                        }
                        selectedThumb.setBackgroundColor(Color.TRANSPARENT);
                        selectedThumb = (ImageView) clickThumb;
                        selectedThumb.setBackgroundColor(getResources().getColor(R.color.home_tab_youtube));

                        movieIndex = selectedIndex;

                        try {
                            if (mJstreamWebView != null) {
                                // Blanking the WebView first stops any service type 2 page before
                                // switching, whatever type the tapped item has.
                                mJstreamWebView.loadUrl("about:blank");
                            }

                            JSONObject thumbJson = (JSONObject) mYouTubeList.get(movieIndex);
                            mYouTubeID = thumbJson.optString("youtube_id", "");
                            homeYouTubeTitle.setText(thumbJson.optString("title", ""));
                            // Reads the item's own service_type with a default of 0, so an item
                            // without one matches neither branch and only the blanked WebView
                            // remains.
                            mServiceType = thumbJson.optInt("service_type", 0);

                            if (mServiceType == 1) {
                                if (homeYouTubeView != null && !"".equals(mYouTubeID)) {
                                    mJstreamWebView.setVisibility(View.GONE);
                                    mJstreamWebView.stopLoading();
                                    // Here the player view is shown before the cue arrives, unlike
                                    // the response path, which shows it inside the callback.
                                    homeYouTubeView.setVisibility(View.VISIBLE);
                                    // 動画の設定
                                    YouTubePlayerCallback youTubePlayerCallback = new YouTubePlayerCallback() {
                                        @Override
                                        public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
                                            hasLogged = false;
                                            youTubePlayer.cueVideo(mYouTubeID, 0f);
                                        }
                                    };
                                    homeYouTubeView.getYouTubePlayerWhenReady(youTubePlayerCallback);

                                    hasMovieLoaded = true;

                                    isYouTube = true;
                                }
                            } else if (mServiceType == 2) {
                                if (mJstreamWebView != null && !"".equals(mYouTubeID)) {
                                    homeYouTubeView.setVisibility(View.GONE);
                                    mJstreamWebView.setVisibility(View.VISIBLE);
                                    mJstreamWebView.loadUrl(mYouTubeID);

                                    // 一回停める
                                    if(null != homeYouTubeView) {
                                        // Pauses any YouTube video still playing behind the
                                        // WebView that is now visible.
                                        YouTubePlayerCallback stopCall = new YouTubePlayerCallback() {
                                            @Override
                                            public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
                                                youTubePlayer.pause();
                                            }
                                        };
                                        homeYouTubeView.getYouTubePlayerWhenReady(stopCall);
                                    }

                                    // webViewの高さを16:9にする
                                    ViewGroup.LayoutParams relativeLayoutParams = mJstreamWebView.getLayoutParams();
                                    relativeLayoutParams.height = getView().getWidth() / 16 * 9; // 力技
                                    mJstreamWebView.setLayoutParams(relativeLayoutParams);

                                    isYouTube = false;
                                }
                            }

                            // いつも0的な
                            if ((mYouTubeList.length() - 1) <= movieIndex) {
                                movieIndex = -1;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            } catch (JSONException e) {
                // A malformed item ends the loop, so that item and every later one get no
                // thumbnail.
                break;
            }
        }
    }

    /**
     * Only affects later responses; an ad already placed stays in its container because
     * hasAdMobLoaded stays set.
     */
    public void setMinimumDisp() {
        isDeviceSmall = true;
    }

    public void setMaximumDisp() {

    }

    /**
     * Takes effect only when the next response is non-live and a fetch time is stored; otherwise
     * the flag stays set for a later call.
     */
    public void setMovieReload(boolean reload) {
        isMovieReload = reload;
    }

    /**
     * For a service type 2 page with a URL set, blanks and hides the WebView and remembers the URL
     * so selectedFragment can load it again. In every case the YouTube player is paused once it is
     * ready.
     */
    public void stopMovie() {
        if (mJstreamWebView != null && !"".equals(mYouTubeID) && !isYouTube) {
            mJstreamWebView.loadUrl("about:blank");
            mJstreamWebView.setVisibility(View.GONE);

            stoppedUrl = mYouTubeID;
            hasStopJStream = true;
        }


        if(null != homeYouTubeView) {
            YouTubePlayerCallback stopCall = new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(@NonNull YouTubePlayer youTubePlayer) {
                    youTubePlayer.pause();
                }
            };
            homeYouTubeView.getYouTubePlayerWhenReady(stopCall);
        }
    }
}
