/*
 * Runs the screen where a user writes a message to a chosen program, attaches up to three photos,
 * or a video or a recording in the first slot, reviews it and sends it. onCreate binds three
 * stacked layouts (input, confirmation, end) and starts background downloads of prefecture, city
 * and program lists; their results fill the spinners and set the per-program required-field flags
 * and completion-screen values. The confirm button checks the form against those flags and copies
 * the values into the confirmation layout. The send button builds a JSON payload with
 * getMessageData and posts it with uploadMessageData; when files are attached, each one is copied
 * to the cache and uploaded by uploadPhoto, and setCompleted runs once all uploads succeed. The
 * photoFilePath fields, mFileType and the uploading flags tie picking, previewing and uploading
 * together, and part of this state is carried across recreation through the saved instance state.
 */
package com.jallaVia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.MessageProgramAdapter;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.ImageManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.MyMimeTypeUtils;
import com.jallaVia.util.SameSelectableSpinner;
import com.jallaVia.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends RnbBaseActivity {
	private final boolean DEBUG = false;
	private final String TAG = "MessageActivity";
	private final String SP_NAME = "DataSave";
	final String TV_DATA = "TV";
	final String RADIO_DATA = "R";

	/**
	 * Kind of the attachment in slot 1 only. A slot-1 photo pick sets it to IMAGE, a video pick to
	 * VIDEO and stopRecord to AUDIO; slots 2 and 3 are always handled as images. It chooses the
	 * preview branch, the confirmation preview, the metadata reading in getMessageData and the
	 * type name sent by uploadPhoto(1), and it is kept in the saved state.
	 */
	private RnbModel.FileType				mFileType = RnbModel.FileType.NONE;
	DisplayMetrics 							metrics;
	/**
	 * Slot (1 to 3) that the next picked photo goes into. The three photo buttons set it before
	 * the picker opens, and it is read when the result comes back, which can be after the activity
	 * is recreated, so it is kept in the saved state.
	 */
	int 									selectedPhotoButtonNo;
	/**
	 * Attachment location per slot. On Q and later these are content URI strings from the pickers;
	 * on older releases they are file paths read from the media DATA column; a finished recording
	 * puts a plain file path in slot 1. A null or blank value means the slot is empty, which
	 * drives validation, use_pic and which uploads run.
	 */
	String 									photoFilePath;
	String 									photoFilePath2;
	String 									photoFilePath3;
	/**
	 * Request codes for the pre-Q ACTION_PICK intents, checked in onActivityResult. They share
	 * values with the permission request codes below, which are matched in a separate callback.
	 */
	private final static int				REQUEST_PICK_FILENAME_SELECT_MOVIE 	= 1;
	private final static int				REQUEST_PICK_FILENAME_SELECT_PHOTO	= 3;
	int 									windowWidth;
	int 									windowHeight;
    AlertDialog.Builder 					messageErrDialog;
    String 									messageErr;
    AlertDialog.Builder 					dispHomeDialog;
	Boolean 								isError;

	/**
	 * Required-field flags for the chosen program. The program spinner listener rewrites them on
	 * each selection from the server's 'msg_require_*_flg' values, and the confirm button checks a
	 * field only while its flag is true.
	 */
	boolean requiredMail 				= false;
	boolean requiredTel 				= false;
	boolean requireName 				= false;
	boolean requireNickname 			= false;
	boolean requirePhoto 				= false;
	boolean requireSex 					= false;
	boolean requireAge 					= false;
	boolean requireZip 					= false;
	/**
	 * Despite its name, true means the confirm button may go ahead. It becomes true only after
	 * both area lists are parsed and the area spinners are built; while it is false, the confirm
	 * button shows the wait dialog instead of validating.
	 */
	boolean confBtnDisable 				= false;

	/**
	 * Parsed area lists as {code, name} pairs. Both must be non-empty before createMsgAreaSpinner
	 * builds the prefecture and city spinners.
	 */
	private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
	private ArrayList<String[]> mCityList = new ArrayList<String[]>();
	/**
	 * One String[5] per program from the server, in spinner order without the leading placeholder,
	 * so program spinner position n maps to entry n-1. Index 0 is the id sent as programId and
	 * saved as the draft program; index 1 is the name shown on the confirmation layout and stored
	 * in the history.
	 */
	List<String[]> 							msgProgramDataList = new ArrayList<String[]>();
	ScrollView 								scrollView;
	LinearLayout 							thumbLayout;
	LinearLayout 							thumbLayout2;
	LinearLayout 							thumbLayout3;
	LinearLayout 							messageContributionLayout;
	LinearLayout 							messageConfirmLayout;
	LinearLayout 							messageEndLayout;
	LinearLayout 							sendingLayout;
	LinearLayout 							completeLayout;
	LinearLayout 							msgDescriptionLayout;
	LinearLayout 							audioBtnLayout;
	TextView 								msgDescriptionText;
	TextView 								msgLink;
	String 									msgLinkUrlString;
	EditText								msgNameText;
	EditText								msgNicknameText;
	Spinner 								selectMsgPrefSpinner;
	PairAdapter								msgCityAdapter;
	Spinner 								selectMsgCitySpinner;
	EditText								msgCityText;
	EditText								msgTownText;
	EditText								msgRoomText;
	EditText								msgMessageText;
	EditText								msgMailText;
	EditText								msgTelText;
	EditText								msgZipText;
	Spinner 								selectMsgSexSpinner;
	Spinner 								selectMsgAgeSpinner;
	TextView 								pageTitle;
	EditText 								msgPhotoNoteText;
	EditText 								msgPhotoNoteText2;
	EditText 								msgPhotoNoteText3;
	EditText 								photoTitleText;
	EditText 								photoTitleText2;
	EditText 								photoTitleText3;
	private SameSelectableSpinner 	selectProgramSpinner;
	ImageView 								nameHissuIcon;
	ImageView 								nicknameHissuIcon;
	ImageView 								mailHissuIcon;
	ImageView 								telHissuIcon;
	ImageView 								photoHissuIcon;
	ImageView 								zipHissuIcon;
	ImageView 								sexHissuIcon;
	ImageView 								ageHissuIcon;
	private ImageView 						recordStartBtn;
	private ImageView 						recordStopBtn;
	private ImageView 						audioPlayBtn;
	private ImageView 						audioStopBtn;
	
	/**
	 * Photo picker launchers used on Tiramisu and later; each result goes to selectPhoto or
	 * selectVideo. They are created as field initializers because the Activity Result API requires
	 * registration before the activity is created.
	 */
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> {
				this.selectPhoto(uri);
			});
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), uri -> {
				this.selectVideo(uri);
			});
	ActivityResultLauncher<String> mGetPhotoContent;
	ActivityResultLauncher<String> mGetMovieContent;
	/**
	 * Registers the GetContent launchers that pickFilenameFromGalleryPhoto and
	 * pickFilenameFromGalleryMovie use on Q and later, also before creation as the result API
	 * requires. A cancelled pick delivers null, which selectPhoto and selectVideo ignore.
	 */
	public MessageActivity(){
		super();
		mGetPhotoContent = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
			@Override
			public void onActivityResult(Uri result) {
				selectPhoto(result);
			}
		});
		mGetMovieContent = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
			@Override
			public void onActivityResult(Uri result) {
				selectVideo(result);
			}
		});
	}
	
    /**
     * Request codes for runtime permission requests, dispatched in onRequestPermissionsResult. The
     * last two tell whether a granted audio permission should start or stop a recording.
     */
    private static final int REQUEST_PERMISSION_SELECT_MOVIE 	= 1;
    private static final int REQUEST_PERMISSION_SELECT_PHOTO 	= 3;
    private static final int REQUEST_PERMISSION_MEDIA_RECORDER 	= 4;
    private static final int REQUEST_PERMISSION_MEDIA_STOP 		= 5;

	/**
	 * Recording file name under the app files directory. Each new recording deletes and rewrites
	 * it, so only one audio attachment exists at a time.
	 */
	static final String fileName = "audio_file.wav";
	/**
	 * Age preselected when no usable birth date is stored. The age spinner shows it at position
	 * DEFAULT_AGE + 1 because its first entry is blank.
	 */
	private static final int DEFAULT_AGE = 30;
	
	private AlertDialog mNetWorkErrorDialog;
	
	private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Per-slot names. saveTempPhoto takes the text after their last dot as the extension of the
     * cached upload copy. Depending on how the file was picked they hold 'default.' plus a mapped
     * extension, a display name or a full file path.
     */
    String photoFileName;
    String photoFileName2;
    String photoFileName3;
    ImageView 	photoImg;
    ImageView 	photoImg2;
    ImageView 	photoImg3;
    CheckBox	msgCheckBox;
    /**
     * Cache paths of the copied attachments. saveTempPhoto writes them and uploadPhoto reads the
     * one for its slot.
     */
    String photoFilePathTmp;
    String photoFilePathTmp2;
    String photoFilePathTmp3;
    /**
     * Pending-upload flags, one per slot. uploadMessageData sets the flag of every filled slot
     * before any upload starts, and each successful uploadPhoto clears its own, so setCompleted
     * runs when the last one finishes.
     */
    private boolean uploading1;
    private boolean uploading2;
    private boolean uploading3;
    /**
     * Whether any slot holds an attachment. getMessageData sets it and the send button passes it
     * to uploadMessageData, which then either finishes at once or goes on to upload the files.
     */
    private boolean use_pic;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    /**
     * Raw JSON of the area lists, kept so a recreated activity can rebuild the spinners from saved
     * state without downloading again.
     */
    private String prefListStr;
    private String cityListStr;
    /**
     * True until setMsgCityList has applied the stored CITY_CODE once. It is saved in the instance
     * state so a rebuild after recreation does not put the stored city back over the user's
     * choice.
     */
    boolean isFirstSetCity;
    /**
     * Completion-screen title, image URL and link URL of the selected program. The program spinner
     * listener copies them on each selection and the send button reads them; an empty string hides
     * the title or the custom image.
     */
    private String mMsgCompTitle;
    private String mMsgCompLinkUrl;
    private String mMsgCompImg;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		initBottomNavigation(0, true);

		// Without a network the error dialog is shown and the rest of the setup is skipped,
		// leaving views and spinners unbound. dispatchKeyEvent and onSaveInstanceState check for
		// that, and the dialog's OK finishes the activity.
		if (!RnbModel.checkNetwork(this)) {
			showServerErrorDialog();
			return;
		}

		SharedPreferences pref = SpAppPref.getPref(this);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		windowWidth = displayMetrics.widthPixels;
		windowHeight = displayMetrics.heightPixels;
		
		isFirstSetCity = true;

		isError = false;

	    // Restores the target slot, the attachment paths and type, and the raw area JSON. A
	    // non-null list string makes onCreate rebuild the area spinners from it instead of
	    // downloading again.
	    if (savedInstanceState != null) {
			selectedPhotoButtonNo = savedInstanceState.getInt("MSG_SELECT_BTN_NO");

			photoFilePath = savedInstanceState.getString("MSG_FILEPATH1");
			photoFilePath2 = savedInstanceState.getString("MSG_FILEPATH2");
			photoFilePath3 = savedInstanceState.getString("MSG_FILEPATH3");
			try {
				mFileType = (RnbModel.FileType)savedInstanceState.getSerializable("MSG_FILE_TYPE");
			}catch(IllegalArgumentException e){
				mFileType = RnbModel.FileType.NONE;
			}

			prefListStr = savedInstanceState.getString("MSG_PREF_LIST", null);
			cityListStr = savedInstanceState.getString("MSG_CITY_LIST", null);
			isFirstSetCity = savedInstanceState.getBoolean("MSG_CITY_SET_FLAG");
	    }
		
	    //メッセージ投稿画面
		scrollView 					= (ScrollView) findViewById(R.id.messageScrollView);
		messageContributionLayout 	= (LinearLayout) findViewById(R.id.includeMessageContribution);
		messageConfirmLayout 		= (LinearLayout) findViewById(R.id.includeMessageConfirm);
		messageEndLayout 			= (LinearLayout) findViewById(R.id.includeMessageEnd);
		messageContributionLayout	.setVisibility(View.VISIBLE);
		messageConfirmLayout		.setVisibility(View.GONE);
		messageEndLayout 			.setVisibility(View.GONE);
		audioBtnLayout				= (LinearLayout) findViewById(R.id.msgAudioBtnGroup);

		msgDescriptionLayout = (LinearLayout) findViewById(R.id.msgDescriptionLayout);
		msgDescriptionText = (TextView) findViewById(R.id.msgDescriptionText);
		msgLink = (TextView) findViewById(R.id.msgLink);
		msgLink.setPaintFlags(msgLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		msgLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the program's link in the in-app web screen only when the selected program
				// supplied a non-empty URL. The program spinner listener sets that URL.
				if(!"".equals(msgLinkUrlString)  && msgLinkUrlString != null){
					Intent intent = new Intent(MessageActivity.this, WebMsgActivity.class);
					intent.putExtra("url", msgLinkUrlString);
					startActivity(intent);
				}

			}
		});
		
		//名前
		msgNameText = (EditText) findViewById(R.id.msgNameEdit);
		// The form is prefilled from profile values that getMessageData stores after a send, but
		// only when the save-user checkbox was ticked.
		String fullName = pref.getString("FULL_NAME", "");
		msgNameText.setText(fullName);
		nameHissuIcon = (ImageView) findViewById(R.id.msgNameHissu);
		
		//ニックネーム
		msgNicknameText = (EditText) findViewById(R.id.msgNickNameEdit);
		msgNicknameText.setText(pref.getString("CONTRIBUTION_NAME", ""));
		nicknameHissuIcon = (ImageView) findViewById(R.id.msgNicknameHissu);

		ScrollView scrollView = (ScrollView) findViewById(R.id.messageScrollView);
		
		//都道府県市区町
		selectMsgPrefSpinner = (Spinner) findViewById(R.id.msgPref);
		selectMsgCitySpinner = (Spinner) findViewById(R.id.msgCity);
		msgCityText = (EditText) findViewById(R.id.msgCityEdit);
		String cityName = pref.getString("CITY_NAME", "");
		msgCityText.setText(cityName);
		// A city typed into the free-text field before recreation replaces the stored one.
		if(savedInstanceState != null) {
			msgCityText.setText(savedInstanceState.getString("MSG_CITY_TEXT"));
		}
		
		msgTownText = (EditText) findViewById(R.id.msgTownEdit);
		msgTownText.setText(pref.getString("TOWN", ""));
		msgRoomText = (EditText) findViewById(R.id.msgRoomEdit);
		msgRoomText.setText(pref.getString("ROOM", ""));
		
		//メッセージ
		msgMessageText = (EditText) findViewById(R.id.msgMessageEdit);

		msgMessageText = (EditText) findViewById(R.id.msgMessageEdit);
		// Restores the draft written by the save button; setCompleted removes it after a
		// successful send.
		msgMessageText.setText(getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("saveMessage", ""));
		msgMessageText.setScroller(new Scroller(getApplicationContext()));
		msgMessageText.setVerticalScrollBarEnabled(true);
		
		//メール
		msgMailText = (EditText) findViewById(R.id.msgMailEdit);
		String mailAddress = pref.getString("MAIL_ADDRESS", "");
		msgMailText.setText(mailAddress);
		mailHissuIcon = (ImageView) findViewById(R.id.msgMailHissu);
		
		//写真メモ
		msgPhotoNoteText = (EditText) findViewById(R.id.msgPhotoNoteText);
		msgPhotoNoteText2 = (EditText) findViewById(R.id.msgPhotoNoteText2);
		msgPhotoNoteText3 = (EditText) findViewById(R.id.msgPhotoNoteText3);
		photoHissuIcon = (ImageView) findViewById(R.id.msgPhotoHissu);
		
		//電話
		msgTelText = (EditText) findViewById(R.id.msgTelEdit);
		msgTelText.setText(pref.getString("TEL_NUMBER", ""));
		telHissuIcon = (ImageView) findViewById(R.id.msgTelHissu);
		
		//郵便番号
		msgZipText = (EditText) findViewById(R.id.msgZipEdit);
		msgZipText.setText(pref.getString("ZIP_CODE", ""));
		zipHissuIcon = (ImageView) findViewById(R.id.msgZipHissu);
		
		//写真タイトル
		photoTitleText = (EditText) findViewById(R.id.photoTitleText);
		photoTitleText2 = (EditText) findViewById(R.id.photoTitleText2);
		photoTitleText3 = (EditText) findViewById(R.id.photoTitleText3);
		
		sexHissuIcon = (ImageView) findViewById(R.id.msgSexHissu);
		ageHissuIcon = (ImageView) findViewById(R.id.msgAgeHissu);
		
		//送信画面
		sendingLayout		= (LinearLayout) findViewById(R.id.msgSendingLayout);
		//送信完了
		completeLayout		= (LinearLayout) findViewById(R.id.msgCompleteLayout);

		pageTitle = (TextView) findViewById(R.id.pageTitleText);
		this.msgCheckBox = (CheckBox) this.findViewById(R.id.msgCheck);
		
		// Lets the outer ScrollView intercept touches again whenever the user touches it, which
		// undoes the block set by the message box listener below.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // 親ビューのタッチイベント横取りを許可する
	            msgMessageText.getParent().requestDisallowInterceptTouchEvent(false);
	            return false;
	        }
		});
		
		// Stops the outer ScrollView from taking the gesture, so the multi-line message box can
		// scroll its own text. Returning false keeps normal text editing.
		msgMessageText.setOnTouchListener(new View.OnTouchListener() {
			 @Override
			 public boolean onTouch( View v, MotionEvent event ) {
			  v.getParent().requestDisallowInterceptTouchEvent( true );
			  return false;
			 }
		});
		
		selectProgramSpinner = (SameSelectableSpinner) this.findViewById(R.id.msgProgramSp);
		
		//		ボタン
		((TextView)findViewById(R.id.msgSaveBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				SharedPreferences.Editor e = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
				e.putString("saveMessage", msgMessageText.getText().toString());
				Object selected = selectProgramSpinner.getSelectedItem();
				if(selected != null){
					// The selected item's text is treated as the spinner position, so position n
					// maps to msgProgramDataList entry n-1.
					int number = Integer.parseInt(selected.toString());
					if(number == 0){
						e.putString("saveProgramId", "");
					}else{
						e.putString("saveProgramId", msgProgramDataList.get(number-1)[0]);
					}
				}
				e.apply();
				
                showSaveMessagetDialog();

			}
		});
		
		// The extra photo slots appear one at a time. The first button reveals slot 2 and its own
		// successor, the second reveals slot 3, and each button hides itself.
		final TextView	addPhotoText = (TextView) findViewById(R.id.addPhotoButton1);
		final TextView	addPhotoText2 = (TextView) findViewById(R.id.addPhotoButton2);
		
		addPhotoText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
				addPhotoText2.setVisibility(View.VISIBLE);
				
			}
		});
		addPhotoText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
				
			}
		});

		((ImageView)findViewById(R.id.msgConfirmBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form is not validated, and the wait dialog shows instead, until both area
				// lists are ready or while the prefecture or city spinner has no selection.
				if(!confBtnDisable){
					showWaitDialog();
					return;	
				}

				KeyValuePair prefValue = (KeyValuePair) selectMsgPrefSpinner.getSelectedItem();
				KeyValuePair cityValue = (KeyValuePair) selectMsgCitySpinner.getSelectedItem();
				if (prefValue == null || cityValue == null) {
					showWaitDialog();
					return;	
				}
				//				キーボードを消す
				hideKeyboard();

				if(isError){
					return;
				}

				String town				= msgTownText.getText().toString();
				String room				= msgRoomText.getText().toString();

				String prefName			= prefValue.getValue();
				
				String cityName;
				// The city comes from the spinner while its container is visible, which happens
				// only for the default prefecture, and from the free-text field otherwise.
				if (((LinearLayout) findViewById(R.id.msgCitySpParent)).getVisibility()==View.VISIBLE) {
					cityName 			= cityValue.getValue();
				} else {
					cityName 			= msgCityText.getText().toString();
				}
				Object selectedProgram = selectProgramSpinner.getSelectedItem();
				if (selectedProgram == null) {
					showWaitDialog();
					return;
				}
				String selectProgramNumber = selectedProgram.toString();
				String message			= msgMessageText.getText().toString();

				StringBuilder sb		= new StringBuilder();

				// Each failed rule adds one message, with CRLF before every message but the first,
				// so all problems appear together in one dialog.
				if(requirePhoto && StringUtils.isEmptyTrm(photoFilePath) && StringUtils.isEmptyTrm(photoFilePath2)
						&& StringUtils.isEmptyTrm(photoFilePath3)){
					sb.append(getString(R.string.photograph_error));
				}

				String name				= msgNameText.getText().toString();
				String nickname			= msgNicknameText.getText().toString();
				String mailAddress		= msgMailText.getText().toString();
				String tel				= msgTelText.getText().toString();
				String zip				= msgZipText.getText().toString();
				
				KeyValuePair selectSex = (KeyValuePair) selectMsgSexSpinner.getSelectedItem();
				// The sex value is the label, so the blank first entry gives an empty string. The
				// age below uses the key, which is the number of years, or empty for the blank
				// entry.
				String sex 				= selectSex.getValue();
				
				KeyValuePair selectAge = (KeyValuePair) selectMsgAgeSpinner.getSelectedItem();
				String age				= selectAge.getKey();

				if(requireName && StringUtils.isEmptyTrm(name)){
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.name_error));
				}
				
				if(requireNickname && StringUtils.isEmptyTrm(nickname)){
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.nickname_error));
				}
				
				// The city spinner's placeholder label means no city was chosen. The free-text
				// path is caught by the emptiness check below instead.
				if("市町村".equals(cityName)){
					//市町村が未選択
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.unselected_city_error));
				}
				
				if(StringUtils.isEmptyTrm(cityName)){
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.not_input_city_error));
				}
				
				if(requiredMail){
					if (StringUtils.isEmptyTrm(mailAddress)){
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.not_input_mail_error));
					} else if (StringUtils.isInvalidMailAddress(mailAddress)){
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.mail_error));
					}
				}
				
				if(requiredTel){
					if (StringUtils.isEmptyTrm(tel)){
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.not_input_tel_error));
					} else if (!tel.matches("[0-9-]+")) {
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.contribution_phone_error));
					}
				}

				if (requireSex && StringUtils.isEmptyTrm(sex)) {
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.subscription_sex_error));
				}
				
				if(requireAge){
					if (StringUtils.isEmptyTrm(age)){
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.not_input_age_error));
					} else if (!age.matches("[0-9]+")) {
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.contribution_age_error));
					}
				}
				
				if(requireZip){
					if (StringUtils.isEmptyTrm(zip)){
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.not_input_zip_error));
					} else if (!zip.matches("^[0-9]{7}$")) {
						if(sb.length() > 0){
							sb.append("\r\n");
						}
						sb.append(getString(R.string.contribution_zip_error));
					}
				}

				// Position 0 is the placeholder entry, so no program was chosen.
				if("0".equals(selectProgramNumber)){
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.msg_program_error));
				}

				if (StringUtils.isEmptyTrm(message)) {
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.msg_message_error));
				}

				if(!msgCheckBox.isChecked()) {
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append(getString(R.string.contribution_unselected_checkbox_error));
				}
				
				// A recording still in progress blocks confirmation, because the audio file is
				// attached only when stopRecord runs.
				if(mRecorder != null) {
					if(sb.length() > 0){
						sb.append("\r\n");
					}
					sb.append("録音を停止してください。");
				}

				// messageErr is set before the dialog builder is made, because
				// createMessageAlertDialog reads it.
				if (sb.length() > 0) {
					messageErr = sb.toString();
					createMessageAlertDialog();
					messageErrDialog.show();
				} else {

                    LinearLayout lv5  = (LinearLayout)findViewById(R.id.confirmMsgPhotoThumbLayout);   //写真サムネイル
                    final ImageView iv5  = (ImageView)findViewById(R.id.confirmMsgPhotoImage);            //写真・動画サムネイル
                    final LinearLayout confirmAudioBtnLayout = (LinearLayout) findViewById(R.id.confirmAudioBtnGroup);
                    // Slot 1 shows the image or video preview already on the input form, or, for
                    // audio, the playback buttons in place of an image.
                    if(!StringUtils.isEmptyTrm(photoFilePath) && (mFileType==RnbModel.FileType.IMAGE || mFileType==RnbModel.FileType.VIDEO) ){
                        iv5.setImageDrawable(photoImg.getDrawable());
                        lv5.setVisibility(View.VISIBLE);

                        TextView photoTitletv  = (TextView)findViewById(R.id.confirmPhotoTitle);
                        photoTitletv.setText(photoTitleText.getText().toString());
                        iv5.setVisibility(View.VISIBLE);
                        confirmAudioBtnLayout.setVisibility(View.GONE);
                    }else if (!StringUtils.isEmptyTrm(photoFilePath) && mFileType==RnbModel.FileType.AUDIO){
                    	lv5.setVisibility(View.VISIBLE);
                        iv5.setVisibility(View.GONE);
                        confirmAudioBtnLayout.setVisibility(View.VISIBLE);
                    }else{
                        lv5.setVisibility(View.GONE);
                    }

                    LinearLayout lv7  = (LinearLayout)findViewById(R.id.confirmMsgPhotoThumbLayout2);   //写真サムネイル2枚目
                    if(!StringUtils.isEmptyTrm(photoFilePath2)){
                        ImageView iv7  = (ImageView)findViewById(R.id.confirmMsgPhotoImage2);
                        iv7.setImageDrawable(photoImg2.getDrawable());
                        lv7.setVisibility(View.VISIBLE);

                        TextView photoTitletv2  = (TextView)findViewById(R.id.confirmPhotoTitle2);
                        photoTitletv2.setText(photoTitleText2.getText().toString());
                    }else{
                        lv7.setVisibility(View.GONE);
                    }

                    LinearLayout lv8  = (LinearLayout)findViewById(R.id.confirmMsgPhotoThumbLayout3);   //写真サムネイル3枚目
                    if(!StringUtils.isEmptyTrm(photoFilePath3)){
                        ImageView iv8  = (ImageView)findViewById(R.id.confirmMsgPhotoImage3);
                        iv8.setImageDrawable(photoImg3.getDrawable());
                        lv8.setVisibility(View.VISIBLE);

                        TextView photoTitletv3  = (TextView)findViewById(R.id.confirmPhotoTitle3);
                        photoTitletv3.setText(photoTitleText3.getText().toString());
                    }else{
                        lv8.setVisibility(View.GONE);
                    }


                    //						確認画面への値のセット
					((TextView)findViewById(R.id.confirmMsgNameEdit)).setText(name);	//名前
					
					if (!StringUtils.isEmptyTrm(nickname)) {
						((TextView) findViewById(R.id.confirmMsgNicknameEdit)).setText(nickname);    //ニックネーム
					}

					// The address joins prefecture, city, town and room with no separator; the
					// room is added only when it is not empty.
					TextView area = (TextView) findViewById(R.id.confirmMsgAreaEdit);
					StringBuilder areaStr = new StringBuilder();
					areaStr.append(prefName);
					areaStr.append(cityName);
					areaStr.append(town);
					if (!"".equals(room)) {
						areaStr.append(room);
					}
					area.setText(areaStr.toString());

					((TextView)findViewById(R.id.confirmMsgMailEdit)).setText(mailAddress);	//メール
					((TextView)findViewById(R.id.confirmMsgTelEdit)).setText(tel);			//電話番号
					
					//性別
					((TextView)findViewById(R.id.confirmMsgSex)).setText(sex);
					
					((TextView)findViewById(R.id.confirmMsgAge)).setText(selectAge.getValue());
					
					((TextView) findViewById(R.id.confirmMsgZipEdit)).setText(zip);    //郵便番号

                    // Validation has already rejected position 0, so selectNum-1 is a valid index
                    // into msgProgramDataList.
                    int selectNum = Integer.valueOf(selectProgramNumber);
                    //						番組名
					TextView programName = (TextView)findViewById(R.id.confirmMsgProgramEdit);
                    String program = msgProgramDataList.get(selectNum-1)[1];

                    programName.setText(program);
	
					((TextView)findViewById(R.id.confirmMsgMessageEdit)).setText(message);	//メッセージ
					
					mFirebaseAnalytics.logEvent("rnb_msg_input_next", new Bundle());
					
					// The confirmation layout replaces the input layout, and the scroll goes back
					// to the top so the review starts at its beginning.
					messageContributionLayout.setVisibility(View.GONE);
					messageConfirmLayout.setVisibility(View.VISIBLE);

					scrollView.scrollTo(0, 0);
				}
			
			}
		});

		//      投稿修正ボタン
		((ImageView)findViewById(R.id.msgModifyBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_msg_confirm_edit", new Bundle());
				hideKeyboard();
				messageConfirmLayout.setVisibility(View.GONE);
				messageContributionLayout.setVisibility(View.VISIBLE);

			}
		});

		//      投稿送信ボタン
		((ImageView)findViewById(R.id.msgFixBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("rnb_msg_confirm_next", new Bundle());
				hideKeyboard();
				// The end layout with its sending indicator appears before the upload starts. If a
				// send step fails, uploadMessageData or uploadPhoto put the confirmation layout
				// back and show an error dialog.
				pageTitle.setText("投稿内容送信中");

				sendingLayout.setVisibility(View.VISIBLE);
				// The header back button is hidden and the bottom navigation removed while
				// sending; the failure paths show the navigation again.
				findViewById(R.id.btnHeaderBack).setVisibility(View.INVISIBLE);
				
				mFirebaseAnalytics.logEvent("rnb_msg_end", new Bundle());
				
				messageConfirmLayout.setVisibility(View.GONE);
				messageEndLayout.setVisibility(View.VISIBLE);
				
				hideBottomNavigation();
				
				TextView tvCompTitle = (TextView)findViewById(R.id.msgCompleteTitle);
				ImageView ivCompImageDefault = (ImageView)findViewById(R.id.msgCompleteImgDefault);
				ImageView ivCompImageCustom = (ImageView)findViewById(R.id.msgCompleteImgCustom);
				
				// The completion title and custom image come from the selected program. An empty
				// value hides the title or shows the default image, and the custom image opens a
				// link only when a link URL was given.
				if(!"".equals(mMsgCompTitle)){
					tvCompTitle.setText(mMsgCompTitle);
					tvCompTitle.setVisibility(View.VISIBLE);
				}else{
					tvCompTitle.setVisibility(View.GONE);
				}
				
				if(!"".equals(mMsgCompImg)){
					new ImageManager(ivCompImageCustom).execute(mMsgCompImg);
					ivCompImageCustom.setVisibility(View.VISIBLE);
					ivCompImageDefault.setVisibility(View.GONE);
					if(!"".equals(mMsgCompLinkUrl)){
						ivCompImageCustom.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse(mMsgCompLinkUrl);
						        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						        startActivitySafely(intent);
							}
						});						
					}else{
						ivCompImageCustom.setOnClickListener(null);
					}
				}else{
					ivCompImageCustom.setVisibility(View.GONE);
					ivCompImageDefault.setVisibility(View.VISIBLE);
				}
				// getMessageData runs first and sets use_pic, whose value is then handed to the
				// upload.
				uploadMessageData(getMessageData(), use_pic);
			}
		});
		
		//		戻る
		((ImageView)findViewById(R.id.msgEndBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageEndLayout.setVisibility(View.GONE);
				finish();
			}
		});
		
		((ImageView)findViewById(R.id.msgBtnMovieSelect)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A video always goes into slot 1, and selectedPhotoButtonNo is not changed here.
				checkStoragePermission(REQUEST_PERMISSION_SELECT_MOVIE);
			}
		});
		photoImg = (ImageView)findViewById(R.id.msgImage);
		thumbLayout = (LinearLayout) findViewById(R.id.msgThumbLayout);
		thumbLayout.setVisibility(View.GONE);
		
		((ImageView)findViewById(R.id.msgBtnPhotoSelect)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each photo button records its slot before access is checked, so the result lands
				// in the matching slot even when it comes through the permission callback.
				selectedPhotoButtonNo = 1;
				checkStoragePermission(REQUEST_PERMISSION_SELECT_PHOTO);
			}
		});
		
		photoImg2 = (ImageView)findViewById(R.id.msgImage2);
		thumbLayout2 = (LinearLayout) findViewById(R.id.msgThumbLayout2);
		thumbLayout2.setVisibility(View.GONE);
		((ImageView)findViewById(R.id.msgBtnPhotoSelect2)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 2;
				checkStoragePermission(REQUEST_PERMISSION_SELECT_PHOTO);
			}
		});
		
		photoImg3 = (ImageView)findViewById(R.id.msgImage3);
		thumbLayout3 = (LinearLayout) findViewById(R.id.msgThumbLayout3);
		thumbLayout3.setVisibility(View.GONE);
		((ImageView)findViewById(R.id.msgBtnPhotoSelect3)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPhotoButtonNo = 3;
				checkStoragePermission(REQUEST_PERMISSION_SELECT_PHOTO);
			}
		});
		
		//アクセス許可を求める。 
		recordStartBtn = (ImageView) findViewById(R.id.msgBtnAudioRecordStart);
		// Both record buttons go through the permission check. It calls startRecord or stopRecord
		// directly when access is already granted, or after the user grants it.
		recordStartBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRecordAudioPermission(REQUEST_PERMISSION_MEDIA_RECORDER);  
			}
		});
		recordStopBtn = (ImageView) findViewById(R.id.msgBtnAudioRecordStop);
		recordStopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRecordAudioPermission(REQUEST_PERMISSION_MEDIA_STOP);  
			}
		});
		
		audioPlayBtn = (ImageView) findViewById(R.id.btnAudioPlay);
		audioPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlay();
			}
		});
		audioStopBtn = (ImageView) findViewById(R.id.btnAudioStop);
		audioStopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlay();
			}
		});
		
		createHomeAlertDialog();

		// With no saved JSON the lists are downloaded; otherwise they are rebuilt from the saved
		// strings. confBtnDisable stays false until both lists are ready.
		if(prefListStr == null){
			confBtnDisable = false;
			loadPrefData(savedInstanceState);
		}else{
			makePrefList(prefListStr, savedInstanceState);
		}
		if(cityListStr == null){
			confBtnDisable = false;
			loadCityData(savedInstanceState);
		}else{
			makeCityList(cityListStr, savedInstanceState);
		}
        // The program list is always downloaded again. Its listener sets the required-field flags
        // and the completion-screen values.
        createProgramSpinner(savedInstanceState); //番組一覧取得
		createSexSpinner();
		createAgeSpinner();
		// The header back button asks before leaving, as the hardware back key does in
		// dispatchKeyEvent.
		findViewById(R.id.btnHeaderBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispHomeDialog.show();
			}
		});

