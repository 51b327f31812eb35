package com.jallaVia.main;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.bean.SubscriptionSurveyData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 次の投稿手続き画面表示のActivity
 *
 */
public class SubscriptionActivity extends RnbBaseActivity {

	private static final int DEFAULT_AGE = 30;
	private static final int REQUEST_PERMISSION_SELECT_MOVIE = 1;
	private static final int REQUEST_PERMISSION_SELECT_PHOTO = 3;
	private static final int RESULT_KOUKOKU_CODE = 10;
	private static final int RESULT_PICK_FILENAME_SELECT_MOVIE = 1;
	private static final int RESULT_PICK_FILENAME_SELECT_PHOTO = 3;

	private final boolean DEBUG = false;
	private final String TAG = "SubscriptionActivity";

	/**
	 * BLOOD_LIST and BLOOD_LIST_KEY are parallel: the label at index i is sent as the key at index
	 * i.
	 */
	final String[] BLOOD_LIST = new String[] { "A型", "B型", "AB型", "O型" };
	final String[] BLOOD_LIST_KEY = new String[] { "A", "B", "AB", "O" };
	/**
	 * SEX_LIST and SEX_LIST_KEY are parallel in the same way, so both must keep the same length
	 * and order.
	 */
	final String[] SEX_LIST = new String[] { "男性", "女性", "無回答" };
	final String[] SEX_LIST_KEY = new String[] { "0", "1", "2" };
	final String VISIBLE = "0";
	final String REQUIRE = "0";
	/**
	 * VIEW_ID and EDIT_VIEW_ID each hold 30 ids in numeric order, one per slot.
	 */
	final int[] VIEW_ID = new int[] { R.id.ids_view1, R.id.ids_view2, R.id.ids_view3, R.id.ids_view4,
			R.id.ids_view5, R.id.ids_view6, R.id.ids_view7, R.id.ids_view8, R.id.ids_view9, R.id.ids_view10,
			R.id.ids_view11, R.id.ids_view12, R.id.ids_view13, R.id.ids_view14, R.id.ids_view15, R.id.ids_view16,
			R.id.ids_view17, R.id.ids_view18, R.id.ids_view19, R.id.ids_view20, R.id.ids_view21, R.id.ids_view22,
			R.id.ids_view23, R.id.ids_view24, R.id.ids_view25, R.id.ids_view26, R.id.ids_view27, R.id.ids_view28,
			R.id.ids_view29, R.id.ids_view30 };
	final int[] EDIT_VIEW_ID = new int[] { R.id.ids_edit_view1, R.id.ids_edit_view2, R.id.ids_edit_view3,
			R.id.ids_edit_view4, R.id.ids_edit_view5, R.id.ids_edit_view6, R.id.ids_edit_view7, R.id.ids_edit_view8,
			R.id.ids_edit_view9, R.id.ids_edit_view10, R.id.ids_edit_view11, R.id.ids_edit_view12,
			R.id.ids_edit_view13, R.id.ids_edit_view14, R.id.ids_edit_view15, R.id.ids_edit_view16,
			R.id.ids_edit_view17, R.id.ids_edit_view18, R.id.ids_edit_view19, R.id.ids_edit_view20,
			R.id.ids_edit_view21, R.id.ids_edit_view22, R.id.ids_edit_view23, R.id.ids_edit_view24,
			R.id.ids_edit_view25, R.id.ids_edit_view26, R.id.ids_edit_view27, R.id.ids_edit_view28,
			R.id.ids_edit_view29, R.id.ids_edit_view30 };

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
	EditText cityText;// 都道府県・市区町村を示すテキスト

	String nameData;// 提出する名前
	String roomData; // 提出する建物名部屋番号
	String townData; // 提出する町名番地
	String cityData; // 提出する市区町村名
	String zipData; // 提出する郵便番号
	String mailData;// 提出するメール
	KeyValuePair prefPairSelect; // 都道府県
	KeyValuePair cityPairSelect; // 市区町村
	private String prefListStr;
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
	String presentName;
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
	LinearLayout customSurveyConfirmBase;
	JSONArray surveySendDataArray = new JSONArray();
	List<SubscriptionSurveyData> surveyList = new ArrayList<SubscriptionSurveyData>();
	String surveyTitle;
	float mDensity;
	DisplayMetrics metrics;
	int windowHeight;
	int windowWidth;
	boolean nextBtnDisable = false;

