package com.jallaVia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.bean.SubscriptionPresentData;
import com.jallaVia.bean.SubscriptionSurveyData;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.ImageManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.MyMimeTypeUtils;
import com.jallaVia.util.StringUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 次の投稿手続き画面表示のActivity
 *
 * One activity holds the input, confirmation and completion screens as three layouts. Only one of
 * them is visible at a time. The next, modify and fix buttons move between them.
 *
 * Entry form for a subscription. It keeps its input across recreation through onSaveInstanceState,
 * and lets the user attach up to four photos and one movie.
 *
 * Entry screen for one subscription, with a matching confirm screen. Most section views have an
 * entry view and a confirm view, and both are filled from the same selectData.
 */
public class SubscriptionActivity extends RnbBaseActivity {

	/**
	 * Fallback age used by createAgeSpinner when the stored birthdate is missing or gives an age
	 * of 0. The age spinner has a blank row at position 0, so the selection is DEFAULT_AGE + 1,
	 * which is position 31, the row labelled 30歳.
	 */
	private static final int DEFAULT_AGE = 30;
	/**
	 * Request codes. The two permission codes go only to ActivityCompat.requestPermissions and
	 * come back in onRequestPermissionsResult, while the RESULT_ codes go to
	 * startActivityForResult and come back in onActivityResult. A permission code and a picker
	 * code therefore never meet in the same handler, even where they share a value.
	 */
	private static final int REQUEST_PERMISSION_SELECT_MOVIE = 1;
	private static final int REQUEST_PERMISSION_SELECT_PHOTO = 3;
	/**
	 * Request code of the ad web page opened from the next button. onActivityResult treats
	 * RESULT_OK as a finished ad and RESULT_CANCELED as a return to the entry screen.
	 */
	private static final int RESULT_KOUKOKU_CODE = 10;
	private static final int RESULT_PICK_FILENAME_SELECT_MOVIE = 1;
	private static final int RESULT_PICK_FILENAME_SELECT_PHOTO = 3;

	private final boolean DEBUG = false;
	private final String TAG = "SubscriptionActivity";

	/**
	 * Labels and sent keys for the blood-type spinner, matched by index: createBloodSp pairs
	 * BLOOD_LIST_KEY[i] with BLOOD_LIST[i], so choosing AB型 sends "AB". Both arrays must keep the
	 * same length and order.
	 */
	final String[] BLOOD_LIST = new String[] { "A型", "B型", "AB型", "O型" };
	final String[] BLOOD_LIST_KEY = new String[] { "A", "B", "AB", "O" };
	/**
	 * Labels and sent keys for the sex spinner, matched by index. The stored SEX preference holds
	 * one of these keys. createSexSp selects the key plus one because a blank row comes first, so
	 * a stored "1" selects position 2, 女性.
	 */
	final String[] SEX_LIST = new String[] { "男性", "女性", "無回答" };
	final String[] SEX_LIST_KEY = new String[] { "0", "1", "2" };
	final String VISIBLE = "0";
	final String REQUIRE = "0";
	/**
	 * View ids handed out by option index to the confirm-side TextViews of the single survey built
	 * in createSurveyLayout, one per option, for checkbox and free-text options alike. The
	 * checkbox and focus listeners, and the restore code in onCreate, find a confirm view again
	 * through VIEW_ID[index], so option indexes run from 0 to 29.
	 */
	final int[] VIEW_ID = new int[] { R.id.ids_view1, R.id.ids_view2, R.id.ids_view3, R.id.ids_view4,
			R.id.ids_view5, R.id.ids_view6, R.id.ids_view7, R.id.ids_view8, R.id.ids_view9, R.id.ids_view10,
			R.id.ids_view11, R.id.ids_view12, R.id.ids_view13, R.id.ids_view14, R.id.ids_view15, R.id.ids_view16,
			R.id.ids_view17, R.id.ids_view18, R.id.ids_view19, R.id.ids_view20, R.id.ids_view21, R.id.ids_view22,
			R.id.ids_view23, R.id.ids_view24, R.id.ids_view25, R.id.ids_view26, R.id.ids_view27, R.id.ids_view28,
			R.id.ids_view29, R.id.ids_view30 };
	/**
	 * View ids that createSurveyLayout gives to the free-text EditTexts of the single survey,
	 * indexed by the same option position as VIEW_ID.
	 */
	final int[] EDIT_VIEW_ID = new int[] { R.id.ids_edit_view1, R.id.ids_edit_view2, R.id.ids_edit_view3,
			R.id.ids_edit_view4, R.id.ids_edit_view5, R.id.ids_edit_view6, R.id.ids_edit_view7, R.id.ids_edit_view8,
			R.id.ids_edit_view9, R.id.ids_edit_view10, R.id.ids_edit_view11, R.id.ids_edit_view12,
			R.id.ids_edit_view13, R.id.ids_edit_view14, R.id.ids_edit_view15, R.id.ids_edit_view16,
			R.id.ids_edit_view17, R.id.ids_edit_view18, R.id.ids_edit_view19, R.id.ids_edit_view20,
			R.id.ids_edit_view21, R.id.ids_edit_view22, R.id.ids_edit_view23, R.id.ids_edit_view24,
			R.id.ids_edit_view25, R.id.ids_edit_view26, R.id.ids_edit_view27, R.id.ids_edit_view28,
			R.id.ids_edit_view29, R.id.ids_edit_view30 };

	/**
	 * Outer scroller shared by all three screens. It is scrolled back to the top each time the
	 * confirm screen is shown.
	 */
	ScrollView scrollView;

	EditText nameText;// 名前
	EditText nicnameText;// ニックネーム
	EditText furiganaText;// ふりがな
	EditText zipcodeText;// 郵便番号
	Spinner selectPrefSp;// 都道府県
	Spinner selectCitySp;// 市区町村
	EditText townText;// 町名、番地
	EditText roomText;// 部屋番号
	EditText mailText;// メール
	EditText phoneText;// 電話
	/**
	 * Free-text city field. It replaces the city spinner whenever the chosen prefecture is not the
	 * one keyed "38", and its text is then sent as the city.
	 */
	EditText cityText;// 都道府県・市区町村を示すテキスト

	String nameData;// 提出する名前
	String roomData; // 提出する建物名部屋番号
	String townData; // 提出する町名番地
	String cityData; // 提出する市区町村名
	String zipData; // 提出する郵便番号
	String mailData;// 提出するメール
	/**
	 * Refreshed from the spinners on each press of the next button. A null selection there means
	 * an adapter is not set yet, and the press only shows the wait dialog.
	 */
	KeyValuePair prefPairSelect; // 都道府県
	KeyValuePair cityPairSelect; // 市区町村
	/**
	 * Raw JSON of the prefecture list as fetched. It is written to the saved state, so a recreated
	 * activity rebuilds the spinner from it without another request.
	 */
	private String prefListStr;
	/**
	 * Raw JSON of the city list, kept and saved for the same reason as prefListStr.
	 */
	private String cityListStr;

	LinearLayout mailLayout; // メールアドレス入力

	PairAdapter categoryAdapter;// 掲示カテゴリー
	PairAdapter cityAdapter;// 情報提供手続き画面の掲示カテゴリの地域
	Spinner selectAgeSp;// 年齢
	Spinner selectSexSp;// 性別
	Spinner selectBloodSp;// 血液型
	Spinner selectPresentSp;// 協賛企業プレゼント選択項目
	LinearLayout ageLayout;// 掲示カテゴリーで使う年齢レイアウト
	LinearLayout sexLayout;// 掲示カテゴリーで使う性別レイアウト
	LinearLayout bloodLayout;// 掲示カテゴリーで使う血液型レイアウト
	LinearLayout surveyLayout;// アンケートレイアウト
	LinearLayout thumbLayout;// 静止画サムネイル画像のレイアウト
	LinearLayout movieLayoutParent;// 動画のレイアウト
	LinearLayout photoLayout2;// 静止画2枚目レイアウト
	LinearLayout photoLayout3;// 静止画3枚目レイアウト
	LinearLayout photoLayout4;// 静止画4枚目レイアウト
	LinearLayout photoLayoutParent;// 静止画のレイアウト

	LinearLayout descriptionLayout; // 情報種類選択框
	LinearLayout furiganaLayout; // ふりがな
	LinearLayout phoneLayout; // 電話
	LinearLayout nicnameLayout; // ニックネーム
	TextView pageTitleText; // タイトルバーのテキストビュー
	// データをセットする
	SubscriptionInfoData selectData = new SubscriptionInfoData();
	TextView presentText;
	TextView presentConfirmText;
	LinearLayout presentLayout;
	/**
	 * Label of the present item from selectData. It is the section title on both screens and also
	 * goes into the error text when a required present is not chosen.
	 */
	String presentName;
	/**
	 * Only one of the three screen layouts is visible at a time. The next, modify and fix buttons,
	 * the ad result and the upload callbacks switch between them.
	 */
	LinearLayout subscriptionConfirmLayout; // 確認画面
	LinearLayout subscriptionContributionLayout;
	LinearLayout subscriptionEndLayout; // 完了画面

	LinearLayout impressionLayout;
	LinearLayout keywordLayout;
	EditText impressionText; // 感想
	EditText keywordText; // 掲示キーワード
	PairAdapter keywordAdapter; // キーワードAdapter
	PairAdapter dayAdapter; // 開催日info用
	// アンケート
	LinearLayout customSurveyImputBase;
	/**
	 * Entry and confirm containers for the numbered survey sections 2 to 15. makeSurveyArea adds
	 * one child to each for every section that has choices or is a text section, and onCreate
	 * makes both containers visible when any section has use_flg 1.
	 */
	LinearLayout customSurveyConfirmBase;
	/**
	 * Answers of the single survey, as objects holding s_id and free_text_input. Checking a box
	 * appends an entry with empty text, and unchecking removes the first entry with that s_id. A
	 * free-text field updates, appends or removes its entry when it loses focus. The array is sent
	 * as survey only when it is non-empty, and its length alone decides whether a required survey
	 * counts as answered.
	 */
	JSONArray surveySendDataArray = new JSONArray();
	/**
	 * Options of the single survey, taken from selectData in createSurveyLayout. Each option's
	 * index is also its slot in VIEW_ID and EDIT_VIEW_ID.
	 */
	List<SubscriptionSurveyData> surveyList = new ArrayList<SubscriptionSurveyData>();
	String surveyTitle;
	/**
	 * Screen density used to turn dp into pixels for margins, rounded up. At density 2.75 a 10dp
	 * margin becomes ceil(27.5) = 28 pixels.
	 */
	float mDensity;
	DisplayMetrics metrics;
	/**
	 * Full display size in pixels. Thumbnail code subtracts 60 from each side to get the box an
	 * image should fit, so a 1080 by 1920 screen gives a 1020 by 1860 box.
	 */
	int windowHeight;
	int windowWidth;
	/**
	 * Despite its name, true means the next button may go ahead. It starts false and is set false
	 * again in onCreate before a list fetch. Only makePrefList and makeCityList set it true, once
	 * both lists are parsed and the spinners are built.
	 */
	boolean nextBtnDisable = false;

	/**
	 * Builder for the leave-screen confirmation used by the header back button and the hardware
	 * back key. createHomeAlertDialog builds it once.
	 */
	AlertDialog.Builder dispHomeDialog;
	/**
	 * Builder for the validation error dialog. It is rebuilt with the current errMsg each time a
	 * press of the next button finds problems.
	 */
	AlertDialog.Builder subscriptionErrDialog;
	String errMsg;
	boolean isErrr;
	/**
	 * True until setCityList has selected the city stored in preferences once. It is saved and
	 * restored, so a recreated activity does not apply the stored city again.
	 */
	boolean isFirstSetCity;
	/**
	 * Makes the prefecture listener ignore its first call, which the spinner fires after its
	 * adapter and first selection are set. That first call therefore cannot override the city
	 * field layout that onCreate chose from the stored prefecture.
	 */
	boolean isFirstSetPref;

	// 各項目の表示・必須
	boolean isAgeDisp;
	/**
	 * setVisible and setRequire set the flags below once from selectData. A Disp flag is true when
	 * the matching use_ value is "0", and a Req flag is true when the matching require_ value is
	 * "0". Validation tests each Req flag together with its Disp flag, so a hidden field is never
	 * demanded. Name, postcode, city and town are checked regardless of these flags.
	 */
	boolean isAgeReq;
	boolean isBloodDisp;
	boolean isBloodReq;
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

	// 動画
	String movieFileName;
	/**
	 * Movie source: a content URI string from the picker route, or a file path from the older
	 * ACTION_PICK route. movieFileName matters only for its extension, which names the cache copy
	 * in saveTempPhoto. movieFilePathTmp is the path of that copy, which is the file actually
	 * uploaded.
	 */
	String movieFilePath;
	String movieFilePathTmp;
	ImageView movieImg;
	EditText ssMovieTitleText;

	// 静止画
	String photoFileName;
	/**
	 * Photo names per slot. From the picker route a name is "default." plus the extension mapped
	 * from the MIME type, or the display name when that type is not mapped. Later steps use only
	 * the part after the last dot.
	 */
	String photoFileName2;
	String photoFileName3;
	String photoFileName4;
	/**
	 * Source of each photo slot. An empty path means the slot is empty. Validation, the confirm
	 * copy and the upload all test these paths, not the images shown.
	 */
	String photoFilePath;
	String photoFilePath2;
	String photoFilePath3;
	String photoFilePath4;
	/**
	 * Paths of the cache copies that saveTempPhoto writes and uploadPhoto reads. They are set only
	 * during an upload.
	 */
	String photoFilePathTmp;
	String photoFilePathTmp2;
	String photoFilePathTmp3;
	String photoFilePathTmp4;
	ImageView photoImg;
	ImageView photoImg2;
	ImageView photoImg3;
	ImageView photoImg4;
	EditText ssPhotoTitleText;
	EditText ssPhotoTitleText2;
	EditText ssPhotoTitleText3;
	EditText ssPhotoTitleText4;
	EditText ssPhotoNoteText;
	EditText ssPhotoNoteText2;
	EditText ssPhotoNoteText3;
	EditText ssPhotoNoteText4;
	/**
	 * Photo slot, 1 to 4, that the next picker result fills. The slot's select button sets it
	 * before the picker opens, and it is kept in the saved state because the picker can outlast
	 * this activity instance.
	 */
	int selectedPhotoButtonNo;
	/**
	 * Set by getSubscriptionData to whether any photo or movie path is present. The fix button
	 * passes it to uploadSubscriptionData, which then expects a detail value that names the
	 * uploads.
	 */
	private boolean use_pic;

	/**
	 * Each flag is true while that photo's upload is running. uploadSubscriptionData sets all of
	 * them before any upload callback can run. The submission completes only when all five flags,
	 * the movie flag included, are false.
	 */
	boolean uploading1; // アップロード中はロック
	boolean uploading2;
	boolean uploading3;
	boolean uploading4;

	boolean uploading4_movie; // 動画アップロード動作中はロック

	// AD関連
	private String mUseKoukoku; // 広告表示するかどうか
	/**
	 * When both this and mUseKoukoku are "1", the next button opens the ad page once before
	 * confirming, and onCreate shows the ad notice text.
	 */
	private String mKoukokuTiming; // 広告展開する画面
	/**
	 * True when the JSON of numbered survey N has use_flg 1. onSaveInstanceState writes answers
	 * only for sections whose flag is true. Other code reads the matching mSurveyHash instead,
	 * which is null when the section has no choices.
	 */
	private boolean mUseSurvey2 = false;
	private boolean mUseSurvey3 = false;
	private boolean mUseSurvey4 = false;
	private boolean mUseSurvey5 = false;
	private boolean mUseSurvey6 = false;
	private boolean mUseSurvey7 = false;
	private boolean mUseSurvey8 = false;
	private boolean mUseSurvey9 = false;
	private boolean mUseSurvey10 = false;
	private boolean mUseSurvey11 = false;
	private boolean mUseSurvey12 = false;
	private boolean mUseSurvey13 = false;
	private boolean mUseSurvey14 = false;
	private boolean mUseSurvey15 = false;
	/**
	 * Free-text fields and checkboxes of the single survey, filled by createSurveyLayout. Both
	 * stay null when the survey section is hidden, and the restore code in onCreate checks for
	 * that before using them.
	 */
	private List<EditText> mSurveyEditTextList;
	private List<CheckBox> mSurveyCheckBoxList;
	/**
	 * Map for numbered survey section N, as built by makeSurveyArea. It holds the keys
	 * require_flg, survey_type and survey_text, plus the input and confirm views for its type. It
	 * is null when the section is unused, has no choices, or failed to parse.
	 */
	private HashMap<String, Object> mSurveyHash2;
	private HashMap<String, Object> mSurveyHash3;
	private HashMap<String, Object> mSurveyHash4;
	private HashMap<String, Object> mSurveyHash5;
	private HashMap<String, Object> mSurveyHash6;
	private HashMap<String, Object> mSurveyHash7;
	private HashMap<String, Object> mSurveyHash8;
	private HashMap<String, Object> mSurveyHash9;
	private HashMap<String, Object> mSurveyHash10;
	private HashMap<String, Object> mSurveyHash11;
	private HashMap<String, Object> mSurveyHash12;
	private HashMap<String, Object> mSurveyHash13;
	private HashMap<String, Object> mSurveyHash14;
	private HashMap<String, Object> mSurveyHash15;
	/**
	 * True once the ad page has returned RESULT_OK. It is saved so that a recreated activity does
	 * not open the ad again.
	 */
	private boolean hasKoukokuFinished = false;

	private FirebaseAnalytics mFirebaseAnalytics;

	// 都道府県リスト取得用
	private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
	// 市区町村リスト取得用
	private ArrayList<String[]> mCityList = new ArrayList<String[]>();

	/**
	 * Interstitial ad from the load started in onCreate. It stays null until loading succeeds, and
	 * it is cleared after a failed load and after the ad is shown or fails to show, so
	 * setCompleted shows it at most once.
	 */
	private InterstitialAd mInterstitialAd = null;