//		投稿履歴
		((TextView)findViewById(R.id.msgHistoryBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ScrollView scroll = (ScrollView) findViewById(R.id.msgHistoryScroll);
				scroll.scrollTo(0, 0);

				findViewById(R.id.msgHistoryBg).setVisibility(View.VISIBLE);
			}
		});
		
		((ImageView)findViewById(R.id.msgHistoryClose)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.msgHistoryBg).setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {

		// Saves what onCreate and the spinner builders read back: raw list JSON, spinner
		// positions, the typed city, the target slot, the attachment paths and the file type.
		if (outState == null) {
			return;
		}
		super.onSaveInstanceState(outState);

		if(prefListStr != null){
			outState.putString("MSG_PREF_LIST", prefListStr);
		}
		if(cityListStr != null){
			outState.putString("MSG_CITY_LIST", cityListStr);
		}
		outState.putBoolean("MSG_CITY_SET_FLAG", isFirstSetCity);
		// If onCreate stopped at the network check, the views were never bound, so only the list
		// data and the city flag are saved.
		if (selectProgramSpinner == null) {
			return;
		}
		
		outState.putInt("MSG_PROGRAM_NAME",selectProgramSpinner.getSelectedItemPosition());
		outState.putInt("MSG_PREF_CODE",selectMsgPrefSpinner.getSelectedItemPosition());
		outState.putInt("MSG_CITY_CODE",selectMsgCitySpinner.getSelectedItemPosition());
		outState.putString("MSG_CITY_TEXT", msgCityText.getText().toString());

		outState.putInt("MSG_SELECT_BTN_NO",selectedPhotoButtonNo);
		
		outState.putString("MSG_FILEPATH1", photoFilePath);
		outState.putString("MSG_FILEPATH2", photoFilePath2);
		outState.putString("MSG_FILEPATH3", photoFilePath3);
		
		outState.putSerializable("MSG_FILE_TYPE",mFileType);

		outState.putString("MSG_FILE_MEMO1", msgPhotoNoteText.getText().toString());
		outState.putString("MSG_FILE_MEMO2", msgPhotoNoteText2.getText().toString());
		outState.putString("MSG_FILE_MEMO3", msgPhotoNoteText3.getText().toString());
	}
	