	AlertDialog.Builder dispHomeDialog;
	AlertDialog.Builder subscriptionErrDialog;
	String errMsg;
	boolean isErrr;
	boolean isFirstSetCity;
	boolean isFirstSetPref;

	// 各項目の表示・必須
	boolean isAgeDisp;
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
	String movieFilePath;
	String movieFilePathTmp;
	ImageView movieImg;
	EditText ssMovieTitleText;

	// 静止画
	String photoFileName;
	String photoFileName2;
	String photoFileName3;
	String photoFileName4;
	String photoFilePath;
	String photoFilePath2;
	String photoFilePath3;
	String photoFilePath4;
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
	int selectedPhotoButtonNo;
	private boolean use_pic;

	boolean uploading1; // アップロード中はロック
	boolean uploading2;
	boolean uploading3;
	boolean uploading4;

	boolean uploading4_movie; // 動画アップロード動作中はロック

	// AD関連
	private String mUseKoukoku; // 広告表示するかどうか
	private String mKoukokuTiming; // 広告展開する画面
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
	private List<EditText> mSurveyEditTextList;
	private List<CheckBox> mSurveyCheckBoxList;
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
	private boolean hasKoukokuFinished = false;

	private FirebaseAnalytics mFirebaseAnalytics;

	// 都道府県リスト取得用
	private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
	// 市区町村リスト取得用
	private ArrayList<String[]> mCityList = new ArrayList<String[]>();

	private InterstitialAd mInterstitialAd = null;