	// 写真・動画の選択
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> selectPhoto(uri));
	/**
	 * The launchers are registered as field initializers because the activity result API requires
	 * registration before the activity starts. The two photo picker launchers serve API 33 and
	 * above, and the GetContent launchers serve the permission route on API 29 and above. All four
	 * pass the chosen URI, or null on cancel, to selectPhoto or selectVideo.
	 */
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> selectVideo(uri));
	/**
	 * Used by pickFilenameFromGalleryPhoto on API 29 to 32 once storage permission is granted.
	 */
	ActivityResultLauncher<String> mGetPhotoContent = registerForActivityResult(
			new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
				@Override
				public void onActivityResult(Uri uri) {
					SubscriptionActivity.this.selectPhoto(uri);
				}
			});
	ActivityResultLauncher<String> mGetMovieContent = registerForActivityResult(
			new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
				@Override
				public void onActivityResult(Uri uri) {
					SubscriptionActivity.this.selectVideo(uri);
				}
			});

	/**
	 * アンケートエリアの項目を作成します
	 *
	 * @param surveyObject       アンケート項目の定義
	 * @param savedInstanceState 復元用保存データ
	 * @param saveKey            保存用キー
	 * @return アンケートデータ。保存用に部品パーツも含む。作成できない場合はnull
	 */
	private HashMap<String, Object> makeSurveyArea(JSONObject surveyObject, Bundle savedInstanceState, String saveKey) {
		// A 10dp margin in pixels for each confirm row, rounded up; at density 3.0 it is 30.
		int space = (int) Math.ceil(10 * mDensity);
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			// 項目型の共通部分
			LinearLayout containerLayout = (LinearLayout) inflater.inflate(R.layout.survey_parent,
					customSurveyImputBase, false);
			LinearLayout confirmLayout = (LinearLayout) inflater.inflate(R.layout.survey_parent,
					customSurveyConfirmBase, false);

			// 共通部分を取得
			int requireFlag = surveyObject.optInt("require_flg", 0);
			int findType = surveyObject.optInt("survey_type", 0);
			String title = surveyObject.optString("survey_text", "");

			// Validation, the confirm copy, onSaveInstanceState and getSubscriptionData read these
			// three common keys back to decide how to treat the section.
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("require_flg", requireFlag);
			hash.put("survey_type", findType);
			hash.put("survey_text", title);

			if (findType != 0 && findType != 1) {
				// 選択式の項目（選択肢がない場合は作成しない）
				String questionDataStr = surveyObject.optString("question");
				// The choices arrive as a JSON array encoded in a string. A JSON null comes back
				// from optString as the text "null" and ends the section here. A missing key gives
				// an empty string, which fails to parse below and goes to the catch.
				if (questionDataStr == null || "null".equals(questionDataStr) == true) {
					return null;
				}

				JSONArray questionArray = new JSONArray(questionDataStr);
				if (questionArray.length() == 0) {
					return null;
				}
				int length = questionArray.length();

				// The parts are attached only now that there is at least one choice.
				customSurveyImputBase.addView(containerLayout);
				customSurveyConfirmBase.addView(confirmLayout);

				TextView titleTextView = (TextView) containerLayout.findViewById(R.id.partsSurveyTitle);
				// require_flg 1 shows the required badge; validation reads the same value from the
				// map.
				if (requireFlag == 1) {
					// 必須項目の場合、必須ボタンを表示する
					View view = containerLayout.findViewById(R.id.partsSurveyHissu);
					view.setVisibility(View.VISIBLE);
				}
				titleTextView.setText(title);

				TextView confirmTitleTextView = (TextView) confirmLayout.findViewById(R.id.partsSurveyTitle);
				confirmTitleTextView.setText(title);

				if (findType == 2) {
					RadioGroup radioGroup = new RadioGroup(this);
					HashMap<Integer, TextView> confirmViewMap = new HashMap<Integer, TextView>();
					// The saved state holds the question_id of the checked button under saveKey,
					// as written by onSaveInstanceState.
					int savedInstanceState_radioid = -1;
					if (savedInstanceState != null) {
						savedInstanceState_radioid = savedInstanceState.getInt(saveKey);
					}
					for (int k = 0; k < length; k++) {
						JSONObject subObj = questionArray.getJSONObject(k);
						String radioTila = subObj.optString("question_text", "");
						int radioId = subObj.getInt("question_id");
						RadioButton button = new RadioButton(this);
						button.setText(radioTila);
						button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						// The tag keeps the question_id, while the generated view id lets the
						// RadioGroup track which button is checked. Later code takes
						// getCheckedRadioButtonId, finds the button with findViewById and reads
						// this tag.
						button.setTag(radioId);
						button.setId(View.generateViewId());
						if (savedInstanceState_radioid == radioId) {
							button.setChecked(true);
						}
						radioGroup.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

						// One confirm line is added per choice, and all of them are attached now.
						// The confirm step shows only the line whose map key equals the checked
						// question_id.
						TextView confirmView = new TextView(this);
						confirmView.setText(radioTila);
						confirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						confirmView.setGravity(Gravity.LEFT | Gravity.TOP);
						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						parms.setMargins(space, space, space, 0);
						confirmLayout.addView(confirmView, parms);

						confirmViewMap.put(radioId, confirmView);
					}
					containerLayout.addView(radioGroup);
					hash.put("radioGroup", radioGroup);
					hash.put("radioButtons_confirm", confirmViewMap);

				} else if (findType == 3) {
					// containerLayoutに上から順にセットする
					List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
					List<TextView> checkBoxConfirmList = new ArrayList<TextView>();

					// The saved state holds the question_ids of the checked boxes as an integer
					// list. It is null when nothing was saved under this key.
					ArrayList<Integer> savedChecked = null;
					if (savedInstanceState != null) {
						savedChecked = savedInstanceState.getIntegerArrayList(saveKey);
					}

					for (int k = 0; k < length; k++) {
						JSONObject subObj = questionArray.getJSONObject(k);
						String checkBoxTila = subObj.optString("question_text", "");
						int checkBoxId = subObj.getInt("question_id");

						// チェックボックスをレイアウトにセット
						CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.survey_parts_checkbox,
								containerLayout, false);
						checkBox.setText(checkBoxTila);
						// The box and its confirm line carry the same question_id tag, which is
						// how the confirm step pairs them.
						checkBox.setTag(checkBoxId);
						if (savedChecked != null && savedChecked.contains(checkBoxId)) {
							checkBox.setChecked(true);
						}
						containerLayout.addView(checkBox);
						checkBoxList.add(checkBox);

						TextView confirmTextView = new TextView(this);
						confirmTextView.setText(checkBoxTila);
						confirmTextView.setTag(checkBoxId);
						confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						confirmTextView.setGravity(Gravity.LEFT | Gravity.TOP);
						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						parms.setMargins(space, space, space, 0);

						confirmLayout.addView(confirmTextView, parms);
						checkBoxConfirmList.add(confirmTextView);
					}

					hash.put("checkBoxList", checkBoxList);
					hash.put("checkBoxList_confirm", checkBoxConfirmList);

				} else if (findType == 4) {
					LinearLayout spinnerLayout = (LinearLayout) inflater.inflate(R.layout.survey_parts_spinner,
							containerLayout, false);
					Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.partsSurveySp);
					PairAdapter adapterSub = new PairAdapter(this, R.layout.rnb_spinner);
					// Row 0 is a placeholder with an empty key. Validation, saving and the send
					// step all treat an empty key as no answer.
					adapterSub.add(new KeyValuePair("", "選択してください"));

					// getString returns null when no answer was saved. equals then never matches,
					// and the placeholder stays selected.
					String savedSpinnerSelected = "";
					if (savedInstanceState != null) {
						savedSpinnerSelected = savedInstanceState.getString(saveKey);
					}
					int selection = 0;

					for (int k = 0; k < length; k++) {
						JSONObject subJo = questionArray.getJSONObject(k);
						int questionId = subJo.getInt("question_id");
						String question = subJo.optString("question_text", "");

						String questionIdStr = String.valueOf(questionId);
						adapterSub.add(new KeyValuePair(questionIdStr, question));
						if (questionIdStr.equals(savedSpinnerSelected)) {
							// Offset by one for the placeholder: a saved id that matches the third
							// choice, k = 2, selects row 3.
							selection = k + 1;
						}
					}

					adapterSub.setDropDownViewResource(R.layout.rnb_spinner_dropdown_multi);
					spinner.setAdapter(adapterSub);
					spinner.setSelection(selection);
					containerLayout.addView(spinnerLayout);

					// This confirm text starts empty and gets the chosen label at confirm time.
					TextView confirmTextView = new TextView(this);
					confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					confirmTextView.setGravity(Gravity.LEFT | Gravity.TOP);
					confirmTextView.setSingleLine(false);
					LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					parms.setMargins(space, space, space, 0);

					confirmLayout.addView(confirmTextView, parms);

					hash.put("survey_sp", spinner);
					hash.put("survey_sp_confirm", confirmTextView);
				}
			} else {
				// テキスト入力の項目
				customSurveyImputBase.addView(containerLayout);
				customSurveyConfirmBase.addView(confirmLayout);

				TextView titleTextView = (TextView) containerLayout.findViewById(R.id.partsSurveyTitle);
				if (requireFlag == 1) {
					// 必須項目の場合、必須ボタンを表示する
					View view = containerLayout.findViewById(R.id.partsSurveyHissu);
					view.setVisibility(View.VISIBLE);
				}
				titleTextView.setText(title);

				EditText editText;
				// survey_typeが1以外（つまり0）の場合
				if (findType == 0) {
					editText = (EditText) inflater.inflate(R.layout.survey_parts_singleline, containerLayout, false);
				} else {
					editText = (EditText) inflater.inflate(R.layout.survey_parts_multiline, containerLayout, false);
				}

				containerLayout.addView(editText);

				// 前回利用時のパラメータ情報が利用できる場合（画面変化時、他画面からの復帰時起動)
				if (savedInstanceState != null) {
					String savedStr = savedInstanceState.getString(saveKey);
					if (savedStr != null) {
						editText.setText(savedStr);
					}
				}

				TextView confirmTitleTextView = (TextView) confirmLayout.findViewById(R.id.partsSurveyTitle);
				confirmTitleTextView.setText(title);

				TextView confirmInputView = new TextView(this);
				confirmInputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				confirmInputView.setGravity(Gravity.LEFT | Gravity.TOP);
				confirmInputView.setInputType(InputType.TYPE_CLASS_TEXT);
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				confirmInputView.setSingleLine(false);

				parms.setMargins(space, space, space, 0);
				confirmLayout.addView(confirmInputView, parms);

				hash.put("editText", editText);
				hash.put("confirmEditText", confirmInputView);
			}
			return hash;
		} catch (JSONException e) {
			showServerErrorDialog();
			Log.v(TAG, e.getMessage());
			return null;
		}
	}

    /**
     * 再生成後画面にて行う処理
     * 確認画面を表示する
     */
    private void afterRecreateByKoukoku() {
        // Android 10未満ではサムネイルを再生成する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 写真１
            if ((photoFilePath != null) && (findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE)) {
                // Below API 29 the views of a recreated activity start empty, so thumbnails are
                // rebuilt from the saved paths. A GONE layout marks a slot that has not been
                // rebuilt yet: slot 1 tests its thumbnail layout and slots 2 to 4 test their slot
                // layouts. Each rebuilt slot also hides the add button that would have opened it.
                reCreateThumb(photoFilePath, 1, false);
            }
            // 写真２
            if ((photoFilePath2 != null) && (findViewById(R.id.photoLayout2).getVisibility() == View.GONE)) {
                reCreateThumb(photoFilePath2, 2, false);
                findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
                findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
                findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
            }
            // 写真３
            if ((photoFilePath3 != null) && (findViewById(R.id.photoLayout3).getVisibility() == View.GONE)) {
                reCreateThumb(photoFilePath3, 3, false);
                findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
                findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
            }
            // 写真４
            if ((photoFilePath4 != null) && (findViewById(R.id.photoLayout4).getVisibility() == View.GONE)) {
                reCreateThumb(photoFilePath4, 4, false);
                findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
                findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
            }
            // 動画
            if (movieFilePath != null) {
                // The movie thumbnail is rebuilt whenever a movie path is set, with no visibility
                // test.
                reCreateThumb(movieFilePath, 0, true);
                findViewById(R.id.ssMovieThumbLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.ssMovieNoteText).setVisibility(View.GONE);
            }
        }
        // キャンペーン名取得
        String campaignName = selectData.getDisp();
        // メールアドレス
        mailData = mailText.getText().toString();
        // 漢字
        nameData = nameText.getText().toString();
        // フリガナ
        String furiganaData = furiganaText.getText().toString();
        // ニックネーム
        String nicnameData = nicnameText.getText().toString();
        // 郵便番号
        zipData = zipcodeText.getText().toString();
        // 都道府県取得
        prefPairSelect = (KeyValuePair) selectPrefSp.getSelectedItem();
        // From here on the method repeats the copy step of the next button without its validation,
        // because the input was already checked before the ad page opened.
        String prefData = prefPairSelect.getValue();
        // 市区町村（都道府県コードが"38"の場合はセレクトボックスから取得）
        cityData = "";
        cityPairSelect = (KeyValuePair) selectCitySp.getSelectedItem();
        // The city comes from the spinner only for prefecture key "38" and from the text field
        // otherwise. The next button and getSubscriptionData follow the same rule.
        if ("38".equals(prefPairSelect.getKey())) {
            cityData = cityPairSelect.getValue();
        } else {
            cityData = cityText.getText().toString();
        }
        townData = townText.getText().toString();
        roomData = roomText.getText().toString();
        // キーワード
        String keywordData = keywordText.getText().toString();
        // 血液型
        KeyValuePair bloodPair = (KeyValuePair) selectBloodSp.getSelectedItem();
        String bloodData = bloodPair.getValue();
        // 年齢
        KeyValuePair agePair = (KeyValuePair) selectAgeSp.getSelectedItem();
        String ageData = agePair.getValue();
        // 感想
        String impressionData = impressionText.getText().toString();
        // TEL番号
        String phoneData = phoneText.getText().toString();
        // 性別
        KeyValuePair sexPair = (KeyValuePair) selectSexSp.getSelectedItem();
        String sexData = sexPair.getValue();
        // プレゼント
        KeyValuePair presentPair = (KeyValuePair) selectPresentSp.getSelectedItem();
        String presentData = presentPair.getValue();

        // 写真１
        LinearLayout photoThumbLayout = findViewById(R.id.ssConfirmPhotoThumbLayout);
        // A photo slot appears on the confirm screen only when its path is non-empty. The image is
        // the drawable already shown on the entry screen, so no file is decoded again.
        if (!StringUtils.isEmptyTrm(photoFilePath)) {
            ImageView photoImage = findViewById(R.id.ssConfirmPhotoImage);
            photoImage.setImageDrawable(photoImg.getDrawable());
            photoThumbLayout.setVisibility(View.VISIBLE);
            TextView photoTitle = findViewById(R.id.ssConfirmPhotoTitle);
            photoTitle.setText(ssPhotoTitleText.getText().toString());
        } else {// 写真が空の場合は表示しない
            photoThumbLayout.setVisibility(View.GONE);
        }
        // 写真２
        LinearLayout photoThumbLayout2 = findViewById(R.id.ssConfirmPhotoThumbLayout2);
        if (!StringUtils.isEmptyTrm(photoFilePath2)) {
            ImageView photoImage2 = findViewById(R.id.ssConfirmPhotoImage2);
            photoImage2.setImageDrawable(photoImg2.getDrawable());
            photoThumbLayout2.setVisibility(View.VISIBLE);
            TextView photoTitle2 = findViewById(R.id.ssConfirmPhotoTitle2);
            photoTitle2.setText(ssPhotoTitleText2.getText().toString());
        } else {// 写真が空の場合は表示しない
            photoThumbLayout2.setVisibility(View.GONE);
        }
        // 写真３
        LinearLayout photoThumbLayout3 = findViewById(R.id.ssConfirmPhotoThumbLayout3);
        if (!StringUtils.isEmptyTrm(photoFilePath3)) {
            ImageView photoImage3 = findViewById(R.id.ssConfirmPhotoImage3);
            photoImage3.setImageDrawable(photoImg3.getDrawable());
            photoThumbLayout3.setVisibility(View.VISIBLE);
            TextView photoTitle3 = findViewById(R.id.ssConfirmPhotoTitle3);
            photoTitle3.setText(ssPhotoTitleText3.getText().toString());
        } else {// 写真が空の場合は表示しない
            photoThumbLayout3.setVisibility(View.GONE);
        }
        // 写真４
        LinearLayout photoThumbLayout4 = findViewById(R.id.ssConfirmPhotoThumbLayout4);
        if (!StringUtils.isEmptyTrm(photoFilePath4)) {
            ImageView photoImage4 = findViewById(R.id.ssConfirmPhotoImage4);
            photoImage4.setImageDrawable(photoImg4.getDrawable());
            photoThumbLayout4.setVisibility(View.VISIBLE);
            TextView photoTitle4 = findViewById(R.id.ssConfirmPhotoTitle4);
            photoTitle4.setText(ssPhotoTitleText4.getText().toString());
        } else {// 写真が空の場合は表示しない
            photoThumbLayout4.setVisibility(View.GONE);
        }
        // 動画
        if (isMovieDisp) {
            LinearLayout movieThumbLayout = findViewById(R.id.ssConfirmMovieThumbLayout);
            if (!StringUtils.isEmptyTrm(movieFilePath)) {
                ImageView movieImage = findViewById(R.id.ssConfirmMovieImage);
                movieImage.setImageDrawable(movieImg.getDrawable());
                movieThumbLayout.setVisibility(View.VISIBLE);
                TextView movieTitle = findViewById(R.id.ssConfirmMovieTitle);
                movieTitle.setText(ssMovieTitleText.getText().toString());
            } else {// 動画が空の場合は表示しない
                movieThumbLayout.setVisibility(View.GONE);
            }
        }
        // キャンペーン
        TextView campaignText = findViewById(R.id.ssConfirmCampaign);
        campaignText.setText(campaignName);
        // メールアドレス
        TextView mailConfirmText = findViewById(R.id.ssConfirmMail);
        mailConfirmText.setText(mailData);
        // These locals shadow fields with the same names. From here to the end of the method,
        // mailLayout, phoneLayout, furiganaText, nicnameText and the other layouts refer to
        // confirm-screen views, not entry views.
        LinearLayout mailLayout = findViewById(R.id.ssConfirmMailLayout);
        // TEL番号
        TextView phoneConfirmText = findViewById(R.id.ssConfirmPhone);
        phoneConfirmText.setText(phoneData);
        LinearLayout phoneLayout = findViewById(R.id.ssConfirmPhoneLayout);
        // 漢字
        TextView kanjiText = findViewById(R.id.ssConfirmKanji);
        kanjiText.setText(nameData);
        // フリガナ
        TextView furiganaText = findViewById(R.id.ssConfirmFurigana);
        furiganaText.setText(furiganaData);
        LinearLayout furiganaLayout = findViewById(R.id.ssConfirmFuriganaLayout);
        // 郵便番号
        TextView zipcodeText = findViewById(R.id.ssConfirmZipcode);
        zipcodeText.setText(zipData);
        // 住所
        TextView addrText = findViewById(R.id.ssConfirmAddr);
        // The address line joins prefecture, city and town without separators and puts the room on
        // a second line. A, B, 1-2 and 101 give "AB1-2" on the first line and "101" on the second.
        addrText.setText(prefData + cityData + townData + "\n" + roomData);
        // キーワード
        TextView keywordText = findViewById(R.id.ssConfirmKeyword);
        keywordText.setText(keywordData);
        LinearLayout keywordLayout = findViewById(R.id.ssConfirmKeywordLayout);
        // 血液型
        TextView bloodText = findViewById(R.id.ssConfirmBlood);
        bloodText.setText(bloodData);
        LinearLayout bloodLayout = findViewById(R.id.ssConfirmBloodLayout);
        // 年齢
        TextView ageText = findViewById(R.id.ssConfirmAge);
        ageText.setText(ageData);
        LinearLayout ageLayout = findViewById(R.id.ssConfirmAgeLayout);
        // 感想
        TextView impressionTextC = findViewById(R.id.ssConfirmImpression);
        impressionTextC.setText(impressionData);
        LinearLayout impressionLayout = findViewById(R.id.ssConfirmImpressionLayout);
        // ニックネーム
        TextView nicnameText = findViewById(R.id.ssConfirmNicname);
        nicnameText.setText(nicnameData);
        LinearLayout nicnameLayout = findViewById(R.id.ssConfirmNicnameLayout);
        // 性別
        TextView sexText = findViewById(R.id.ssConfirmSex);
        sexText.setText(sexData);
        LinearLayout sexLayout = findViewById(R.id.ssConfirmSexLayout);
        // プレゼント
        TextView presentText = findViewById(R.id.ssConfirmPresent);
        presentText.setText(presentData);
        LinearLayout presentLayout = findViewById(R.id.ssConfirmPresentLayout);
        // アンケート
        LinearLayout surveyLayout = findViewById(R.id.ssConfirmSurveyLayout);
        HashMap<String, Object> surveyHash = null;
        // Walks sections 2 to 15. Each index picks its map, and null maps are skipped.
        for (int i = 2; i < 16; i++) {
            if (i == 2) {
                surveyHash = mSurveyHash2;
            } else if (i == 3) {
                surveyHash = mSurveyHash3;
            } else if (i == 4) {
                surveyHash = mSurveyHash4;
            } else if (i == 5) {
                surveyHash = mSurveyHash5;
            } else if (i == 6) {
                surveyHash = mSurveyHash6;
            } else if (i == 7) {
                surveyHash = mSurveyHash7;
            } else if (i == 8) {
                surveyHash = mSurveyHash8;
            } else if (i == 9) {
                surveyHash = mSurveyHash9;
            } else if (i == 10) {
                surveyHash = mSurveyHash10;
            } else if (i == 11) {
                surveyHash = mSurveyHash11;
            } else if (i == 12) {
                surveyHash = mSurveyHash12;
            } else if (i == 13) {
                surveyHash = mSurveyHash13;
            } else if (i == 14) {
                surveyHash = mSurveyHash14;
            } else {
                surveyHash = mSurveyHash15;
            }
            if (surveyHash == null) {
                continue;
            }
            // アンケートのタイプを取得（0・1（テキスト）、2（ラジオボタン）、3（チェックボックス）、4（セレクトボックス））
            int surveyType = (int) surveyHash.get("survey_type");
            if (surveyType == 0 || surveyType == 1) {// テキスト
                EditText surveyEditText = (EditText) surveyHash.get("editText");
                TextView confirmEditText = (TextView) surveyHash.get("confirmEditText");
                confirmEditText.setText(surveyEditText.getText().toString());
            } else if (surveyType == 2) {// ラジオボタン
                RadioGroup radioGroup = (RadioGroup) surveyHash.get("radioGroup");
                int radioId = radioGroup.getCheckedRadioButtonId();
                int checkedIdIndex = -1;
                // With no checked button the id stays -1. That matches no question_id key below,
                // so every confirm line is hidden.
                if (radioId != -1) {
                    RadioButton radioButton = findViewById(radioId);
                    checkedIdIndex = (int) radioButton.getTag();
                }
                HashMap<Integer, TextView> radioButtonsHash = RnbModel.autoCast(surveyHash.get("radioButtons_confirm"));
                Set<Integer> keySet = radioButtonsHash.keySet();
                for (int key : keySet) {
                    TextView confirmRadioButton = radioButtonsHash.get(key);
                    if (key == checkedIdIndex) {
                        confirmRadioButton.setVisibility(View.VISIBLE);
                    } else {
                        confirmRadioButton.setVisibility(View.GONE);
                    }
                }
            } else if (surveyType == 3) {// チェックボックス
                ArrayList<CheckBox> checkList = RnbModel.autoCast(surveyHash.get("checkBoxList"));
                ArrayList<TextView> confirmCheckList = RnbModel.autoCast(surveyHash.get("checkBoxList_confirm"));
                // アンケートのチェック状態をタグごとに格納
                HashMap<Integer, Boolean> checkHash = new HashMap<>();
                for (CheckBox check : checkList) {
                    int checkTag = (int) check.getTag();
                    if (check.isChecked()) {
                        checkHash.put(checkTag, true);
                    } else {
                        checkHash.put(checkTag, false);
                    }
                }
                for (TextView textView : confirmCheckList) {
                    int checkTag = (int) textView.getTag();
                    if (checkHash.get(checkTag)) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                }
            } else if (surveyType == 4) {// セレクトボックス
                Spinner selSp = (Spinner) surveyHash.get("survey_sp");
                TextView confirmSp = (TextView) surveyHash.get("survey_sp_confirm");
                KeyValuePair keyValuePair = (KeyValuePair) selSp.getSelectedItem();
                // The empty key is the placeholder row, which is shown as blank.
                if("".equals(keyValuePair.getKey())) {
                    confirmSp.setText("");
                } else {
                    confirmSp.setText(keyValuePair.getValue());
                }
            }
        }
        // Each confirm row follows its Disp flag, so rows hidden on the entry screen stay hidden
        // here.
        if (isKeywordDisp) {
            keywordLayout.setVisibility(View.VISIBLE);
        } else {
            keywordLayout.setVisibility(View.GONE);
        }
        if (isFuriganaDisp) {
            furiganaLayout.setVisibility(View.VISIBLE);
        } else {
            furiganaLayout.setVisibility(View.GONE);
        }
        if (isNicnameDisp) {
            nicnameLayout.setVisibility(View.VISIBLE);
        } else {
            nicnameLayout.setVisibility(View.GONE);
        }
        if (isMailDisp) {
            mailLayout.setVisibility(View.VISIBLE);
        } else {
            mailLayout.setVisibility(View.GONE);
        }
        if (isTelDisp) {
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }
        if (isAgeDisp) {
            ageLayout.setVisibility(View.VISIBLE);
        } else {
            ageLayout.setVisibility(View.GONE);
        }
        if (isSexDisp) {
            sexLayout.setVisibility(View.VISIBLE);
        } else {
            sexLayout.setVisibility(View.GONE);
        }
        if (isBloodDisp) {
            bloodLayout.setVisibility(View.VISIBLE);
        } else {
            bloodLayout.setVisibility(View.GONE);
        }
        if (isPresentDisp) {
            presentLayout.setVisibility(View.VISIBLE);
        } else {
            presentLayout.setVisibility(View.GONE);
        }
        if (isImpressionDisp) {
            impressionLayout.setVisibility(View.VISIBLE);
        } else {
            impressionLayout.setVisibility(View.GONE);
        }
        if (isSurveyDisp) {
            surveyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ssConfirmSurveyTitleText).setVisibility(View.VISIBLE);
            findViewById(R.id.ssConfirmSurveyListLayout).setVisibility(View.VISIBLE);
        } else {
            surveyLayout.setVisibility(View.GONE);
            findViewById(R.id.ssConfirmSurveyTitleText).setVisibility(View.GONE);
            findViewById(R.id.ssConfirmSurveyListLayout).setVisibility(View.GONE);
        }
        // 確認画面に切り替え
        subscriptionContributionLayout.setVisibility(View.GONE);
        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
        // 画面スクロール位置のリセット
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults for a fresh start; the saved state below overrides the city flag.
        isFirstSetCity = true;
        isFirstSetPref = true;
        isErrr = false;
        // Restores media paths, ad state, the city flag and the raw list JSON before any view is
        // built. The text inputs are restored further down, after setVisible has set the Disp
        // flags that gate them.
        if (savedInstanceState != null) {
            selectedPhotoButtonNo = savedInstanceState.getInt("PRIZE_SELECT_BTN_NO");
            photoFilePath = savedInstanceState.getString("PRIZE_FILEPATH1");
            photoFilePath2 = savedInstanceState.getString("PRIZE_FILEPATH2");
            photoFilePath3 = savedInstanceState.getString("PRIZE_FILEPATH3");
            photoFilePath4 = savedInstanceState.getString("PRIZE_FILEPATH4");
            photoFileName = savedInstanceState.getString("PRIZE_FILENAME1");
            photoFileName2 = savedInstanceState.getString("PRIZE_FILENAME2");
            photoFileName3 = savedInstanceState.getString("PRIZE_FILENAME3");
            photoFileName4 = savedInstanceState.getString("PRIZE_FILENAME4");
            movieFilePath = savedInstanceState.getString("PRIZE_MOVIE_FILEPATH");
            // Keeps the ad page from opening a second time after recreation.
            hasKoukokuFinished = savedInstanceState.getBoolean("PRIZE_KOUKOKU_FINISHED", false);
            isFirstSetCity = savedInstanceState.getBoolean("PRIZE_CITY_SET_FLAG");
            prefListStr = savedInstanceState.getString("PRIZE_PREF_LIST", null);
            cityListStr = savedInstanceState.getString("PRIZE_CITY_LIST", null);

        }

        // FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SubscriptionActivity.this);

        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);

        // 下部メニューを初期化
        initBottomNavigation(0, true);

        // ネット接続チェック
        if (!RnbModel.checkNetwork(this)) {
            this.showServerErrorDialog();
            return;
        }

        // Campaign data from the launching intent. Every section flag, label and survey on this
        // screen comes from it.
        selectData = (SubscriptionInfoData) getIntent().getSerializableExtra("selectData");
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        // 画面サイズ取得処理
        Display disp = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        disp.getMetrics(dm);

        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;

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
                            mInterstitialAd = null;
                        }
                    });
        }

        scrollView = (ScrollView) findViewById(R.id.subscriptionScrollView);

        subscriptionContributionLayout = (LinearLayout) findViewById(R.id.includeSubscriptionContribution);
        subscriptionConfirmLayout = (LinearLayout) findViewById(R.id.includeSubscriptionConfirm);
        subscriptionEndLayout = (LinearLayout) findViewById(R.id.includeSubscriptionEnd);

        // Starts on the entry screen; onActivityResult and the buttons change this later.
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
        // Each numbered survey section is a JSON string in selectData, and an empty string skips
        // it. getInt throws when use_flg is missing; the exception is logged and skips only that
        // section. The saveKey matches what onSaveInstanceState writes for the same number.
        if (!"".equals(strJsonBuff)) {
            try {
                JSONObject obj = new JSONObject(strJsonBuff);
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

        // Both containers are shown when any section is enabled, even if that section's map came
        // back null.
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

        // setVisible must run after the section layouts are bound, since it sets their visibility.
        // It must also run before the restore code below, which reads the Disp flags it sets and
        // the survey lists that createSurveyLayout builds.
        setVisible();
        setRequire();

        // Stored profile values prefill the form, and the saved state further down overrides them
        // on recreation.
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
        // The city field matches the stored prefecture. Any stored code other than "38" shows the
        // text field, while "38" or no stored code shows the spinner. A stored "13" shows the text
        // field, and an empty value shows the spinner.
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
            nicnameText.setText(pref.getString("CONTRIBUTION_NAME", ""));
            // On recreation, the saved nickname replaces the stored contribution name.
            if (savedInstanceState != null) {
                nicnameText.setText(savedInstanceState.getString("PRIZE_NICKNAME"));
            }
        }

        furiganaText = (EditText) findViewById(R.id.subscriptionFuriganaEdit);

        // Saved values override the prefilled ones. Fields of hidden sections are skipped because
        // onSaveInstanceState did not write them.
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
            // Setting a box checked fires the listener added in createSurveyLayout. That listener
            // appends the answer to surveySendDataArray and shows its confirm line, so the send
            // array is rebuilt from the saved P_ids.
            if (mSurveyCheckBoxList != null) {
                ArrayList<String> checkList = savedInstanceState.getStringArrayList("PRIZE_SURVEY_CHECK");
                for (CheckBox checkBox : mSurveyCheckBoxList) {
                    if (checkList != null && checkList.contains(checkBox.getTag(R.string.tag_no_1).toString())) {
                        checkBox.setChecked(true);
                    }
                }
            }
            if (mSurveyEditTextList != null) {
                for (EditText editText : mSurveyEditTextList) {
                    String id = editText.getTag(R.string.tag_no_1).toString();
                    // The second tag is the option index, which picks this option's confirm view
                    // in VIEW_ID.
                    Integer previewViewNo = Integer.parseInt(editText.getTag(R.string.tag_no_2).toString());
                    String strBuff = savedInstanceState.getString("PRIZE_SURVEY_TEXT" + id, null);
                    if (strBuff != null) {
                        editText.setText(strBuff);
                    }

                    // The restored text goes into the entry with the same s_id, or a new entry is
                    // appended when the text is not empty, so one s_id never gets two entries. With
                    // no saved text, strBuff is null and put removes free_text_input rather than
                    // storing an empty string.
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
                    if (!isExistSId && strBuff != null && strBuff.length() != 0) {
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
                // While either list is still loading, a press only shows the wait dialog.
                if (!nextBtnDisable) {
                    showWaitDialog();
                    return;
                }
                prefPairSelect = (KeyValuePair) selectPrefSp.getSelectedItem();
                cityPairSelect = (KeyValuePair) selectCitySp.getSelectedItem();

                // A null item means a spinner has no adapter yet, which is treated the same as
                // still loading.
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

                // Postcode, city, town and name are required whatever the section flags say.
                if (StringUtils.isEmptyTrm(zipData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(getString(R.string.subscription_postal_code_error));
                }
                // The city spinner's placeholder is labelled 市町村. Leaving it selected for
                // prefecture "38" yields that label as the city, which is reported as not chosen.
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
                // When furigana is given it must be katakana: every character must lie between
                // U+30A0 and U+30FF, a range that includes the long vowel mark. ヤマダ passes, while
                // やまだ or a space fails. The format check runs only when the required-empty check
                // did not fire.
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
                // Mail gets the required check first, and the format check only when a value is
                // present.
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
                // The present spinner's first row has an empty value, so an empty value means no
                // present was chosen.
                if (isPresentDisp && isPresentReq && StringUtils.isEmptyTrm(presentData)) {
                    if (msg.length() > 0) {
                        msg.append("\r\n");
                    }
                    msg.append(presentName).append("を選択してください。");
                }
                // A required single survey counts as answered when surveySendDataArray has any
                // entry. Free text is recorded there only when its field loses focus, so text
                // still being typed does not count yet.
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

                // Sections 2 to 15 in order; unused sections are null.
                List<HashMap<String, Object>> surveyHashMapList = new ArrayList<>(Arrays.asList(mSurveyHash2, mSurveyHash3, mSurveyHash4, mSurveyHash5, mSurveyHash6,
                        mSurveyHash7, mSurveyHash8, mSurveyHash9, mSurveyHash10, mSurveyHash11, mSurveyHash12, mSurveyHash13, mSurveyHash14, mSurveyHash15));
                for (int i = 0; i < surveyHashMapList.size(); i++) {
                    HashMap<String, Object> surveyHashMap = surveyHashMapList.get(i);
                    if (surveyHashMap != null) {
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
                                // The confirm label is set here, before the check. The copy step
                                // below overwrites it and blanks the placeholder.
                                surveySpConfirm.setText(selectedKVP.getValue());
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
                // A required photo is satisfied by any one of the four slots.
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

                    // When the campaign uses the ad at this point and it has not finished yet, the
                    // ad page opens for a result while the confirm screen is switched in below. A
                    // cancelled ad page sends the user back to the entry screen in
                    // onActivityResult.
                    if ("1".equals(mUseKoukoku) && "1".equals(mKoukokuTiming) && !hasKoukokuFinished) {
                        Intent intent = new Intent(SubscriptionActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "https://app.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=" + selectData.getK_id());
                        startActivityForResult(intent, RESULT_KOUKOKU_CODE);
                    }

                    mFirebaseAnalytics.logEvent("rnb_prize_input_next", new Bundle());
                    subscriptionContributionLayout.setVisibility(View.GONE);
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 0);
                }
            }
        });

        ImageView btnUnreturnable = (ImageView) findViewById(R.id.subscription_modify);
        btnUnreturnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to the entry screen. All input and confirm contents stay as they are.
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
                // The end screen is shown before the upload starts, with back navigation hidden.
                // Upload failures bring back the confirm screen and the bottom navigation.
                pageTitleText.setText("応募内容送信中");

                subscriptionConfirmLayout.setVisibility(View.GONE);
                subscriptionEndLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);
                //下部ナビを隠す
                hideBottomNavigation();

                //完了画面の画像・テキスト表示設定
                ImageView ssDefaultCompImg = (ImageView) findViewById(R.id.ssDefaultCompImg);
                TextView ssDefaultCompText = (TextView) findViewById(R.id.ssDefaultCompText);
                ImageView ssCustomCompImg = (ImageView) findViewById(R.id.ssCustomCompImg);
                TextView ssCustomCompText = (TextView) findViewById(R.id.ssCustomCompText);
                String linkUrl;
                // A campaign image replaces the default completion image and is passed to
                // ImageManager to load. A link URL makes the image open that address on tap;
                // without one, any earlier click listener is removed.
                String imgUrl = selectData.getComp_img();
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
                        ssCustomCompImg.setOnClickListener(null);
                    }
                } else {
                    ssCustomCompImg.setVisibility(View.GONE);
                    ssDefaultCompImg.setVisibility(View.VISIBLE);
                }
                // Campaign text replaces the default completion text in the same way.
                String imgText = selectData.getComp_text();
                if (!"".equals(imgText)) {
                    ssCustomCompText.setText(imgText);
                    ssCustomCompText.setVisibility(View.VISIBLE);
                    ssDefaultCompText.setVisibility(View.GONE);
                } else {
                    ssCustomCompText.setVisibility(View.GONE);
                    ssDefaultCompText.setVisibility(View.VISIBLE);
                }

                // Argument order matters here. getSubscriptionData runs first and sets use_pic, so
                // the second argument reads the updated value.
                uploadSubscriptionData(getSubscriptionData(), use_pic);
            }
        });

        ImageView btnListReturn = (ImageView) findViewById(R.id.subscriptionEndListBtn);
        btnListReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the subscription list and clears the activities above it.
                Intent intentActivity = new Intent(SubscriptionActivity.this, SubscriptionListActivity.class);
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
                // Returns to the main screen and clears the activities above it.
                Intent intentActivity = new Intent(SubscriptionActivity.this, MainActivity.class);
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
                // The slot number tells selectPhoto, or onActivityResult on the oldest route,
                // where the chosen image goes.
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
                // false asks for the video picker instead of the image picker.
                checkStoragePermission(Boolean.valueOf(false));
            }
        });

        // The add buttons reveal slots 2 to 4 one at a time. Each hides itself and shows the next
        // slot and the next add button; the third add button has no successor.
        View addPhotoButton1 = findViewById(R.id.addPhotoButton1);
        TextView addPhotoButton2 = (TextView) findViewById(R.id.addPhotoButton2);
        TextView addPhotoButton3 = (TextView) findViewById(R.id.addPhotoButton3);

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

        // List JSON kept in the saved state is parsed directly; otherwise it is fetched. Whichever
        // parse finishes second builds the spinners, because each builds them only when the other
        // list is non-empty. With both lists cached, makePrefList finds mCityList still empty and
        // skips, and makeCityList then builds the spinners.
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

        // The blood, sex and age spinners select their saved positions when saved state exists.
        createBloodSp(savedInstanceState);
        createSexSp(savedInstanceState);
        createAgeSpinner(savedInstanceState);

        createHomeAlertDialog();

        // 応募名
        ((TextView) findViewById(R.id.subscriptionDisp)).setText(selectData.getDisp());
        String viewtext = selectData.getViewtext();
        // The description block is hidden when the view text is empty. Each link shows only when
        // both its URL and its label are non-empty and not the text "null".
        if (StringUtils.isEmptyTrm(viewtext)) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.ssDescriptionText)).setText(viewtext);

            TextView linkText = (TextView) findViewById(R.id.subscriptionLink);
            String linkUrl = selectData.getLink_url();
            String linkLabel = selectData.getLink_label();

            if (StringUtils.isEmptyTrm(linkUrl) || "null".equals(linkUrl) ||
                    StringUtils.isEmptyTrm(linkLabel) || "null".equals(linkLabel)) {
                linkText.setVisibility(View.GONE);
            } else {
                // The link becomes an HTML anchor, and LinkMovementMethod makes the anchor respond
                // to taps.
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
                // The header back button asks before leaving; dispatchKeyEvent does the same for
                // the back key.
                dispHomeDialog.show();
            }
        });

        // Read at the end of onCreate; the next button reads them when it is pressed.
        mUseKoukoku = selectData.getUse_koukoku();
        mKoukokuTiming = selectData.getKoukoku_timing();
        if ("1".equals(mUseKoukoku) && "1".equals(mKoukokuTiming)) {
            ((TextView) findViewById(R.id.subscription_koukoku)).setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written before the early return, so the ad state survives even when onCreate stopped
		// early.
		outState.putBoolean("PRIZE_KOUKOKU_FINISHED", hasKoukokuFinished);
		// nameText is null only when onCreate stopped at the network check, and in that case no
		// other view is bound either.
		if (nameText == null) {
			return;
		}
		outState.putString("PRIZE_NAME", nameText.getText().toString());
		outState.putString("PRIZE_POSTCODE", zipcodeText.getText().toString());
		// Spinner positions are saved, not keys. They restore correctly because the same list JSON
		// is saved and parsed again, which gives the same order.
		outState.putInt("PRIZE_PREF", selectPrefSp.getSelectedItemPosition());
		outState.putInt("PRIZE_CITY_CODE", selectCitySp.getSelectedItemPosition());
		outState.putString("PRIZE_CITY_TEXT", cityText.getText().toString());
		outState.putString("PRIZE_TOWN_TEXT", townText.getText().toString());
		outState.putString("PRIZE_ROOM_TEXT", roomText.getText().toString());
		outState.putBoolean("PRIZE_CITY_SET_FLAG", isFirstSetCity);
		if(prefListStr != null){
			outState.putString("PRIZE_PREF_LIST", prefListStr);
		}
		if(cityListStr != null){
			outState.putString("PRIZE_CITY_LIST", cityListStr);
		}
		// Each section's input is written only while that section is shown, matching the Disp
		// checks in onCreate.
		if(isFuriganaDisp){
			outState.putString("PRIZE_FURIGANA", furiganaText.getText().toString());
		}
		if(isNicnameDisp){
			outState.putString("PRIZE_NICKNAME", nicnameText.getText().toString());
		}
		if(isTelDisp){
			outState.putString("PRIZE_TEL", phoneText.getText().toString());
		}
		if(isMailDisp){
			outState.putString("PRIZE_MAIL", mailText.getText().toString());
		}
		if(isAgeDisp){
			outState.putInt("PRIZE_AGE", selectAgeSp.getSelectedItemPosition());
		}
		if(isSexDisp){
			outState.putInt("PRIZE_SEX", selectSexSp.getSelectedItemPosition());
		}
		if(isBloodDisp){
			outState.putInt("PRIZE_BLOOD", selectBloodSp.getSelectedItemPosition());
		}
		if(isPresentDisp){
			outState.putInt("PRIZE_PRESENT", selectPresentSp.getSelectedItemPosition());
		}
		if(isKeywordDisp){
			outState.putString("PRIZE_KEYWORD", keywordText.getText().toString());
		}
		if(isImpressionDisp){
			outState.putString("PRIZE_KANSOU", impressionText.getText().toString());
		}
		// Single survey: the P_ids of the checked boxes go in one list, and each free text goes
		// under PRIZE_SURVEY_TEXT plus its P_id.
		if(isSurveyDisp){
			final ArrayList<String> selectSurveyKeyList = new ArrayList<>();
			for (final CheckBox checkBox : mSurveyCheckBoxList) {
				if (checkBox.isChecked()) {
					selectSurveyKeyList.add(checkBox.getTag(R.string.tag_no_1).toString());
				}
			}
			outState.putStringArrayList("PRIZE_SURVEY_CHECK", selectSurveyKeyList);

			for(EditText edt: mSurveyEditTextList){
				outState.putString("PRIZE_SURVEY_TEXT" + edt.getTag(R.string.tag_no_1).toString(), edt.getText().toString());
			}
		}
		// Numbered sections 2 to 15 are each saved under PRIZE_SURVEY_ANSWER plus the number, in
		// the form makeSurveyArea reads back: the text, the checked question_id, the list of
		// checked question_ids, or the spinner key.
		for (int survey_no = 2; survey_no < 16; survey_no++) {
			HashMap<String,Object> hash = null;
			String key_name = "";
			if (survey_no == 2) {
				if (mUseSurvey2) {
					key_name = "PRIZE_SURVEY_ANSWER2";
					hash = mSurveyHash2;
				} else {
					continue;
				}
			} else if (survey_no == 3) {
				if (mUseSurvey3) {
					key_name = "PRIZE_SURVEY_ANSWER3";
					hash = mSurveyHash3;
				} else {
					continue;
				}
			} else if (survey_no == 4) {
				if (mUseSurvey4) {
					key_name = "PRIZE_SURVEY_ANSWER4";
					hash = mSurveyHash4;
				} else {
					continue;
				}
			} else if (survey_no == 5) {
				if (mUseSurvey5) {
					key_name = "PRIZE_SURVEY_ANSWER5";
					hash = mSurveyHash5;
				} else {
					continue;
				}
			} else if (survey_no == 6) {
				if (mUseSurvey6) {
					key_name = "PRIZE_SURVEY_ANSWER6";
					hash = mSurveyHash6;
				} else {
					continue;
				}
			} else if (survey_no == 7) {
				if (mUseSurvey7) {
					key_name = "PRIZE_SURVEY_ANSWER7";
					hash = mSurveyHash7;
				} else {
					continue;
				}
			} else if (survey_no == 8) {
				if (mUseSurvey8) {
					key_name = "PRIZE_SURVEY_ANSWER8";
					hash = mSurveyHash8;
				} else {
					continue;
				}
			} else if (survey_no == 9) {
				if (mUseSurvey9) {
					key_name = "PRIZE_SURVEY_ANSWER9";
					hash = mSurveyHash9;
				} else {
					continue;
				}
			} else if (survey_no == 10) {
				if (mUseSurvey10) {
					key_name = "PRIZE_SURVEY_ANSWER10";
					hash = mSurveyHash10;
				} else {
					continue;
				}
			}else if (survey_no == 11) {
				if (mUseSurvey11) {
					key_name = "PRIZE_SURVEY_ANSWER11";
					hash = mSurveyHash11;
				} else {
					continue;
				}
			} else if (survey_no == 12) {
				if (mUseSurvey12) {
					key_name = "PRIZE_SURVEY_ANSWER12";
					hash = mSurveyHash12;
				} else {
					continue;
				}
			} else if (survey_no == 13) {
				if (mUseSurvey13) {
					key_name = "PRIZE_SURVEY_ANSWER13";
					hash = mSurveyHash13;
				} else {
					continue;
				}
			} else if (survey_no == 14) {
				if (mUseSurvey14) {
					key_name = "PRIZE_SURVEY_ANSWER14";
					hash = mSurveyHash14;
				} else {
					continue;
				}
			} else if (survey_no == 15) {
				if (mUseSurvey15) {
					key_name = "PRIZE_SURVEY_ANSWER15";
					hash = mSurveyHash15;
				} else {
					continue;
				}
			}
			if (hash != null) {
				final int question_type = (int) hash.get("survey_type");
				if (question_type == 0 || question_type == 1) {
					// 記述式
					outState.putString(key_name, ((EditText)hash.get("editText")).getText().toString());
				} else if (question_type == 2) {
					// 単一回答式
					final RadioGroup Group = (RadioGroup) hash.get("radioGroup");
					final int selectedId = Group.getCheckedRadioButtonId();
					// Nothing is written when no button is checked.
					if (selectedId != -1) {
						final RadioButton rdBtn = (RadioButton) findViewById(selectedId);
						outState.putInt(key_name, (Integer)rdBtn.getTag());
					}
				} else if (question_type == 3) {
					// 複数回答式(チェックボックス)
					final ArrayList<CheckBox> checkBoxList = (ArrayList<CheckBox>) RnbModel.autoCast(hash.get("checkBoxList"));
					final ArrayList<Integer> answer_select = new ArrayList<Integer>();
					for (final CheckBox checkBox : checkBoxList) {
						final int no = (Integer) checkBox.getTag();
						if (checkBox.isChecked()) {
							answer_select.add(no);
						}
					}
					outState.putIntegerArrayList(key_name, answer_select);
				} else if (question_type == 4) {
					// 単一回答式(スピナー)
					final Spinner sp = (Spinner) hash.get("survey_sp");
					final KeyValuePair keyValue = (KeyValuePair) sp.getSelectedItem();
					// The placeholder row is not saved.
					if (!"".equals(keyValue.getKey())) {
						outState.putString(key_name, keyValue.getKey());
					}
				}
			}
		}
		// Photo paths, names and memo text are saved only while the photo section is shown; the
		// movie entries below follow the same rule.
		if(isPhotoDisp){
			outState.putInt("PRIZE_SELECT_BTN_NO", selectedPhotoButtonNo);
			outState.putString("PRIZE_FILEPATH1", photoFilePath);
			outState.putString("PRIZE_FILEPATH2", photoFilePath2);
			outState.putString("PRIZE_FILEPATH3", photoFilePath3);
			outState.putString("PRIZE_FILEPATH4", photoFilePath4);
			outState.putString("PRIZE_FILENAME1", photoFileName);
			outState.putString("PRIZE_FILENAME2", photoFileName2);
			outState.putString("PRIZE_FILENAME3", photoFileName3);
			outState.putString("PRIZE_FILENAME4", photoFileName4);
			outState.putString("PRIZE_FILE_MEMO1", ssPhotoNoteText.getText().toString());
			outState.putString("PRIZE_FILE_MEMO2", ssPhotoNoteText2.getText().toString());
			outState.putString("PRIZE_FILE_MEMO3", ssPhotoNoteText3.getText().toString());
			outState.putString("PRIZE_FILE_MEMO4", ssPhotoNoteText4.getText().toString());
		}
		if(isMovieDisp){
			outState.putString("PRIZE_MOVIE_FILEPATH", movieFilePath);
			outState.putString("PRIZE_MOVIE_FILE_MEMO", ssMovieTitleText.getText().toString());
		}
	}

	/**
	 * Plain notice shown while the area lists are loading; OK just closes it.
	 */
	private void showWaitDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("現在読込中です。しばらくお待ちください。");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void showServerErrorDialog() {
		// Does nothing when the activity is already finishing. The OK button finishes the
		// activity, so any error routed here ends the screen.
		if(isFinishing()) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	private void hideKeyboard() {
		// Hides the keyboard only when a view has focus, since the window token comes from that
		// view.
		if(getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void createSubscriptionAlertDialog() {

		// Builds the dialog with the current errMsg; the caller shows it.
		subscriptionErrDialog = new AlertDialog.Builder(this);
		subscriptionErrDialog.setMessage(errMsg);
		subscriptionErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		subscriptionErrDialog.create();
	}

	private void checkStoragePermission() {
		// Picks images by default.
		checkStoragePermission(true);
	}

	private void checkStoragePermission(Boolean isImage) {

		// API 33 and above use the system photo picker, which needs no storage permission; when
		// the picker is not available, only a toast is shown. Below that, READ_EXTERNAL_STORAGE is
		// checked. When it is missing, the request code carries the media type to
		// onRequestPermissionsResult, which then opens the gallery.
		if (Build.VERSION.SDK_INT >= 33){
			final boolean isAvailablePhotoPicker = ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getApplicationContext());
			if (isAvailablePhotoPicker) {
				if(isImage) {
					photoPickerLauncherImage.launch(new PickVisualMediaRequest.Builder()
							.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
							.build());
				} else {
					photoPickerLauncherVideo.launch(new PickVisualMediaRequest.Builder()
							.setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
							.build());
				}
			} else {
				Toast.makeText(SubscriptionActivity.this, "この端末によるファイル選択(Photo Picker)はご利用できません。", Toast.LENGTH_SHORT).show();
			}
		} else {
			int permission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			// 権限が許可されていることを確認
			if (permission == PackageManager.PERMISSION_GRANTED) {
				if(isImage) {
					pickFilenameFromGalleryPhoto();
				}else{
					pickFilenameFromGalleryMovie();
				}
			} else {
				if(isImage) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_SELECT_PHOTO);
				}else{
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_SELECT_MOVIE);
				}
			}
		}
	}

	private void selectPhoto(@Nullable Uri uri) {
		// A null URI means the pick was cancelled, and nothing changes.
		if (uri != null) {
			try {
				// 選択した画像の表示名とMIMEタイプを取得する
				final String[] columns = { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE };
				final Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
				cursor.moveToFirst();
				final int dataColumnIndex = cursor.getColumnIndex(columns[0]);
				final String mimeType = cursor.getString(cursor.getColumnIndex(columns[1]));

				// 画像ファイル名
				if(selectedPhotoButtonNo == 1){
					photoFilePath = uri.toString();
					if(MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)){
						photoFileName = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
					}else{
						photoFileName = cursor.getString(dataColumnIndex);
					}
				}else if(selectedPhotoButtonNo == 2){
					photoFilePath2 = uri.toString();
					if(MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)){
						photoFileName2 = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
					}else{
						photoFileName2 = cursor.getString(dataColumnIndex);
					}
				}else if(selectedPhotoButtonNo == 3){
					photoFilePath3 = uri.toString();
					if(MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)){
						photoFileName3 = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
					}else{
						photoFileName3 = cursor.getString(dataColumnIndex);
					}
				}else if(selectedPhotoButtonNo == 4){
					photoFilePath4 = uri.toString();
					if(MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)){
						photoFileName4 = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
					}else{
						photoFileName4 = cursor.getString(dataColumnIndex);
					}
				}
				cursor.close();

				// 縮小してセットする
				final InputStream imageStream = getContentResolver().openInputStream(uri);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(imageStream, null, options);


				// Ratios of the image size to the screen box. The image is subsampled only when
				// both ratios exceed 2, using the largest power of two not above the floor of the
				// smaller ratio. A 4000 by 6000 image in a 1020 by 1860 box gives 3.92 and 3.23,
				// floor 3, so inSampleSize 2. A 4000 by 3000 image gives 3.92 and 1.61 and is
				// decoded in full.
				final float widthRatio = (float)options.outWidth / (float)(windowWidth-60);
				final float heightRatio = (float)options.outHeight / (float)(windowHeight-60);
				final Bitmap bmp;
				if(widthRatio > 2.00f && heightRatio > 2.00f) {
					final BitmapFactory.Options imgOpt = new BitmapFactory.Options();
					final int magnify;
					if(widthRatio > heightRatio) {
						magnify = (int)Math.floor(heightRatio);
					} else {
						magnify = (int) Math.floor(widthRatio);
					}
					for(int i=2; i<=magnify; i*=2) {
						imgOpt.inSampleSize = i;
					}

					// The bounds pass consumed the first stream, so the URI is opened again for
					// the real decode.
					imageStream.close();

					final InputStream imageStream2 = getContentResolver().openInputStream(uri);
					bmp = BitmapFactory.decodeStream(imageStream2, null, imgOpt);
					imageStream2.close();
				} else {
					imageStream.close();
					final InputStream imageStream2 = getContentResolver().openInputStream(uri);
					bmp =  BitmapFactory.decodeStream(imageStream2);
					imageStream2.close();
				}
				// 指定されたボタンに出るイメージを設定
				if(selectedPhotoButtonNo == 1){
					ssPhotoNoteText.setVisibility(View.GONE);
					photoImg.setImageBitmap(bmp);
					findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
				}else if(selectedPhotoButtonNo == 2){
					ssPhotoNoteText2.setVisibility(View.GONE);
					photoImg2.setImageBitmap(bmp);
					findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
				}else if(selectedPhotoButtonNo == 3){
					ssPhotoNoteText3.setVisibility(View.GONE);
					photoImg3.setImageBitmap(bmp);
					findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
				}else if(selectedPhotoButtonNo == 4){
					ssPhotoNoteText4.setVisibility(View.GONE);
					photoImg4.setImageBitmap(bmp);
					findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
				}

			} catch (FileNotFoundException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			} catch (IOException e) {
				Log.e("SubscriptionActivity", e.getMessage());
			}
		}
	}

    /**
     * ビデオ選択
     *
     * @param uri 選択されたビデオURI
     */
    private void selectVideo(Uri uri) {
        if (uri != null) {
            // サムネイル画像をビットマップに変換しておく。ファイルパスも保持しておく。
            String[] columns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE};
            Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
            cursor.moveToFirst();
            // When the media _ID is present and non-zero, it rebuilds a MediaStore video URI;
            // otherwise the picked URI string is kept.
            int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int dnidx = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            String mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));

            long id = cursor.getLong(idx);

            if (id != 0) {
                // IDが取得できた場合はコンテンツURIを組み立てる
                movieFilePath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id).toString();
            } else {
                // それ以外の場合には選択されたURIをそのまま使う
                movieFilePath = uri.toString();
            }

            // As with photos, the name serves only for its extension.
            if (MyMimeTypeUtils.VIDEO_MAP.containsKey(mimetype)) {
                movieFileName = "default." + MyMimeTypeUtils.VIDEO_MAP.get(mimetype);
            } else {
                movieFileName = cursor.getString(dnidx);
            }

            cursor.close();

            Bitmap thumbnail = null;
            // imgViewに表示させるための余白を確保
            int imgW = windowWidth - 60;
            int imgH = windowHeight - 60;

            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

            try {
                mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.parse(movieFilePath));
                // Takes the frame at one second, using the nearest sync frame.
                thumbnail = mediaMetadataRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // Viewの幅と高さを元に動画の縦横比を算定
                Matrix m = new Matrix();
                int width = thumbnail.getWidth();
                int height = thumbnail.getHeight();

                // Landscape frames are scaled to the box width and other frames to the box height,
                // keeping the aspect ratio. A 1920 by 1080 frame in a 1020 by 1860 box becomes
                // 1020 by 574; a 1080 by 1920 frame becomes 1046 by 1860.
                float multi = (float) width / (float) height; // 何倍の比率かを算定
                if (width > height) {
                    imgH = Math.round(imgW / multi);
                } else {
                    imgW = Math.round(imgH * multi);
                }
                m.postScale((float) imgW / (float) width, (float) imgH / (float) height);
                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, width, height, m, true);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // release is wrapped because it declares IOException.
                    mediaMetadataRetriever.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            movieImg.setImageBitmap(thumbnail);
            findViewById(R.id.ssMovieThumbLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.ssMovieNoteText).setVisibility(View.GONE);
        }
    }

    private void pickFilenameFromGalleryPhoto() {
        // API 29 and above go through the GetContent launcher, whose result reaches selectPhoto.
        // Below that, ACTION_PICK returns to onActivityResult with
        // RESULT_PICK_FILENAME_SELECT_PHOTO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetPhotoContent.launch("image/*");
        } else {
            Intent intentImg = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentImg.setType("image/*");
            startActivityForResult(intentImg, RESULT_PICK_FILENAME_SELECT_PHOTO);
        }
    }

    private void pickFilenameFromGalleryMovie() {
        // The same split for movies, ending in selectVideo or in the movie branch of
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetMovieContent.launch("video/*");
        } else {
            Intent intentMovie = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentMovie.setType("video/*");
            startActivityForResult(intentMovie, RESULT_PICK_FILENAME_SELECT_MOVIE);
        }
    }

    /**
     * 都道府県一覧を取得する
     */
    private void loadPrefData(final Bundle data) {
        // Fetches the prefecture list off the main thread; an IOException yields null.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String json = null;
                HttpManager httpMgr = new HttpManager();
                try {
                    json = httpMgr.doGet(
                            "https://ap.station.example/app/SpAppMng/json2/PrefSend.php");
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread. With no response it shows the network error dialog,
                // which finishes the activity. Otherwise the raw JSON is kept for the saved state
                // and parsed, and the saved state is passed on for restoring selections.
                if (result == null) {
                    showServerErrorDialog();
                    return;
                }

                prefListStr = result;

                makePrefList(prefListStr, data);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 都道府県のリストを作る
     *
     * @param json  都道府県のJson文字列
     */
    private void makePrefList(String json, Bundle data) {
        try {
            // JSONを解析する
            JSONArray array = new JSONArray(json);
            ArrayList<String[]> list = new ArrayList();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject jobj = (JSONObject) array.get(i);
                // Rows with an empty prefcode are skipped.
                String code = JSONUtils.optString(jobj, "prefcode", "");
                if (!code.equals("")) {
                    String name = JSONUtils.optString(jobj, "prefname", "");
                    list.add(new String[]{code, name});
                }
            }

            mPrefList = list;
            // The spinners are built here only when the city list is already parsed; otherwise
            // makeCityList builds them when it finishes.
            if (mCityList != null && mCityList.size() != 0) {
                // 都道府県、市町村ともにロード済みの場合は、エリアスピナーを作成し、選択肢を追加
                createAreaSpinner(data);

                nextBtnDisable = true;
            }
        } catch (JSONException e) {
            // Malformed JSON ends in the same error dialog as a failed fetch.
            showServerErrorDialog();
        }
    }

    /**
     * 市町村一覧を取得する
     */
    private void loadCityData(final Bundle data) {
        // When the raw JSON is already held, it is parsed without a request.
        if (cityListStr != null) {
            makeCityList(cityListStr, data);
            return;
        }

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String json = null;
                HttpManager httpMgr = new HttpManager();
                try {
                    json = httpMgr.doGet(
                            "https://ap.station.example/app/SpAppMng/json2/CitySend.php");
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String result) {
                // Same handling as the prefecture fetch: no response ends in the error dialog, and
                // anything else is cached and parsed.
                if (result == null) {
                    showServerErrorDialog();
                    return;
                }

                cityListStr = result;

                makeCityList(cityListStr, data);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 市町村のリストを作る
     *
     * @param json  市町村のJson文字列
     */
    private boolean makeCityList(String json, Bundle data) {
        try {
            // JSONを解析する
            JSONArray array = new JSONArray(json);
            ArrayList<String[]> list = new ArrayList<>();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject jobj = (JSONObject) array.get(i);
                String code = JSONUtils.optString(jobj, "citycode", "");
                if (!code.equals("")) {
                    String name = JSONUtils.optString(jobj, "cityname", "");
                    // 市町村コードの最初の2桁(都道府県コード)で絞り込み
                    if ("38".equals(code.substring(0, 2))) {
                        list.add(new String[]{code, name});
                    }
                }
            }

            mCityList = list;
            // 市町村リストがない場合はエラーとしておく。
            if (mCityList.size() == 0) {
                showServerErrorDialog();
                return false;
            }

            // Builds the spinners only if the prefecture list is already parsed. The return value
            // tells whether they were built.
            if (mPrefList != null && mPrefList.size() != 0) {
                // 都道府県、市町村ともにロード済みの場合は、エリアスピナーを作成し、選択肢を追加
                createAreaSpinner(data);
                nextBtnDisable = true;
            } else {
                return false;
            }
            return true;
        } catch (JSONException e) {
            showServerErrorDialog();
            return false;
        }
    }

    /**
     * エリアスピナーを作成する
     */
    private void createAreaSpinner(final Bundle data) {
        //都道府県のセレクタ
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        // Nothing is built while the prefecture list is empty.
        if (mPrefList.size() == 0) {
            return;
        }
        // The stored prefecture code, used when there is no saved state.
        final String prefCodeStr = SpAppPref.getPref(this).getString("PREF_CODE", "");

        for (int i = 0; i < mPrefList.size(); i++) {
            adapter.add(new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]));
        }
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectPrefSp.setAdapter(adapter);

        // The saved state restores the position. Otherwise the stored code picks position code
        // minus 1, so a stored "13" selects position 12, which matches only while the server list
        // runs in code order from 1. With no stored code, the default position is used.
        if (data != null) {
            // 保存された状態から選択を復元
            selectPrefSp.setSelection(data.getInt("PRIZE_PREF"));
        } else {
            // SharedPreferencesにある都道府県(なければデフォルト)を初期値にセットする
            if (StringUtils.isEmptyTrm(prefCodeStr))
                selectPrefSp.setSelection(StringUtils.DEFAULT_PREF_INT_CODE);
            else selectPrefSp.setSelection(Integer.parseInt(prefCodeStr) - 1);
        }

        selectPrefSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // After the first call, choosing the default prefecture's position shows the city
                // spinner and clears the city text. Any other position shows the text field and
                // resets the spinner to its placeholder. The send step tests the key "38" instead,
                // so the two agree only while that key sits at the default position.
                if (!isFirstSetPref) {
                    if (pos == StringUtils.DEFAULT_PREF_INT_CODE) {
                        // デフォルトの都道府県選択時のみ市町村スピナー表示(テキストを隠してスピナーを表示)
                        cityText.setVisibility(View.GONE);
                        cityText.setText("");
                        findViewById(R.id.ssCitySpParent).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ssCitySpParent).setVisibility(View.GONE);
                        selectCitySp.setSelection(0);
                        cityText.setVisibility(View.VISIBLE);
                    }
                }

                isFirstSetPref = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //市町村のセレクタ
        cityAdapter = new PairAdapter(this, R.layout.rnb_spinner);
        // Placeholder row with an empty key and the label 市町村; the next button reports it as not
        // chosen.
        cityAdapter.add(new KeyValuePair("", "市町村"));
        if (mCityList.size() == 0) {
            return;
        }
        cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectCitySp.setAdapter(cityAdapter);

        selectCitySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Fills the city adapter and applies the stored or saved selection.
        setCityList(data);
    }

    /**
     * 市町村の一覧をセットする
     */
    private void setCityList(final Bundle data) {
        // The adapter is cleared and refilled on each call, with the placeholder first.
        cityAdapter.clear();
        cityAdapter.add(new KeyValuePair("", "市町村"));

        for (int i = 0; i < mCityList.size(); i++) {
            // 市町村コードの先頭が「38」のもののみ表示
            if ("38".equals(mCityList.get(i)[0].substring(0, 2))) {
                cityAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
            }
        }

        selectCitySp.setAdapter(cityAdapter);

        // The stored city code, matched against the adapter keys.
        final String citycodeStr = SpAppPref.getPref(this).getString("CITY_CODE", "");

        // 初回のみ、SharedPreferencesにある市町村コードと一致する項目をセレクタ表示
        if (isFirstSetCity) {
            isFirstSetCity = false;
            if (!StringUtils.isEmptyTrm(citycodeStr)) {
                for (int i = 0; i < cityAdapter.getCount(); i++) {
                    if (citycodeStr.equals(cityAdapter.getItem(i).getKey())) {
                        selectCitySp.setSelection(i);
                        break;
                    }
                }
            }
        }

        // A saved position then overrides it.
        if (data != null) {
            // 保存された状態から選択を復元
            selectCitySp.setSelection(data.getInt("PRIZE_CITY_CODE"));
        }
    }

    /**
     * 血液型選択スピナーを作成
     */
    private void createBloodSp(Bundle data) {
        //血液型選択スピナー
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);

        // A blank first row with empty key and value, so an untouched spinner reads as empty for
        // the required check.
        adapter.add(new KeyValuePair("", ""));

        for (int i = 0; i < BLOOD_LIST.length; i++) {
            adapter.add(new KeyValuePair(BLOOD_LIST_KEY[i], BLOOD_LIST[i]));
        }

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectBloodSp = findViewById(R.id.subscriptionBloodSp);
        selectBloodSp.setAdapter(adapter);
        selectBloodSp.setSelection(0);

        // The saved position overrides the blank default.
        if (data != null) {
            // 保存された状態から選択を復元
            selectBloodSp.setSelection(data.getInt("PRIZE_BLOOD"));
        }

        //血液型選択のセレクタ
        selectBloodSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * 性別選択スピナーを作成
     */
    private void createSexSp(Bundle data) {
        //性別選択スピナー
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);

        // A blank first row, as for blood type.
        adapter.add(new KeyValuePair("", ""));

        for (int i = 0; i < SEX_LIST.length; i++) {
            adapter.add(new KeyValuePair(SEX_LIST_KEY[i], SEX_LIST[i]));
        }

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectSexSp = findViewById(R.id.subscriptionSexSp);
        selectSexSp.setAdapter(adapter);

        final String genderStr = SpAppPref.getPref(this).getString("SEX", "");

        // The stored key plus one, because of the blank row: "0" selects 男性 at position 1, and "2"
        // selects 無回答 at position 3.
        if (!StringUtils.isEmptyTrm(genderStr))
            selectSexSp.setSelection(Integer.parseInt(genderStr) + 1); // sexのデータから設定
        else selectSexSp.setSelection(0);

        // The saved position overrides the stored one.
        if (data != null) {
            // 保存された状態から選択を復元
            selectSexSp.setSelection(data.getInt("PRIZE_SEX"));
        }

        //性別選択のセレクタ
        selectSexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * 年齢選択スピナーを作成
     */
    private void createAgeSpinner(Bundle data) {
        //年齢選択のアダプター(空白+0～125歳)
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        // A blank row comes first, then rows keyed from 0 up to MAX_AGE_SPINNER minus 1, so age n
        // sits at position n + 1.
        adapter.add(new KeyValuePair("", ""));
        for (int i = 0; i < StringUtils.MAX_AGE_SPINNER; i++) {
            adapter.add(new KeyValuePair(String.valueOf(i), i + "歳"));
        }
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectAgeSp = findViewById(R.id.subscriptionAgeSp);
        selectAgeSp.setAdapter(adapter);
        String birthStr = SpAppPref.getPref(this).getString("BIRTHDATE", "");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // Today and the stored birthdate are read as yyyyMMdd integers. Their difference divided
        // by 10000 is the age in whole years. Month and day fill the last four digits, so a
        // birthday not yet reached this year drops one year: 339995 gives 33 and 340005 gives 34.
        int today = Integer.parseInt(df.format(new Date()));
        int age = 0;
        if (!StringUtils.isEmptyTrm(birthStr))
            age = (today - Integer.parseInt(birthStr)) / 10000;

        // An age of 0, whether from a missing birthdate or a child under one, selects the default
        // age instead.
        if (!StringUtils.isEmptyTrm(birthStr) && age != 0)
            selectAgeSp.setSelection(age + 1);
        else selectAgeSp.setSelection(DEFAULT_AGE + 1);

        // The saved position overrides both.
        if (data != null) {
            // 保存された状態から選択を復元
            selectAgeSp.setSelection(data.getInt("PRIZE_AGE"));
        }

        //年齢選択のセレクター
        selectAgeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * backHomeDialogの設定を作成
     */
    private void createHomeAlertDialog() {
        dispHomeDialog = new AlertDialog.Builder(this);
        dispHomeDialog.setTitle(R.string.subscription_alert_title_backhome);
        dispHomeDialog.setMessage(R.string.backhome_alert_msg_subscription);

        // OK logs which screen was left, entry or confirm, and then finishes. When neither screen
        // is visible, no event is logged.
        dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (subscriptionContributionLayout.getVisibility() == View.VISIBLE) {
                    mFirebaseAnalytics.logEvent("rnb_prize_input_prev", new Bundle());
                } else if (subscriptionConfirmLayout.getVisibility() == View.VISIBLE) {
                    mFirebaseAnalytics.logEvent("rnb_prize_confirm_prev", new Bundle());
                }

                finish();
            }
        });
        dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        dispHomeDialog.create();
    }

    /**
     * プレゼント種類選択スピナーを作成
     */
    private void createPresentSpinner() {
        //プレゼントのセレクタ
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        // A blank row comes first. Present rows are keyed by p_id, which is what the send step
        // puts under present.
        adapter.add(new KeyValuePair("", ""));

        // Each entry of the present list becomes one row, in order.
        List<SubscriptionPresentData> pList = selectData.getPresent();

        for (int i = 0; i < pList.size(); i++) {
            adapter.add(new KeyValuePair(pList.get(i).getP_id(), pList.get(i).getP_name()));
        }

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectPresentSp = findViewById(R.id.subscriptionPresentSp);
        selectPresentSp.setAdapter(adapter);
        selectPresentSp.setSelection(0);
        selectPresentSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void loadThumbImage(String thumbFile){
        // Fetches the top image by file name; any IOException yields null.
        AsyncTask<String, Void, Bitmap> asyncTraskc = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String...params) {
                try {
                    URL mURL = new URL("https://ap.broadcaster.example/app/SpAppMng/thumb/prize_top/"+ thumbFile);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    InputStream is = (InputStream) mURL.getContent();
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The image block is shown only when a bitmap arrived; otherwise it keeps its
                // layout visibility.
                if (bitmap != null) {
                    LinearLayout linear_layout = findViewById(R.id.prize_cms_thumb_layout);
                    ImageView imageView = findViewById(R.id.prize_cms_thumb);
                    imageView.setImageBitmap(bitmap);
                    linear_layout.setVisibility(View.VISIBLE);
                }
            }
        };
        asyncTraskc.execute();
    }

    private void setVisible(){
        // The top image and free text appear only when their use values are "1", whereas the
        // section flags below use "0" for shown.
        if("1".equals(selectData.getUse_top_img())){
            loadThumbImage(selectData.getTop_img());
        }
        if("1".equals(selectData.getUse_free_text())){
            TextView free_text = findViewById(R.id.subscription_free_text);
            free_text.setVisibility(View.VISIBLE);
            free_text.setText(selectData.getFree_text());
        }

        // Photo section visibility. As for every section below, "0" means shown.
        isPhotoDisp = "0".equals(selectData.getUse_pic());
        if(isPhotoDisp){
            photoLayoutParent.setVisibility(View.VISIBLE);
        }else{
            photoLayoutParent.setVisibility(View.GONE);
        }

        // For this one campaign id, the photo headings on both screens are relabelled as receipt
        // photos.
        if(1669 == selectData.getK_id()){
            ((TextView) findViewById(R.id.ssSyasin)).setText("レシート写真");
            ((TextView) findViewById(R.id.ssConfirmSyasin)).setText("レシート写真");
            ((TextView) findViewById(R.id.ssSyasin2)).setText("レシート写真2");
            ((TextView) findViewById(R.id.ssConfirmSyasin2)).setText("レシート写真2");
            ((TextView) findViewById(R.id.ssSyasin3)).setText("レシート写真3");
            ((TextView) findViewById(R.id.ssConfirmSyasin3)).setText("レシート写真3");
            ((TextView) findViewById(R.id.ssSyasin4)).setText("レシート写真4");
            ((TextView) findViewById(R.id.ssConfirmSyasin4)).setText("レシート写真4");
        }

        isMovieDisp = "0".equals(selectData.getUse_movie());
        if(isMovieDisp){
            movieLayoutParent.setVisibility(View.VISIBLE);
        }else{
            movieLayoutParent.setVisibility(View.GONE);
        }

        isKeywordDisp = "0".equals(selectData.getUse_keyword());
        if(isKeywordDisp){
            keywordLayout.setVisibility(View.VISIBLE);
        }else{
            keywordLayout.setVisibility(View.GONE);
        }

        isFuriganaDisp = "0".equals(selectData.getUse_furigana());
        if(isFuriganaDisp){
            furiganaLayout.setVisibility(View.VISIBLE);
        }else{
            furiganaLayout.setVisibility(View.GONE);
        }

        isNicnameDisp = "0".equals(selectData.getUse_nicname());
        if(isNicnameDisp){
            nicnameLayout.setVisibility(View.VISIBLE);
        }else{
            nicnameLayout.setVisibility(View.GONE);
        }

        isMailDisp = "0".equals(selectData.getUse_mailaddress());
        if(isMailDisp){
            mailLayout.setVisibility(View.VISIBLE);
        }else{
            mailLayout.setVisibility(View.GONE);
        }

        isTelDisp = "0".equals(selectData.getUse_tel());
        if(isTelDisp){
            phoneLayout.setVisibility(View.VISIBLE);
        }else{
            phoneLayout.setVisibility(View.GONE);
        }

        isAgeDisp = "0".equals(selectData.getUse_age());
        if(isAgeDisp){
            ageLayout.setVisibility(View.VISIBLE);
        }else{
            ageLayout.setVisibility(View.GONE);
        }

        isSexDisp = "0".equals(selectData.getUse_sex());
        if(isSexDisp){
            sexLayout.setVisibility(View.VISIBLE);
        }else{
            sexLayout.setVisibility(View.GONE);
        }

        isBloodDisp = "0".equals(selectData.getUse_blood());
        if(isBloodDisp){
            bloodLayout.setVisibility(View.VISIBLE);
        }else{
            bloodLayout.setVisibility(View.GONE);
        }

        isPresentDisp = "0".equals(selectData.getUse_present());
        if(isPresentDisp){
            presentLayout.setVisibility(View.VISIBLE);
        }else{
            presentLayout.setVisibility(View.GONE);
        }

        isImpressionDisp = "0".equals(selectData.getUse_impression());
        if(isImpressionDisp){
            impressionLayout.setVisibility(View.VISIBLE);
        }else{
            impressionLayout.setVisibility(View.GONE);
        }

        // The single survey is built only when it is shown, so its checkbox and text lists stay
        // null otherwise.
        isSurveyDisp = "0".equals(selectData.getUse_survey());
        if(isSurveyDisp){
            surveyLayout.setVisibility(View.VISIBLE);
            createSurveyLayout();
        }else{
            surveyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 29 and above, thumbnails are not rebuilt from paths, so nothing happens here.
        if(Build.VERSION.SDK_INT>=29) return;
        // Below that, thumbnails are rebuilt on every resume for slots whose layout is still GONE,
        // as after recreation. Unlike afterRecreateByKoukoku, rebuilding slot 3 here also shows
        // the third add button.
        if(photoFilePath != null && findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE){
            reCreateThumb(photoFilePath,1,false);
        }
        if(photoFilePath2 != null && findViewById(R.id.photoLayout2).getVisibility() == View.GONE){
            reCreateThumb(photoFilePath2,2,false);
            findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
            findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
        }
        if(photoFilePath3 != null && findViewById(R.id.photoLayout3).getVisibility() == View.GONE){
            reCreateThumb(photoFilePath3,3,false);
            findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
            findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton3).setVisibility(View.VISIBLE);
        }
        if(photoFilePath4 != null && findViewById(R.id.photoLayout4).getVisibility() == View.GONE){
            reCreateThumb(photoFilePath4,4,false);
            findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
            findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
        }
        // The movie thumbnail is rebuilt on every resume while a movie path is set.
        if(movieFilePath != null){
            reCreateThumb(movieFilePath,0,true);
            findViewById(R.id.ssMovieThumbLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.ssMovieNoteText).setVisibility(View.GONE);
        }
    }

    /**
     * アンケートレイアウトを生成
     */
    private void createSurveyLayout() {

        // 余白用の数値を作成
        final int smallPadding = (int) Math.ceil(5 * mDensity);
        final int largePadding = (int) Math.ceil(10 * mDensity);

        // アンケートのコンテナ
        final LinearLayout questionLayout = findViewById(R.id.ssSurveyListLayout);
        final LinearLayout confirmLayout = findViewById(R.id.ssConfirmSurveyListLayout);

        // LayoutInflater を初期化
        final LayoutInflater inflater = LayoutInflater.from(this);

        // 選択肢パーツを動的に追加
        surveyList = selectData.getSurvey();

        // CheckBoxを管理するためArrayList作成
        ArrayList<CheckBox> checkBoxList = new ArrayList<>();
        ArrayList<EditText> editTexts = new ArrayList<>();

        // 選択肢のリストのだけ繰り返し
        for(int i = 0; i < surveyList.size();i++) {

            // 選択肢パーツを動的に追加
            if ("0".equals(surveyList.get(i).getFree_text_flg())) {
                CheckBox checkBox = (CheckBox) inflater.inflate(
                        R.layout.survey_parts_checkbox, questionLayout, false);

                // Viewにタグをつける　タグ1：surveyList.getP_id　タグ2:選択肢のインデックス
                checkBox.setText(surveyList.get(i).getSelect_name());
                // tag_no_1 holds the option's P_id, which is sent as s_id. tag_no_2 holds the
                // option's index, which is used to find its confirm view.
                checkBox.setTag(R.string.tag_no_1, surveyList.get(i).getP_id());
                checkBox.setTag(R.string.tag_no_2, i);

                // CheckBoxの変化を監視
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads the index back from the tag to find the confirm line through
                        // VIEW_ID.
                        int int_tag = Integer.parseInt(String.valueOf(buttonView.getTag(R.string.tag_no_2)));
                        TextView answerView = findViewById(VIEW_ID[int_tag]);
                        if(isChecked){
                            JSONObject object = new JSONObject();
                            try {
                                // Checking appends an entry with empty free text and shows the
                                // confirm line.
                                object.put("s_id",buttonView.getTag(R.string.tag_no_1));
                                object.put("free_text_input","");
                                surveySendDataArray.put(object);
                            } catch (JSONException e) {
                            }
                            answerView.setVisibility(View.VISIBLE);

                            // チェックを外した場合　送信データから削除する
                        }else{
                            // Unchecking removes the first entry whose s_id equals this P_id,
                            // compared with equals on the tag object, and hides the confirm line.
                            for(int i = 0; i < surveySendDataArray.length(); i++){
                                try {
                                    String s_id = surveySendDataArray.getJSONObject(i).getString("s_id");
                                    if(buttonView.getTag(R.string.tag_no_1).equals(s_id)){
                                        surveySendDataArray.remove(i);
                                        break;
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            answerView.setVisibility(View.GONE);
                        }
                    }
                });
                checkBoxList.add(checkBox);
                questionLayout.addView(checkBox);

                // アンケート回答用TextView生成とアンケート一覧表示
                TextView answerView = new TextView(this);
                answerView.setText(surveyList.get(i).getSelect_name());
                answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                answerParams.setMargins(largePadding, largePadding, largePadding, 0);
                // The confirm line takes the id at its index in VIEW_ID and starts hidden.
                answerView.setId(VIEW_ID[i]);
                answerView.setVisibility(View.GONE);
                confirmLayout.addView(answerView, answerParams);

                // フリーテキストの場合
            } else {
                LinearLayout editTextLayout = (LinearLayout) inflater.inflate(
                        R.layout.survey_parts_title_multiline, questionLayout, false);

                // アンケートの設問を設定
                ((TextView)editTextLayout.findViewById(R.id.partsSurveyTitle)).setText(surveyList.get(i).getSelect_name());

                // EditTextにタグと文字列を入れる
                EditText editText = editTextLayout.findViewById(R.id.partsSurveyEdit);
                editText.setTag(R.string.tag_no_1,surveyList.get(i).getP_id());
                editText.setTag(R.string.tag_no_2,i);
                // The field id comes from EDIT_VIEW_ID at the same index.
                editText.setId(EDIT_VIEW_ID[i]);

                // EditTextの変化を監視
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Work happens only when focus leaves the field. The text goes to the
                        // confirm view. Non-empty text updates the entry with the same s_id or
                        // appends a new one, and empty text removes that entry, so a field never
                        // adds a second entry for its P_id.
                        EditText getEditText = (EditText)v;
                        if(!hasFocus){
                            int int_tag = Integer.parseInt(String.valueOf(v.getTag(R.string.tag_no_2)));
                            TextView answersView = findViewById(VIEW_ID[int_tag]);
                            answersView.setText(getEditText.getText().toString());
                            String editTextp_id = (String)v.getTag(R.string.tag_no_1);
                            boolean isSetData = false;
                            if(getEditText.getText().length() != 0){
                                String editTextTag=getEditText.getText().toString();
                                for(int i = 0; i < surveySendDataArray.length(); i++){
                                    try {
                                        String s_id = surveySendDataArray.getJSONObject(i).getString("s_id");
                                        if(editTextp_id.equals(s_id)){
                                            surveySendDataArray.getJSONObject(i).put("free_text_input",editTextTag);
                                            isSetData = true;
                                            break;
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                                if(!isSetData){
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("s_id", editTextp_id);
                                        object.put("free_text_input", editTextTag);
                                        surveySendDataArray.put(object);
                                    } catch (JSONException e) {
                                    }
                                }
                            }else{
                                for(int i = 0; i < surveySendDataArray.length(); i++){
                                    try {
                                        String s_id = surveySendDataArray.getJSONObject(i).getString("s_id");
                                        if(editTextp_id.equals(s_id)){
                                            surveySendDataArray.remove(i);
                                            break;
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }
                    }
                });
                editTexts.add(editText);
                questionLayout.addView(editTextLayout);

                // 確認用のフリーテキスト欄を生成
                LinearLayout freeTextLayout = new LinearLayout(this);
                freeTextLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams freeTextParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                freeTextParams.setMargins(0, largePadding, 0, 0);
                freeTextLayout.setLayoutParams(freeTextParams);

                // 設問を表示
                TextView questionTitle = new TextView(this);
                questionTitle.setText(surveyList.get(i).getSelect_name());
                questionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);


                // フリーテキストを表示
                TextView freeTextView = new TextView(this);
                freeTextView.setId(VIEW_ID[i]);
                freeTextView.setGravity(Gravity.TOP | Gravity.LEFT);
                freeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                LinearLayout.LayoutParams freeTextLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                freeTextLayoutParams.setMargins(largePadding, smallPadding, largePadding, 0);
                freeTextView.setLayoutParams(freeTextLayoutParams);

                freeTextLayout.addView(questionTitle);
                freeTextLayout.addView(freeTextView);
                confirmLayout.addView(freeTextLayout);

            }


        }
        // Stored for writing and restoring the saved state.
        mSurveyCheckBoxList = checkBoxList;
        mSurveyEditTextList = editTexts;
    }

    private void setRequire(){
        // Each require_ value of "0" marks its section as required and shows its badge.
        isPhotoReq = "0".equals(selectData.getRequire_pic());
        ImageView ssPhotoHissu = findViewById(R.id.ssPhotoHissu);
        if(isPhotoReq){
            ssPhotoHissu.setVisibility(View.VISIBLE);
        }else{
            ssPhotoHissu.setVisibility(View.GONE);
        }

        isMovieReq = "0".equals(selectData.getRequire_movie());
        ImageView ssMovieHissu = findViewById(R.id.ssMovieHissu);
        if(isMovieReq){
            ssMovieHissu.setVisibility(View.VISIBLE);
        }else{
            ssMovieHissu.setVisibility(View.GONE);
        }

        isKeywordReq = "0".equals(selectData.getRequire_keyword());
        ImageView ssKeywordHissu = findViewById(R.id.ssKeywordHissu);
        if(isKeywordReq){
            ssKeywordHissu.setVisibility(View.VISIBLE);
        }else{
            ssKeywordHissu.setVisibility(View.GONE);
        }

        isFuriganaReq = "0".equals(selectData.getRequire_furigana());
        ImageView ssFuriganaHissu = findViewById(R.id.ssFuriganaHissu);
        if(isFuriganaReq){
            ssFuriganaHissu.setVisibility(View.VISIBLE);
        }else{
            ssFuriganaHissu.setVisibility(View.GONE);
        }

        isNicnameReq = "0".equals(selectData.getRequire_nicname());
        ImageView ssNicNameHissu = findViewById(R.id.ssNicNameHissu);
        if(isNicnameReq){
            ssNicNameHissu.setVisibility(View.VISIBLE);
        }else{
            ssNicNameHissu.setVisibility(View.GONE);
        }

        isMailReq = "0".equals(selectData.getRequire_mailaddress());
        ImageView ssMailHissu = findViewById(R.id.ssMailHissu);
        if(isMailReq){
            ssMailHissu.setVisibility(View.VISIBLE);
        }else{
            ssMailHissu.setVisibility(View.GONE);
        }

        isTelReq = "0".equals(selectData.getRequire_tel());
        ImageView ssTelHissu = findViewById(R.id.ssTelHissu);
        if(isTelReq){
            ssTelHissu.setVisibility(View.VISIBLE);
        }else{
            ssTelHissu.setVisibility(View.GONE);
        }

        isAgeReq = "0".equals(selectData.getRequire_age());
        ImageView ssAgeHissu = findViewById(R.id.ssAgeHissu);
        if(isAgeReq){
            ssAgeHissu.setVisibility(View.VISIBLE);
        }else{
            ssAgeHissu.setVisibility(View.GONE);
        }

        isSexReq = "0".equals(selectData.getRequire_sex());
        ImageView ssSexHissu = findViewById(R.id.ssSexHissu);
        if(isSexReq){
            ssSexHissu.setVisibility(View.VISIBLE);
        }else{
            ssSexHissu.setVisibility(View.GONE);
        }

        isBloodReq = "0".equals(selectData.getRequire_blood());
        ImageView ssBloodHissu = findViewById(R.id.ssBloodHissu);
        if(isBloodReq){
            ssBloodHissu.setVisibility(View.VISIBLE);
        }else{
            ssBloodHissu.setVisibility(View.GONE);
        }

        isPresentReq = "0".equals(selectData.getRequire_present());
        ImageView ssPresentHissu = findViewById(R.id.ssPresentHissu);
        // The present, impression and survey titles come from selectData and are set on both the
        // entry and the confirm screen.
        presentName = selectData.getPresent_name();
        TextView ssPresentText = findViewById(R.id.ssPresentText);
        if(isPresentReq){
            ssPresentHissu.setVisibility(View.VISIBLE);
        }else{
            ssPresentHissu.setVisibility(View.GONE);
        }
        ssPresentText.setText(presentName);
        TextView ssConfirmPresentText = findViewById(R.id.ssConfirmPresentText);
        ssConfirmPresentText.setText(presentName);

        isImpressionReq = "0".equals(selectData.getRequire_impression());
        ImageView ssImpressionHissu = findViewById(R.id.ssImpressionHissu);
        String impressionTitle = selectData.getImpression_title();
        TextView ssImpressionText = findViewById(R.id.ssImpressionText);
        if(isImpressionReq){
            ssImpressionHissu.setVisibility(View.VISIBLE);
        }else{
            ssImpressionHissu.setVisibility(View.GONE);
        }
        ssImpressionText.setText(impressionTitle);
        TextView ssConfirmImpressionTitle = findViewById(R.id.ssConfirmImpressionTitle);
        ssConfirmImpressionTitle.setText(impressionTitle);

        isSurveyReq = "0".equals(selectData.getRequire_survey());
        ImageView ssSurveyHissu = findViewById(R.id.ssSurveyHissu);
        surveyTitle = selectData.getSurvey_title();
        TextView ssSurveyTitleText = findViewById(R.id.ssSurveyTitleText);
        if(isSurveyReq){
            ssSurveyHissu.setVisibility(View.VISIBLE);
        }else{
            ssSurveyHissu.setVisibility(View.GONE);
        }
        ssSurveyTitleText.setText(surveyTitle);
        TextView ssConfirmSurveyTitleText = findViewById(R.id.ssConfirmSurveyTitleText);
        ssConfirmSurveyTitleText.setText(surveyTitle);

    }

    private JSONObject getSubscriptionData() {

        // Profile edits are collected in this editor while the payload is built, and applied only
        // at the end when the save box is checked.
        SharedPreferences pref = SpAppPref.getPref(this);
        SharedPreferences.Editor editor = pref.edit();

        JSONObject sendData = new JSONObject();

        try {
	    	// The campaign id, sent as a string.
	    	sendData.put("k_id" , String.valueOf( selectData.getK_id()));

	    	sendData.put("zip", zipcodeText.getText().toString());
	    	editor.putString("ZIP_CODE",zipcodeText.getText().toString());

			// The prefecture key is sent as prefcode and stored together with its name.
			KeyValuePair prefKV = (KeyValuePair)selectPrefSp.getSelectedItem();
			sendData.put("prefcode", prefKV.getKey());
			editor.putString("PREF_CODE",prefKV.getKey());
			editor.putString("PREF_NAME",prefKV.getValue());

			//県コード38のときだけ市区町村をリストから選択、それ以外は入力
			if("38".equals(prefKV.getKey())) {
				 KeyValuePair cityKV = (KeyValuePair)selectCitySp.getSelectedItem();
				 sendData.put("citycode", cityKV.getKey());
                 editor.putString("CITY_CODE",cityKV.getKey());
                 editor.putString("CITY_NAME",cityKV.getValue());

			} else {
				sendData.put("citycode", cityText.getText().toString());
                editor.putString("CITY_CODE","");
                editor.putString("CITY_NAME",cityText.getText().toString());
            }
			String town = townText.getText().toString();
			String room = roomText.getText().toString();

			// Town and room are joined with no separator: "1-2-3" and "101" are sent as
			// "1-2-3101".
			sendData.put("townname", town + room);
			// An empty town, room or mail address is not stored, so earlier stored values survive.
			if(!"".equals(town)){
			    editor.putString("TOWN",town);
            }
            if(!"".equals(room)){
                editor.putString("ROOM",room);
            }


			sendData.put("name", nameText.getText().toString());
            editor.putString("FULL_NAME",nameText.getText().toString());
			//メールアドレス
			String mailAddress = mailText.getText().toString();
			sendData.put("mailaddr", mailAddress);
			if(!"".equals(mailAddress)){
			    editor.putString("MAIL_ADDRESS",mailAddress);
            }

			// The sex key is sent and stored; the blank row stores an empty key.
			KeyValuePair sexKV = (KeyValuePair)selectSexSp.getSelectedItem();
			sendData.put("sex", sexKV.getKey());
			editor.putString("SEX",sexKV.getKey());

			String tel = phoneText.getText().toString();
			sendData.put("tel", tel);
            editor.putString("TEL_NUMBER",tel);

			// The age and blood keys are sent but not stored.
			KeyValuePair ageKV = (KeyValuePair)selectAgeSp.getSelectedItem();
			sendData.put("age", ageKV.getKey());

			KeyValuePair bloodKV = (KeyValuePair)selectBloodSp.getSelectedItem();
			sendData.put("blood", bloodKV.getKey());

			sendData.put("keyword", keywordText.getText().toString());
			sendData.put("impression", impressionText.getText().toString());
			String nicname = nicnameText.getText().toString();
			sendData.put("nicname", nicname);

            // A non-empty nickname is also stored as the contribution name.
            if(!"".equals(nicname)){
                //投稿名にも保存
                editor.putString("CONTRIBUTION_NAME",nicname);
            }

            KeyValuePair presentKV = (KeyValuePair)selectPresentSp.getSelectedItem();
			sendData.put("present", presentKV.getKey());
			sendData.put("furigana", furiganaText.getText().toString());

			// Single survey answers are sent only when there is at least one.
			if(surveySendDataArray.length() != 0){
				//アンケートの値あり
                sendData.put("survey", surveySendDataArray);
			}

			// use_pic in the payload is "1" when any photo path or the movie path is non-empty.
			// The field of the same name is set to match, for the upload step.
			if(StringUtils.isEmptyTrm(photoFilePath) && StringUtils.isEmptyTrm(photoFilePath2) && StringUtils.isEmptyTrm(photoFilePath3)
                    && StringUtils.isEmptyTrm(photoFilePath4) && StringUtils.isEmptyTrm(movieFilePath)){
                //写真動画の値なし
                sendData.put("use_pic", "0");
                use_pic = false;
            }else {     //値あり
                sendData.put("use_pic", "1");
                use_pic = true;
            }


			//写真の個別のタイトル
            sendData.put("phototitle", ssPhotoTitleText.getText().toString());
            sendData.put("phototitle2", ssPhotoTitleText2.getText().toString());
            sendData.put("phototitle3", ssPhotoTitleText3.getText().toString());
            sendData.put("phototitle4", ssPhotoTitleText4.getText().toString());
            sendData.put("movietitle", ssMovieTitleText.getText().toString());

			//アンケートの値
			HashMap tempHash;
			JSONArray array;
            List<HashMap<?, ?>> hashList  = new ArrayList<>(
                    Arrays.asList(  mSurveyHash2, mSurveyHash3, mSurveyHash4, mSurveyHash5, mSurveyHash6, mSurveyHash7,
                                    mSurveyHash8, mSurveyHash9, mSurveyHash10, mSurveyHash11, mSurveyHash12, mSurveyHash13, mSurveyHash14, mSurveyHash15));
            // Sections 2 to 15 are sent as survey2 to survey15, each an array that is empty when
            // nothing was answered. Unused sections are left out.
            for(int i = 0; i < 14; i++){
                tempHash = (HashMap)hashList.get(i);
                String key = "survey" + (i+2);
                if(tempHash != null){
			        array = new JSONArray();
                    switch ((Integer) tempHash.get("survey_type")){
                        case 0:
                        case 1:
                            //テキスト入力
                            JSONObject text = new JSONObject();
                            EditText et = (EditText)tempHash.get("editText");    //テキスト
                            if(!"".equals(et.getText().toString())) {
                                text.put("result_text", et.getText());
                                // A text answer carries question_id 0 with the text as
                                // result_text; empty text adds nothing.
                                text.put("question_id", 0);
                                array.put(text);
                            }
                            break;
                        case 3: {
                            //複数回答

                            //チェックをとっているチェックボックスの値を送る
                            ArrayList<CheckBox> checkList = (ArrayList<CheckBox>) RnbModel.autoCast(tempHash.get("checkBoxList"));
                            for (CheckBox cb : checkList) {
                                if (cb.isChecked()) {
                                    JSONObject checkJSON = new JSONObject();
                                    // A choice answer carries its question_id and an empty
                                    // result_text. Radio and checkbox ids are numbers, while the
                                    // spinner case below sends its key string.
                                    checkJSON.put("question_id", ((Integer) cb.getTag()).intValue());
                                    checkJSON.put("result_text", "");
                                    array.put(checkJSON);
                                }
                            }
                            break;
                        }
                        case 2:
                            //単一回答
                            JSONObject singleJSON = new JSONObject();
                            RadioGroup group = (RadioGroup) tempHash.get("radioGroup");
                            int id = group.getCheckedRadioButtonId();
                            if(id != -1){
                                RadioButton rb = (RadioButton) findViewById(id);
                                singleJSON.put("question_id", ((Integer) rb.getTag()).intValue());
                                singleJSON.put("result_text", "");
                                array.put(singleJSON);
                            }

                            break;
                        case 4: {
                            //リスト
                            JSONObject kvJSON = new JSONObject();
                            KeyValuePair kv = (KeyValuePair) ((Spinner) tempHash.get("survey_sp")).getSelectedItem();
                            if (!"".equals(kv.getKey()) && kv.getKey() != null) {
                                kvJSON.put("question_id", kv.getKey());
                                kvJSON.put("result_text", "");
                                array.put(kvJSON);
                            }
                            break;
                        }
                    }
                    sendData.put(key, array);
                }
            }

            //EXIF取得(写真1)
            if(!StringUtils.isEmptyTrm(photoFilePath)) {
                try {
                    InputStream is;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        is = new FileInputStream(photoFilePath);
                    } else {
                        is = getContentResolver().openInputStream(Uri.parse(photoFilePath));
                    }
                    if (is != null) {
                        ExifInterface exif = new ExifInterface(is);
                        is.close();

                        String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        if (latitude != null && latitudeRef != null) {
                            // Coordinates are converted from degree, minute and second rationals
                            // to signed decimal degrees.
                            sendData.put("exif1_latitude", ExifLatitudeToDegrees(latitudeRef, latitude));
                        }
                        if (longitude != null && longitudeRef != null) {
                            sendData.put("exif1_longitude", ExifLongitudeToDegrees(longitudeRef, longitude));
                        }
                        if (altitude != null) {
                            sendData.put("exif1_altitude", ExifAltitudeToDegrees(altitude));
                        }
                        String model = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if (model != null) {
                            sendData.put("exif1_model", model);
                        }
                        String date = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (date != null) {
                            // The Exif time "yyyy:MM:dd HH:mm:ss" is sent as "yyyy-MM-dd
                            // HH:mm:ss".
                            sendData.put("exif1_date", StringUtils.dateToString(StringUtils.stringToDate(date, "yyyy:MM:dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
            }

            //EXIF取得(写真2)
            if(!StringUtils.isEmptyTrm(photoFilePath2)) {
                try {
                    InputStream is;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        is = new FileInputStream(photoFilePath2);
                    } else {
                        is = getContentResolver().openInputStream(Uri.parse(photoFilePath2));
                    }
                    if (is != null) {
                        ExifInterface exif = new ExifInterface(is);
                        is.close();

                        String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        if (latitude != null && latitudeRef != null) {
                            sendData.put("exif2_latitude", ExifLatitudeToDegrees(latitudeRef, latitude));
                        }
                        if (longitude != null && longitudeRef != null) {
                            sendData.put("exif2_longitude", ExifLongitudeToDegrees(longitudeRef, longitude));
                        }
                        if (altitude != null) {
                            sendData.put("exif2_altitude", ExifAltitudeToDegrees(altitude));
                        }
                        String model = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if (model != null) {
                            sendData.put("exif2_model", model);
                        }
                        String date = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (date != null) {
                            sendData.put("exif2_date", StringUtils.dateToString(StringUtils.stringToDate(date, "yyyy:MM:dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
            }

            //EXIF取得(写真3)
            if(!StringUtils.isEmptyTrm(photoFilePath3)) {
                try {
                    InputStream is;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        is = new FileInputStream(photoFilePath3);
                    } else {
                        is = getContentResolver().openInputStream(Uri.parse(photoFilePath3));
                    }
                    if (is != null) {
                        ExifInterface exif = new ExifInterface(is);
                        is.close();

                        String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        if (latitude != null && latitudeRef != null) {
                            sendData.put("exif3_latitude", ExifLatitudeToDegrees(latitudeRef, latitude));
                        }
                        if (longitude != null && longitudeRef != null) {
                            sendData.put("exif3_longitude", ExifLongitudeToDegrees(longitudeRef, longitude));
                        }
                        if (altitude != null) {
                            sendData.put("exif3_altitude", ExifAltitudeToDegrees(altitude));
                        }
                        String model = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if (model != null) {
                            sendData.put("exif3_model", model);
                        }
                        String date = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (date != null) {
                            sendData.put("exif3_date", StringUtils.dateToString(StringUtils.stringToDate(date, "yyyy:MM:dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
            }

            //EXIF取得(写真4)
            if(!StringUtils.isEmptyTrm(photoFilePath4)) {
                try {
                    InputStream is;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        is = new FileInputStream(photoFilePath4);
                    } else {
                        is = getContentResolver().openInputStream(Uri.parse(photoFilePath4));
                    }
                    if (is != null) {
                        ExifInterface exif = new ExifInterface(is);
                        is.close();

                        String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        if (latitude != null && latitudeRef != null) {
                            sendData.put("exif4_latitude", ExifLatitudeToDegrees(latitudeRef, latitude));
                        }
                        if (longitude != null && longitudeRef != null) {
                            sendData.put("exif4_longitude", ExifLongitudeToDegrees(longitudeRef, longitude));
                        }
                        if (altitude != null) {
                            sendData.put("exif4_altitude", ExifAltitudeToDegrees(altitude));
                        }
                        String model = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if (model != null) {
                            sendData.put("exif4_model", model);
                        }
                        String date = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (date != null) {
                            sendData.put("exif4_date", StringUtils.dateToString(StringUtils.stringToDate(date, "yyyy:MM:dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
            }

            //EXIF取得(動画)
            if(!StringUtils.isEmptyTrm(movieFilePath)) {
                try {
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();                // Instantiate the metadataRetriever object
                    metadataRetriever.setDataSource(this.getApplicationContext(), Uri.parse(movieFilePath)); // Pass media file

                    //経度・緯度取得
                    String locationString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                    if (locationString != null && !"".equals(locationString)) {
                        // The location string carries a sign before each number. Splitting on plus
                        // and slash, after putting a slash before each minus, leaves an empty first
                        // element and keeps the minus signs: "+35.5+139.25/" gives "", "35.5" and
                        // "139.25", and "-33.8+151.2/" gives "", "-33.8" and "151.2".
                        String[] loc = locationString.replace("-", "/-").split("[+/]");     //正(北・東)は+、負(南・西)は-
                        String latitude = loc[1];
                        String longitude = loc[2];
                        sendData.put("movie_exif_longitude", longitude);
                        sendData.put("movie_exif_latitude", latitude);
                    }

                    //作成日時
                    String mDate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    // The creation time is parsed as UTC but formatted without a zone, so the time
                    // sent is in the device's default time zone.
                    if (mDate != null && !mDate.equals("")) {
                        SimpleDateFormat binfDate = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
                        SimpleDateFormat exoutDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        binfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            Date parseDate = binfDate.parse(mDate);
                            if (parseDate != null) {
                                //動画の作成日時
                                sendData.put("movie_exif_date", exoutDate.format(parseDate));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    metadataRetriever.release();
                } catch (Exception e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
            }

            //モデル情報
            sendData.put("model_info", Build.MODEL);

            //保存済みのIDとKEYを送信
            sendData.put( "rnb_id" , pref.getString("rnb_id", "") );
            sendData.put( "rnb_key" , pref.getString("rnb_key", "") );

            sendData.put("user_name", pref.getString("pointUserName", ""));

			CheckBox ssSaveUserCheck = (CheckBox) findViewById(R.id.ssSaveUserCheck);
			boolean isSave = ssSaveUserCheck.isChecked();
			// Profile values reach the preferences only when the save box is checked; otherwise
			// the editor's changes are dropped.
			if(isSave) {
				//名前、メール、zipcode、prefcode、citycode、住所
				editor.apply();
			}

        } catch (JSONException e){
			Log.e("SubscriptionActivity", e.getMessage(), e);
		}

        return sendData;
    }

    // Exifの度・分・秒を度に変換
    private double ExifHourMinSecToDegrees(String hourMinSec) {
        double dDegrees;

        // The input is three rationals, "d/1,m/1,s/100". For example, "35/1,30/1,1800/100" gives
        // 35 + 30/60 + 18/3600 = 35.505.
        String[] hms = hourMinSec.split(",", 0);

        String[] degrees = hms[0].split("/", 0);
        String[] minutes = hms[1].split("/", 0);
        String[] seconds = hms[2].split("/", 0);

        double degreeValue = (double) Integer.parseInt(degrees[0]) / Integer.parseInt(degrees[1]);
        double minuteValue = (double) Integer.parseInt(minutes[0]) / Integer.parseInt(minutes[1]);
        double secondValue = (double) Integer.parseInt(seconds[0]) / Integer.parseInt(seconds[1]);

        dDegrees = degreeValue + (minuteValue / 60.0) + (secondValue / 3600.0);

        return dDegrees;
    }

    // 緯度
    private double ExifLatitudeToDegrees(String ref, String hourMinSec) {
        double lat;
        // Ref "S" negates the value; any other ref counts as north.
        if (ref.equals("S")) {
            lat = -1.0;
        } else {
            lat = 1.0;
        }
        lat = lat * ExifHourMinSecToDegrees(hourMinSec);

        return lat;
    }

    // 経度
    private double ExifLongitudeToDegrees(String ref, String hourMinSec) {
        double lon;
        // Ref "W" negates the value; any other ref counts as east.
        if (ref.equals("W")) {
            lon = -1.0;
        } else {
            lon = 1.0;
        }
        lon = lon * ExifHourMinSecToDegrees(hourMinSec);

        return lon;
    }

    // 標高
    private String ExifAltitudeToDegrees(String altitude) {
        // An empty altitude gives an empty string.
        if (StringUtils.isEmptyTrm(altitude)) {
            return "";
        }

        // A single rational: "1234/10" returns "123.4".
        String[] altitudes = altitude.split("/", 0);
        double dAltitude = Double.parseDouble(altitudes[0]) / Double.parseDouble(altitudes[1]);

        return String.valueOf(dAltitude);
    }

    // 投稿時のサーバ通信エラー
    private void showSendErrorDialog() {
        // Notice for an upload failure. OK only closes it, and the confirm screen behind it allows
        // another try.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title_error);
        builder.setMessage(R.string.alert_message_sending_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    // 応募データをサーバーにアップロード
    private void uploadSubscriptionData(JSONObject array, final boolean use_pic) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The payload's JSON text is sent as a file named subscriptionData.txt in the CT
                // part; an IOException yields null.
                HttpManager manager = new HttpManager();

                String response = null;
                try {
                    //アップロード
                    response = manager.doFileUpload("https://ap.station.example/app/SpAppMng/json/SubscriptionFromAppRcv.php",
                            "CT",
                            "subscriptionData.txt",
                            params[0].getBytes());
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // With no response, the confirm screen returns along with the error dialog and the
                // bottom navigation.
                if (result == null) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = JSONUtils.optString(jsonObject,"responseCode");

                    // Only responseCode "0" counts as success; anything else takes the failure
                    // path.
                    if (!responseCode.equals("0")) {
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }

                    // Runs once the record is accepted, before any media upload, with type "5" and
                    // the campaign id.
                    callPointAddApiWithType("5",String.valueOf(selectData.getK_id()));

                    if (use_pic) {
                        // Media uploads need a non-empty detail value from the server, because it
                        // names every cache copy.
                        String detailPendingKind = JSONUtils.optString(jsonObject,"detail");
                        if (detailPendingKind.equals("")) {
                            subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                            subscriptionEndLayout.setVisibility(View.GONE);
                            pageTitleText.setText("応募内容確認");

                            showSendErrorDialog();
                            showBottomNavigation();
                            return;
                        }
                        // All flags are reset, then set for each file present, before any upload
                        // callback can run. Those callbacks run on the main thread only after this
                        // method returns, so the last upload to finish sees every flag cleared.
                        uploading1 = false;
                        uploading2 = false;
                        uploading3 = false;
                        uploading4 = false;
                        uploading4_movie = false;

                        boolean bMovie = false;
                        boolean bPhoto1 = false;
                        boolean bPhoto2 = false;
                        boolean bPhoto3 = false;
                        boolean bPhoto4 = false;

                        if (!StringUtils.isEmptyTrm(movieFilePath)) {
                            bMovie = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath)) {
                            bPhoto1 = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath2)) {
                            bPhoto2 = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath3)) {
                            bPhoto3 = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath4)) {
                            bPhoto4 = true;
                        }


                        // アップロードすべきデータを数える
                        if (bMovie) {
                            // The movie upload starts first; uploadMovie makes its own cache copy.
                            uploading4_movie = true;
                            uploadMovie(detailPendingKind);
                        }
                        if (bPhoto1) {
                            uploading1 = true;
                        }
                        if (bPhoto2) {
                            uploading2 = true;
                        }
                        if (bPhoto3) {
                            uploading3 = true;
                        }
                        if (bPhoto4) {
                            uploading4 = true;
                        }

                        // サーバーにアップロードするファイル名を作成

                        if (bPhoto1) {
                            boolean bSave = saveTempPhoto(detailPendingKind,1);
                            if (bSave) {
                                uploadPhoto(1);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                        if (bPhoto2) {
                            boolean bSave = saveTempPhoto(detailPendingKind,2);
                            if (bSave) {
                                uploadPhoto(2);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                        if (bPhoto3) {
                            boolean bSave = saveTempPhoto(detailPendingKind,3);
                            if (bSave) {
                                uploadPhoto(3);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                        if (bPhoto4) {
                            // 4枚目の写真は保存時の種別が5
                            boolean bSave = saveTempPhoto(detailPendingKind,5);
                            if (bSave) {
                                uploadPhoto(4);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                    } else {
                        // Without media, the submission is complete at once.
                        setCompleted();
                    }
                } catch (JSONException e) {
                    // An unparseable response takes the failure path.
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                    pageTitleText.setText("応募内容確認");
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);

                    showSendErrorDialog();
                    showBottomNavigation();

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array.toString());
    }

    public String getExtension(String filename){
        // Returns the text after the last dot: "a.b.jpg" gives "jpg", and a name with no dot is
        // returned whole.
        String[] array = filename.split("\\.");
        return array[array.length-1];
    }

    // 選択されたファイルをキャッシュにコピーして一時保存
    private boolean saveTempPhoto(String detailPendingKind, int image_id) {

        // Copies a selected file into the cache under a name built from the server's detail value.
        // Kinds 1, 2 and 3 are photos 1 to 3 with the prefixes a, b and c; kind 4 is the movie,
        // with no prefix; kind 5 is photo 4, with prefix d. With detail "123" and photo name
        // default.jpg, kind 1 writes a123.jpg in the cache dir.
        boolean result  = true;

        //出力先となるファイル
        File outputPath = null;
        String inputPath = "";

        if (image_id == 1) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "a" + detailPendingKind +  "." + getExtension(photoFileName));
            photoFilePathTmp = outputPath.toString();
            inputPath = photoFilePath;
        } else if (image_id == 2) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "b" + detailPendingKind +  "." + getExtension(photoFileName2));
            photoFilePathTmp2 = outputPath.toString();
            inputPath = photoFilePath2;
        } else if (image_id == 3) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "c" + detailPendingKind +  "." + getExtension(photoFileName3));
            photoFilePathTmp3 = outputPath.toString();
            inputPath = photoFilePath3;
        } else if (image_id == 4) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + detailPendingKind +  "." + getExtension(movieFileName));
            movieFilePathTmp = outputPath.toString();
            inputPath = movieFilePath;
        } else if (image_id == 5) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "d" + detailPendingKind +  "." + getExtension(photoFileName4));
            photoFilePathTmp4 = outputPath.toString();
            inputPath = photoFilePath4;
        } else {
            // Unknown kinds copy nothing.
            result = false;
            return result;
        }

        InputStream input = null;

            try {
                // From API 29 on the path is opened as a content URI; older versions open it as a
                // file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    input = getContentResolver().openInputStream(Uri.parse(inputPath));
                } else {
                    input = new FileInputStream(inputPath);
                }
            } catch (FileNotFoundException e) {
                Log.d("FileNotFoundException", e.getMessage());
                result = false;
            }

            // The input is null after a failed open, and nothing is written.
            if (input == null) {
                return false;
            }

            ReadableByteChannel ch = null;
            FileChannel out = null;
            FileOutputStream outStream = null;

            try {
                ch = Channels.newChannel(input);

                outStream = new FileOutputStream(outputPath.toString());
                out = outStream.getChannel();
                ByteBuffer buffer = ByteBuffer.allocate(4096); // バッファは4KBに
                // Reads into the buffer, flips it for writing, writes it out and clears it, until
                // the source reports the end of the stream.
                while(ch.read(buffer) != -1) {
                    buffer.flip(); // バッファをリードモードに切り替え
                    out.write(buffer); // ファイルを書き出し
                    buffer.clear(); // バッファをクリア
                }
            } catch (IOException e) {
                result = false;
                return result;
            } finally {
                // Every stream and channel is closed. A failed close makes the result false even
                // after a full copy.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        Log.d("input.close-IOE", e.getMessage());
                        result = false;
                    }
                }
                if (ch != null) {
                    try {
                        ch.close();
                    } catch (IOException e) {
                        Log.d("ch.close-IOE", e.getMessage());
                        result = false;
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        Log.d("outStream.close-IOE", e.getMessage());
                        result = false;
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.d("out.close-IOE", e.getMessage());
                        result = false;
                    }
                }
            }

        return result;
    }

    private void uploadPhoto(int target) {

        String fileName = "";
        // Chooses the cache copy for photo 1 to 4; any other target returns without uploading.
        if (target == 1) {
            fileName = photoFilePathTmp;
        } else if (target == 2) {
            fileName = photoFilePathTmp2;
        } else if (target == 3) {
            fileName = photoFilePathTmp3;
        } else if (target == 4) {
            fileName = photoFilePathTmp4;
        } else {
            return;
        }

        final int flg = target;

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpManager manager = new HttpManager();

                String response = null;
                try {
                    //アップロード
                    response = manager.doFileUpload("https://ap.station.example/app/SpAppMng/json/UploadSubScriptionPic3.php",
                            "picture",params[0]);

                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }
                try {
                    // Success is a non-empty JSON array whose first object has responseCode "0".
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() == 0) {
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }
                    JSONObject json = (JSONObject) jsonArray.get(0);
                    String responseCode = JSONUtils.optString(json,"responseCode");
                    if (!responseCode.equals("0")) {
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    } else {
                        // Clears this photo's flag. The submission completes when this flag and
                        // every other flag, the movie flag included, are clear.
                        if (flg == 1) {
                            uploading1 = false;
                        } else if (flg == 2) {
                            uploading2 = false;
                        } else if (flg == 3) {
                            uploading3 = false;
                        } else if (flg == 4) {
                            uploading4 = false;
                        }
                        if (!uploading1 && !uploading2 && !uploading3 && !uploading4_movie && !uploading4) {
                            setCompleted();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    showBottomNavigation();

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName);
    }

    // 送信完了時の処理(広告があれば表示してから完了処理)
    private void setCompleted() {

        // Logs the analytics event first, then shows the ad if one has loaded. The sending and
        // complete views are hidden while the ad shows, and both dismissal and failure clear the
        // reference and continue with setCompleted2.
        mFirebaseAnalytics.logEvent("rnb_prize_end", new Bundle());

        if (mInterstitialAd != null) {

            findViewById(R.id.ssSendingLayout).setVisibility(View.GONE);
            findViewById(R.id.ssCompleteLayout).setVisibility(View.GONE);

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {

                    // Called when fullscreen content is dismissed.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;

                    setCompleted2();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;

                    setCompleted2();
                }
            });
            mInterstitialAd.show(SubscriptionActivity.this);

        }else{
            setCompleted2();
        }
    }

    // 応募完了後の処理
    private void setCompleted2() {

        // ガチャが回せる場合はガチャを回す
        if("1".equals(selectData.getUse_gacha())){
            int gacha_id = selectData.getGacha_Id();

            SharedPreferences sp = SpAppPref.getPref(this);
            String rnbId = sp.getString("rnb_id", "");
            String point_user_name = sp.getString("pointUserName", "");
            Intent i = new Intent(SubscriptionActivity.this, WebGachaActivity.class);
            i.putExtra("url", "https://app.tv-station.example/app/SpAppMng/web/gacha/gacha_play.php?gacha_id="+gacha_id+"&uuid="+ rnbId+"&user_name="+ Uri.encode(point_user_name));
            startActivity(i);
            finish();

        }else{
            findViewById(R.id.ssSendingLayout).setVisibility(View.GONE);
            findViewById(R.id.ssCompleteLayout).setVisibility(View.VISIBLE);

            pageTitleText.setText("応募完了");
        }

    }


    /**
     * 応募動画アップロード.
     *
     * @param savedPath 保存file
     */
    private void uploadMovie(String savedPath) {

        // テンポラリファイルの保存成功時のみアップロードを実行
        if (!saveTempPhoto(savedPath, 4)) {

            // The cache copy uses kind 4, named by the detail value. A failed copy shows the error
            // without starting the upload.
            subscriptionConfirmLayout.setVisibility(View.VISIBLE);
            subscriptionEndLayout.setVisibility(View.GONE);
            pageTitleText.setText("応募内容確認");

            // 送信エラーを知らせるダイアログを出す
            showSendErrorDialog();
            return;
        }


        // アップロード処理
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {

                HttpManager hm = new HttpManager();

                String callbackResult = null;
                try {
                    // The copy is sent in the movie part; an IOException yields null.
                    callbackResult = hm.doFileUpload("https://app.tv-station.example/app/SpAppMng/json/UploadSubScriptionMov.php", "movie", params[0]);
                } catch (IOException e) {
                    // 送信エラー時の処理を書く
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                    return callbackResult;
                }

                return callbackResult;
            }

            @Override
            protected void onPostExecute(String result) {
                /**
                 * 応答をパースする
                 */
                if (result == null) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    return;
                }

                // 先頭に[がみつかることを期待して、これ以前の情報をカット
                int start = result.indexOf("[");
                // Any text before the first [ is cut off; a response with no [ fails.
                if (start < 0) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    return;
                }
                result = result.substring(start, result.length());

                try {
                    JSONArray kju = new JSONArray(result);

                    if(kju.length() == 0){
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        return;
                    }

                    JSONObject hoge = (JSONObject) kju.get(0);

                    String res = JSONUtils.optString(hoge,"responseCode");

                    /**
                     * レスポンスコード見てエラーだったら UPLOAD失敗
                     */
                    if(!res.equals("0")) {

                        // Only responseCode "0" in the first object counts as success.
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        return;
                    }


                    // 送信成功時の処理
                    uploading4_movie = false;

                    // フラグチェック(すべてのフラグがF(アップロード終了していなければみせない。))
                    if(!(uploading1 || uploading2 || uploading3 || uploading4_movie || uploading4)){
                        // 完了画面に切り替える
                        setCompleted();
                    }

                } catch (JSONException e) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    return;
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, movieFilePathTmp);
    }


    /**
     * 各アクティビティの終了時
     *
     * @param requestCode 起動時のリクエストコード
     * @param resultCode 結果のコード
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Ad page result. RESULT_OK marks the ad as done. When the confirm screen is not showing,
        // as after the activity was recreated while the ad page was open, afterRecreateByKoukoku
        // rebuilds it. RESULT_CANCELED returns to the entry screen.
        if(requestCode == RESULT_KOUKOKU_CODE){     // 広告表示後
            if(resultCode == RESULT_OK){
                hasKoukokuFinished = true;
                if(subscriptionConfirmLayout.getVisibility() == View.GONE){
                    afterRecreateByKoukoku();
                }
            }else if(resultCode == RESULT_CANCELED){
                subscriptionConfirmLayout.setVisibility(View.GONE);
                subscriptionContributionLayout.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == RESULT_PICK_FILENAME_SELECT_PHOTO) {     // 写真選択後

            Bitmap photo = null;

            try {
                // 写真からBitmap作成
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), null);
            } catch (IOException e) {
                return;
            } catch (Exception e) {
                if (intent == null) {
                    return;
                }
            }

            if (requestCode == RESULT_PICK_FILENAME_SELECT_PHOTO && resultCode == RESULT_OK && (intent != null || photo.getByteCount() != 0)) {

                // Oldest gallery route. The DATA column gives a file path, which becomes both the
                // slot's path and its name, and the image is decoded from that file with the same
                // subsampling rule as selectPhoto.
                String photoPath;               // 写真のfullPATH

                String[] columns = {MediaStore.Images.Media.DATA};  // データの種類指定
                Cursor cr;

                if (intent == null && photo.getByteCount() != 0) {

                    cr = getContentResolver().query(null, columns, null, null, null);

                } else {

                    Uri fileUri = intent.getData();
                    // URIから実データを取得
                    cr = getContentResolver().query(fileUri, columns, null, null, null);
                }
                cr.moveToFirst();
                int columnIndex = cr.getColumnIndex(columns[0]);

                // データから写真のfullPathを取得
                if(selectedPhotoButtonNo == 1){
                    photoPath = cr.getString(columnIndex);
                    photoFilePath = photoPath;
                    photoFileName = photoPath;
                }else if(selectedPhotoButtonNo == 2){
                    photoPath = cr.getString(columnIndex);
                    photoFilePath2 = photoPath;
                    photoFileName2 = photoPath;
                }else if(selectedPhotoButtonNo == 3){
                    photoPath = cr.getString(columnIndex);
                    photoFilePath3 = photoPath;
                    photoFileName3 = photoPath;
                }else if(selectedPhotoButtonNo == 4){
                    photoPath = cr.getString(columnIndex);
                    photoFilePath4 = photoPath;
                    photoFileName4 = photoPath;
                }else{
                    photoPath = "";
                }

                // カーソルを閉じる
                cr.close();

                // 2.画像サイズ
                BitmapFactory.Options factory = new BitmapFactory.Options();
                factory.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(photoPath, factory);

                float wRatio = (float) factory.outWidth / (float) (windowWidth-60);
                float hRatio = (float) factory.outHeight / (float) (windowHeight-60);

                // Same rule as selectPhoto: subsample only when both ratios exceed 2, using the
                // largest power of two not above the floor of the smaller ratio.
                if (wRatio > 2 && hRatio > 2) {

                    // 画像が端末サイズより大きい場合

                    BitmapFactory.Options factoryB = new BitmapFactory.Options();
                    float ratio;
                    if (wRatio > hRatio) {
                        ratio = hRatio;
                    } else {
                        ratio = wRatio;
                    }

                    int s = (int) Math.floor(ratio);
                    for (int i = 2; i <= s; i *= 2) {
                        factoryB.inSampleSize = i;
                    }

                    bmp = BitmapFactory.decodeFile(photoPath, factoryB);
                } else {
                    // 画像が端末より小さい場合

                    bmp = BitmapFactory.decodeFile(photoPath);
                }

                // 写真をプレビューに表示
                if(selectedPhotoButtonNo == 1){
                    ssPhotoNoteText.setVisibility(View.GONE);
                    photoImg.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
                }else if(selectedPhotoButtonNo == 2){
                    ssPhotoNoteText2.setVisibility(View.GONE);
                    photoImg2.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
                }else if(selectedPhotoButtonNo == 3){
                    ssPhotoNoteText3.setVisibility(View.GONE);
                    photoImg3.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
                }else if(selectedPhotoButtonNo == 4){
                    ssPhotoNoteText4.setVisibility(View.GONE);
                    photoImg4.setImageBitmap(bmp);
                    findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == RESULT_PICK_FILENAME_SELECT_MOVIE) {     // 動画選択後

            // Oldest movie route. The DATA path becomes the movie path and name, and the platform
            // makes a MINI_KIND thumbnail from it.
            if (intent != null) {

                String moviePath = "";          // 動画のfullPATH

                String[] columns = {MediaStore.Images.Media.DATA};  // データの種類指定
                Cursor cr;

                // URIから実データを取得
                Uri fileUri = intent.getData();

                // With no data URI, nothing changes.
                if(fileUri == null) return;

                cr = getContentResolver().query(fileUri, columns, null, null, null);

                // データから動画のfullPathを取得
                cr.moveToFirst();
                moviePath = cr.getString(cr.getColumnIndex(columns[0]));
                movieFileName = moviePath;
                movieFilePath = moviePath;

                // カーソルを閉じる
                cr.close();

                // サムネイル動画表示
                Bitmap video = ThumbnailUtils.createVideoThumbnail(moviePath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                movieImg.setImageBitmap(video);
                findViewById(R.id.ssMovieThumbLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.ssMovieNoteText).setVisibility(View.GONE);

            }
        }
    }

    private void reCreateThumb(String photoPath, int requestCode, boolean isMov) {

        // The path doubles as the file name, so the cache copy's extension later comes from the
        // path. requestCode here is a slot number, 1 to 4 for photos and any other value for the
        // movie, not an activity request code.
        String fileName = photoPath;

        if(requestCode == 1){
            photoFileName = fileName;
        }else if(requestCode == 2){
            photoFileName2 = fileName;
        }else if(requestCode == 3){
            photoFileName3 = fileName;
        }else if(requestCode == 4){
            photoFileName4 = fileName;
        }else{
            movieFileName = fileName;
        }

        // Photos are decoded from the file path. The movie branch builds its thumbnail from
        // movieFilePath rather than from the argument; both callers pass that same field.
        if(!isMov) {

            // 画像サイズ取得
            BitmapFactory.Options factory = new BitmapFactory.Options();
            factory.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(photoPath, factory);

            // Same subsampling as selectPhoto. In a 1020 by 1860 box, a 6000 by 8000 image gives
            // ratios 5.88 and 4.30, floor 4, so inSampleSize goes to 2 and then 4.
            float wRatio = (float) factory.outWidth / (float) (windowWidth - 60);
            float hRatio = (float) factory.outHeight / (float) (windowHeight - 60);
            boolean isLarge = wRatio > 2 && hRatio > 2;

            if (isLarge) {

                // writing bitmap to imageView
                BitmapFactory.Options factoryB = new BitmapFactory.Options();
                float ratio;
                if (wRatio > hRatio) {
                    ratio = hRatio;
                } else {
                    ratio = wRatio;
                }

                int s = (int) Math.floor(ratio);
                for (int i = 2; i <= s; i *= 2) {
                    factoryB.inSampleSize = i;
                }

                bmp = BitmapFactory.decodeFile(photoPath, factoryB);
                Log.v("image", "Sample Size: " + "1/" + factoryB.inSampleSize);
            } else {

                bmp = BitmapFactory.decodeFile(photoPath);
            }

            if(requestCode == 1) {
                ssPhotoNoteText.setVisibility(View.GONE);
                photoImg.setImageBitmap(bmp);
                findViewById(R.id.ssThumbLayout).setVisibility(View.VISIBLE);
            }else if(requestCode == 2) {
                ssPhotoNoteText2.setVisibility(View.GONE);
                photoImg2.setImageBitmap(bmp);
                findViewById(R.id.ssThumbLayout2).setVisibility(View.VISIBLE);
            }else if(requestCode == 3) {
                ssPhotoNoteText3.setVisibility(View.GONE);
                photoImg3.setImageBitmap(bmp);
                findViewById(R.id.ssThumbLayout3).setVisibility(View.VISIBLE);
            }else if(requestCode == 4) {
                ssPhotoNoteText4.setVisibility(View.GONE);
                photoImg4.setImageBitmap(bmp);
                findViewById(R.id.ssThumbLayout4).setVisibility(View.VISIBLE);
            }

        }else{

            // サムネイル動画表示
            Bitmap video = ThumbnailUtils.createVideoThumbnail(movieFilePath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            movieImg.setImageBitmap(video);
            findViewById(R.id.ssMovieThumbLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.ssMovieNoteText).setVisibility(View.GONE);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null layout means onCreate stopped at the network check, so keys pass through
        // untouched.
        if (subscriptionEndLayout == null) {
            return super.dispatchKeyEvent(event);
        }

        // キーダウンイベント
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // On key down, MENU is swallowed, every key is swallowed once the end screen shows,
            // and BACK asks before leaving. Key up events and other keys are handled as usual.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // MENU押下時は何もさせない
                return true;
            } else if(subscriptionEndLayout.getVisibility() == View.VISIBLE){
                // 応募完了後にはなにもさせない
                return true;
            }else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // BACK押下時はダイアログを表示
                dispHomeDialog.show();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant goes on to the gallery for the media type carried by the request code; a denial
        // does nothing.
        if (requestCode == REQUEST_PERMISSION_SELECT_PHOTO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // 写真選択
            pickFilenameFromGalleryPhoto();
        }else if(requestCode == REQUEST_PERMISSION_SELECT_MOVIE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // 動画選択
            pickFilenameFromGalleryMovie();
        }

    }

    @Override
    protected void onStart() {
        // mFirebaseAnalytics is set at the top of onCreate, before the network check, so it is
        // ready here even when onCreate returned early.
        super.onStart();

        /**
         * Firebase ANALYTICS
         */
        //画面名を登録する
        mFirebaseAnalytics.setCurrentScreen(this, "SubscriptionActivity", null);
    }

    boolean startActivitySafely(Intent intent) {
        // A missing handler for the intent is caught and ignored; the method returns false in both
        // cases.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }

}