//	投稿履歴の一覧を表示する
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences pref = SpAppPref.getPref(this);
	
		// The five most recent sends are kept in numbered preference keys, with 1 the newest,
		// written by setCompleted. Each non-empty entry reveals its row, and the history button
		// appears once entry 1 has a message.
		String sentMessage1 		= pref.getString("sentMessage1", "");
		String sentMessage2 		= pref.getString("sentMessage2", "");
		String sentMessage3 		= pref.getString("sentMessage3", "");
		String sentMessage4 		= pref.getString("sentMessage4", "");
		String sentMessage5 		= pref.getString("sentMessage5", "");
		
		String sentMessageDate1 	= pref.getString("sentDate1", "");
		String sentMessageDate2 	= pref.getString("sentDate2", "");
		String sentMessageDate3 	= pref.getString("sentDate3", "");
		String sentMessageDate4 	= pref.getString("sentDate4", "");
		String sentMessageDate5 	= pref.getString("sentDate5", "");
		
		String sentProgram1 		= pref.getString("sentProgram1", "");
		String sentProgram2			= pref.getString("sentProgram2", "");
		String sentProgram3 		= pref.getString("sentProgram3", "");
		String sentProgram4 		= pref.getString("sentProgram4", "");
		String sentProgram5 		= pref.getString("sentProgram5", "");
		
		TextView msgHistoryBtn = (TextView)findViewById(R.id.msgHistoryBtn);
		
		if(!"".equals(sentMessage1)){
			msgHistoryBtn.setVisibility(View.VISIBLE);
			
			TextView sentMessage 		= (TextView)findViewById(R.id.msgHistoryMsg1);
			TextView sentMessageDate    = (TextView)findViewById(R.id.msgHistoryDate1);
			TextView sentProgram    	= (TextView)findViewById(R.id.msg_historyProgram1);
			
			sentMessage					.setText(sentMessage1);
			sentMessageDate				.setText(sentMessageDate1);
			sentProgram					.setText(sentProgram1);
		}
		if(!"".equals(sentMessage2)){
			findViewById(R.id.msgHistory2).setVisibility(View.VISIBLE);
		
			TextView sentMessage 		= (TextView)findViewById(R.id.msgHistoryMsg2);
			TextView sentMessageDate    = (TextView)findViewById(R.id.msgHistoryDate2);
			TextView sentProgram    	= (TextView)findViewById(R.id.msg_historyProgram2);

			sentMessage		.setText(sentMessage2);
			sentMessageDate	.setText(sentMessageDate2);
			sentProgram		.setText(sentProgram2);
		}
		if(!"".equals(sentMessage3)){
			findViewById(R.id.msgHistory3).setVisibility(View.VISIBLE);
			
			TextView sentMessage 		= (TextView)findViewById(R.id.msgHistoryMsg3);
			TextView sentMessageDate    = (TextView)findViewById(R.id.msgHistoryDate3);
			TextView sentProgram    	= (TextView)findViewById(R.id.msg_historyProgram3);

			sentMessage			.setText(sentMessage3);
			sentMessageDate		.setText(sentMessageDate3);
			sentProgram			.setText(sentProgram3);
		}
		if(!"".equals(sentMessage4)){
			findViewById(R.id.msgHistory4).setVisibility(View.VISIBLE);
			
			TextView sentMessage 		= (TextView)findViewById(R.id.msgHistoryMsg4);
			TextView sentMessageDate    = (TextView)findViewById(R.id.msgHistoryDate4);
			TextView sentProgram    	= (TextView)findViewById(R.id.msg_historyProgram4);

			sentMessage			.setText(sentMessage4);
			sentMessageDate		.setText(sentMessageDate4);
			sentProgram			.setText(sentProgram4);
		}
		if(!"".equals(sentMessage5)){
			findViewById(R.id.msgHistory5).setVisibility(View.VISIBLE);
			
			TextView sentMessage 		= (TextView)findViewById(R.id.msgHistoryMsg5);
			TextView sentMessageDate    = (TextView)findViewById(R.id.msgHistoryDate5);
			TextView sentProgram    	= (TextView)findViewById(R.id.msg_historyProgram5);

			sentMessage			.setText(sentMessage5);
			sentMessageDate		.setText(sentMessageDate5);
			sentProgram			.setText(sentProgram5);
		}

		// Below Q the previews are rebuilt from file paths whenever their layouts are hidden, as
		// after recreation. Slot 1 audio only gets the attached note, and restoring slot 2 or 3
		// also reveals its layout and moves the add-photo buttons on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (photoFilePath != null && findViewById(R.id.msgThumbLayout).getVisibility() == View.GONE) {
				if (mFileType != RnbModel.FileType.AUDIO && mFileType != RnbModel.FileType.NONE) {
					reCreateThumb(photoFilePath, 1, mFileType);
				} else {
					if (mFileType == RnbModel.FileType.AUDIO) {
						msgPhotoNoteText.setVisibility(View.VISIBLE);
						msgPhotoNoteText.setText("音声が添付されました。");
					}
				}
			}

			if (photoFilePath2 != null && findViewById(R.id.msgThumbLayout2).getVisibility() == View.GONE) {
				reCreateThumb(photoFilePath2, 2, RnbModel.FileType.IMAGE);

				findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
				findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
				findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
			}

			if (photoFilePath3 != null && findViewById(R.id.msgThumbLayout3).getVisibility() == View.GONE) {
				reCreateThumb(photoFilePath3, 3, RnbModel.FileType.IMAGE);

				findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
				findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * サムネイルを再作成する
	 * @param filePath ファイルパス
	 * @param btnNo 選択したボタンの番号
	 * @param type ファイル種別
	 */
	private void reCreateThumb(String filePath, int btnNo, RnbModel.FileType type){
		// Rebuilds one slot's preview from a file path after recreation. The path also becomes the
		// slot's name so saveTempPhoto can take its extension. Images are decoded with
		// down-sampling; any other type is treated as video and always fills slot 1.
		if(btnNo == 1){
			photoFileName = filePath;
		}else if(btnNo == 2){
			photoFileName2 = filePath;
		}else if(btnNo == 3){
			photoFileName3 = filePath;
		}

		if(type == RnbModel.FileType.IMAGE) {
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, outOptions);

			// Ratios of the image to the window minus a 60 px margin; the image is down-sampled
			// only when both ratios exceed 2.
			float wratio = outOptions.outWidth / (float)(windowWidth-60);
			float hratio = outOptions.outHeight / (float)(windowHeight-60);

			Bitmap bitmap = null;
			
			if(wratio > 2 && hratio > 2){
				BitmapFactory.Options optionRes;

				// 縦横ともに2倍以上縮小する場合は、2のべき乗で間引いて読み込む
				optionRes = new BitmapFactory.Options();
				// inSampleSize becomes the largest power of two not above the floored smaller
				// ratio. For a 6000x8000 image on a 1080x1920 window the ratios are 5.88 and 4.30,
				// floored to 4; the loop sets 2, then 4, and stops at 8, so the image loads at a
				// quarter of its size.
				int optRtmp = (int) Math.floor(wratio > hratio ? hratio : wratio);
				for (int i = 2; i <= optRtmp; i *= 2) {
					optionRes.inSampleSize = i;
				}

				bitmap = BitmapFactory.decodeFile(filePath, optionRes);
				Log.v("image", "Sample Size: 1/" + optionRes.inSampleSize);
			}else{
				bitmap = BitmapFactory.decodeFile(filePath);
			}

			if(btnNo == 1){
				msgPhotoNoteText.setVisibility(View.GONE);
				photoImg.setImageBitmap(bitmap);
				thumbLayout.setVisibility(View.VISIBLE);
			}else if(btnNo == 2){
				msgPhotoNoteText2.setVisibility(View.GONE);
				photoImg2.setImageBitmap(bitmap);
				thumbLayout2.setVisibility(View.VISIBLE);
			}else if(btnNo == 3){
				msgPhotoNoteText3.setVisibility(View.GONE);
				photoImg3.setImageBitmap(bitmap);
				thumbLayout3.setVisibility(View.VISIBLE);
			}

		}else{
			// ThumbnailUtils.createVideoThumbnail takes a file path, so this branch works on the
			// file paths that exist below Q.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(photoFilePath,
					MediaStore.Images.Thumbnails.MINI_KIND);
			msgPhotoNoteText.setVisibility(View.GONE);
			photoImg.setImageBitmap(thumb);
			thumbLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 読込中待ちダイアログ
	 */
	private void showWaitDialog() {
		// Shown when the user acts before the area or program data have loaded; OK only dismisses
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("現在読込中です。しばらくお待ちください。");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
        });
        AlertDialog alert = builder.create();
        alert.show();
	}

	private void showServerErrorDialog() {
		// Several loaders can fail at once, so no second error dialog is stacked while one is
		// showing. OK closes the activity, since the form cannot work without the server data.
		if (mNetWorkErrorDialog != null){
			if (mNetWorkErrorDialog.isShowing()){
				return;
			}
		}		

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		finish();
        	}
        });
        mNetWorkErrorDialog = builder.create();
        mNetWorkErrorDialog.show();
	}
	
	/**
	 * メッセージ文保存ダイアログ
	 */
	private void showSaveMessagetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_save_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Prepares the validation error dialog from messageErr; the caller shows it.
	 */
	private void createMessageAlertDialog(){
	    // アラートの画面生成
	    messageErrDialog = new AlertDialog.Builder(this);

	    messageErrDialog.setMessage(messageErr);

	    messageErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        //OKボタンが押されたときの処理
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    });

	    messageErrDialog.create();
	}
	
	/**
	 * Confirmation before leaving the form, used by the header back button and the back key. OK
	 * logs which layout the user left from (input or confirmation) and finishes; cancel keeps the
	 * form.
	 */
	private void createHomeAlertDialog(){
	    // アラートの画面生成
		dispHomeDialog = new AlertDialog.Builder(this);
		dispHomeDialog.setTitle(R.string.alert_title_msg_backhome);

		dispHomeDialog.setMessage(R.string.backhome_alert_msg_no_save);

		dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        //OKボタンが押されたときの処理
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	if(messageContributionLayout.getVisibility() == View.VISIBLE){
	        		mFirebaseAnalytics.logEvent("rnb_msg_input_prev", new Bundle());
	        	}else if(messageConfirmLayout.getVisibility() == View.VISIBLE){
	        		mFirebaseAnalytics.logEvent("rnb_msg_confirm_prev", new Bundle());
	        	}
	            finish();
	        }
	    });
		dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        //キャンセルボタンが押されたときの処理
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    });
		dispHomeDialog.create();
	}
	
	/**
	 * General send failure notice. The callers have already put the confirmation layout back
	 * before showing it.
	 */
	private void showSendErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title_error);
        builder.setMessage(R.string.alert_message_sending_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Hides the soft keyboard only when some view has focus, because its window token is needed.
	 */
	private void hideKeyboard(){
		if(getCurrentFocus()!=null){
			InputMethodManager imManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}

	/**
	 * Starts or stops recording when access is already granted, otherwise asks for it with the
	 * matching request code. Tiramisu and later also ask for READ_MEDIA_AUDIO together with
	 * RECORD_AUDIO.
	 */
	private void checkRecordAudioPermission(final int id) {
		
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
    		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
    		&& ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
    			if(id == REQUEST_PERMISSION_MEDIA_RECORDER) {
    				startRecord();
    			}else if(id == REQUEST_PERMISSION_MEDIA_STOP) {
    				stopRecord();
    			}
    		}else{
    			if(id == REQUEST_PERMISSION_MEDIA_RECORDER) {
    				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO }, REQUEST_PERMISSION_MEDIA_RECORDER);
    			}else if(id == REQUEST_PERMISSION_MEDIA_STOP) {
    				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO }, REQUEST_PERMISSION_MEDIA_STOP);
    			}
    		}
    	}else{
    		if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
    			if(id == REQUEST_PERMISSION_MEDIA_RECORDER) {
    				startRecord();
    			}else if(id == REQUEST_PERMISSION_MEDIA_STOP) {
    				stopRecord();
    			}
    		}else{
    			if(id == REQUEST_PERMISSION_MEDIA_RECORDER) {
    				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_PERMISSION_MEDIA_RECORDER);
    			}else if(id == REQUEST_PERMISSION_MEDIA_STOP) {
    				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_PERMISSION_MEDIA_STOP);
    			}
    		}
    	}
	}

	/**
	 * On Tiramisu and later the photo picker is used, which needs no storage permission. Older
	 * releases need READ_EXTERNAL_STORAGE before the gallery pick.
	 */
	private void checkStoragePermission(final int id) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			// A device without the photo picker gets only a toast, and no picker opens.
			if(!ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getApplicationContext())){
				Toast.makeText(this, "この端末によるファイル選択(Photo Picker)はご利用できません。", Toast.LENGTH_SHORT).show();
			}else{
				if(id == REQUEST_PERMISSION_SELECT_MOVIE) {
					photoPickerLauncherVideo.launch(new PickVisualMediaRequest.Builder().setMediaType(
							ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
				}else if(id == REQUEST_PERMISSION_SELECT_PHOTO) {
					photoPickerLauncherImage.launch(new PickVisualMediaRequest.Builder().setMediaType(
							ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
				}
			}
    	}else{
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
				if(id == REQUEST_PERMISSION_SELECT_MOVIE) {
					pickFilenameFromGalleryMovie();
				}else if(id == REQUEST_PERMISSION_SELECT_PHOTO) {
					pickFilenameFromGalleryPhoto();
				}
			}else{
				if(id == REQUEST_PERMISSION_SELECT_MOVIE) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_PERMISSION_SELECT_MOVIE);
				}else if(id == REQUEST_PERMISSION_SELECT_PHOTO) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_PERMISSION_SELECT_PHOTO);
				}
			}
    	}
	}

	/**
	 * Only grantResults[0] is examined, so for the two-permission audio request the action goes
	 * ahead when the first listed permission is granted. A denial does nothing.
	 */
	@Override  
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  
	{  
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch(requestCode){
				case REQUEST_PERMISSION_SELECT_MOVIE  : pickFilenameFromGalleryMovie();break;
				case REQUEST_PERMISSION_SELECT_PHOTO  : pickFilenameFromGalleryPhoto();break;
				case REQUEST_PERMISSION_MEDIA_RECORDER  : startRecord();break;
				case REQUEST_PERMISSION_MEDIA_STOP  : stopRecord();break;
			}
		}
	}  

	/**
	 * Handles a picked image URI for the target slot. The URI string becomes the slot path, the
	 * name comes from the MIME type or the display name, and the image is decoded with
	 * down-sampling into the slot's preview. A null URI, as from a cancelled pick, does nothing.
	 */
	private void selectPhoto(Uri uri) {
		if (uri != null) {
			String[] filePathColumn = { 
				MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.MIME_TYPE
			};
			
			Log.d("filePathColumn-length", String.valueOf(filePathColumn.length));
			Cursor cursor = getContentResolver().query(uri,filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String mime_type = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
			
			if(selectedPhotoButtonNo == 1){
				photoFilePath = uri.toString();
				// A MIME type found in IMAGE_MAP gives 'default.' plus its mapped extension;
				// otherwise the display name is kept. The name matters only for the extension of
				// the cached upload copy.
				if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mime_type)){
					photoFileName = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mime_type);
				}else{
					photoFileName = cursor.getString(columnIndex);
				}
			}else if(selectedPhotoButtonNo == 2){
				photoFilePath2 = uri.toString();
				if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mime_type)){
					photoFileName2 = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mime_type);
				}else{
					photoFileName2 = cursor.getString(columnIndex);
				}
			}else if(selectedPhotoButtonNo == 3){
				photoFilePath3 = uri.toString();
				if (MyMimeTypeUtils.IMAGE_MAP.containsKey(mime_type)){
					photoFileName3 = "default." + MyMimeTypeUtils.IMAGE_MAP.get(mime_type);
				}else{
					photoFileName3 = cursor.getString(columnIndex);
				}
			}

			cursor.close();
			
			try {
				// The bounds-only decode uses up the stream, so it is closed and the URI opened
				// again for the real decode.
				InputStream input = getContentResolver().openInputStream(uri);

				BitmapFactory.Options outOptions = new BitmapFactory.Options();
				outOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(input, null, outOptions);

				// Same rule as in reCreateThumb: down-sample by the largest power of two not above
				// the smaller ratio when both ratios exceed 2.
				float wratio = outOptions.outWidth / (float)(windowWidth-60);
				float hratio = outOptions.outHeight / (float)(windowHeight-60);
				
				Bitmap bitmap2;
				
				if(wratio > 2 && hratio > 2){
					BitmapFactory.Options optionRes;

					// 縦横ともに2倍以上縮小する場合は、2のべき乗で間引いて読み込む
					optionRes = new BitmapFactory.Options();
					int optRtmp = (int) Math.floor(wratio > hratio ? hratio : wratio);
					for (int i = 2; i <= optRtmp; i *= 2) {
						optionRes.inSampleSize = i;
					}

					input.close();
					input = getContentResolver().openInputStream(uri);
					bitmap2 = BitmapFactory.decodeStream(input, null, optionRes);
				}else{
					input.close();
					input = getContentResolver().openInputStream(uri);
					bitmap2 = BitmapFactory.decodeStream(input);
				}
				input.close();
				
				if(selectedPhotoButtonNo == 1){
						msgPhotoNoteText.setVisibility(View.GONE);
						photoImg.setImageBitmap(bitmap2);
						thumbLayout.setVisibility(View.VISIBLE);

					// Only slot 1 sets the file type, so an image there replaces an earlier video
					// or audio attachment.
					mFileType = RnbModel.FileType.IMAGE;
				}else if(selectedPhotoButtonNo == 2){
						msgPhotoNoteText2.setVisibility(View.GONE);
						photoImg2.setImageBitmap(bitmap2);
						thumbLayout2.setVisibility(View.VISIBLE);
				}else if(selectedPhotoButtonNo == 3){
						msgPhotoNoteText3.setVisibility(View.GONE);
						photoImg3.setImageBitmap(bitmap2);
						thumbLayout3.setVisibility(View.VISIBLE);
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}


	/**
	 * Handles a picked video, always in slot 1 with type VIDEO. The preview is a frame near one
	 * second, scaled to fit the window. A null URI leaves everything unchanged.
	 */
	private void selectVideo(Uri uri) {
        Bitmap bitmap = null;
		if (uri != null) {
			mFileType = RnbModel.FileType.VIDEO;
			String[] filePathColumn = { 
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns._ID,
					MediaStore.MediaColumns.MIME_TYPE
					};
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
			cursor.moveToFirst();
	
			int column_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int column_index = cursor.getColumnIndex(filePathColumn[0]);
			String mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
			long videoId = cursor.getLong(column_id);
			// When the picked row has a non-zero media id, the path is rebuilt as a video content
			// URI with that id; otherwise the picked URI is kept.
			if(videoId != 0) {
				Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
				photoFilePath = videoUri.toString();
			} else {
				photoFilePath = uri.toString();
			}
            if (MyMimeTypeUtils.VIDEO_MAP.containsKey(mime_type)) {
                photoFileName = "default."+MyMimeTypeUtils.VIDEO_MAP.get(mime_type);
            } else {
                photoFileName = cursor.getString(column_index);
            }
			cursor.close();
			
			int width = windowWidth - 60;
			int height = windowHeight - 60;
			
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(this.getApplicationContext(), Uri.parse(photoFilePath));
				
//				1秒地点のフレームを取得
				bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if (bitmap != null) {
					int bmWidth = bitmap.getWidth();
					int bmHeight = bitmap.getHeight();
					int resizeWidth;
					int resizeHeight;
					// Landscape frames fill the width and portrait or square ones the height,
					// keeping the aspect ratio. For a 1920x1080 frame on a 1080x1920 window the
					// width is 1020 and the height round(1020 / 1.778) = 574.
					float ratio = (float)bmWidth / (float)bmHeight;
					if(bmWidth > bmHeight) {
						resizeWidth = width;
						resizeHeight = Math.round(resizeWidth/ratio);
					}else{
						resizeHeight = height;
						resizeWidth = Math.round(resizeHeight*ratio);
					}

					Matrix m = new Matrix();
					m.postScale(resizeWidth / (float)bmWidth, resizeHeight / (float)bmHeight);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, m, true);
				}
				
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// If the frame could not be read, bitmap stays null and the preview shows no image,
			// though the path stays attached.
			msgPhotoNoteText.setVisibility(View.GONE);
			photoImg.setImageBitmap(bitmap);
			thumbLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 写真ファイル選択
	 */
	private void pickFilenameFromGalleryPhoto(){

		// Q and later use the GetContent launcher, whose result goes to selectPhoto. Older
		// releases use ACTION_PICK, whose result reaches onActivityResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			mGetPhotoContent.launch("image/*");
		}else{
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, REQUEST_PICK_FILENAME_SELECT_PHOTO);
		}
	}

	/**
	 * 動画ファイル選択
	 */
	private void pickFilenameFromGalleryMovie() {

		// Same split for videos: selectVideo on Q and later, onActivityResult below Q.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			mGetMovieContent.launch("video/*");
		}else{
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("video/*");
			startActivityForResult(pickIntent, REQUEST_PICK_FILENAME_SELECT_MOVIE);
		}
	}
	
	/**
	 * Downloads the prefecture list off the main thread. On the main thread the raw JSON is kept
	 * in prefListStr and parsed; a null result, meaning the request failed, shows the error
	 * dialog.
	 */
	private void loadPrefData(final Bundle savedInstanceState) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;

				HttpManager manager = new HttpManager();

				try {
					result = manager.doGet("https://app-server.example/app/SpAppMng/json2/PrefSend.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					showServerErrorDialog();
					return;
				}
				prefListStr = result;
				makePrefList(prefListStr, savedInstanceState);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Works like loadPrefData for cities, but a string already kept in cityListStr is parsed
	 * without a request.
	 */
	private void loadCityData(final Bundle savedInstanceState) {
		if(cityListStr != null){
			makeCityList(cityListStr, savedInstanceState);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;

				HttpManager manager = new HttpManager();

				try {
					result = manager.doGet("https://app-server.example/app/SpAppMng/json2/CitySend.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					showServerErrorDialog();
					return;
				}
				cityListStr = result;
				makeCityList(cityListStr, savedInstanceState);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Parses [{prefcode, prefname}] into mPrefList, skipping entries without a code. An empty
	 * result or malformed JSON shows the error dialog. The area spinners are built here only if
	 * the city list is already loaded, so whichever list arrives second builds them and enables
	 * the confirm button.
	 */
	private void makePrefList(String str, Bundle b) {
		try {
			JSONArray jsonArray = new JSONArray(str);
			
			ArrayList<String[]> prefList = new ArrayList<String[]>();
			
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = (JSONObject)jsonArray.get(i);
				String code = JSONUtils.optString(jsonObject, "prefcode", "");
				
				// Entries without a code are skipped and never reach the spinner.
				if (code.equals("")) {
					continue;
				}
				String name = JSONUtils.optString(jsonObject, "prefname", "");
				prefList.add(new String[] {code, name});
			}
			mPrefList = prefList;
			if (mPrefList.size() == 0) {
				showServerErrorDialog();
			} else {
				if (mCityList != null && mCityList.size() != 0) {
					createMsgAreaSpinner(b);
					confBtnDisable = true;
				}
			}
		} catch (JSONException e) {
			showServerErrorDialog();
		}
	}
	
	/**
	 * Parses [{citycode, cityname}] into mCityList, skipping blank codes and keeping only codes
	 * whose first two characters are '38'. As in makePrefList, the spinners are built only once
	 * the other list is ready too.
	 */
	private void makeCityList(String str, Bundle b) {
		try {
			JSONArray jsonArray = new JSONArray(str);

			ArrayList<String[]> cityList = new ArrayList<String[]>();
			
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = (JSONObject)jsonArray.get(i);
				String code = JSONUtils.optString(jsonObject, "citycode", "");
				
				if (code.equals("")) {
					continue;
				}
				
				String name = JSONUtils.optString(jsonObject, "cityname", "");

				// 県コード38の市町村のみ表示
				if ("38".equals(code.substring(0, 2))) {
					cityList.add(new String[] {code, name});
				}
			}
			mCityList = cityList;
			if (mCityList.size() == 0) {
				showServerErrorDialog();
			} else {
				if (mPrefList != null && mPrefList.size() != 0) {
					createMsgAreaSpinner(b);
					confBtnDisable = true;
				}
			}
		} catch (JSONException e) {
			showServerErrorDialog();
		}
	}

	/**
	 * 都道府県、市町村スピナーの作成
	 * @param b 保存された状態
	 */
	private void createMsgAreaSpinner(final Bundle b) {
		// Builds the prefecture spinner from mPrefList and a city spinner holding only its
		// placeholder, then fills the cities. The prefecture selection comes from saved state,
		// else from the stored PREF_CODE, else the default position.
		PairAdapter prefAdapter = new PairAdapter(MessageActivity.this, R.layout.rnb_spinner);
		
		if (mPrefList.size() == 0 || mCityList.size() == 0) {
			return;
		}

		SharedPreferences sp = SpAppPref.getPref(this);
		String defPref 	= sp.getString("PREF_CODE", "");

		int size 		= mPrefList.size();
		for (int i = 0; i < size; i++) {
			prefAdapter.add(new KeyValuePair(mPrefList.get(i)[0],
					mPrefList.get(i)[1]));
		}

		prefAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectMsgPrefSpinner.setAdapter(prefAdapter);
		if (b != null) {
			selectMsgPrefSpinner.setSelection(b.getInt("MSG_PREF_CODE", 0));
		}
		else {
			// Stored codes count from 1 and positions from 0, so PREF_CODE '13' selects position
			// 12.
			if (StringUtils.isEmptyTrm(defPref)) {
				selectMsgPrefSpinner.setSelection(StringUtils.DEFAULT_PREF_INT_CODE);
			}
			else {
				// スピナーの位置は0始まりなので
				selectMsgPrefSpinner.setSelection(Integer.parseInt(defPref) - 1);
			}
		}
		selectMsgPrefSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the default prefecture offers the city spinner. Any other shows the
				// free-text city field, and the city spinner goes back to its placeholder.
				if(position == StringUtils.DEFAULT_PREF_INT_CODE){
					msgCityText.setVisibility(View.GONE);
					msgCityText.setText("");
					findViewById(R.id.msgCitySpParent).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.msgCitySpParent).setVisibility(View.GONE);
					selectMsgCitySpinner.setSelection(0);
					msgCityText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The city adapter starts with a placeholder whose key is empty and whose label the
		// confirm button treats as 'no city chosen'.
		msgCityAdapter = new PairAdapter(MessageActivity.this, R.layout.rnb_spinner);
		msgCityAdapter.add(new KeyValuePair("", "市町村"));
		msgCityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectMsgCitySpinner.setAdapter(msgCityAdapter);
		selectMsgCitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setMsgCityList(b);
	}

	/**
	 * Refills the city adapter with the placeholder first, then cities whose code starts with
	 * '38'. The stored CITY_CODE is matched by adapter key, not position, and applied only on the
	 * first build; a saved position, when present, then overrides it.
	 */
	private void setMsgCityList(final Bundle b) {
		msgCityAdapter.clear();
		msgCityAdapter.add(new KeyValuePair("", "市町村"));

		int size = mCityList.size();
		for (int i = 0; i < size; i++) {
			// 県コード38の市町村のみ表示
			if ("38".equals(mCityList.get(i)[0].substring(0, 2))) {
				msgCityAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
			}
		}
		selectMsgCitySpinner.setAdapter(msgCityAdapter);
		SharedPreferences sp = SpAppPref.getPref(this);
		String defCity 	= sp.getString("CITY_CODE", "");
		if(isFirstSetCity){
			isFirstSetCity = false;
			if (!StringUtils.isEmptyTrm(defCity)) {
				//SpinnerのキーではなくPairAdapterのKey
				int listNum = msgCityAdapter.getCount();
				for (int i = 0; i < listNum; i++) {
					if (defCity.equals(msgCityAdapter.getItem(i).getKey())) {
						selectMsgCitySpinner.setSelection(i);
						break;
					}
				}
			}
		}
		if (b != null) {
			selectMsgCitySpinner.setSelection(b.getInt("MSG_CITY_CODE", 0));
		}
	}

	/**
	 * メッセージ投稿用の番組一覧を取得します。
	 */
	private void createProgramSpinner(final Bundle b) {
		// Downloads the program list and builds the program spinner. Every per-field list gets a
		// blank entry at index 0, so a list index equals a spinner position, and position 0 is the
		// 'select program' placeholder.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;

				HttpManager manager = new HttpManager();

				try {
					result = manager.doGet("https://app-server.example/app/SpAppMng/json2/MessageForProgramSend.php");
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// The activity may have finished while the request ran, and its views are then
				// left alone.
				if (isFinishing()) {
					return;
				}
				// 通信エラーなら、エラーを表示して終わる
				if (result == null) {
					showServerErrorDialog();
					return;
				}
				List<String> pg_mail = new ArrayList<String>();
				List<String> pg_tel = new ArrayList<String>();
				List<String> pg_username = new ArrayList<String>();
				List<String> pg_nickname = new ArrayList<String>();
				List<String> pg_photo = new ArrayList<String>();
				List<String> pg_viewtext = new ArrayList<String>();
				List<String> pg_link_label = new ArrayList<String>();
				List<String> pg_link_url = new ArrayList<String>();
				List<String> pg_useaudioflg = new ArrayList<String>();
				List<String> pg_sex = new ArrayList<String>();
				List<String> pg_age = new ArrayList<String>();
				List<String> pg_zip = new ArrayList<String>();
				List<String> pg_comp_title = new ArrayList<String>();
				List<String> pg_comp_link_url = new ArrayList<String>();
				List<String> pg_comp_img = new ArrayList<String>();

				pg_mail.add("");
				pg_tel.add("");
				pg_username.add("");
				pg_nickname.add("");
				pg_photo.add("");
				pg_viewtext.add("");
				pg_link_label.add("");
				pg_link_url.add("");
				pg_useaudioflg.add("");
				pg_sex.add("");
				pg_age.add("");
				pg_zip.add("");
				pg_comp_title.add("");
				pg_comp_link_url.add("");
				pg_comp_img.add("");

				SharedPreferences sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				// 保存された番組IDが含まれているか判断
				String defProgram = sp.getString("saveProgramId", "");
				// The saved draft program id chooses the start position: entry i matches position
				// i+1, and 0 means no match.
				int programPos = 0;

				// JSONの解析をします。
				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						// id, name, tv_rd, dayofweek and starttime are required; a missing one
						// throws JSONException, and the whole list is rejected with the error
						// dialog.
						String[] data = new String[5];
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						data[0] = jsonObject.getString("id");
						if (defProgram.equals(data[0])) {
							programPos = i + 1;
						}
						data[1] = jsonObject.getString("name");
						data[2] = jsonObject.getString("tv_rd");
						data[3] = jsonObject.getString("dayofweek");
						data[4] = jsonObject.getString("starttime");

						// 番組ID、番組名、TV/ラジオ種別、曜日、開始時刻を保持します。
						msgProgramDataList.add(data);

						// Optional per-program settings default to '0' (not required, no audio) or
						// an empty string.
						pg_mail.add(jsonObject.optString("msg_require_mail_flg","0"));
						pg_tel.add(jsonObject.optString("msg_require_tel_flg","0"));
						pg_username.add(jsonObject.optString("msg_require_name_flg","0"));
						pg_nickname.add(jsonObject.optString("msg_require_nickname_flg","0"));
						pg_photo.add(jsonObject.optString("msg_require_photo_flg","0"));
						pg_viewtext.add(jsonObject.optString("viewtext",""));
						pg_link_label.add(jsonObject.optString("link_label",""));
						pg_link_url.add(jsonObject.optString("link_url",""));
						pg_useaudioflg.add(jsonObject.optString("useaudioflg","0"));
						pg_sex.add(jsonObject.optString("msg_require_sex_flg","0"));
						pg_age.add(jsonObject.optString("msg_require_age_flg","0"));
						pg_zip.add(jsonObject.optString("msg_require_zip_flg","0"));
						pg_comp_title.add(jsonObject.optString("msg_comp_title",""));
						pg_comp_link_url.add(jsonObject.optString("msg_comp_link_url",""));
						pg_comp_img.add(jsonObject.optString("msg_comp_img",""));
					}

				} catch (JSONException e) {
					showServerErrorDialog();
					return;
				}
				
				ArrayList<String> prgramTimeList = new ArrayList<String>();
				ArrayList<String> programNames = new ArrayList<String>();
				ArrayList<String> programImages = new ArrayList<String>();
				ArrayList<String> programColors = new ArrayList<String>();

				prgramTimeList.add("");
				programNames.add(getString(R.string.select_program));
				programImages.add("");
				programColors.add("");

				for (int i = 0; i < msgProgramDataList.size(); i++) {
					
					// "null"の場合は空欄にする
					String day;
					String time;
					// A literal 'null' from the server is shown as blank. The time label is 'day
					// time', or only the time when there is no day.
					if("null".equals(msgProgramDataList.get(i)[3])){
						day = "";
					} else {
						day = msgProgramDataList.get(i)[3];
					}
					if("null".equals(msgProgramDataList.get(i)[4])){
						time = "";
					} else {
						time = msgProgramDataList.get(i)[4];
					}
					
					// dayがない場合TimeだけAddする
					if(day.isEmpty()) {
						prgramTimeList.add(time);	
					} else {
						prgramTimeList.add(day + " " + time);
					}
					
					programNames.add(msgProgramDataList.get(i)[1]);

					// 'TV' and 'R' choose the TV or radio icon and colour; any other value gets no
					// icon and the 'other' colour.
					if (msgProgramDataList.get(i)[2].equals(TV_DATA)) {
						programImages.add(getString(R.string.image_program_tv));
						programColors.add(getString(R.string.color_program_tv));
					} else if (msgProgramDataList.get(i)[2].equals(RADIO_DATA)) {
						programImages.add(getString(R.string.image_program_radio));
						programColors.add(getString(R.string.color_program_radio));
					} else {
						programImages.add("");
						programColors.add(getString(R.string.color_program_other));
					}
					

				}

				//番組選択スピナー
				MessageProgramAdapter programAdapter 
					= new MessageProgramAdapter(
					getApplicationContext()												// context
					, R.layout.message_program_spinner			// view
					, programNames														// programNames
					, prgramTimeList													// prgramTimeList
					, programImages														// programImages
					, programColors
				);
				
				selectProgramSpinner.setAdapter(programAdapter);

				// Starts on the placeholder. A restored or saved program is selected after the
				// listener is attached, so its flags and texts are applied.
				selectProgramSpinner.setSelection(0);

				selectProgramSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

						// Only the exact string '1' marks a field as required. The icon turns
						// INVISIBLE, not GONE, so the layout does not shift.
						if("1".equals(pg_mail.get(position))){
							requiredMail = true;
							mailHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requiredMail = false;
							mailHissuIcon.setVisibility(View.INVISIBLE);
						}

						if("1".equals(pg_tel.get(position))){
							requiredTel = true;
							telHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requiredTel = false;
							telHissuIcon.setVisibility(View.INVISIBLE);
						}

						if("1".equals(pg_username.get(position))){
							requireName = true;
							nameHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requireName = false;
							nameHissuIcon.setVisibility(View.INVISIBLE);
						}

						if("1".equals(pg_nickname.get(position))){
							requireNickname = true;
							nicknameHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requireNickname = false;
							nicknameHissuIcon.setVisibility(View.INVISIBLE);
						}

						if("1".equals(pg_photo.get(position))){
							requirePhoto = true;
							photoHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requirePhoto = false;
							photoHissuIcon.setVisibility(View.INVISIBLE);
						}

						if("1".equals(pg_sex.get(position))){
							requireSex = true;
							sexHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requireSex = false;
							sexHissuIcon.setVisibility(View.INVISIBLE);
						}

						if("1".equals(pg_age.get(position))){
							requireAge = true;
							ageHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requireAge = false;
							ageHissuIcon.setVisibility(View.INVISIBLE);
						}

						if("1".equals(pg_zip.get(position))){
							requireZip = true;
							zipHissuIcon.setVisibility(View.VISIBLE);
						}else{
							requireZip = false;
							zipHissuIcon.setVisibility(View.INVISIBLE);
						}

						String viewtext = pg_viewtext.get(position);
						String link_label = pg_link_label.get(position);
						String link_url = pg_link_url.get(position);
						// The description area is hidden only when there is no text and no
						// complete label-and-URL pair. normalLayout is hidden while a link is
						// shown and visible otherwise.
						if("".equals(viewtext) && ("".equals(link_label) || "".equals(link_url))){
							msgDescriptionLayout.setVisibility(View.GONE);
							findViewById(R.id.normalLayout).setVisibility(View.VISIBLE);
						}else{
							msgDescriptionLayout.setVisibility(View.VISIBLE);

							if(!"".equals(viewtext)){
								msgDescriptionText.setVisibility(View.VISIBLE);
								msgDescriptionText.setText(viewtext);
							}else{
								msgDescriptionText.setVisibility(View.GONE);
								msgDescriptionText.setText("");
							}
							
							if(!"".equals(link_label) && !"".equals(link_url)){
								msgLink.setText(link_label);
								msgLink.setVisibility(View.VISIBLE);
								msgLinkUrlString = link_url;
								findViewById(R.id.normalLayout).setVisibility(View.GONE);
							}else{
								msgLink.setText("");
								msgLink.setVisibility(View.GONE);
								msgLinkUrlString = "";
								findViewById(R.id.normalLayout).setVisibility(View.VISIBLE);
							}
						}

						// Programs that accept audio show the recording buttons and the three-type
						// hint; others hide the buttons and show the two-type hint.
						if("1".equals(pg_useaudioflg.get(position))){
							audioBtnLayout.setVisibility(View.VISIBLE);
							msgPhotoNoteText.setText(getString(R.string.msg_file_3type));
						}else{
							audioBtnLayout.setVisibility(View.GONE);
							msgPhotoNoteText.setText(getString(R.string.msg_file_2type));
						}

						// After recreation an audio attachment has no preview, so the attached
						// note replaces the hint set just above.
						if(b!=null && thumbLayout.getVisibility() == View.GONE
								&& mFileType == RnbModel.FileType.AUDIO && photoFilePath != null){
							msgPhotoNoteText.setVisibility(View.VISIBLE);
							msgPhotoNoteText.setText("音声が添付されました。");
						}

						// The completion-screen values follow the selection and are read later by
						// the send button.
						mMsgCompTitle = pg_comp_title.get(position);
						mMsgCompLinkUrl = pg_comp_link_url.get(position);
						mMsgCompImg = pg_comp_img.get(position);
						
					}
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// A saved position from recreation wins; otherwise the draft program is selected
				// if it was found.
				if (b != null) {
					selectProgramSpinner.setSelection(b.getInt("MSG_PROGRAM_NAME", 0));
				} else if (programPos != 0) {
					selectProgramSpinner.setSelection(programPos);
				}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sex choices keyed '0', '1' and '2' after a blank entry. The stored SEX key selects position
	 * key+1, so '1' selects position 2. Validation reads the label, and the payload sends the key.
	 */
	private void createSexSpinner() {
		PairAdapter sexAdapter = new PairAdapter(MessageActivity.this, R.layout.rnb_spinner);

		sexAdapter.add(new KeyValuePair("", ""));
		sexAdapter.add(new KeyValuePair("0", "男性"));
		sexAdapter.add(new KeyValuePair("1", "女性"));
		sexAdapter.add(new KeyValuePair("2", "無回答"));
		
		sexAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectMsgSexSpinner = (Spinner) findViewById(R.id.msgSexSp);
		selectMsgSexSpinner.setAdapter(sexAdapter);

		SharedPreferences sp = SpAppPref.getPref(this);
		String defSex 	= sp.getString("SEX", "");
		
		if(!StringUtils.isEmptyTrm(defSex)){
			selectMsgSexSpinner.setSelection(Integer.parseInt(defSex)+1);
		}else{
			selectMsgSexSpinner.setSelection(0);
		}

		selectMsgSexSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
	
	/**
	 * Age choices keyed by years from 0 after a blank entry, so age n sits at position n+1.
	 */
	private void createAgeSpinner() {
		final PairAdapter ageAdapter = new PairAdapter(MessageActivity.this, R.layout.rnb_spinner);

		ageAdapter.add(new KeyValuePair("", ""));
		for(int i = 0; i<StringUtils.MAX_AGE_SPINNER; i++){
			ageAdapter.add(new KeyValuePair(String.valueOf(i), i+"歳"));
		}

		ageAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
		selectMsgAgeSpinner = (Spinner) findViewById(R.id.msgAgeEdit);
		selectMsgAgeSpinner.setAdapter(ageAdapter);

		SharedPreferences sp = SpAppPref.getPref(this);
		String defAge 	= sp.getString("BIRTHDATE", "");

		int age = 0;
		long current;
		if(!StringUtils.isEmptyTrm(defAge)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
			Date now = new Date();
			current = Integer.parseInt(sdf.format(now));
			// Both dates are yyyyMMdd numbers, so their difference divided by 10000 gives whole
			// years; a difference of 300512 gives 30. A result of 0 falls back to DEFAULT_AGE.
			age = ((int)current-Integer.parseInt(defAge)) / 10000;
		}

		if(!StringUtils.isEmptyTrm(defAge) && age!=0){
			selectMsgAgeSpinner.setSelection((int)age + 1);
		}else{
			selectMsgAgeSpinner.setSelection(DEFAULT_AGE+1);
		}
		selectMsgAgeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}
	
	/**
	 * Collects the payload for the message upload and, in the same pass, puts profile values into
	 * a preferences editor, which is applied only when the save-user checkbox is ticked. A
	 * JSONException stops adding fields, and the partly filled object is still returned.
	 */
	private JSONObject getMessageData(){
    	JSONObject messageData = new JSONObject();
		SharedPreferences pref = SpAppPref.getPref(this);
    	SharedPreferences.Editor e = pref.edit();
		try {
			// Same position-to-index mapping as the confirm button, which has already rejected
			// position 0.
			int selectNum = Integer.valueOf(selectProgramSpinner.getSelectedItem().toString());
			messageData.put("programId", msgProgramDataList.get(selectNum-1)[0]);
			messageData.put("name", msgNameText.getText().toString());
			e.putString("FULL_NAME", msgNameText.getText().toString());
			
			messageData.put("nickname", msgNicknameText.getText().toString());
			e.putString("CONTRIBUTION_NAME", msgNicknameText.getText().toString());
			
			messageData.put("comment", msgMessageText.getText().toString());
			KeyValuePair prefValue = (KeyValuePair) selectMsgPrefSpinner.getSelectedItem();
			messageData.put("prefcode", prefValue.getKey());
			e.putString("PREF_CODE", prefValue.getKey());
			e.putString("PREF_NAME", prefValue.getValue());
			
			// While the city spinner is visible the city code is sent; otherwise the typed city
			// name goes into citycode and the stored CITY_CODE is cleared.
			if (((LinearLayout) findViewById(R.id.msgCitySpParent)).getVisibility()==View.VISIBLE) {
				KeyValuePair cityValue = (KeyValuePair) selectMsgCitySpinner.getSelectedItem();
				messageData.put("citycode", cityValue.getKey());
				e.putString("CITY_CODE", cityValue.getKey());
				e.putString("CITY_NAME", cityValue.getValue());
			} else {
				messageData.put("citycode", msgCityText.getText().toString());
				e.putString("CITY_CODE", "");
				e.putString("CITY_NAME", msgCityText.getText().toString());
			}
			
			String town = msgTownText.getText().toString();
			String room = msgRoomText.getText().toString();
			// Town and room are sent joined. Each is saved only when not empty, so a blank field
			// keeps the value stored before.
			messageData.put("townname", town + room);
			if(!"".equals(town)){
				e.putString("TOWN", town);
			}
			if(!"".equals(room)){
				e.putString("ROOM", room);
			}

			// use_pic is '1' when any slot is filled. Location, model and date metadata are then
			// added per slot under the exif1_, exif2_ and exif3_ keys.
			if(StringUtils.isEmptyTrm(photoFilePath) && StringUtils.isEmptyTrm(photoFilePath2)
					&& StringUtils.isEmptyTrm(photoFilePath3)){
				messageData.put("use_pic", "0");
				use_pic = false;
			}else{
				messageData.put("use_pic", "1");
				use_pic = true;

//				Exif情報取得
				if(!StringUtils.isEmptyTrm(photoFilePath)) {
					// Video metadata gives the location and a UTC date, which is rewritten as
					// 'yyyy-MM-dd HH:mm:ss' in the device's default time zone. Any exception is
					// only logged.
					if(mFileType == RnbModel.FileType.VIDEO){
						try {
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							mmr.setDataSource(this.getApplicationContext(), Uri.parse(photoFilePath));
							String gps = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
							if(gps != null && !"".equals(gps)){
								// The location metadata looks like "+12.5000-045.2500/". A slash is put
								// before each minus, and splitting on + and / keeps the signs:
								// ["", "12.5000", "-045.2500"], so index 1 is the latitude and index 2
								// the longitude.
								String[] latLonArray = gps.replace("-", "/-").split("[+/]");
								messageData.put("exif1_longitude", latLonArray[2]);
								messageData.put("exif1_latitude" , latLonArray[1]);
							}
							String formatDate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
							if(formatDate != null && !formatDate.equals("")){
								SimpleDateFormat inDf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
								SimpleDateFormat outDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								inDf.setTimeZone(TimeZone.getTimeZone("UTC"));
								try {
									Date d = inDf.parse(formatDate);
									if(d!=null){
										messageData.put("exif1_date", outDf.format(d));
									}

								} catch (ParseException pe) {
									pe.printStackTrace();
								}
							}
							
							mmr.release();
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage(), ex);
						}
					}else if (mFileType == RnbModel.FileType.IMAGE) {
						// Below Q the slot path is a file path, otherwise a content URI string, so
						// the stream is opened differently.
						try {
							ExifInterface exifInterface;
							InputStream stream;
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
								stream = new FileInputStream(photoFilePath);
							}else{
								stream = getContentResolver().openInputStream(Uri.parse(photoFilePath));
							}
							if(stream != null){
								exifInterface = new ExifInterface(stream);
								stream.close();
							}else{
								exifInterface = null;
							}

							if(exifInterface != null) {
								String LATITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
								String LONGITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
								String LATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
								String LONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
								String ALTITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);

								if ((LATITUDE != null)
										&& (LATITUDE_REF != null)) {
									// Latitude and longitude are sent as signed decimal degrees,
									// negative for S or W.
									messageData.put("exif1_latitude", ExifLatitudeToDegrees(LATITUDE_REF, LATITUDE));
								}

								if ((LONGITUDE != null)
										&& (LONGITUDE_REF != null)) {
									messageData.put("exif1_longitude", ExifLongitudeToDegrees(LONGITUDE_REF, LONGITUDE));
								}

								if ((ALTITUDE != null)) {
									messageData.put("exif1_altitude", ExifAltitudeToDegrees(ALTITUDE));
								}

								String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
								if (model != null) {
									messageData.put("exif1_model", model);
								}

								String digitized_date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
								if (digitized_date != null) {
									// The digitized date is rewritten from the EXIF form
									// 'yyyy:MM:dd HH:mm:ss' to 'yyyy-MM-dd HH:mm:ss'.
									messageData.put("exif1_date", StringUtils.dateToString(StringUtils.stringToDate(digitized_date, "yyyy:MM:dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
								}
							}

						} catch (IOException er) {
							Log.e(TAG, er.getMessage(), er);
						}
					}else if (mFileType == RnbModel.FileType.AUDIO) {
						// A recording carries no metadata, so the current time and the device
						// model are sent instead.
						Date now = new Date();
						messageData.put("exif1_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
						messageData.put("exif1_model", Build.MODEL);
					}
				}
				// Slots 2 and 3 are always read as images.
				if(!StringUtils.isEmptyTrm(photoFilePath2)) {
					try {
						ExifInterface exifInterface;
						InputStream stream;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							stream = new FileInputStream(photoFilePath2);
						} else {
							stream = getContentResolver().openInputStream(Uri.parse(photoFilePath2));
						}
						if (stream != null) {
							exifInterface = new ExifInterface(stream);
							stream.close();
						} else {
							exifInterface = null;
						}

						if (exifInterface != null) {
							String LATITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
							String LONGITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
							String LATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
							String LONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
							String ALTITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);

							if ((LATITUDE != null)
									&& (LATITUDE_REF != null)) {
								messageData.put("exif2_latitude", ExifLatitudeToDegrees(LATITUDE_REF, LATITUDE));
							}

							if ((LONGITUDE != null)
									&& (LONGITUDE_REF != null)) {
								messageData.put("exif2_longitude", ExifLongitudeToDegrees(LONGITUDE_REF, LONGITUDE));
							}

							if ((ALTITUDE != null)) {
								messageData.put("exif2_altitude", ExifAltitudeToDegrees(ALTITUDE));
							}

							String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
							if (model != null) {
								messageData.put("exif2_model", model);
							}

							String digitized_date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
							if (digitized_date != null) {
								messageData.put("exif2_date", StringUtils.dateToString(StringUtils.stringToDate(digitized_date, "yyyy:MM:dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
							}
						}
					} catch (IOException er) {
						Log.e(TAG, er.getMessage(), er);
					}
				}
				if(!StringUtils.isEmptyTrm(photoFilePath3)) {
					try {
						ExifInterface exifInterface;
						InputStream stream;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							stream = new FileInputStream(photoFilePath3);
						} else {
							stream = getContentResolver().openInputStream(Uri.parse(photoFilePath3));
						}
						if (stream != null) {
							exifInterface = new ExifInterface(stream);
							stream.close();
						} else {
							exifInterface = null;
						}

						if (exifInterface != null) {
							String LATITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
							String LONGITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
							String LATITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
							String LONGITUDE_REF = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
							String ALTITUDE = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);

							if ((LATITUDE != null)
									&& (LATITUDE_REF != null)) {
								messageData.put("exif3_latitude", ExifLatitudeToDegrees(LATITUDE_REF, LATITUDE));
							}

							if ((LONGITUDE != null)
									&& (LONGITUDE_REF != null)) {
								messageData.put("exif3_longitude", ExifLongitudeToDegrees(LONGITUDE_REF, LONGITUDE));
							}

							if ((ALTITUDE != null)) {
								messageData.put("exif3_altitude", ExifAltitudeToDegrees(ALTITUDE));
							}

							String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
							if (model != null) {
								messageData.put("exif3_model", model);
							}

							String digitized_date = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
							if (digitized_date != null) {
								messageData.put("exif3_date", StringUtils.dateToString(StringUtils.stringToDate(digitized_date, "yyyy:MM:dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
							}
						}
					} catch (IOException er) {
						Log.e(TAG, er.getMessage(), er);
					}
				}
			}

			messageData.put("model_info", android.os.Build.MODEL);
			
			String mailAddress = msgMailText.getText().toString();
			messageData.put("mailaddress", mailAddress);
			if(!"".equals(mailAddress)){
				e.putString("MAIL_ADDRESS", mailAddress);
			}
			String tel = msgTelText.getText().toString();
			messageData.put("tel", tel);
			if(!"".equals(tel)){
				e.putString("TEL_NUMBER", tel);
			}
			
			KeyValuePair sex = (KeyValuePair) selectMsgSexSpinner.getSelectedItem();
			messageData.put("sex", sex.getKey());
			e.putString("SEX", sex.getKey());

			KeyValuePair age = (KeyValuePair) selectMsgAgeSpinner.getSelectedItem();
			messageData.put("age", age.getKey());

			String zip = msgZipText.getText().toString();
			messageData.put("zip", zip);
			if(!"".equals(zip)){
				e.putString("ZIP_CODE", zip);
			}
			messageData.put("phototitle", photoTitleText.getText().toString());
			messageData.put("phototitle2", photoTitleText2.getText().toString());
			messageData.put("phototitle3", photoTitleText3.getText().toString());
			// user_name comes from the base activity's mSp preferences, uuid from the app
			// preferences.
			messageData.put("user_name", mSp.getString("pointUserName", ""));
			messageData.put("uuid", pref.getString("rnb_id", ""));

			CheckBox msgSaveUserCheck = (CheckBox) findViewById(R.id.msgSaveUserCheck);
			// The staged profile values are written only when the user asked to save them;
			// otherwise the editor is dropped.
			if(msgSaveUserCheck.isChecked()){
				e.apply();
			}
		} catch (JSONException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		
		return messageData;
	}
	
	/**
	 * Turns an EXIF degree-minute-second triple of fractions into decimal degrees:
	 * '35/1,40/1,3000/100' gives 35 + 40/60 + 30/3600 = 35.675. Every part must be
	 * numerator/denominator.
	 */
	private double ExifHourMinSecToDegrees(String string) {

		String[] split = string.split(",", 0);
		String[] hours = split[0].split("/", 0);
		String[] minutes = split[1].split("/", 0);
		String[] seconds = split[2].split("/", 0);

		return (double) Integer.parseInt(hours[0]) / Integer.parseInt(hours[1])
				+ (double) Integer.parseInt(minutes[0])
				/ Integer.parseInt(minutes[1]) / 60.0
				+ (double) Integer.parseInt(seconds[0])
				/ Integer.parseInt(seconds[1]) / 3600.0;
	}

	/**
	 * 'S' negates the value; any other reference, including 'N', keeps it positive.
	 */
	private double ExifLatitudeToDegrees(String string, String deg) {

		if (string.equals("S")) {
			return -1.0 * ExifHourMinSecToDegrees(deg);
		} else {
			return 1.0 * ExifHourMinSecToDegrees(deg);
		}
	}

	/**
	 * 'W' negates the value; any other reference keeps it positive.
	 */
	private double ExifLongitudeToDegrees(String string, String deg) {

		if (string.equals("W")) {
			return -1.0 * ExifHourMinSecToDegrees(deg);
		} else {
			return 1.0 * ExifHourMinSecToDegrees(deg);
		}
	}

	/**
	 * The altitude is one fraction, so '1234/10' gives '123.4'; blank input gives ''. It is
	 * returned as text, unlike the coordinates.
	 */
	private String ExifAltitudeToDegrees(String string) {
		
		if(StringUtils.isEmptyTrm(string)) {
			return "";
		}

		String[] split = string.split("/", 0);

		return String.valueOf(Double.parseDouble(split[0])
				/ Double.parseDouble(split[1]));
	}
	/**
	 * Posts the message JSON off the main thread as an uploaded part named 'messageData.txt'. Back
	 * on the main thread, a null result, a responseCode other than '0', a missing 'detail' when
	 * files are attached, or malformed JSON all return the user to confirmation with an error
	 * dialog. Without files, success goes straight to setCompleted; with files, each filled slot
	 * is copied to the cache and uploaded.
	 */
	private void uploadMessageData(final JSONObject data,final boolean use_pic){
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... MessageParams) {
				String result = null;

				HttpManager manager = new HttpManager();

				try {
					result = manager.doFileUpload("https://app-server.example/app/SpAppMng/json/MessageForProgramRcv.php", "CT", "messageData.txt", MessageParams[0].getBytes());
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result==null) {
					messageConfirmLayout.setVisibility(View.VISIBLE);
					messageEndLayout.setVisibility(View.GONE);
					pageTitle.setText("番組へのメッセージを送る");
					
					showSendErrorDialog();
					showBottomNavigation();
					
				} else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = JSONUtils.optString(jsonObject, "responseCode");
						// 送信に失敗した場合
						if (!code.equals("0")) {
							messageConfirmLayout.setVisibility(View.VISIBLE);
							messageEndLayout.setVisibility(View.GONE);
							pageTitle.setText("番組へのメッセージを送る");
							
							showSendErrorDialog();
							showBottomNavigation();
							
						} else {
							if (use_pic) {
								String detail = JSONUtils.optString(jsonObject, "detail");
								if (detail.equals("")) {
									messageConfirmLayout.setVisibility(View.VISIBLE);
									messageEndLayout.setVisibility(View.GONE);
									pageTitle.setText("番組へのメッセージを送る");
									
									showSendErrorDialog();
									showBottomNavigation();
									
								} else {
									// Every used flag is set before any upload starts, so an
									// upload that finishes early cannot see the others as done and
									// complete too soon.
									uploading1 = uploading2 = uploading3 = false;

									boolean use_pic1 = !StringUtils.isEmptyTrm(photoFilePath);
									boolean use_pic2 = !StringUtils.isEmptyTrm(photoFilePath2);
									boolean use_pic3 = !StringUtils.isEmptyTrm(photoFilePath3);

									if (use_pic1) {
										uploading1 = true;
									}
									if (use_pic2) {
										uploading2 = true;
									}
									if (use_pic3) {
										uploading3 = true;
									}

									if (use_pic1) {
										// When slot 1 has no name, its path is used, so
										// saveTempPhoto still finds an extension.
										if(StringUtils.isEmptyTrm(photoFileName)){
											photoFileName = photoFilePath;
										}

										// A failed copy stops the remaining slots, but uploads
										// already started for earlier slots keep running.
										if (!saveTempPhoto(detail, 1)) {
											messageConfirmLayout.setVisibility(View.VISIBLE);
											messageEndLayout.setVisibility(View.GONE);
											pageTitle.setText("番組へのメッセージを送る");
											
											showSendErrorDialog();
											showBottomNavigation();
											return;
										} else {
											uploadPhoto(1);
										}
									}

									if (use_pic2) {
										if (!saveTempPhoto(detail, 2)) {
											messageConfirmLayout.setVisibility(View.VISIBLE);
											messageEndLayout.setVisibility(View.GONE);
											pageTitle.setText("番組へのメッセージを送る");
											
											showSendErrorDialog();
											showBottomNavigation();
											return;
										} else {
											uploadPhoto(2);
										}
									}

									if (use_pic3) {
										if (!saveTempPhoto(detail, 3)) {
											messageConfirmLayout.setVisibility(View.VISIBLE);
											messageEndLayout.setVisibility(View.GONE);
											pageTitle.setText("番組へのメッセージを送る");
											
											showSendErrorDialog();
											showBottomNavigation();
											return;
										} else {
											uploadPhoto(3);
										}
									}
								}
							} else {
								setCompleted();
							}
						}
					} catch (JSONException ex) {
						Log.e(TAG, ex.getMessage(), ex);
						messageConfirmLayout.setVisibility(View.VISIBLE);
						messageEndLayout.setVisibility(View.GONE);
						pageTitle.setText("番組へのメッセージを送る");
						
						showSendErrorDialog();
						showBottomNavigation();
						
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.toString());
	}
	
	/**
	 * Returns the text after the last dot: 'photo.tar.gz' gives 'gz', and a name without a dot
	 * comes back whole.
	 */
	public String getExtension(String path) {
        String[] list = path.split("\\.");
        return list[list.length - 1];
    }

    /**
     * Copies one slot's attachment into the cache as 'a', 'b' or 'c' plus detail, a dot and the
     * extension; detail '987' with name 'default.jpg' gives 'a987.jpg'. It records the path for
     * uploadPhoto and returns true only if opening, copying and every close succeed.
     */
    private boolean saveTempPhoto(String detail, int number) {
		String tmpFilePath = "";
		String photoPath = "";

		if (number == 1) {
			tmpFilePath = "a" + detail + "." +getExtension(photoFileName);
			tmpFilePath = getCacheDir().getAbsolutePath() + "/" + tmpFilePath;
			photoFilePathTmp = tmpFilePath;
			photoPath = photoFilePath;
		} else if (number == 2) {
			tmpFilePath = "b" + detail + "." + getExtension(photoFileName2);
			tmpFilePath = getCacheDir().getAbsolutePath() + "/" + tmpFilePath;
			photoFilePathTmp2 = tmpFilePath;
			photoPath = photoFilePath2;
		} else if (number == 3) {
			tmpFilePath = "c" + detail + "." + getExtension(photoFileName3);
			tmpFilePath = getCacheDir().getAbsolutePath() + "/" + tmpFilePath;
			photoFilePathTmp3 = tmpFilePath;
			photoPath = photoFilePath3;
		} else {
			return false;
		}

		boolean result = true;

		InputStream input = null;
		ReadableByteChannel ch = null;
		FileOutputStream outStream = null;
		FileChannel out = null;

		try {
			// Slot 1 audio and every path below Q are plain file paths; on later releases a
			// content URI is read.
			if((number==1 && mFileType==RnbModel.FileType.AUDIO) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				input = new FileInputStream(photoPath);
			}else{
				input = this.getContentResolver().openInputStream(Uri.parse(photoPath));
			}
		} catch (FileNotFoundException e) {
			Log.d("FileNotFoundException", e.getMessage());
			return false;
		}

		try {
			ch = Channels.newChannel(input);
			outStream = new FileOutputStream(tmpFilePath);
			out = outStream.getChannel();

			ByteBuffer buffer = ByteBuffer.allocate(4096);

			// Copies in chunks of up to 4096 bytes until the source channel reports end of stream.
			while (ch.read(buffer) != -1) {
				// バッファをフリップして書き込む
				buffer.flip();
				out.write(buffer);
				// バッファをクリアする
				buffer.clear();
			}
		} catch (IOException e) {
			result = false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				Log.d("input.close-IOE", e.getMessage());
				result = false;
			}
			try {
				if (ch != null) {
					ch.close();
				}
			} catch (IOException e) {
				Log.d("ch.close-IOE", e.getMessage());
				result = false;
			}
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				Log.d("outStream.close-IOE", e.getMessage());
				result = false;
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.d("out.close-IOE", e.getMessage());
				result = false;
			}
		}

		return result;
	}

    /**
     * Uploads one cached copy off the main thread. Slot 1 sends the current file type name, slots
     * 2 and 3 the image type. Success is a JSON array whose first object has responseCode '0'; it
     * clears that slot's flag, and the last slot to clear calls setCompleted. Any failure returns
     * to confirmation with an error dialog.
     */
    private void uploadPhoto(final int photoNo) {
        final String tmpPath;
        if (photoNo == 1) {
            tmpPath = photoFilePathTmp;
        } else if (photoNo == 2) {
            tmpPath = photoFilePathTmp2;
        } else if (photoNo == 3) {
            tmpPath = photoFilePathTmp3;
        } else {
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... uploadParams) {
                String result = null;

                HttpManager manager = new HttpManager();

                try {
                	if(photoNo==1) {
						result = manager.doFileUpload("https://app-server.example/app/SpAppMng/json/UploadMessagePic3.php", mFileType.getName(), uploadParams[0]);
					}else{
						result = manager.doFileUpload("https://app-server.example/app/SpAppMng/json/UploadMessagePic3.php", RnbModel.FileType.IMAGE.getName(), uploadParams[0]);
					}
                } catch (IOException e) {
                   Log.e(TAG, e.getMessage(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if(result==null) {
					messageConfirmLayout.setVisibility(View.VISIBLE);
					messageEndLayout.setVisibility(View.GONE);

					showSendErrorDialog();
					showBottomNavigation();

				}else {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() == 0) {
							messageConfirmLayout.setVisibility(View.VISIBLE);
							messageEndLayout.setVisibility(View.GONE);

							showSendErrorDialog();
							showBottomNavigation();

						}else{
                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
							String code = JSONUtils.optString(jsonObject, "responseCode");
                            // 送信に失敗した場合
                            if (!code.equals("0")) {
								messageConfirmLayout.setVisibility(View.VISIBLE);
								messageEndLayout.setVisibility(View.GONE);
								showSendErrorDialog();
								showBottomNavigation();

							} else {
                                if (photoNo == 1) {
                                    uploading1 = false;
                                } else if (photoNo == 2) {
                                    uploading2 = false;
                                } else if (photoNo == 3) {
                                    uploading3 = false;
                                }

                                if (!uploading1 && !uploading2 && !uploading3) {
									setCompleted();
								}
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
						messageConfirmLayout.setVisibility(View.VISIBLE);
						messageEndLayout.setVisibility(View.GONE);
						showSendErrorDialog();
						showBottomNavigation();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tmpPath);
    }

    /**
     * Finishes a successful send: calls the base activity's callPointAddApiWithType with '4',
     * shows the completed state, drops the saved draft and pushes this send into the five-entry
     * history.
     */
    private void setCompleted() {
        super.callPointAddApiWithType("4");
        pageTitle.setText("投稿完了");
        sendingLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.VISIBLE);

        SharedPreferences.Editor listSave = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        listSave.remove("saveMessage");
        listSave.remove("saveProgramId");

        SharedPreferences pref = SpAppPref.getPref(MessageActivity.this);
        SharedPreferences.Editor ed = pref.edit();
        String sentMessage1 		= pref.getString("sentMessage1", "");
        String sentMessage2 		= pref.getString("sentMessage2", "");
        String sentMessage3 		= pref.getString("sentMessage3", "");
        String sentMessage4 		= pref.getString("sentMessage4", "");

        String sentMessage			= msgMessageText.getText().toString();

        String sentMessageDate1 	= pref.getString("sentDate1", "");
        String sentMessageDate2 	= pref.getString("sentDate2", "");
        String sentMessageDate3 	= pref.getString("sentDate3", "");
        String sentMessageDate4 	= pref.getString("sentDate4", "");

        String sentMessageDate		= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));

        String sentProgram1 		= pref.getString("sentProgram1", "");
        String sentProgram2			= pref.getString("sentProgram2", "");
        String sentProgram3 		= pref.getString("sentProgram3", "");
        String sentProgram4 		= pref.getString("sentProgram4", "");
        String sentProgram			= ((TextView)findViewById(R.id.confirmMsgProgramEdit)).getText().toString();

        // Moves the history down one place: the new send becomes entry 1, old 1 becomes 2 and so
        // on, and old 5 is dropped. The program name is read from the confirmation layout text.
        ed.putString("sentMessage1", sentMessage);
        ed.putString("sentMessage2", sentMessage1);
        ed.putString("sentMessage3", sentMessage2);
        ed.putString("sentMessage4", sentMessage3);
        ed.putString("sentMessage5", sentMessage4);

        ed.putString("sentDate1", sentMessageDate);
        ed.putString("sentDate2", sentMessageDate1);
        ed.putString("sentDate3", sentMessageDate2);
        ed.putString("sentDate4", sentMessageDate3);
        ed.putString("sentDate5", sentMessageDate4);

        ed.putString("sentProgram1", sentProgram);
        ed.putString("sentProgram2", sentProgram1);
        ed.putString("sentProgram3", sentProgram2);
        ed.putString("sentProgram4", sentProgram3);
        ed.putString("sentProgram5", sentProgram4);

        listSave.apply();
        ed.apply();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), null);
		} catch(IOException e){
			return;
		} catch (Exception ex) {
			// dataがなければ終了する
			if(data == null){
				return;
			}
		}

		// Results for other request codes, or with a result other than OK, are ignored.
		if (requestCode != REQUEST_PICK_FILENAME_SELECT_MOVIE && requestCode != REQUEST_PICK_FILENAME_SELECT_PHOTO) {
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (data == null && bitmap.getByteCount() == 0) {
			return;
		}
		// The DATA column gives a file path, which the preview and decode calls below need.
		String[] filePathColumn = { MediaStore.Images.ImageColumns.DATA };
		Log.d("filePathColumn-length", String.valueOf(filePathColumn.length));
		Cursor cursor;

		if (data == null && bitmap.getByteCount() != 0) {
			cursor = getContentResolver().query(null, filePathColumn, null, null, null);
		} else {
			Uri filePath = data.getData();
			cursor = getContentResolver().query(filePath,filePathColumn, null, null, null);
		}
		cursor.moveToFirst();
		
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

		if (requestCode == REQUEST_PICK_FILENAME_SELECT_MOVIE) {						
			photoFilePath = cursor.getString(columnIndex);
			photoFileName = photoFilePath;
			mFileType = RnbModel.FileType.VIDEO;
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(photoFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
			
			cursor.close();
			msgPhotoNoteText.setVisibility(View.GONE);
			photoImg.setImageBitmap(thumb);
			thumbLayout.setVisibility(View.VISIBLE);
		} else {
			String selectedPath;
			if(selectedPhotoButtonNo == 1){
				selectedPath = cursor.getString(columnIndex);
				photoFilePath = selectedPath;
				photoFileName = selectedPath;
				mFileType = RnbModel.FileType.IMAGE;
			}else if(selectedPhotoButtonNo == 2){
				selectedPath = cursor.getString(columnIndex);
				photoFilePath2 = selectedPath;
				photoFileName2 = selectedPath;
			}else if(selectedPhotoButtonNo == 3){
				selectedPath = cursor.getString(columnIndex);
				photoFilePath3 = selectedPath;
				photoFileName3 = selectedPath;
			}else{
				selectedPath = "";
			}
			
			cursor.close();
			
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			outOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(selectedPath, outOptions);
			
			float wratio = outOptions.outWidth / (float)(windowWidth-60);
			float hratio = outOptions.outHeight / (float)(windowHeight-60);
			
			// Same down-sampling rule as in reCreateThumb.
			if(wratio > 2 && hratio > 2){
				BitmapFactory.Options optionRes;

				// 縦横ともに2倍以上縮小する場合は、2のべき乗で間引いて読み込む
					optionRes = new BitmapFactory.Options();
					int optRtmp = (int) Math.floor(wratio > hratio ? hratio : wratio);
					for (int i = 2; i <= optRtmp; i *= 2) {
						optionRes.inSampleSize = i;
					}

					bitmap = BitmapFactory.decodeFile(selectedPath, optionRes);
					Log.v("image", "Sample Size: 1/" + optionRes.inSampleSize);
			}else{
				bitmap = BitmapFactory.decodeFile(selectedPath);
			}

			if(selectedPhotoButtonNo == 1){
				msgPhotoNoteText.setVisibility(View.GONE);
				photoImg.setImageBitmap(bitmap);
				thumbLayout.setVisibility(View.VISIBLE);
			}else if(selectedPhotoButtonNo == 2){
				msgPhotoNoteText2.setVisibility(View.GONE);
				photoImg2.setImageBitmap(bitmap);
				thumbLayout2.setVisibility(View.VISIBLE);
				
				// Filling slot 2 or 3 also shows its layout and moves the add-photo buttons on, so
				// a slot filled while hidden becomes visible.
				findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
				findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
				findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
			}else if(selectedPhotoButtonNo == 3){
				msgPhotoNoteText3.setVisibility(View.GONE);
				photoImg3.setImageBitmap(bitmap);
				thumbLayout3.setVisibility(View.VISIBLE);
				
				findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
				findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Swallows the menu key, and every key while the end layout is shown so sending is not
	 * interrupted. On the other layouts back opens the leave dialog.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// If onCreate stopped at the network check, the layouts are unbound and keys pass through
		// unchanged.
		if (messageEndLayout == null) {
			return super.dispatchKeyEvent(event);
		}
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || messageEndLayout.getVisibility() == View.VISIBLE) {
				// メニュー無効、送信完了画面ではキー操作無効
				return true;
			}
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dispHomeDialog.show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen name to Firebase Analytics each time the activity starts.
		mFirebaseAnalytics.setCurrentScreen(this, "MessageActivity", null);
	}


	/**
	 * Leaving the screen ends a running recording, which attaches it as audio, and stops playback;
	 * both methods do nothing when idle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopRecord();
		stopPlay();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRecord();
		stopPlay();
	}
	
	/**
	 * Opens the intent and ignores the case where no app can handle it.
	 */
	boolean startActivitySafely(Intent intent) {
	    try {
	        startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    }
		return false;
	}
	/**
	 * Starts a new recording in the files directory, replacing any earlier file and recorder. Slot
	 * 1's previous path is cleared and its preview hidden; stopRecord attaches the new file.
	 */
	private void startRecord() {
		File file = new File(getApplicationContext().getFilesDir(), fileName);
		if(file.exists()) {
			file.delete();
		}
		if(mRecorder != null){
			mRecorder.release();
			mRecorder = null;
		}
		
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mRecorder.setAudioEncodingBitRate(16);
		mRecorder.setAudioSamplingRate(44100);
		mRecorder.setOutputFile(file.getPath());
		
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		msgPhotoNoteText.setVisibility(View.VISIBLE);
		msgPhotoNoteText.setText("音声を録音してください。");
		mRecorder.start();
		photoFilePath = null;
		thumbLayout.setVisibility(View.GONE);
		switchRecordBtn(true);
	}

	/**
	 * Stops and releases the recorder, then attaches the file to slot 1 as AUDIO, with path and
	 * name both set to the file path. Without an active recorder it does nothing.
	 */
	private void stopRecord() {
		if(mRecorder != null){
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			switchRecordBtn(false);
			mFileType = RnbModel.FileType.AUDIO;
			File file = new File(getApplicationContext().getFilesDir(), fileName);
			if(file.exists()){
				photoFileName = photoFilePath = file.getPath();
				msgPhotoNoteText.setVisibility(View.VISIBLE);
				msgPhotoNoteText.setText("音声が添付されました。");
			}
		}
	}
	/**
	 * Plays the slot 1 recording only when the attachment is audio and a path is set. Any earlier
	 * player is released first, and the end of playback releases the player so the buttons switch
	 * back.
	 */
	private void startPlay() {
		if(mFileType != RnbModel.FileType.AUDIO){
			return;
		}
		if(photoFilePath == null || photoFilePath.isEmpty()){
			return;
		}
		try {
			stopPlay();
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(photoFilePath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		switchPlayBtn(true);
	}
	/**
	 * Stops and releases the current player and shows the play button again; with no player it
	 * returns at once.
	 */
	private void stopPlay() {
		if(mPlayer == null) {
			return;
		}
		mPlayer.stop();
		mPlayer.release();
		mPlayer.setOnCompletionListener(null);
		mPlayer = null;
		switchPlayBtn(false);
	}
	
	/**
	 * Shows either the start or the stop button. The null check covers calls from onPause when
	 * onCreate stopped before binding the buttons.
	 */
	private void switchRecordBtn(boolean disp2Stop){
		if(recordStartBtn == null || recordStopBtn == null){
			return;
		}
		if(disp2Stop){
			recordStartBtn.setVisibility(View.GONE);
			recordStopBtn.setVisibility(View.VISIBLE);
		}else{
			recordStartBtn.setVisibility(View.VISIBLE);
			recordStopBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows either the play or the stop button, with the same null check for unbound buttons.
	 */
	private void switchPlayBtn(boolean disp2Stop){
		if(audioPlayBtn == null || audioStopBtn == null){
			return;
		}
		if(disp2Stop){
			audioPlayBtn.setVisibility(View.GONE);
			audioStopBtn.setVisibility(View.VISIBLE);
		}else{
			audioPlayBtn.setVisibility(View.VISIBLE);
			audioStopBtn.setVisibility(View.GONE);
		}
	}

}