	// 写真・動画の選択
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> selectPhoto(uri));
	/**
	 * The launchers are registered as field initializers because registerForActivityResult must be
	 * called before the activity is started.
	 */
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> selectVideo(uri));
	/**
	 * The GetContent launchers hand their result to the same selectPhoto and selectVideo handlers
	 * as the photo-picker launchers.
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
		// Margin of 10 dp in pixels, rounded up. For example, a density of 2.625 gives 26.25,
		// which becomes 27 px.
		int space = (int) Math.ceil(10 * mDensity);
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			// 項目型の共通部分
			LinearLayout containerLayout = (LinearLayout) inflater.inflate(R.layout.survey_parent,
					customSurveyImputBase, false);
			// Both layouts are inflated without being attached. They join their bases only once
			// the item is known to be buildable.
			LinearLayout confirmLayout = (LinearLayout) inflater.inflate(R.layout.survey_parent,
					customSurveyConfirmBase, false);

			// 共通部分を取得
			int requireFlag = surveyObject.optInt("require_flg", 0);
			// A missing survey_type is read as 0, a single-line text item. Types 0 and 1 are text,
			// 2 is radio, 3 is check box and 4 is spinner.
			int findType = surveyObject.optInt("survey_type", 0);
			String title = surveyObject.optString("survey_text", "");

			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("require_flg", requireFlag);
			hash.put("survey_type", findType);
			hash.put("survey_text", title);

			if (findType != 0 && findType != 1) {
				// 選択式の項目（選択肢がない場合は作成しない）
				String questionDataStr = surveyObject.optString("question");
				// A missing "question" key gives an empty string, which fails to parse below and
				// ends in the server error dialog. A JSON null value comes back as the text
				// "null", so it is turned away here instead.
				if (questionDataStr == null || "null".equals(questionDataStr) == true) {
					return null;
				}

				JSONArray questionArray = new JSONArray(questionDataStr);
				if (questionArray.length() == 0) {
					return null;
				}
				int length = questionArray.length();

				// Both containers are attached only after the choices are known to exist, so an
				// item with no choices leaves no empty frame on either screen.
				customSurveyImputBase.addView(containerLayout);
				customSurveyConfirmBase.addView(confirmLayout);

				TextView titleTextView = (TextView) containerLayout.findViewById(R.id.partsSurveyTitle);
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
					// -1 means nothing was saved. It keeps every button unchecked when there is no
					// saved state.
					int savedInstanceState_radioid = -1;
					if (savedInstanceState != null) {
						savedInstanceState_radioid = savedInstanceState.getInt(saveKey);
					}
					for (int k = 0; k < length; k++) {
						JSONObject subObj = questionArray.getJSONObject(k);
						String radioTila = subObj.optString("question_text", "");
						// getInt throws when question_id is missing, which drops the whole item
						// into the catch below. The same applies to the check box and spinner
						// loops.
						int radioId = subObj.getInt("question_id");
						RadioButton button = new RadioButton(this);
						button.setText(radioTila);
						button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						// The tag carries question_id so the checked button can be mapped back to
						// its answer.
						button.setTag(radioId);
						// The RadioGroup needs each button to have its own id to keep only one
						// checked, so a generated id is set before the button is added.
						button.setId(View.generateViewId());
						// The saved choice is restored by question_id, not by position, so a
						// reordered choice list still checks the right button.
						if (savedInstanceState_radioid == radioId) {
							button.setChecked(true);
						}
						radioGroup.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

						TextView confirmView = new TextView(this);
						confirmView.setText(radioTila);
						confirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						confirmView.setGravity(Gravity.LEFT | Gravity.TOP);
						LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						parms.setMargins(space, space, space, 0);
						confirmLayout.addView(confirmView, parms);

						// Keyed by question_id, the same value as the button tag, so the confirm
						// text for the checked button can be found.
						confirmViewMap.put(radioId, confirmView);
					}
					containerLayout.addView(radioGroup);
					hash.put("radioGroup", radioGroup);
					hash.put("radioButtons_confirm", confirmViewMap);

				} else if (findType == 3) {
					// containerLayoutに上から順にセットする
					List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
					List<TextView> checkBoxConfirmList = new ArrayList<TextView>();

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
						checkBox.setTag(checkBoxId);
						// The saved list holds the question_ids of the boxes that were checked.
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
						// checkBoxList and checkBoxConfirmList are filled in the same order, so
						// index i in one matches index i in the other.
						checkBoxConfirmList.add(confirmTextView);
					}

					hash.put("checkBoxList", checkBoxList);
					hash.put("checkBoxList_confirm", checkBoxConfirmList);

				} else if (findType == 4) {
					LinearLayout spinnerLayout = (LinearLayout) inflater.inflate(R.layout.survey_parts_spinner,
							containerLayout, false);
					Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.partsSurveySp);
					PairAdapter adapterSub = new PairAdapter(this, R.layout.rnb_spinner);
					// The placeholder sits at position 0 with an empty key, so a real choice at
					// index k is shown at position k + 1.
					adapterSub.add(new KeyValuePair("", "選択してください"));

					String savedSpinnerSelected = "";
					if (savedInstanceState != null) {
						// This is null when the key was never saved. equals(null) is false, so the
						// placeholder stays selected.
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
							// For example, a saved id matching the third choice (k = 2) selects
							// position 3. If no id matches, the placeholder at position 0 stays
							// selected. With duplicate ids, the last match wins.
							selection = k + 1;
						}
					}

					adapterSub.setDropDownViewResource(R.layout.rnb_spinner_dropdown_multi);
					spinner.setAdapter(adapterSub);
					spinner.setSelection(selection);
					containerLayout.addView(spinnerLayout);

					// The spinner's confirm text is left empty here.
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
					// The key is absent when the item had no saved text, so the field is left
					// empty.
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
			// The hash always holds require_flg, survey_type and survey_text. The extra keys
			// depend on the type: "editText"/"confirmEditText" for 0 and 1,
			// "radioGroup"/"radioButtons_confirm" for 2, "checkBoxList"/"checkBoxList_confirm" for
			// 3, and "survey_sp"/"survey_sp_confirm" for 4.
			return hash;
		} catch (JSONException e) {
			// Any JSON parse or lookup failure shows the server error dialog and returns null, the
			// same result the caller gets for an item with no choices.
			showServerErrorDialog();
			Log.v(TAG, e.getMessage());
			return null;
		}
	}

}
