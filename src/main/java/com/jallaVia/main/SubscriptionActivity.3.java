package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.util.ImageManager;
import com.jallaVia.util.StringUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity holds the input, confirmation and completion screens as three layouts. Only one of
 * them is visible at a time. The next, modify and fix buttons move between them.
 */
public class SubscriptionActivity extends RnbBaseActivity {
    LinearLayout ageLayout;
    LinearLayout bloodLayout;
    PairAdapter categoryAdapter;
    String cityData;
    private String cityListStr;
    KeyValuePair cityPairSelect;
    EditText cityText;
    LinearLayout customSurveyConfirmBase;
    LinearLayout customSurveyImputBase;
    PairAdapter dayAdapter;
    LinearLayout descriptionLayout;
    AlertDialog.Builder dispHomeDialog;
    String errMsg;
    LinearLayout furiganaLayout;
    EditText furiganaText;
    LinearLayout impressionLayout;
    EditText impressionText;
    boolean isAgeDisp;
    boolean isAgeReq;
    boolean isBloodDisp;
    boolean isBloodReq;
    boolean isErrr;
    /**
     * Both start true in onCreate.
     */
    boolean isFirstSetCity;
    boolean isFirstSetPref;
    boolean isFuriganaDisp;
    boolean isFuriganaReq;
    boolean isImpressionDisp;
    boolean isImpressionReq;
    boolean isKeywordDisp;
    boolean isKeywordReq;
    boolean isMailDisp;
    boolean isMailReq;
    boolean isMovieDisp;
    boolean isMovieReq;
    boolean isNicnameDisp;
    boolean isNicnameReq;
    boolean isPhotoDisp;
    boolean isPhotoReq;
    boolean isPresentDisp;
    boolean isPresentReq;
    boolean isSexDisp;
    boolean isSexReq;
    boolean isSurveyDisp;
    boolean isSurveyReq;
    boolean isTelDisp;
    boolean isTelReq;
    PairAdapter keywordAdapter;
    LinearLayout keywordLayout;
    EditText keywordText;
    float mDensity;

    // FirebaseAnalytics
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Compared with "1" together with mUseKoukoku.
     */
    private String mKoukokuTiming;
    private List<CheckBox> mSurveyCheckBoxList;
    private List<EditText> mSurveyEditTextList;
    private HashMap<String, Object> mSurveyHash10;
    private HashMap<String, Object> mSurveyHash11;
    private HashMap<String, Object> mSurveyHash12;
    private HashMap<String, Object> mSurveyHash13;
    private HashMap<String, Object> mSurveyHash14;
    private HashMap<String, Object> mSurveyHash15;
    private HashMap<String, Object> mSurveyHash2;
    private HashMap<String, Object> mSurveyHash3;
    private HashMap<String, Object> mSurveyHash4;
    private HashMap<String, Object> mSurveyHash5;
    private HashMap<String, Object> mSurveyHash6;
    private HashMap<String, Object> mSurveyHash7;
    private HashMap<String, Object> mSurveyHash8;
    private HashMap<String, Object> mSurveyHash9;
    /**
     * Compared with "1" to decide whether the koukoku page is used.
     */
    private String mUseKoukoku;
    String mailData;
    LinearLayout mailLayout;
    EditText mailText;
    DisplayMetrics metrics;
    String movieFilePath;
    ImageView movieImg;
    LinearLayout movieLayoutParent;
    String nameData;
    EditText nameText;
    LinearLayout nicnameLayout;
    EditText nicnameText;
    TextView pageTitleText;
    LinearLayout phoneLayout;
    EditText phoneText;
    String photoFilePath;
    String photoFilePath2;
    String photoFilePath3;
    String photoFilePath4;
    ImageView photoImg;
    ImageView photoImg2;
    ImageView photoImg3;
    ImageView photoImg4;
    LinearLayout photoLayout2;
    LinearLayout photoLayout3;
    LinearLayout photoLayout4;
    LinearLayout photoLayoutParent;
    private String prefListStr;
    KeyValuePair prefPairSelect;
    TextView presentConfirmText;
    LinearLayout presentLayout;
    String presentName;
    TextView presentText;
    String roomData;
    EditText roomText;
    ScrollView scrollView;
    Spinner selectAgeSp;
    Spinner selectBloodSp;
    Spinner selectCitySp;
    Spinner selectPrefSp;
    Spinner selectPresentSp;
    Spinner selectSexSp;
    /**
     * The photo slot, 1 to 4, that the pending picker result belongs to. It is kept in the saved
     * state under PRIZE_SELECT_BTN_NO.
     */
    int selectedPhotoButtonNo;
    LinearLayout sexLayout;
    EditText ssMovieTitleText;
    EditText ssPhotoNoteText;
    EditText ssPhotoNoteText2;
    EditText ssPhotoNoteText3;
    EditText ssPhotoNoteText4;
    EditText ssPhotoTitleText;
    EditText ssPhotoTitleText2;
    EditText ssPhotoTitleText3;
    EditText ssPhotoTitleText4;
    LinearLayout subscriptionConfirmLayout;
    LinearLayout subscriptionContributionLayout;
    LinearLayout subscriptionEndLayout;
    AlertDialog.Builder subscriptionErrDialog;
    LinearLayout surveyLayout;
    LinearLayout thumbLayout;
    String townData;
    EditText townText;
    private boolean use_pic;
    int windowHeight;
    int windowWidth;
    String zipData;
    EditText zipcodeText;
    /**
     * Index table for survey preview TextViews. A survey EditText's tag_no_2 selects the entry.
     */
    final int[] VIEW_ID;
    SubscriptionInfoData selectData;
    /**
     * Survey answers to send, one JSONObject per s_id. When the survey is required, an empty array
     * is reported as an error.
     */
    JSONArray surveySendDataArray;
    boolean nextBtnDisable;
    private boolean mUseSurvey2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstSetCity = true;
        isFirstSetPref = true;
        isErrr = false;
        // Restored values are read before the views exist. They are applied to the widgets later
        // in onCreate.
        if (savedInstanceState != null) {
            selectedPhotoButtonNo = savedInstanceState.getInt("PRIZE_SELECT_BTN_NO");
            photoFilePath = savedInstanceState.getString("PRIZE_FILEPATH1");
            photoFilePath2 = savedInstanceState.getString("PRIZE_FILEPATH2");
            photoFilePath3 = savedInstanceState.getString("PRIZE_FILEPATH3");
            photoFilePath4 = savedInstanceState.getString("PRIZE_FILEPATH4");
            movieFilePath = savedInstanceState.getString("PRIZE_MOVIE_FILEPATH");
            // Defaults to false, so a fresh start can still show the koukoku page.
            hasKoukokuFinished = savedInstanceState.getBoolean("PRIZE_KOUKOKU_FINISHED", false);
            // Only the city flag is restored. isFirstSetPref stays true after recreation.
            isFirstSetCity = savedInstanceState.getBoolean("PRIZE_CITY_SET_FLAG");
            prefListStr = savedInstanceState.getString("PRIZE_PREF_LIST", null);
            cityListStr = savedInstanceState.getString("PRIZE_CITY_LIST", null);

        }

        // FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SubscriptionActivity.this);

        // requestWindowFeature must come before setContentView. Android rejects it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);

        // 下部メニューを初期化
        initBottomNavigation(0, true);

        // ネット接続チェック
        if (!RnbModel.checkNetwork(this)) {
            this.showServerErrorDialog();
            return;
        }

        selectData = (SubscriptionInfoData) getIntent().getSerializableExtra("selectData");
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        // 画面のdpi取得処理
        Display disp = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        disp.getMetrics(dm);

        // These hold the screen's dots per inch on each axis, truncated to int, not pixel sizes.
        // For example, 403.4 becomes 403.
        windowWidth = (int) dm.xdpi;
        windowHeight = (int) dm.ydpi;

        // AdMob 広告のロード
        if ("1".equals(selectData.getUse_admob())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_app_unit_interstitial_prize), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // コールバックからインタースティシャル広告への参照を保持
                            mInterstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load leaves mInterstitialAd null, so anything that shows it
                            // has to allow for null.
                            mInterstitialAd = null;
                        }
                    });
        }

        scrollView = (ScrollView) findViewById(R.id.subscriptionScrollView);

        subscriptionContributionLayout = (LinearLayout) findViewById(R.id.includeSubscriptionContribution);
        subscriptionConfirmLayout = (LinearLayout) findViewById(R.id.includeSubscriptionConfirm);
        subscriptionEndLayout = (LinearLayout) findViewById(R.id.includeSubscriptionEnd);

        subscriptionContributionLayout.setVisibility(View.VISIBLE);
        subscriptionConfirmLayout.setVisibility(View.GONE);
        subscriptionEndLayout.setVisibility(View.GONE);

        customSurveyImputBase = (LinearLayout) findViewById(R.id.customSurveyImputBase);
        customSurveyConfirmBase = (LinearLayout) findViewById(R.id.customSurveyConfirmBase);

        // ヘッダー部
        pageTitleText = (TextView) findViewById(R.id.pageTitleText);

        // プルダウンメニュー
        selectPrefSp = (Spinner) findViewById(R.id.subscriptionPrefSp);
        selectCitySp = (Spinner) findViewById(R.id.subscriptionCitySp);
        cityText = (EditText) findViewById(R.id.subscriptionCityText);

        // アンケートデータを取得し、アンケートエリア部品を作成
        String strJsonBuff = selectData.getsurvey2();
        // An empty survey string means no question in that slot. Each slot from 2 to 15 follows
        // the same pattern with its own PRIZE_SURVEY_ANSWER key.
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                // The question is used only when use_flg equals 1. A missing or non-numeric
                // use_flg throws, is logged, and the question is left out.
                mUseSurvey2 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey2) {
                    mSurveyHash2 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER2");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey3();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey3 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey3) {
                    mSurveyHash3 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER3");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey4();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey4 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey4) {
                    mSurveyHash4 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER4");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey5();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey5 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey5) {
                    mSurveyHash5 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER5");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey6();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey6 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey6) {
                    mSurveyHash6 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER6");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey7();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey7 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey7) {
                    mSurveyHash7 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER7");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey8();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey8 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey8) {
                    mSurveyHash8 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER8");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey9();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey9 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey9) {
                    mSurveyHash9 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER9");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey10();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey10 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey10) {
                    mSurveyHash10 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER10");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey11();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey11 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey11) {
                    mSurveyHash11 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER11");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey12();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey12 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey12) {
                    mSurveyHash12 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER12");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey13();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey13 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey13) {
                    mSurveyHash13 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER13");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey14();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey14 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey14) {
                    mSurveyHash14 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER14");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }
        strJsonBuff = selectData.getsurvey15();
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
                mUseSurvey15 = (1 == obj.getInt("use_flg"));
                if (mUseSurvey15) {
                    mSurveyHash15 = makeSurveyArea(obj, savedInstanceState, "PRIZE_SURVEY_ANSWER15");
                }
            } catch (JSONException je) {
                Log.e("SubscriptionActivity", je.getMessage());
            }
        }

        // The input and confirm survey bases are shown only if at least one of questions 2 to 15
        // is in use.
        if (mUseSurvey2 || mUseSurvey3 || mUseSurvey4 || mUseSurvey5 || mUseSurvey6 ||
                mUseSurvey7 || mUseSurvey8 || mUseSurvey9 || mUseSurvey10 ||
                mUseSurvey11 || mUseSurvey12 || mUseSurvey13 || mUseSurvey14 || mUseSurvey15) {
            customSurveyImputBase.setVisibility(View.VISIBLE);
            customSurveyConfirmBase.setVisibility(View.VISIBLE);
        }

        categoryAdapter = new PairAdapter(SubscriptionActivity.this, android.R.layout.simple_spinner_item);
        keywordAdapter = new PairAdapter(SubscriptionActivity.this, android.R.layout.simple_spinner_item);
        dayAdapter = new PairAdapter(SubscriptionActivity.this, android.R.layout.simple_spinner_item);

        photoLayoutParent = (LinearLayout) findViewById(R.id.photoLayoutParent);
        photoLayout2 = (LinearLayout) findViewById(R.id.photoLayout2);
        photoLayout3 = (LinearLayout) findViewById(R.id.photoLayout3);
        photoLayout4 = (LinearLayout) findViewById(R.id.photoLayout4);
        movieLayoutParent = (LinearLayout) findViewById(R.id.movieLayoutParent);
        keywordLayout = (LinearLayout) findViewById(R.id.subscriptionKeyword);
        nicnameLayout = (LinearLayout) findViewById(R.id.subscriptionNicname);
        mailLayout = (LinearLayout) findViewById(R.id.subscriptionMail);
        phoneLayout = (LinearLayout) findViewById(R.id.subscriptionPhone);
        ageLayout = (LinearLayout) findViewById(R.id.subscriptionAge);
        sexLayout = (LinearLayout) findViewById(R.id.subscriptionSex);
        bloodLayout = (LinearLayout) findViewById(R.id.subscriptionBlood);
        presentLayout = (LinearLayout) findViewById(R.id.subscriptionPresent);
        impressionLayout = (LinearLayout) findViewById(R.id.subscriptionImpressionLayout);
        descriptionLayout = (LinearLayout) findViewById(R.id.subscriptionDescriptionLayout);
        furiganaLayout = (LinearLayout) findViewById(R.id.subscriptionFurigana);
        surveyLayout = (LinearLayout) findViewById(R.id.subscriptionSurvey);

        presentText = (TextView) findViewById(R.id.ssPresentText);
        presentConfirmText = (TextView) findViewById(R.id.ssConfirmPresentText);
        ssPhotoNoteText = (EditText) findViewById(R.id.ssPhotoNoteText);
        ssPhotoNoteText2 = (EditText) findViewById(R.id.ssPhotoNoteText2);
        ssPhotoNoteText3 = (EditText) findViewById(R.id.ssPhotoNoteText3);
        ssPhotoNoteText4 = (EditText) findViewById(R.id.ssPhotoNoteText4);
        ssPhotoTitleText = (EditText) findViewById(R.id.ssPhotoTitleText);
        ssPhotoTitleText2 = (EditText) findViewById(R.id.photoTitleText2);
        ssPhotoTitleText3 = (EditText) findViewById(R.id.photoTitleText3);
        ssPhotoTitleText4 = (EditText) findViewById(R.id.photoTitleText4);
        ssMovieTitleText = (EditText) findViewById(R.id.movieTitleText);

        // The isXxxDisp checks below run after these calls. Keep them after setVisible and
        // setRequire.
        setVisible();
        setRequire();

        // Fields are first filled from the stored profile. Values in the saved state override them
        // further down.
        SharedPreferences pref = SpAppPref.getPref(this);
        mailText = (EditText) findViewById(R.id.subscriptionMailEdit);
        if (isMailDisp) {
            mailText.setText(pref.getString("MAIL_ADDRESS", ""));
        }

        // 各項目の設定を行う
        nameText = (EditText) findViewById(R.id.subscriptionNameKanjiEdit);
        nameText.setText(pref.getString("FULL_NAME", ""));
        zipcodeText = (EditText) findViewById(R.id.subscriptionZipcodeEdit);
        zipcodeText.setText(pref.getString("ZIP_CODE", ""));

        String prefCode = pref.getString("PREF_CODE", "");
        cityText.setText(pref.getString("CITY_NAME", ""));
        // Only an empty or "38" stored prefecture code shows the city spinner. Any other code
        // shows the free-text city field instead. This must match the key test in the next-button
        // handler.
        if (!"38".equals(prefCode) && !prefCode.equals("")) {
            cityText.setVisibility(View.VISIBLE);
            this.findViewById(R.id.ssCitySpParent).setVisibility(View.GONE);

        } else {
            cityText.setVisibility(View.GONE);
            this.findViewById(R.id.ssCitySpParent).setVisibility(View.VISIBLE);
        }

        townText = (EditText) findViewById(R.id.subscriptionTownEdit);
        townText.setText(pref.getString("TOWN", ""));
        roomText = (EditText) findViewById(R.id.subscriptionRoomEdit);
        roomText.setText(pref.getString("ROOM", ""));

        keywordText = (EditText) findViewById(R.id.subscriptionKeywordEdit);
        if (isKeywordDisp) {
            if (savedInstanceState != null) {
                keywordText.setText(savedInstanceState.getString("PRIZE_KEYWORD"));
            }
        }

        impressionText = (EditText) findViewById(R.id.subscriptionImpressionEdit);

        phoneText = (EditText) findViewById(R.id.subscriptionPhoneEdit);
        if (isTelDisp) {
            phoneText.setText(pref.getString("TEL_NUMBER", ""));
        }

        nicnameText = (EditText) findViewById(R.id.subscriptionNicnameEdit);
        if (isNicnameDisp) {
            // With a saved state, the saved nickname replaces the stored one. A missing key gives
            // null, which clears the field.
            nicnameText.setText(pref.getString("CONTRIBUTION_NAME", ""));
            if (savedInstanceState != null) {
                nicnameText.setText(savedInstanceState.getString("PRIZE_NICKNAME"));
            }
        }

        furiganaText = (EditText) findViewById(R.id.subscriptionFuriganaEdit);

        // Name and address fields are always restored. The other fields are restored only when
        // they are displayed.
        if (savedInstanceState != null) {
            nameText.setText(savedInstanceState.getString("PRIZE_NAME"));
            zipcodeText.setText(savedInstanceState.getString("PRIZE_POSTCODE"));
            cityText.setText(savedInstanceState.getString("PRIZE_CITY_TEXT"));
            townText.setText(savedInstanceState.getString("PRIZE_TOWN_TEXT"));
            roomText.setText(savedInstanceState.getString("PRIZE_ROOM_TEXT"));
            if (isMailDisp) {
                mailText.setText(savedInstanceState.getString("PRIZE_MAIL"));
            }
            if (isKeywordDisp) {
                keywordText.setText(savedInstanceState.getString("PRIZE_KEYWORD"));
            }
            if (isImpressionDisp) {
                impressionText.setText(savedInstanceState.getString("PRIZE_KANSOU"));
            }
            if (isFuriganaDisp) {
                furiganaText.setText(savedInstanceState.getString("PRIZE_FURIGANA"));
            }
            if (isTelDisp) {
                phoneText.setText(savedInstanceState.getString("PRIZE_TEL"));
            }
            if (isPhotoDisp) {
                ssPhotoNoteText.setText(savedInstanceState.getString("PRIZE_FILE_MEMO1"));
                ssPhotoNoteText2.setText(savedInstanceState.getString("PRIZE_FILE_MEMO2"));
                ssPhotoNoteText3.setText(savedInstanceState.getString("PRIZE_FILE_MEMO3"));
                ssPhotoNoteText4.setText(savedInstanceState.getString("PRIZE_FILE_MEMO4"));
            }
            if (isMovieDisp) {
                ssMovieTitleText.setText(savedInstanceState.getString("PRIZE_MOVIE_FILE_MEMO"));
            }
            // A box is checked again only if its tag_no_1 value is in the saved PRIZE_SURVEY_CHECK
            // list.
            if (mSurveyCheckBoxList != null) {
                ArrayList<String> checkList = savedInstanceState.getStringArrayList("PRIZE_SURVEY_CHECK");
                for (CheckBox checkBox : mSurveyCheckBoxList) {
                    if (checkList != null && checkList.contains(checkBox.getTag(R.string.tag_no_1).toString())) {
                        checkBox.setChecked(true);
                    }
                }
            }
            // Each survey text field carries its s_id in tag_no_1 and an index into VIEW_ID in
            // tag_no_2. Both tags must be set or toString and parseInt fail here.
            if (mSurveyEditTextList != null) {
                for (EditText editText : mSurveyEditTextList) {
                    String id = editText.getTag(R.string.tag_no_1).toString();
                    Integer previewViewNo = Integer.parseInt(editText.getTag(R.string.tag_no_2).toString());
                    String strBuff = savedInstanceState.getString("PRIZE_SURVEY_TEXT" + id, null);
                    if (strBuff != null) {
                        editText.setText(strBuff);
                    }

                    // The restored text goes into the entry with the same s_id, or a new entry is
                    // appended, so one s_id never gets two entries. With no saved text, strBuff is
                    // null and put removes free_text_input rather than storing an empty string.
                    boolean isExistSId = false;
                    for (int i = 0; i < surveySendDataArray.length(); i++) {
                        try {
                            if (id.equals(surveySendDataArray.getJSONObject(i).getString("s_id"))) {
                                surveySendDataArray.getJSONObject(i).put("free_text_input", strBuff);
                                isExistSId = true;
                                break;
                            }
                        } catch (JSONException je) {
                            // 継続
                            continue;
                        }
                    }
                    if (!isExistSId) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("s_id", id);
                            obj.put("free_text_input", strBuff);
                            surveySendDataArray.put(obj);
                        } catch (JSONException je) {
                            // 継続
                        }
                    }
                    // プレビュー側のTextViewにもあわせてセット
                    ((TextView) findViewById(VIEW_ID[previewViewNo])).setText(strBuff);
                }
            }
        }

        ImageView subscriptionNextBtn = (ImageView) findViewById(R.id.subscription_next);
        subscriptionNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes on only while nextBtnDisable is true. It is cleared further down
                // before the prefecture or city list is fetched, so until then a tap just shows
                // the wait dialog.
                if (!nextBtnDisable) {
                    showWaitDialog();
                    return;
                }
                prefPairSelect = (KeyValuePair) selectPrefSp.getSelectedItem();
                cityPairSelect = (KeyValuePair) selectCitySp.getSelectedItem();

                // If either spinner has no selection yet, the lists are still being filled, so the
                // wait dialog is shown.
                if (prefPairSelect == null || cityPairSelect == null) {
                    showWaitDialog();
                    return;
                }

                hideKeyboard();

                // 入力内容を取得
                String disp = selectData.getDisp();

                mailData = mailText.getText().toString();
                nameData = nameText.getText().toString();
                String furiganaData = furiganaText.getText().toString();
                String nicnameData = nicnameText.getText().toString();
                zipData = zipcodeText.getText().toString();
                String prefData = prefPairSelect.getValue();
                cityData = "";
                // Only prefecture key 38 takes the city from the spinner. Every other key uses the
                // free-text field, matching which of the two onCreate made visible.
                if ("38".equals(prefPairSelect.getKey())) {
                    // 都道府県コードが38のときは、プルダウンから選択
                    cityData = cityPairSelect.getValue();
                } else {
                    cityData = cityText.getText().toString();
                }
                townData = townText.getText().toString();
                roomData = roomText.getText().toString();
                String keywordData = keywordText.getText().toString();
                String bloodData = ((KeyValuePair) selectBloodSp.getSelectedItem()).getValue();
                String ageData = ((KeyValuePair) selectAgeSp.getSelectedItem()).getValue();
                String impressionData = impressionText.getText().toString();
                String telData = phoneText.getText().toString();
                String sexData = ((KeyValuePair) selectSexSp.getSelectedItem()).getValue();
                String presentData = ((KeyValuePair) selectPresentSp.getSelectedItem()).getValue();

                //入力チェック
                StringBuilder msg = new StringBuilder();

                if (StringUtils.isEmptyTrm(zipData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_postal_code_error));
                }
                // A city equal to the literal 市町村 counts as not selected. It gets its own message,
                // separate from the blank-city message below.
                if ("市町村".equals(cityData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.unselected_city_error));
                }
                if (StringUtils.isEmptyTrm(cityData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.not_input_city_error));
                }
                if (StringUtils.isEmptyTrm(townData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_town_error));
                }
                if (StringUtils.isEmptyTrm(nameData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_name_error));
                }
                // An empty required furigana gives only the "not input" message. A non-empty value
                // must consist entirely of the Katakana block U+30A0 to U+30FF. "ヤマダ" passes,
                // while "ヤマダ タロウ" fails because the space, half- or full-width, is outside the
                // range.
                if (isFuriganaDisp && isFuriganaReq && StringUtils.isEmptyTrm(furiganaData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_not_input_furigana_error));
                } else if (isFuriganaDisp && !StringUtils.isEmptyTrm(furiganaData) && !furiganaData.matches("^[\\u30A0-\\u30FF]+$")) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_furigana_error));
                }
                if (isNicnameDisp && isNicnameReq && StringUtils.isEmptyTrm(nicnameData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_nickname_error));
                }
                if (isAgeDisp && isAgeReq && StringUtils.isEmptyTrm(ageData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_age_error));
                }
                if (isSexDisp && isSexReq && StringUtils.isEmptyTrm(sexData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_sex_error));
                }
                if (isMailDisp && isMailReq && StringUtils.isEmptyTrm(mailData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.not_input_mail_error));
                } else if (isMailDisp && !StringUtils.isEmptyTrm(mailData) && StringUtils.isInvalidMailAddress(mailData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.mail_error));
                }
                if (isTelDisp && isTelReq && StringUtils.isEmptyTrm(telData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_phone_error));
                }
                if (isBloodDisp && isBloodReq && StringUtils.isEmptyTrm(bloodData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_blood_type_error));
                }
                if (isKeywordDisp && isKeywordReq && StringUtils.isEmptyTrm(keywordData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_keyword_error));
                }
                if (isPresentDisp && isPresentReq && StringUtils.isEmptyTrm(presentData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(presentName).append("を選択してください。");
                }
                // With no survey entries collected at all, the required survey fails. A blank
                // title still yields the 「」 brackets around nothing.
                if (isSurveyDisp && isSurveyReq && (surveySendDataArray.length() == 0)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append("「");
                    if (!StringUtils.isEmptyTrm(selectData.getSurvey_title())) {
                        msg.append(selectData.getSurvey_title());
                    }
                    msg.append("」を選択または入力してください。");
                }

                // The list always holds 14 slots, for questions 2 to 15. Unused questions are null
                // and are skipped in both loops.
                List<HashMap<String, Object>> surveyHashMapList = new ArrayList<>(Arrays.asList(mSurveyHash2, mSurveyHash3, mSurveyHash4, mSurveyHash5, mSurveyHash6,
                        mSurveyHash7, mSurveyHash8, mSurveyHash9, mSurveyHash10, mSurveyHash11, mSurveyHash12, mSurveyHash13, mSurveyHash14, mSurveyHash15));
                for (int i = 0; i < surveyHashMapList.size(); i++) {
                    HashMap<String, Object> surveyHashMap = surveyHashMapList.get(i);
                    if (surveyHashMap != null) {
                        // Every survey map must hold Integer values for require_flg and
                        // survey_type. They are unboxed here, and a missing key would throw.
                        int require_flg = (int) surveyHashMap.get("require_flg");
                        int surveyType = (int) surveyHashMap.get("survey_type");
                        String surveyText = (String) surveyHashMap.get("survey_text");

                        // 必須
                        if (require_flg == 1) {
                            if (surveyType == 0 || surveyType == 1) {
                                // 0, 1 : テキスト入力
                                EditText surveyEditText = (EditText) surveyHashMap.get("editText");
                                if (StringUtils.isEmptyTrm(surveyEditText.getText().toString())) {
                                    if (msg.length() > 0) {
                                        msg.append("\r\n");
                                    }
                                    msg.append(surveyText).append("を入力してください。");
                                }
                            } else if (surveyType == 2) {
                                // 2 : ラジオボタン
                                RadioGroup radioGroup = (RadioGroup) surveyHashMap.get("radioGroup");
                                int checkedId = radioGroup.getCheckedRadioButtonId();
                                // RadioGroup returns -1 when no button in the group is checked.
                                if (checkedId == -1) {
                                    if (msg.length() > 0) {
                                        msg.append("\r\n");
                                    }
                                    msg.append(surveyText).append("を選択してください。");
                                }
                            } else if (surveyType == 3) {
                                // 3 : チェックボックス
                                ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) RnbModel.autoCast(surveyHashMap.get("checkBoxList"));
                                Boolean isAllNotCheck = true;
                                // At least one box in a required checkbox question must be
                                // checked.
                                for (CheckBox checkBox : checkBoxList) {
                                    if (checkBox.isChecked()) {
                                        isAllNotCheck = false;
                                        break;
                                    }
                                }
                                if (isAllNotCheck) {
                                    if (msg.length() > 0) {
                                        msg.append("\r\n");
                                    }
                                    msg.append(surveyText).append("を選択してください。");
                                }
                            } else if (surveyType == 4) {
                                // 4 : プルダウン
                                Spinner spinner = (Spinner) surveyHashMap.get("survey_sp");
                                TextView surveySpConfirm = (TextView) surveyHashMap.get("survey_sp_confirm");
                                KeyValuePair selectedKVP = (KeyValuePair) spinner.getSelectedItem();
                                surveySpConfirm.setText(selectedKVP.getValue());
                                // An empty or null key is the unselected entry of the pulldown.
                                // The confirm text is set before this test, so it may show that
                                // entry's label.
                                if ("".equals(selectedKVP.getKey()) || selectedKVP.getKey() == null) {
                                    if (msg.length() > 0) {
                                        msg.append("\r\n");
                                    }
                                    msg.append(surveyText).append("を選択してください。");
                                }
                            }
                        }
                    }

                }

                if (isImpressionDisp && isImpressionReq && StringUtils.isEmptyTrm(impressionData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_impression_error));
                }
                // The photo requirement is met by any one of the four slots having a path.
                if (isPhotoDisp && isPhotoReq && StringUtils.isEmptyTrm(photoFilePath) && StringUtils.isEmptyTrm(photoFilePath2) && StringUtils.isEmptyTrm(photoFilePath3) && StringUtils.isEmptyTrm(photoFilePath4)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_photograph_error));
                }
                if (isMovieDisp && isMovieReq && StringUtils.isEmptyTrm(movieFilePath)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_movie_error));
                }

                // エラーチェック後処理
                if (msg.length() > 0) {
                    errMsg = msg.toString();
                    createSubscriptionAlertDialog();
                    subscriptionErrDialog.show();
                } else {

                    // エラーがなければ、確認のため文字列格納
                    if (isPhotoDisp) {
                        LinearLayout ssConfirmPhotoThumbLayout = (LinearLayout) findViewById(R.id.ssConfirmPhotoThumbLayout);
                        // Each photo slot appears on the confirmation screen only if it has a
                        // path. It reuses the drawable already shown in the input thumbnail.
                        if (!StringUtils.isEmptyTrm(photoFilePath)) {
                            ImageView imageConfirmView = (ImageView) findViewById(R.id.ssConfirmPhotoImage);
                            imageConfirmView.setImageDrawable(photoImg.getDrawable());
                            ssConfirmPhotoThumbLayout.setVisibility(View.VISIBLE);
                            TextView photoTitleConfirm = (TextView) findViewById(R.id.ssConfirmPhotoTitle);
                            photoTitleConfirm.setText(ssPhotoTitleText.getText().toString());
                        } else {
                            ssConfirmPhotoThumbLayout.setVisibility(View.GONE);
                        }

                        LinearLayout ssConfirmPhotoThumbLayout2 = (LinearLayout) findViewById(R.id.ssConfirmPhotoThumbLayout2);
                        if (!StringUtils.isEmptyTrm(photoFilePath2)) {
                            ImageView imageConfirmView = (ImageView) findViewById(R.id.ssConfirmPhotoImage2);
                            imageConfirmView.setImageDrawable(photoImg2.getDrawable());
                            ssConfirmPhotoThumbLayout2.setVisibility(View.VISIBLE);
                            TextView photoTitleConfirm = (TextView) findViewById(R.id.ssConfirmPhotoTitle2);
                            photoTitleConfirm.setText(ssPhotoTitleText2.getText().toString());
                        } else {
                            ssConfirmPhotoThumbLayout2.setVisibility(View.GONE);
                        }

                        LinearLayout ssConfirmPhotoThumbLayout3 = (LinearLayout) findViewById(R.id.ssConfirmPhotoThumbLayout3);
                        if (!StringUtils.isEmptyTrm(photoFilePath3)) {
                            ImageView imageConfirmView = (ImageView) findViewById(R.id.ssConfirmPhotoImage3);
                            imageConfirmView.setImageDrawable(photoImg3.getDrawable());
                            ssConfirmPhotoThumbLayout3.setVisibility(View.VISIBLE);
                            TextView photoTitleConfirm = (TextView) findViewById(R.id.ssConfirmPhotoTitle3);
                            photoTitleConfirm.setText(ssPhotoTitleText3.getText().toString());
                        } else {
                            ssConfirmPhotoThumbLayout3.setVisibility(View.GONE);
                        }

                        LinearLayout ssConfirmPhotoThumbLayout4 = (LinearLayout) findViewById(R.id.ssConfirmPhotoThumbLayout4);
                        if (!StringUtils.isEmptyTrm(photoFilePath4)) {
                            ImageView imageConfirmView = (ImageView) findViewById(R.id.ssConfirmPhotoImage4);
                            imageConfirmView.setImageDrawable(photoImg4.getDrawable());
                            ssConfirmPhotoThumbLayout4.setVisibility(View.VISIBLE);
                            TextView photoTitleConfirm = (TextView) findViewById(R.id.ssConfirmPhotoTitle4);
                            photoTitleConfirm.setText(ssPhotoTitleText4.getText().toString());
                        } else {
                            ssConfirmPhotoThumbLayout4.setVisibility(View.GONE);
                        }
                    }

                    if (isMovieDisp) {
                        LinearLayout ssConfirmMovieThumbLayout = (LinearLayout) findViewById(R.id.ssConfirmMovieThumbLayout);

                        if (!StringUtils.isEmptyTrm(movieFilePath)) {
                            ImageView movieImageConfirm = (ImageView) findViewById(R.id.ssConfirmMovieImage);
                            movieImageConfirm.setImageDrawable(movieImg.getDrawable());
                            ssConfirmMovieThumbLayout.setVisibility(View.VISIBLE);

                            TextView movieTitleConfirmText = (TextView) findViewById(R.id.ssConfirmMovieTitle);
                            movieTitleConfirmText.setText(ssMovieTitleText.getText().toString());
                        } else {
                            ssConfirmMovieThumbLayout.setVisibility(View.GONE);
                        }
                    }

                    ((TextView) findViewById(R.id.ssConfirmCampaign)).setText(disp);
                    ((TextView) findViewById(R.id.ssConfirmMail)).setText(mailData);
                    LinearLayout ssConfirmMailLayout = (LinearLayout) findViewById(R.id.ssConfirmMailLayout);
                    ((TextView) findViewById(R.id.ssConfirmPhone)).setText(telData);
                    LinearLayout ssConfirmPhoneLayout = (LinearLayout) findViewById(R.id.ssConfirmPhoneLayout);
                    ((TextView) findViewById(R.id.ssConfirmKanji)).setText(nameData);
                    ((TextView) findViewById(R.id.ssConfirmFurigana)).setText(furiganaData);
                    LinearLayout ssConfirmFuriganaLayout = (LinearLayout) findViewById(R.id.ssConfirmFuriganaLayout);
                    ((TextView) findViewById(R.id.ssConfirmZipcode)).setText(zipData);
                    ((TextView) findViewById(R.id.ssConfirmAddr)).setText(prefData + cityData + townData + "\n" + roomData);
                    ((TextView) findViewById(R.id.ssConfirmKeyword)).setText(keywordData);
                    LinearLayout ssConfirmKeywordLayout = (LinearLayout) findViewById(R.id.ssConfirmKeywordLayout);
                    ((TextView) findViewById(R.id.ssConfirmBlood)).setText(bloodData);
                    LinearLayout ssConfirmBloodLayout = (LinearLayout) findViewById(R.id.ssConfirmBloodLayout);
                    ((TextView) findViewById(R.id.ssConfirmAge)).setText(ageData);
                    LinearLayout ssConfirmAgeLayout = (LinearLayout) findViewById(R.id.ssConfirmAgeLayout);
                    ((TextView) findViewById(R.id.ssConfirmImpression)).setText(impressionData);
                    LinearLayout ssConfirmImpressionLayout = (LinearLayout) findViewById(R.id.ssConfirmImpressionLayout);
                    LinearLayout ssConfirmSurveyLayout = (LinearLayout) findViewById(R.id.ssConfirmSurveyLayout);

                    ((TextView) findViewById(R.id.ssConfirmNicname)).setText(nicnameData);
                    LinearLayout ssConfirmNicnameLayout = (LinearLayout) findViewById(R.id.ssConfirmNicnameLayout);
                    ((TextView) findViewById(R.id.ssConfirmSex)).setText(sexData);
                    LinearLayout ssConfirmSexLayout = (LinearLayout) findViewById(R.id.ssConfirmSexLayout);
                    ((TextView) findViewById(R.id.ssConfirmPresent)).setText(presentData);
                    LinearLayout ssConfirmPresentLayout = (LinearLayout) findViewById(R.id.ssConfirmPresentLayout);

                    // アンケートエリア確認用データ生成
                    for (int i = 0; i < surveyHashMapList.size(); i++) {
                        HashMap<String, Object> surveyHashMap = surveyHashMapList.get(i);
                        if (surveyHashMap != null) {
                            int surveyType = (int) surveyHashMap.get("survey_type");
                            if (surveyType == 0 || surveyType == 1) {
                                // 0, 1 : テキスト入力
                                EditText surveyEditText = (EditText) surveyHashMap.get("editText");
                                TextView confirmText = (TextView) surveyHashMap.get("confirmEditText");
                                confirmText.setText(surveyEditText.getText().toString());
                            } else if (surveyType == 2) {
                                // 2 : ラジオボタン
                                RadioGroup radioGroup = (RadioGroup) surveyHashMap.get("radioGroup");
                                int checkedId = radioGroup.getCheckedRadioButtonId();

                                int checkedViewTag = -1;
                                if (checkedId != -1) {
                                    // Each radio button's tag must be an Integer that matches a
                                    // key in radioButtons_confirm. With nothing checked the tag
                                    // stays -1 and every confirm row is hidden.
                                    RadioButton radioButton = (RadioButton) findViewById(checkedId);
                                    checkedViewTag = (int) radioButton.getTag();
                                }
                                HashMap<Integer, TextView> confirmRadioButtonMap = (HashMap<Integer, TextView>) RnbModel.autoCast(surveyHashMap.get("radioButtons_confirm"));
                                for (int confirmViewNo : confirmRadioButtonMap.keySet()) {
                                    TextView confirmRadioButton = confirmRadioButtonMap.get(confirmViewNo);
                                    if (confirmViewNo == checkedViewTag) {
                                        confirmRadioButton.setVisibility(View.VISIBLE);
                                    } else {
                                        confirmRadioButton.setVisibility(View.GONE);
                                    }
                                }
                            } else if (surveyType == 3) {
                                // 3 : チェックボックス
                                ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) RnbModel.autoCast(surveyHashMap.get("checkBoxList"));
                                ArrayList<TextView> confirmCheckBoxList = (ArrayList<TextView>) RnbModel.autoCast(surveyHashMap.get("checkBoxList_confirm"));
                                HashMap<Integer, Boolean> isCheckedMap = new HashMap<>();
                                for (int j = 0; j < checkBoxList.size(); j++) {
                                    CheckBox checkBox = checkBoxList.get(j);
                                    int checkBoxTag = (int) checkBox.getTag();
                                    if (checkBox.isChecked()) {
                                        isCheckedMap.put(checkBoxTag, true);
                                    } else {
                                        isCheckedMap.put(checkBoxTag, false);
                                    }
                                }
                                for (TextView confirmCheckBox : confirmCheckBoxList) {
                                    // Every confirm TextView's tag must equal the tag of a
                                    // checkbox in the same question. The map value is unboxed, so
                                    // an unmatched tag throws.
                                    if (isCheckedMap.get((int) confirmCheckBox.getTag())) {
                                        confirmCheckBox.setVisibility(View.VISIBLE);
                                    } else {
                                        confirmCheckBox.setVisibility(View.GONE);
                                    }
                                }
                            } else if (surveyType == 4) {
                                // 4 : プルダウン
                                Spinner spinner = (Spinner) surveyHashMap.get("survey_sp");
                                TextView surveySpConfirm = (TextView) surveyHashMap.get("survey_sp_confirm");
                                KeyValuePair selectedKVP = (KeyValuePair) spinner.getSelectedItem();
                                // On the confirmation screen the unselected pulldown entry is
                                // shown as blank instead of its label.
                                if ("".equals(selectedKVP.getKey())) {
                                    surveySpConfirm.setText("");
                                } else {
                                    surveySpConfirm.setText(selectedKVP.getValue());
                                }
                            }
                        }
                    }

                    if (isKeywordDisp) {
                        ssConfirmKeywordLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmKeywordLayout.setVisibility(View.GONE);
                    }
                    if (isFuriganaDisp) {
                        ssConfirmFuriganaLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmFuriganaLayout.setVisibility(View.GONE);
                    }
                    if (isNicnameDisp) {
                        ssConfirmNicnameLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmNicnameLayout.setVisibility(View.GONE);
                    }
                    if (isMailDisp) {
                        ssConfirmMailLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmMailLayout.setVisibility(View.GONE);
                    }
                    if (isTelDisp) {
                        ssConfirmPhoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmPhoneLayout.setVisibility(View.GONE);
                    }
                    if (isAgeDisp) {
                        ssConfirmAgeLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmAgeLayout.setVisibility(View.GONE);
                    }
                    if (isSexDisp) {
                        ssConfirmSexLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmSexLayout.setVisibility(View.GONE);
                    }
                    if (isBloodDisp) {
                        ssConfirmBloodLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmBloodLayout.setVisibility(View.GONE);
                    }
                    if (isPresentDisp) {
                        ssConfirmPresentLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmPresentLayout.setVisibility(View.GONE);
                    }
                    if (isImpressionDisp) {
                        ssConfirmImpressionLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmImpressionLayout.setVisibility(View.GONE);
                    }
                    if (isSurveyDisp) {
                        ssConfirmSurveyLayout.setVisibility(View.VISIBLE);
                    } else {
                        ssConfirmSurveyLayout.setVisibility(View.GONE);
                    }
                    pageTitleText.setText("応募内容確認");

                    // The koukoku page opens with request code 10 only when both settings are "1"
                    // and hasKoukokuFinished, restored from saved state, is still false. The
                    // confirm screen is switched in either way.
                    if ("1".equals(mUseKoukoku) && "1".equals(mKoukokuTiming) && !hasKoukokuFinished) {
                        Intent intent = new Intent(SubscriptionActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "https://app.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=" + selectData.getK_id());
                        startActivityForResult(intent, 10);
                    }

                    mFirebaseAnalytics.logEvent("rnb_prize_input_next", new Bundle());
                    subscriptionContributionLayout.setVisibility(View.GONE);
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    // The confirm layout replaces the input layout in the same ScrollView, so the
                    // view scrolls back to the top.
                    scrollView.scrollTo(0, 0);
                }
            }
        });

        ImageView btnUnreturnable = (ImageView) findViewById(R.id.subscription_modify);
        btnUnreturnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back to edit keeps all typed values, because only layout visibility
                // changes.
                mFirebaseAnalytics.logEvent("rnb_prize_confirm_edit", new Bundle());

                hideKeyboard();
                pageTitleText.setText("応募内容入力");
                subscriptionConfirmLayout.setVisibility(View.GONE);
                subscriptionContributionLayout.setVisibility(View.VISIBLE);
            }
        });

        ImageView btnAuthorize = (ImageView) findViewById(R.id.subscription_fix);
        btnAuthorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("rnb_prize_confirm_next", new Bundle());

                hideKeyboard();
                pageTitleText.setText("応募内容送信中");

                subscriptionConfirmLayout.setVisibility(View.GONE);
                subscriptionEndLayout.setVisibility(View.VISIBLE);

                // From here on the header back button and the bottom navigation are hidden. The
                // end-screen buttons are the only way out.
                findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);
                //下部ナビを隠す
                hideBottomNavigation();

                //完了画面の画像・テキスト表示設定
                ImageView ssDefaultCompImg = (ImageView) findViewById(R.id.ssDefaultCompImg);
                TextView ssDefaultCompText = (TextView) findViewById(R.id.ssDefaultCompText);
                ImageView ssCustomCompImg = (ImageView) findViewById(R.id.ssCustomCompImg);
                TextView ssCustomCompText = (TextView) findViewById(R.id.ssCustomCompText);
                String linkUrl;
                String imgUrl = selectData.getComp_img();
                // An empty comp_img keeps the default completion image. A custom image is
                // clickable only when comp_link_url is also non-empty.
                if (!"".equals(imgUrl)) {
                    new ImageManager(ssCustomCompImg).execute(imgUrl);
                    ssCustomCompImg.setVisibility(View.VISIBLE);
                    ssDefaultCompImg.setVisibility(View.GONE);
                    linkUrl = selectData.getComp_link_url();
                    if (!"".equals(linkUrl)) {
                        ssCustomCompImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(linkUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivitySafely(intent);
                            }
                        });
                    } else {
                        // Clears any listener set by an earlier tap.
                        ssCustomCompImg.setOnClickListener(null);
                    }
                } else {
                    ssCustomCompImg.setVisibility(View.GONE);
                    ssDefaultCompImg.setVisibility(View.VISIBLE);
                }
                String imgText = selectData.getComp_text();
                // An empty comp_text shows the default completion text instead.
                if (!"".equals(imgText)) {
                    ssCustomCompText.setText(imgText);
                    ssCustomCompText.setVisibility(View.VISIBLE);
                    ssDefaultCompText.setVisibility(View.GONE);
                } else {
                    ssCustomCompText.setVisibility(View.GONE);
                    ssDefaultCompText.setVisibility(View.VISIBLE);
                }

                // The data is collected only now, after the confirmation screen, and sent together
                // with the use_pic setting.
                uploadSubscriptionData(getSubscriptionData(), use_pic);
            }
        });

        ImageView btnListReturn = (ImageView) findViewById(R.id.subscriptionEndListBtn);
        btnListReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentActivity = new Intent(SubscriptionActivity.this, SubscriptionListActivity.class);
                // Returning to the list clears the activities above it and finishes this one, so
                // the completed form cannot be reached with Back.
                intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentActivity);
                finish();
            }
        });

        ImageView btnUnreturnable2 = (ImageView) findViewById(R.id.subscriptionEndBtn);
        btnUnreturnable2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentActivity = new Intent(SubscriptionActivity.this, MainActivity.class);
                // Returning to the main screen clears the stack above it the same way.
                intentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentActivity);
                finish();
            }
        });

        photoImg = (ImageView) findViewById(R.id.ssImage);
        thumbLayout = (LinearLayout) findViewById(R.id.ssThumbLayout);
        thumbLayout.setVisibility(View.GONE);
        ImageView galleryButton = (ImageView) findViewById(R.id.ssBtnPhotoSelect);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot number is recorded before the permission check, so the result can be
                // placed in the right slot after the check or after recreation.
                selectedPhotoButtonNo = 1;
                checkStoragePermission();
            }
        });

        photoImg2 = (ImageView) findViewById(R.id.ssImage2);
        ImageView galleryButton2 = (ImageView) findViewById(R.id.ssBtnPhotoSelect2);
        galleryButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhotoButtonNo = 2;
                checkStoragePermission();
            }
        });

        photoImg3 = (ImageView) findViewById(R.id.ssImage3);
        ImageView galleryButton3 = (ImageView) findViewById(R.id.ssBtnPhotoSelect3);
        galleryButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhotoButtonNo = 3;
                checkStoragePermission();
            }
        });

        photoImg4 = (ImageView) findViewById(R.id.ssImage4);
        ImageView galleryButton4 = (ImageView) findViewById(R.id.ssBtnPhotoSelect4);
        galleryButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhotoButtonNo = 4;
                checkStoragePermission();
            }
        });

        movieImg = (ImageView) findViewById(R.id.ssMovieImage);
        ImageView movieGalleryButton = (ImageView) findViewById(R.id.ssBtnMovieSelect);
        movieGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The movie picker uses the overload with false. The photo buttons use the
                // no-argument form.
                checkStoragePermission(Boolean.valueOf(false));
            }
        });

        View addPhotoButton1 = findViewById(R.id.addPhotoButton1);
        TextView addPhotoButton2 = (TextView) findViewById(R.id.addPhotoButton2);
        TextView addPhotoButton3 = (TextView) findViewById(R.id.addPhotoButton3);

        // The add buttons reveal slots 2, 3 and 4 one after another, and each hides itself when
        // tapped. Button 3 reveals nothing further, so there are at most four photo slots.
        addPhotoButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ボタンを見えなくする
                v.setVisibility(View.GONE);
                findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
                addPhotoButton2.setVisibility(View.VISIBLE);
            }
        });

        addPhotoButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ボタンを見えなくする
                v.setVisibility(View.GONE);
                findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
                addPhotoButton3.setVisibility(View.VISIBLE);
            }
        });

        addPhotoButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ボタンを見えなくする
                v.setVisibility(View.GONE);
                findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
            }
        });

        // A prefecture list kept in the saved state is rebuilt directly. Only when it is missing
        // is nextBtnDisable cleared and the list fetched again. The city list below follows the
        // same rule.
        if (prefListStr == null) {
            nextBtnDisable = false;
            loadPrefData(savedInstanceState);
        } else {
            makePrefList(prefListStr, savedInstanceState);
        }

        if (cityListStr == null) {
            nextBtnDisable = false;
            loadCityData(savedInstanceState);
        } else {
            makeCityList(cityListStr, savedInstanceState);
        }

        createBloodSp(savedInstanceState);
        createSexSp(savedInstanceState);
        createAgeSpinner(savedInstanceState);

        // The home dialog must exist before the header back button can be tapped. It is created
        // here, ahead of that listener.
        createHomeAlertDialog();

        // 応募名
        ((TextView) findViewById(R.id.subscriptionDisp)).setText(selectData.getDisp());
        String viewtext = selectData.getViewtext();
        if (StringUtils.isEmptyTrm(viewtext)) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.ssDescriptionText)).setText(viewtext);

            TextView linkText = (TextView) findViewById(R.id.subscriptionLink);
            String linkUrl = selectData.getLink_url();
            String linkLabel = selectData.getLink_label();

            // A URL or label that is blank or the literal string "null" hides the link.
            if (StringUtils.isEmptyTrm(linkUrl) || "null".equals(linkUrl) ||
                    StringUtils.isEmptyTrm(linkLabel) || "null".equals(linkLabel)) {
                linkText.setVisibility(View.GONE);
            } else {
                // The link is built as an HTML anchor. LinkMovementMethod makes it tappable.
                linkText.setText(Html.fromHtml("<a href=\"" + linkUrl + "\">" + linkLabel + "</a>", Html.FROM_HTML_MODE_LEGACY));
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
                linkText.setVisibility(View.VISIBLE);
            }

            TextView linkText2 = (TextView) findViewById(R.id.subscriptionLink2);
            String linkUrl2 = selectData.getLink_url2();
            String linkLabel2 = selectData.getLink_label2();

            if (StringUtils.isEmptyTrm(linkUrl2) || "null".equals(linkUrl2) ||
                    StringUtils.isEmptyTrm(linkLabel2) || "null".equals(linkLabel2)) {
                linkText2.setVisibility(View.GONE);
            } else {
                linkText2.setText(Html.fromHtml("<a href=\"" + linkUrl2 + "\">" + linkLabel2 + "</a>", Html.FROM_HTML_MODE_LEGACY));
                linkText2.setMovementMethod(LinkMovementMethod.getInstance());
                linkText2.setVisibility(View.VISIBLE);
            }

        }

        // プレゼント用のスピナー生成
        createPresentSpinner();

        // ヘッダーの「戻る」ボタン
        findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispHomeDialog.show();
            }
        });

        // These are read again when the next button is tapped, so setting them after the listener
        // is registered is enough.
        mUseKoukoku = selectData.getUse_koukoku();
        mKoukokuTiming = selectData.getKoukoku_timing();
        // The koukoku notice is shown only when both settings are "1", the same condition used
        // before opening the koukoku page.
        if ("1".equals(mUseKoukoku) && "1".equals(mKoukokuTiming)) {
            ((TextView) findViewById(R.id.subscription_koukoku)).setVisibility(View.VISIBLE);
        }
    }

}
