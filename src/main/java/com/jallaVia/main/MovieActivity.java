/*
 * Runs a screen for submitting one photo or video together with contact, location and program
 * details. The media comes from the system Photo Picker, GetContent, a legacy gallery pick or the
 * camera, and every path fills the same fields: movieFilePath, movieFileName, mFileType and the
 * movieFile* metadata. onCreate sets up three panels (input, confirm, end) and starts up to three
 * background loads, for prefectures, cities and programs, whose JSON fills the spinners; the raw
 * prefecture and city JSON goes into saved state so a recreated screen need not fetch it again.
 * Sending runs in a fixed order: the form is posted as JSON, the returned recordId names a cache
 * copy of the media, and that copy is uploaded. Any failure on the way returns the user to the
 * confirm panel.
 */
package com.jallaVia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.adapter.ProgramAdapter;
import com.jallaVia.bean.MoviePgData;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.MyMimeTypeUtils;
import com.jallaVia.util.StringUtils;
import com.jallaVia.widget.DateTimePickerDialog;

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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RnbBaseActivity, which supplies initBottomNavigation, hideBottomNavigation,
 * showBottomNavigation and callPointAddApiWithType; these are called here without qualification
 * and are not defined in this class.
 */
public class MovieActivity extends RnbBaseActivity {
    // パラメータの定義
    public static final String PHOTO_FLAG = "photo_flag";
    /**
     * The permission request codes have the same values as their pick codes (0 to 3), so one int
     * names a flow both in onRequestPermissionsResult and in onActivityResult. The location
     * request uses 4 so it never matches any of them.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 4;
    private static final int REQUEST_PERMISSION_TAKE_MOVIE = 0;
    private static final int REQUEST_PICK_FILENAME_TAKE_MOVIE = 0;
    private static final int REQUEST_PERMISSION_SELECT_MOVIE = 1;
    private static final int REQUEST_PICK_FILENAME_SELECT_MOVIE = 1;
    private static final int REQUEST_PERMISSION_TAKE_PHOTO = 2;
    private static final int REQUEST_PICK_FILENAME_TAKE_PHOTO = 2;
    private static final int REQUEST_PERMISSION_SELECT_PHOTO = 3;
    private static final int REQUEST_PICK_FILENAME_SELECT_PHOTO = 3;
    /**
     * Age selected when no birthdate is stored or the computed age is 0. The spinner position used
     * is this value plus 1, because position 0 holds the blank entry.
     */
    private static final int DEFAULT_AGE = 30;
    private FirebaseAnalytics mFirebaseAnalytics;

    //写真or動画
    private boolean isPhoto = false;

    // デバッグモード
    private final boolean DEBUG = false;
    /**
     * Used as the log tag and also as the screen name sent to analytics in onStart.
     */
    private final String TAG = "MovieActivity";

    // 定数
    final String TV_DATA = "TV";
    /**
     * Compared with each program's tv_rd value: TV_DATA picks the TV icon and colour, this value
     * picks the radio pair, and any other value gets no icon and the "other" colour.
     */
    final String RADIO_DATA = "R";

    // エレメント系
    EditText nameEdit;
    ImageView nameHissuIcon;
    EditText nicknameEdit;
    ImageView nicknameHissuIcon;
    EditText mailEdit;
    EditText telEdit;
    EditText townEdit;
    EditText cityEdit;
    /**
     * Set in the Next handler from the city spinner key. It becomes an empty string when the
     * free-text city field is the one shown.
     */
    String cityCode;
    EditText commentEdit;
    Spinner selectPgSpinner;
    Spinner selectMoviePrefSpinner;
    Spinner selectMovieCitySpinner;
    Spinner selectAgeSpinner;
    Spinner selectSexSpinner;
    CheckBox movieCheckBox;
    /**
     * True until setCityList has applied the stored CITY_CODE once. It is saved in instance state
     * so a recreated screen does not apply the preference again over the user's choice.
     */
    boolean isFirstSetCity;

    //必須
    boolean requiredMail = false;
    /**
     * These four flags follow the selected program's mv_require_* values and turn on extra checks
     * in the Next handler. All start false, so until a program is chosen only media, program, city
     * and consent are checked.
     */
    boolean requiredTel = false;
    boolean requiredName = false;
    boolean requiredNickname = false;
    /**
     * Of the three panels, onCreate shows only the input panel. Next, Modify, Send and the upload
     * callbacks switch between them, and dispatchKeyEvent reads whether the end panel is visible.
     */
    LinearLayout movieContributionLayout;
    LinearLayout movieConfirmLayout;
    LinearLayout movieEndLayout;
    /**
     * Both views sit inside the end panel. The sending view stays until uploadMovie succeeds, then
     * it is replaced by the complete view.
     */
    LinearLayout sendingLayout;
    LinearLayout completeLayout;
    ScrollView scrollView;

    //投稿データ
    String pgId;
    String prefCode;
    String townText;
    /**
     * Holds either "default." plus an extension from the MIME-type maps, or the provider's display
     * name, or on the legacy result path the DATA column. saveTempMovie uses only its extension;
     * the pre-Q image metadata branch opens it as a path.
     */
    String movieFileName;
    /**
     * String form of the chosen media's content Uri. The Next handler reports a missing media
     * error while it is null or blank.
     */
    String movieFilePath;
    /**
     * Path of the cache copy written by saveTempMovie, passed as the file to the second upload.
     */
    String movieFilePathTmp;

    /**
     * NONE until a selection path sets it. IMAGE or VIDEO then chooses which metadata block
     * getContributionData adds, and its getName value is passed to the file upload.
     */
    private RnbModel.FileType mFileType = RnbModel.FileType.NONE;

    /**
     * Capture metadata, cleared on every new selection. Camera captures set time and model at once
     * and the location fields later from a callback. getContributionData may overwrite them with
     * values read from EXIF or video metadata.
     */
    private String movieFileModel;
    private String movieFileTime;
    private String movieFileLatitude, movieFileLongitude, movieFileAltitude;

    //アラートダイアログ
    AlertDialog.Builder movieErrDialog;
    AlertDialog.Builder dispHomeDialog;
    /**
     * Validation messages joined by CRLF. createMovieAlertDialog reads it each time it rebuilds
     * the error dialog.
     */
    String movieErr;
    /**
     * Kept so showServerErrorDialog can skip opening a second network-error dialog while one is
     * still showing, since several loads can fail at nearly the same time.
     */
    private AlertDialog mNetWorkErrorDialog;
    /**
     * Each entry is {code, name}. Both lists start empty, so makePrefList and makeCityList can use
     * the size to tell whether the other list has arrived yet.
     */
    private ArrayList<String[]> mPrefList = new ArrayList<String[]>();
    private ArrayList<String[]> mCityList = new ArrayList<String[]>();

    /**
     * A new client and callback pair is made on each camera capture. The pair is kept so a later
     * permission grant can start updates with it and removeLocationUpdates can stop it.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    //年齢
    String age;
    //性別
    String sex;

    //サムネイル
    ImageView movieImg;
    LinearLayout movieThumbLayout;

    //画面
    TextView pageTitle;
    /**
     * Display size in pixels taken in onCreate. Each value minus 60 sets the box that thumbnail
     * decoding and scaling aim for.
     */
    int windowWidth;
    int windowHeight;

    /**
     * Source of the shootdate sent to the server. takeDateEdit only shows a formatted copy of its
     * values.
     */
    DateTimePickerDialog takeDateTimeDialog;
    EditText takeDateEdit;
    /**
     * Text for the confirm panel's date row. onCreate sets it first and the picker listener
     * replaces it.
     */
    String confirmPhotoDateString;

    TextView moviePgText;
    /**
     * Program list from the server. Spinner position N matches element N - 1, because position 0
     * is the "select program" placeholder.
     */
    List<MoviePgData> moviePgList=new ArrayList<>();

    /**
     * Output Uri for the legacy camera photo and the current Uri on the legacy gallery path;
     * onActivityResult reads it.
     */
    private Uri mImageUri;
    /**
     * Uris inserted into MediaStore before the camera is launched on API 33 and later. The
     * launcher callbacks pass them to selectPhoto or selectVideo.
     */
    private Uri mImageUri_api33_after;
    Boolean hasFirstScroll = false;
    /**
     * Raw JSON of the prefecture and city loads. onSaveInstanceState stores it so a recreated
     * screen can rebuild both lists without a network request.
     */
    private String prefListStr;
    /**
     * setCityList fills it again each time. Its first entry is always the "市町村" placeholder, and
     * the Next handler checks for that label.
     */
    PairAdapter cityAdapter;
    private String cityListStr;

    private Uri mVideoUri_api33_after;

    /**
     * Called on focus changes after the window has been laid out. hasFirstScroll limits the scroll
     * to the top to the first call, so later focus changes keep the user's scroll position.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 初回のみ、スクロール初期位置を一番上にする
        // Offline, onCreate returned before the form was looked up.
        if (!hasFirstScroll && scrollView != null) {
            scrollView.scrollTo(0, 0);
            hasFirstScroll = true;
        }
    }

    /**
     * Builds the input form, restores cached list JSON and the city flag from saved state, sets up
     * every button and starts the list loads. With no network it returns right after the bottom
     * navigation is set up, so no fields or listeners are assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // タイトルを非表示に
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before this call, because window features can no longer be
        // requested once content has been set.
        setContentView(R.layout.activity_movie);

        initBottomNavigation(0, true);

        // With no network the server-error dialog is shown, and its OK button finishes the
        // activity.
        if (!RnbModel.checkNetwork(this)) {
            showServerErrorDialog();
            return;
        }

        // Starts true so the stored city is selected once; saved state below can set it back to
        // false.
        isFirstSetCity = true;

        //復元
        if (savedInstanceState != null) {
            // Cached JSON from an earlier instance. When present, the matching network load
            // further down is skipped.
            prefListStr = savedInstanceState.getString("CONT_PREF_LIST", null);
            cityListStr = savedInstanceState.getString("CONT_CITY_LIST", null);
            isFirstSetCity = savedInstanceState.getBoolean("CONT_CITY_SET_FLAG");
        }

        //画面サイズ
        Display mDisplay = getWindowManager().getDefaultDisplay();
        // The display metrics give the full screen size in pixels, which the thumbnail code uses
        // as its bound.
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;

        scrollView = findViewById(R.id.movieScrollView);
        movieContributionLayout = (LinearLayout) findViewById(R.id.includeMovieContribution);
        movieConfirmLayout = (LinearLayout) findViewById(R.id.includeMovieConfirm);
        movieEndLayout = (LinearLayout) findViewById(R.id.includeMovieEnd);

        // Only the input panel is shown at start; the confirm and end panels appear through Next
        // and Send.
        movieContributionLayout.setVisibility(View.VISIBLE);
        movieConfirmLayout.setVisibility(View.GONE);
        movieEndLayout.setVisibility(View.GONE);

        sendingLayout = findViewById(R.id.movieSendingLayout);
        completeLayout = findViewById(R.id.movieCompleteLayout);

        // 動画ギャラリーボタンを選択した場合
        ImageView movieSelectBtn = (ImageView) findViewById(R.id.btnMovieSelect);
        // Each gallery or camera button passes its pick code to a permission check, which launches
        // the matching picker or camera once access is in place. In photo mode the movie button
        // group is hidden and the photo group is shown.
        movieSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission(REQUEST_PICK_FILENAME_SELECT_MOVIE);
            }
        });

        // 動画撮影ボタンを選択した場合
        ImageView movieTakeBtn = (ImageView) findViewById(R.id.btnMovieTake);
        movieTakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission(REQUEST_PICK_FILENAME_TAKE_MOVIE);
            }
        });

        // 画像ギャラリーボタンを選択した場合
        ImageView photoSelectBtn = (ImageView) findViewById(R.id.btnPhotoSelect);
        photoSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission(REQUEST_PICK_FILENAME_SELECT_PHOTO);
            }
        });

        // 画像撮影ボタンを選択した場合
        ImageView photoTakeBtn = (ImageView) findViewById(R.id.btnPhotoTake);
        photoTakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission(REQUEST_PICK_FILENAME_TAKE_PHOTO);
            }
        });

        takeDateEdit = (EditText) findViewById(R.id.takeDateEdit);

        // This calendar is shared with the picker listener, which uses it to work out the weekday
        // of the chosen date.
        final Calendar cal = Calendar.getInstance();

        // Only the year of the first confirm text comes from the current calendar; month, day and
        // time come from the dialog's starting values.
        String initialYear = String.valueOf(cal.get(Calendar.YEAR));
        final Date date = new Date();

        // The dialog starts at the current Date. Its fields are read below for the first display
        // text and later in getContributionData for shootdate.
        takeDateTimeDialog = new DateTimePickerDialog(this,
                new DateTimePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker view, TimePicker timeView, int year, int month, int day, int hour, int minute) {
                        // The month arrives 0-based. It is made 1-based for display and turned
                        // back with month - 1 for Calendar: a picked 5 shows as 6月 and sets
                        // Calendar month 5.
                        month++;

                        cal.set(year, month - 1, day);
                        String dayOfWeek = StringUtils.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));

                        // %1$02d pads to two digits, and Locale.US keeps the digits ASCII: 7
                        // becomes "07".
                        String hourText = String.format(Locale.US, "%1$02d", hour);
                        String minText = String.format(Locale.US, "%1$02d", minute);
                        // Display form such as "6月9日 <weekday> 07:05", where month and day are not
                        // padded but hour and minute are.
                        takeDateEdit.setText(month + "月" + day + "日 " + dayOfWeek + " " + hourText + ":" + minText);

                        String montnText = String.format(Locale.US, "%1$02d", month);
                        String dayText = String.format(Locale.US, "%1$02d", day);
                        String hourMinText = String.format(Locale.US, "%1$02d", hour);
                        String minText2 = String.format(Locale.US, "%1$02d", minute);
                        // Confirm form with month and day padded, such as "<year>年06月09日 07時05分".
                        confirmPhotoDateString = year + "年" + montnText + "月" + dayText + "日 " + hourMinText + "時" + minText2 + "分";
                    }
                },date, true);


        // Tapping the field opens the date and time dialog.
        takeDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeDateTimeDialog.show();
            }
        });

        // The first display text uses the dialog's starting values; getMonth is 0-based here too,
        // hence + 1.
        String montnText = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getMonth() + 1);
        String dayText = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getDate());

        cal.set(takeDateTimeDialog.getYear(), takeDateTimeDialog.getMonth(), takeDateTimeDialog.getDate());
        String dayOfWeek = StringUtils.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));

        String hourText = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getHour());
        String minText = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getMinute());

        takeDateEdit.setText(montnText + "月" + dayText + "日 " + dayOfWeek + " " + hourText + ":" + minText);

        String hourText2 = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getHour());
        String minText2 = String.format(Locale.US, "%1$02d", takeDateTimeDialog.getMinute());


        // The first confirm text pads hour and minute but not month or day, unlike the text the
        // picker listener writes later.
        confirmPhotoDateString = initialYear + "年" + (takeDateTimeDialog.getMonth() + 1) + "月" + takeDateTimeDialog.getDate() + "日 " + hourText2 + "時" + minText2 + "分";

        // Stored user details fill the form. getContributionData writes them back only when the
        // save checkbox is ticked.
        SharedPreferences pref = SpAppPref.getPref(this);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        nameEdit.setText(pref.getString("FULL_NAME", ""));

        nameHissuIcon = (ImageView) findViewById(R.id.movieNameHissu);

        nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
        nicknameEdit.setText(pref.getString("CONTRIBUTION_NAME", ""));

        nicknameHissuIcon = (ImageView) findViewById(R.id.movieNicknameHissu);

        mailEdit = (EditText) findViewById(R.id.mailEdit);
        mailEdit.setText(pref.getString("MAIL_ADDRESS", ""));

        telEdit = (EditText) findViewById(R.id.telEdit);
        telEdit.setText(pref.getString("TEL_NUMBER", ""));

        cityEdit = (EditText) findViewById(R.id.takeCity);
        cityEdit.setText(pref.getString("CITY_NAME", ""));
        // A city typed before recreation replaces the stored CITY_NAME preference.
        if(savedInstanceState!=null){
            cityEdit.setText(savedInstanceState.getString("CONT_CITY_TEXT"));
        }

        townEdit = (EditText) findViewById(R.id.townEdit);
        townEdit.setText(pref.getString("TOWN", ""));

        commentEdit = (EditText) findViewById(R.id.commentEdit);

        movieCheckBox = (CheckBox) findViewById(R.id.movieCheck);

        // Both spinners choose their first selection from stored preferences: BIRTHDATE for age
        // and SEX for sex.
        createAgeSpinner();

        createSexSpinner();

        movieImg = (ImageView) findViewById(R.id.movieImage);
        movieThumbLayout = (LinearLayout) findViewById(R.id.movieThumbLayout);
        movieThumbLayout.setVisibility(View.GONE);
        pageTitle = (TextView) findViewById(R.id.pageTitleText);
        // PHOTO_FLAG from the launching Intent picks photo mode; when the extra is missing it
        // defaults to false, which is video mode.
        isPhoto = getIntent().getBooleanExtra(PHOTO_FLAG, false);

        // Photo mode changes the title, type label, location note and hint text and swaps the
        // button groups. Video mode keeps the texts set in the layout.
        if (isPhoto) {
            pageTitle.setText("写真を投稿する");
            TextView typeText = (TextView) findViewById(R.id.typeText);
            typeText.setText("投稿写真");
            TextView locationAuthText = (TextView) findViewById(R.id.movieLocationAuthText);
            locationAuthText.setText(getString(R.string.contribution_location_auth_photo));

            findViewById(R.id.movieBtnGroup).setVisibility(View.GONE);
            findViewById(R.id.photoBtnGroup).setVisibility(View.VISIBLE);

            TextView photoMovieNote = (TextView) findViewById(R.id.photoMovieNoteText);
            photoMovieNote.setText("写真を選択または撮影してください。");

            TextView confirmMovieType = (TextView) findViewById(R.id.confirmMovieTypeLabel);
            confirmMovieType.setText("投稿写真");

        }


        ImageView movieNextBtn = (ImageView) findViewById(R.id.contribution_next);
        // Checks every rule and gathers all failures into one CRLF-joined message. Only when
        // nothing fails does it fill the confirm panel, store age and sex, log the analytics event
        // and switch panels.
        movieNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // 入力内容の検査と確認画面の表示
                String name = nameEdit.getText().toString();
                String nickname = nicknameEdit.getText().toString();
                String mailAddress = mailEdit.getText().toString();

                String tel = telEdit.getText().toString();

                // The selected item's text is used as a position: "0" means the placeholder, and
                // any other value N picks moviePgList element N - 1 further down.
                pgId = selectPgSpinner.getSelectedItem().toString();

                // selectMoviePrefSpinner and selectMovieCitySpinner are assigned in
                // createMovieAreaSpinner, which runs once both the prefecture and city lists have
                // loaded.
                KeyValuePair pairPref = (KeyValuePair) selectMoviePrefSpinner.getSelectedItem();
                prefCode = pairPref.getKey();
                String prefName = pairPref.getValue();

                KeyValuePair pairCity = (KeyValuePair) selectMovieCitySpinner.getSelectedItem();
                cityCode = pairCity.getKey();

                String cityName = null;

                // The city spinner's parent is visible only for the default prefecture. Otherwise
                // the typed city name is used and cityCode is cleared, so no spinner key is
                // carried over.
                if(((LinearLayout) findViewById(R.id.takeCitySpParent)).getVisibility()==View.VISIBLE){
                    cityName = pairCity.getValue();

                } else {
                    cityName = cityEdit.getText().toString();
                    cityCode="";
                }

                townText = townEdit.getText().toString();

                //エラーメッセージを連結していく
                StringBuilder builder = new StringBuilder();
                //画像/動画 が選択されていない場合のエラー
                if (StringUtils.isEmptyTrm(movieFilePath)) {
                    // Each check adds CRLF before its message only when the builder already holds
                    // text, so messages are separated but the first has no prefix.
                    builder.append(getString(R.string.contribution_media_error));
                }
                //番組情報が未選択の場合
                if ("0".equals(pgId)) {
                    if (builder.length() > 0) {
                        builder.append("\r\n");
                    }
                    builder.append(getString(R.string.contribution_program_error));
                }

                // Name, nickname, mail and telephone are checked only when the selected program
                // marks them required.
                if (requiredName) {
                    if (StringUtils.isEmptyTrm(name)) {
                        if (builder.length() > 0) {
                            builder.append("\r\n");
                        }
                        builder.append(getString(R.string.name_error));
                    }

                }
                if (requiredNickname) {
                    if (StringUtils.isEmptyTrm(nickname)) {
                        if (builder.length() > 0) {
                            builder.append("\r\n");
                        }
                        builder.append(getString(R.string.nickname_error));
                    }
                }
                // Mail gives at most one message; the "not entered" message takes precedence over
                // the format check.
                if (requiredMail) {

                    //メールアドレスが未入力の場合
                    if (StringUtils.isEmptyTrm(mailAddress)) {
                        if (builder.length() > 0) {
                            builder.append("\r\n");
                        }
                        builder.append(getString(R.string.not_input_mail_error));
                    }
                    //メールアドレスの形式が不正な場合
                    else if (StringUtils.isInvalidMailAddress(mailAddress)) {
                        if (builder.length() > 0) {
                            builder.append("\r\n");
                        }
                        builder.append(getString(R.string.mail_error));
                    }
                }

                if (requiredTel) {

                    if (StringUtils.isEmptyTrm(tel)) {
                        if (builder.length() > 0) {
                            builder.append("\r\n");
                        }
                        builder.append(getString(R.string.not_input_tel_error));

                    }
                    else if(!tel.matches("[0-9-]+"))
                    {
                        // The telephone may hold only digits and hyphens, at least one character:
                        // "12-34" passes, while a value with a plus sign or a space fails.
                        if(builder.length() > 0){
                            builder.append("\r\n");
                        }
                        builder.append(getString(R.string.contribution_phone_error));
                    }
                }
                // 市町村が未選択の場合
                if ("市町村".equals(cityName)) {
                    // The city spinner's placeholder label means no city was picked. The else-if
                    // then catches an empty typed city, so at most one city message appears.
                    if (builder.length() > 0) {
                        builder.append("\r\n");
                    }
                    builder.append(getString(R.string.unselected_city_error));
                }
                // 市町村が未入力の場合
                else if (StringUtils.isEmptyTrm(cityName)) {
                    if (builder.length() > 0) {
                        builder.append("\r\n");
                    }
                    builder.append(getString(R.string.not_input_city_error));
                }
                //同意書Checkbox選択されていない場合
                if (!movieCheckBox.isChecked()) {
                    // Consent is always required, whatever program is chosen.
                    if (builder.length() > 0) {
                        builder.append("\r\n");
                    }
                    builder.append(getString(R.string.contribution_unselected_checkbox_error));
                }


                // When there are errors the dialog is built again each time, so it always shows
                // the latest message text.
                if (builder.length() > 0) {
                    //エラーあり
                    movieErr = builder.toString();

                    //ダイアログ表示
                    createMovieAlertDialog();
                    movieErrDialog.show();
                } else {
                    //確認画面へ
                    ImageView contributionImg = (ImageView) findViewById(R.id.confirmMovieImage);
                    // The confirm panel shows the same drawable as the input thumbnail, so the
                    // media is not decoded a second time.
                    contributionImg.setImageDrawable(movieImg.getDrawable());
                    moviePgText = (TextView) findViewById(R.id.confirmMovieProgram);
                    // Position N of the program spinner maps to element N - 1, as the pgId comment
                    // above explains.
                    moviePgText.setText(moviePgList.get(Integer.valueOf(pgId) - 1).getName() );

                    ((TextView) findViewById(R.id.confirmNameEdit)).setText(name);
                    ((TextView) findViewById(R.id.confirmNicknameEdit)).setText(nickname);
                    ((TextView) findViewById(R.id.confirmMailEdit)).setText(mailAddress);
                    ((TextView) findViewById(R.id.confirmTelEdit)).setText(tel);
                    ((TextView) findViewById(R.id.confirmTakePos)).setText(prefName + cityName + townText);
                    ((TextView) findViewById(R.id.confirmTakeDate)).setText(confirmPhotoDateString);
                    ((TextView) findViewById(R.id.confirmCommentEdit)).setText(commentEdit.getText());
                    TextView conAge = (TextView) findViewById(R.id.confirmAgeEdit);
                    KeyValuePair pairAge = (KeyValuePair) selectAgeSpinner.getSelectedItem();
                    conAge.setText(pairAge.getValue());
                    // age keeps the spinner key, the age as text, or "" for the blank entry. sex
                    // keeps "0", "1", "2" or "".
                    age = pairAge.getKey();

                    TextView conSex = (TextView) findViewById(R.id.confirmSexEdit);
                    KeyValuePair pairSex = (KeyValuePair) selectSexSpinner.getSelectedItem();
                    conSex.setText(pairSex.getValue());
                    sex = pairSex.getKey();

                    mFirebaseAnalytics.logEvent("rnb_movie_input_next", new Bundle());

                    movieContributionLayout.setVisibility(View.GONE);
                    movieConfirmLayout.setVisibility(View.VISIBLE);

                    pageTitle.setText("投稿内容確認");

                    // Moves to the top so the confirm panel is viewed from its start.
                    scrollView.scrollTo(0, 0);

                }
            }
        });

        //編集画面へ
        ImageView contributionModifyBtn = (ImageView) findViewById(R.id.contribution_modify);
        // Goes back to the input panel with all entered values kept, and restores the title for
        // the current mode.
        contributionModifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("rnb_movie_confirm_edit", new Bundle());

                movieConfirmLayout.setVisibility(View.GONE);
                movieContributionLayout.setVisibility(View.VISIBLE);
                if (isPhoto) {
                    pageTitle.setText("写真を投稿する");
                } else {
                    pageTitle.setText("動画を投稿する");
                }

            }
        });

        //写真を投稿へ（送信）
        ImageView movieSendBtn = (ImageView) findViewById(R.id.contribution_fix);
        // Switches to the end panel, hides the header back button and the bottom navigation, then
        // builds the JSON and starts the two-step upload. A failure in either upload callback
        // brings the confirm panel back.
        movieSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("rnb_movie_confirm_next", new Bundle());

                hideKeyboard();
                movieConfirmLayout.setVisibility(View.GONE);
                movieEndLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);

                pageTitle.setText("投稿内容送信中");

                hideBottomNavigation();

                // getContributionData runs on the main thread here, so any metadata reading from
                // the media file finishes before the network task starts.
                JSONObject jsonObject = getContributionData();
                uploadContributionData(jsonObject);
            }

        });

        // The end button simply closes the screen.
        ImageView movieEnd = (ImageView) findViewById(R.id.movieEndBtn);
        movieEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movieEndLayout.setVisibility(View.GONE);
                finish();
            }
        });

        // ホーム画面のダイアログ表示
        createHomeAlertDialog();

        // Each list is fetched only when saved state did not supply its JSON. In both cases the
        // area spinner is built by whichever of the two parses finds the other list already
        // filled.
        if (prefListStr == null) {
            loadPrefData(savedInstanceState);
        } else {
            makePrefList(prefListStr, savedInstanceState);
        }

        if (cityListStr == null) {

            loadCityData(savedInstanceState);
        } else {
            makeCityList(cityListStr, savedInstanceState);
        }

        // The program list is always fetched again; only the saved spinner position is restored.
        createPgSpinner(savedInstanceState);

        View btnBack = findViewById(R.id.btnHeaderBack);

        // The header back button asks for confirmation before leaving, like the hardware back key
        // in dispatchKeyEvent.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispHomeDialog.show();
            }
        });
    }

    /**
     * Stores the raw list JSON, the city flag, the spinner positions and the typed city. The null
     * checks cover spinners not built yet, either because their loads had not finished or because
     * onCreate returned early while offline.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (prefListStr != null) outState.putString("CONT_PREF_LIST", prefListStr);
        if (cityListStr != null) outState.putString("CONT_CITY_LIST", cityListStr);
        outState.putBoolean("CONT_CITY_SET_FLAG",isFirstSetCity);

        if(selectPgSpinner!=null) outState.putInt("CONT_PROGRAM_NAME", selectPgSpinner.getSelectedItemPosition());
        if(selectMoviePrefSpinner!=null) outState.putInt("CONT_PREF_CODE", selectMoviePrefSpinner.getSelectedItemPosition());
        if(selectMovieCitySpinner!=null) outState.putInt("CONT_CITY_CODE", selectMovieCitySpinner.getSelectedItemPosition());
        if(cityEdit!=null) outState.putString("CONT_CITY_TEXT",cityEdit.getText().toString());
    }

    /**
     * From API 33 the system Photo Picker is launched and no storage permission is asked. Below
     * that, READ_EXTERNAL_STORAGE must be granted first; after a request, a grant resumes the flow
     * in onRequestPermissionsResult. Codes other than the two select codes do nothing.
     */
    private void checkStoragePermission(int reqeustCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(getApplicationContext())) {

                if (reqeustCode == REQUEST_PICK_FILENAME_SELECT_MOVIE) {
                    photoPickerLauncherVideo.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                            .build());
                }
                else if (reqeustCode == REQUEST_PICK_FILENAME_SELECT_PHOTO) {
                    photoPickerLauncherImage.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
            } else {
                // When no Photo Picker is available, only a toast is shown and nothing is
                // launched.
                Toast.makeText( this, "この端末によるファイル選択(Photo Picker)はご利用できません。",Toast.LENGTH_SHORT ).show();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (reqeustCode == REQUEST_PICK_FILENAME_SELECT_MOVIE) {
                    pickFilenameFromGalleryMovie();
                } else if (reqeustCode == REQUEST_PICK_FILENAME_SELECT_PHOTO) {
                    pickFilenameFromGalleryPhoto();
                }
            } else {
                // The request code tells onRequestPermissionsResult whether the movie or the photo
                // gallery should open after a grant.
                if (reqeustCode == REQUEST_PICK_FILENAME_SELECT_MOVIE)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_SELECT_MOVIE);
                else if (reqeustCode == REQUEST_PICK_FILENAME_SELECT_PHOTO) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_SELECT_PHOTO);
                }
            }
        }

    }

    /**
     * Handles a picked or captured image Uri. It records the path and file name, decodes a
     * thumbnail scaled down to fit the window, clears the capture metadata, and for camera
     * captures (photoFlag true) sets the time and model and starts a location request. A null Uri
     * leaves all state unchanged except mFileType.
     */
    private void selectPhoto( Uri uri, Boolean photoFlag){
        mFileType = RnbModel.FileType.IMAGE;
        if (uri != null) {
            Bitmap bitmap = null;
            Uri photoUri = uri;
            movieFilePath = photoUri.toString();
            // Display name and MIME type are read from the provider. A MIME type found in
            // MyMimeTypeUtils.IMAGE_MAP gives "default." plus the mapped value; otherwise the
            // display name is kept.
            String[] columns = {"_display_name", "mime_type"};
            Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(columns[0]);
            int mimeTypeIndex = cursor.getColumnIndex(columns[1]);
            String mimeType = cursor.getString(mimeTypeIndex);


            if(MyMimeTypeUtils.IMAGE_MAP.containsKey(mimeType)){
                movieFileName =  "default" + "." + MyMimeTypeUtils.IMAGE_MAP.get(mimeType);
            } else {
                movieFileName =  cursor.getString(columnIndex);
            }
            cursor.close();

            InputStream is;
            try {

                is = getContentResolver().openInputStream(uri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The first pass only reads the dimensions (inJustDecodeBounds), so no pixel
                // memory is allocated.
                BitmapFactory.decodeStream(is, null, options);

                // Each factor compares the image with the window size less 60 pixels.
                float widthScale = (float) options.outWidth
                        / (windowWidth - 60);
                float heightScale = (float) options.outHeight
                        / (windowHeight - 60);

                // ----------------------------
                // 画像サイズをスケール
                // ----------------------------

                if (widthScale > 2 && heightScale > 2) {
                    // The image is downsampled only when both factors exceed 2, and the sample
                    // size is the largest power of two not above the smaller factor. A 6000x8000
                    // image on a 1080x1920 window gives 5.88 and 4.30, scale 4, inSampleSize 4; a
                    // 4000x3000 image gives 3.92 and 1.61 and is decoded at full size.
                    options = new BitmapFactory.Options();

                    int scale;
                    if (widthScale > heightScale)
                        scale = (int) Math.floor(heightScale);
                    else
                        scale = (int) Math.floor(widthScale);

                    for (int i = 2; i <= scale; i *= 2)
                        options.inSampleSize = i;
                    // The bounds pass has used up the stream, so it is closed and opened again for
                    // the real decode.
                    is.close();

                    is = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();

                } else {
                    is.close();

                    is = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }

                // Metadata from an earlier selection must not carry over, so every field is
                // cleared before the camera-only values below.
                movieFileTime = null;
                movieFileModel = null;
                movieFileLatitude = null;
                movieFileLongitude = null;
                movieFileAltitude = null;

                findViewById(R.id.photoMovieNoteText).setVisibility(View.GONE);
                movieImg.setImageBitmap(bitmap);
                movieThumbLayout.setVisibility(View.VISIBLE);

                if(photoFlag){
                    // takeDateEdit gets a compact yyyyMMddHHmm string here, while the shootdate
                    // sent is still built from the dialog's fields.
                    String dateString = StringUtils.dateToString(new Date(), "yyyyMMddHHmm");
                    takeDateEdit.setText(dateString);

                    //写真の撮影時間とモデル名と位置情報の自動取得
                    movieFileTime = StringUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    movieFileModel = Build.MODEL;

                    // Any earlier location callback is removed first, so only the newest capture
                    // receives updates.
                    removeLocationUpdates();
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                    // Updates are not stopped after the first fix; each later fix overwrites the
                    // three fields until another capture or onDestroy removes this callback.
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(@NonNull LocationResult locationResult) {
                            Location location = locationResult.getLastLocation();
                            if (location != null) {
                                movieFileLatitude = String.valueOf(location.getLatitude());
                                movieFileLongitude = String.valueOf(location.getLongitude());
                                movieFileAltitude = String.valueOf(location.getAltitude());
                            }
                        }
                    };

                    // Without permission, the request is made and onRequestPermissionsResult
                    // starts the same high-accuracy updates using the client and callback stored
                    // here.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    } else {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                }


            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }

        }

    }
    /**
     * Video counterpart of selectPhoto. It builds a MediaStore path from the row id when there is
     * one, takes a frame near one second for the thumbnail, and uses the same metadata reset and
     * camera-only stamping. A null Uri only sets mFileType.
     */
    private void selectVideo(Uri uri,Boolean videoFlag){
        mFileType = RnbModel.FileType.VIDEO;
        if (uri != null) {
            Bitmap bitmap = null;
            String[] columns = {"_display_name","_id","mime_type"};
            Cursor videoCursor = getContentResolver().query(uri, columns, null, null, null);
            videoCursor.moveToFirst();
            int columnIndexId = videoCursor.getColumnIndex("_id");
            int columnIndexName = videoCursor.getColumnIndex("_display_name");
            int mimeTypeIndex = videoCursor.getColumnIndex("mime_type");
            String mimeType = videoCursor.getString(mimeTypeIndex);

            // A nonzero _id becomes a MediaStore video Uri; an id of 0 keeps the Uri that was
            // passed in.
            long videoId = videoCursor.getLong(columnIndexId);
            if (videoId != 0) {
                movieFilePath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId).toString();
            }
            else {
                movieFilePath = uri.toString();
            }
            if(MyMimeTypeUtils.VIDEO_MAP.containsKey(mimeType)){
                movieFileName =  "default" + "." + MyMimeTypeUtils.VIDEO_MAP.get(mimeType);
            } else {
                movieFileName =  videoCursor.getString(columnIndexName);
            }
            videoCursor.close();

            // The thumbnail box is the window less 60 pixels. One side stays fixed and the other
            // follows the frame's aspect ratio.
            int width = windowWidth - 60;
            int height = windowHeight - 60;
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(getApplicationContext(), Uri.parse(movieFilePath));
                // The time is in microseconds, so 1000000 is one second; OPTION_CLOSEST_SYNC takes
                // the sync frame nearest that point.
                bitmap = mmr.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                int ow = bitmap.getWidth();
                int oh = bitmap.getHeight();
                float aspect =  (float) ow / oh;
                // A landscape frame keeps the width: a 1920x1080 frame in a 1020-wide box gets
                // height round(1020 / 1.778) = 574. A portrait or square frame keeps the height
                // and gets width round(height * aspect).
                if (ow > oh) {
                    height = Math.round((float) width / aspect);
                }
                else {
                    width = Math.round((float) height * aspect);
                }
                Matrix matrix = new Matrix();
                matrix.postScale((float) width / ow, (float) height / oh);
                // createBitmap applies the scaling matrix with filtering turned on to produce the
                // resized thumbnail.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, ow, oh, matrix, true);
            } catch (IllegalArgumentException ex) {
                // If the retriever rejects the source, bitmap stays null and setImageBitmap below
                // leaves the thumbnail view empty.
                ex.printStackTrace();
            } finally {
                // release sits in finally so the retriever is freed whether or not a frame was
                // read.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            movieFileTime = null;
            movieFileModel = null;
            movieFileLatitude = null;
            movieFileLongitude = null;
            movieFileAltitude = null;

            findViewById(R.id.photoMovieNoteText).setVisibility(View.GONE);
            movieImg.setImageBitmap(bitmap);
            movieThumbLayout.setVisibility(View.VISIBLE);

            if(videoFlag){
                String dateString = StringUtils.dateToString(new Date(), "yyyyMMddHHmm");
                takeDateEdit.setText(dateString);

                //動画の撮影時間とモデル名と位置情報の自動取得
                movieFileTime = StringUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                movieFileModel = Build.MODEL;

                removeLocationUpdates();
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(@NonNull LocationResult locationResult) {
                        Location location = locationResult.getLastLocation();
                        if (location != null) {
                            movieFileLatitude = String.valueOf(location.getLatitude());
                            movieFileLongitude = String.valueOf(location.getLongitude());
                            movieFileAltitude = String.valueOf(location.getAltitude());
                        }
                    }
                };

                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                } else {
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            }

        }


    }

    private void pickFilenameFromGalleryPhoto() {

        // From API 29 the GetContent launcher is used and its Uri goes to selectPhoto. Earlier
        // versions use ACTION_PICK, whose result arrives in onActivityResult with the select-photo
        // code.
        if(Build.VERSION.SDK_INT >= 29){
            mGetPhotoContent.launch("image/*");

        } else {
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            i.setType("image/*");

            startActivityForResult(i, REQUEST_PICK_FILENAME_SELECT_PHOTO);

        }

    }

    private void pickFilenameFromGalleryMovie() {

        if(Build.VERSION.SDK_INT >= 29){
            mGetMovieContent.launch("video/*");

        } else {

            Intent videoIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            );
            videoIntent.setType("video/*");

            startActivityForResult(videoIntent, REQUEST_PICK_FILENAME_SELECT_MOVIE);
        }
    }

    /**
     * On API 33 and later only CAMERA is checked. A MediaStore row is inserted first and its Uri
     * is passed as EXTRA_OUTPUT, so the launcher callback knows where the capture was written.
     * Below 33, CAMERA and both storage permissions must all be granted; photos still get a
     * pre-inserted Uri in mImageUri, while video capture relies on the result Intent.
     */
    private void checkCameraPermission(int reqeustCode) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(reqeustCode == REQUEST_PICK_FILENAME_TAKE_MOVIE) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    // The title is the current time in milliseconds plus an extension, so each
                    // capture gets its own name.
                    String name = System.currentTimeMillis() + ".mp4";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, name);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
                    // The row is created before launching. On a cancelled capture the launcher
                    // callback ignores it, because it acts only on RESULT_OK.
                    mVideoUri_api33_after = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri_api33_after);
                    takeVideoLauncher.launch(intent);


                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_TAKE_MOVIE);
                }
            } else if (reqeustCode == REQUEST_PICK_FILENAME_TAKE_PHOTO) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    String fileName = System.currentTimeMillis() + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    mImageUri_api33_after = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri_api33_after);
                    takePictureLauncher.launch(intent);

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_TAKE_PHOTO);
                }
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                if (reqeustCode == REQUEST_PICK_FILENAME_TAKE_MOVIE) {
                    // No EXTRA_OUTPUT is given here, so onActivityResult takes the video's Uri
                    // from the result Intent.
                    startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_PICK_FILENAME_TAKE_MOVIE);
                } else if (reqeustCode == REQUEST_PICK_FILENAME_TAKE_PHOTO) {

                    String fileName = System.currentTimeMillis() + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // The legacy photo capture writes to this Uri. onActivityResult finds the
                    // image through it, because the result may carry no Intent.
                    mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(intent, REQUEST_PICK_FILENAME_TAKE_PHOTO);
                }

            } else {

                if (reqeustCode == REQUEST_PICK_FILENAME_TAKE_MOVIE) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_TAKE_MOVIE);
                } else if (reqeustCode == REQUEST_PICK_FILENAME_TAKE_PHOTO) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_TAKE_PHOTO);
                }
            }
        }
    }


    /**
     * Resumes the flow whose code was requested. Select flows open their gallery, take flows
     * launch the camera, and the location case checks again and starts updates with the client and
     * callback left by the last capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial does nothing. Below API 33, take requests need results 0 and 1 granted (CAMERA
        // and WRITE_EXTERNAL_STORAGE); from 33 only CAMERA is requested. Select requests need only
        // result 0.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_PERMISSION_TAKE_MOVIE: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Calling checkCameraPermission again now finds CAMERA granted and
                        // launches the capture with a new MediaStore Uri.
                        checkCameraPermission(REQUEST_PICK_FILENAME_TAKE_MOVIE);
                    } else if (grantResults.length > 1
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        startActivityForResult(new Intent(
                                MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_PICK_FILENAME_TAKE_MOVIE);

                    }
                    break;
                }
                case REQUEST_PERMISSION_SELECT_MOVIE: {

                    // The storage permission has just been granted, so the gallery picker opens
                    // directly.
                    pickFilenameFromGalleryMovie();
                    break;
                }
                case REQUEST_PERMISSION_TAKE_PHOTO: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        checkCameraPermission(REQUEST_PICK_FILENAME_TAKE_PHOTO);
                    } else if (grantResults.length > 1
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        String fileName = System.currentTimeMillis() + ".jpg";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, fileName);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(intent,
                                REQUEST_PICK_FILENAME_TAKE_PHOTO);
                    }
                    break;
                }
                case REQUEST_PERMISSION_SELECT_PHOTO: {

                    pickFilenameFromGalleryPhoto();

                    break;
                }

                // This code is only requested from the three camera-stamping paths, each of which
                // sets fusedLocationClient and locationCallback just before asking.
                case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Fills a blank entry followed by ages 0 to MAX_AGE_SPINNER - 1, so position p shows age p -
     * 1, then selects an age from the stored birthdate.
     */
    private void createAgeSpinner() {
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);

        // 未選択用の空項目
        KeyValuePair pair = new KeyValuePair("", "");
        adapter.add(pair);

        for (int i = 0; i < StringUtils.MAX_AGE_SPINNER; i++) {
            String str = String.valueOf(i);
            pair = new KeyValuePair(str, str + "歳");
            adapter.add(pair);
        }

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);

        selectAgeSpinner = (Spinner) findViewById(R.id.ageSp);
        selectAgeSpinner.setAdapter(adapter);

        SharedPreferences pref = SpAppPref.getPref(this);
        String strAge = pref.getString("BIRTHDATE", "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
        // Today and the birthdate are both yyyyMMdd integers. Their difference divided by 10000
        // gives completed years, because the month-day part borrows a year only while the birthday
        // is still ahead: a difference of 339486 gives 33.
        int nowAge = Integer.parseInt(sdf.format(new Date()));
        // With no stored birthdate the value is 0, but that case then takes the DEFAULT_AGE branch
        // below because strAge is empty.
        int getDateAge = StringUtils.isEmptyTrm(strAge) ? 0 : Integer.parseInt(strAge);

        int age = (nowAge - getDateAge) / 10000;

        // 生年月日が未入力、または年齢が0の場合はデフォルト年齢を選択
        if (StringUtils.isEmptyTrm(strAge) || age == 0) {
            // DEFAULT_AGE + 1 selects the "30歳" entry, since the blank entry takes position 0.
            selectAgeSpinner.setSelection(DEFAULT_AGE + 1);
        } else {
            selectAgeSpinner.setSelection(age + 1);
        }

        // The listener does nothing; the Next handler reads the current selection directly.
        selectAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }


            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    // 性別のスピナー
    private void createSexSpinner() {

        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);

        KeyValuePair pair = new KeyValuePair("", "");
        adapter.add(pair);

        // Keys "0", "1" and "2" sit at positions 1 to 3, one after the blank entry;
        // getContributionData stores the selected key back as SEX.
        pair = new KeyValuePair("0", "男性");
        adapter.add(pair);
        pair = new KeyValuePair("1", "女性");
        adapter.add(pair);
        pair = new KeyValuePair("2", "無回答");
        adapter.add(pair);

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);

        selectSexSpinner = (Spinner) findViewById(R.id.sexSp);
        selectSexSpinner.setAdapter(adapter);

        SharedPreferences pref = SpAppPref.getPref(this);
        String strSex = pref.getString("SEX", "");
        if (!StringUtils.isEmptyTrm(strSex)) {
            // A stored key is selected at its value plus 1, so "1" selects position 2, "女性". An
            // empty stored value selects the blank entry.
            selectSexSpinner.setSelection(Integer.parseInt(strSex) + 1);
        } else {
            selectSexSpinner.setSelection(0);
        }

        selectSexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * キーボードを隠す<br>
     */
    private void hideKeyboard() {
        // Nothing is done when no view has focus; otherwise the focused view's window token tells
        // the input method which keyboard to hide.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Fetches the prefecture JSON off the main thread. A null response, which follows an
     * IOException, shows the network-error dialog; otherwise the text is cached in prefListStr for
     * saved state and parsed.
     */
    private void loadPrefData(Bundle saveInstanceState) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                try {
                    HttpManager http = new HttpManager();
                    response = http.doGet("https://ap.broadcaster.example/app/SpAppMng/json2/PrefSend.php");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }
            @Override
            protected void onPostExecute(String response) {

                if(response==null){
                    showServerErrorDialog();
                    return;
                }

                prefListStr = response;

                makePrefList(prefListStr, saveInstanceState);
            }
        };

        // THREAD_POOL_EXECUTOR lets the prefecture, city and program loads run at the same time
        // instead of one after another on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pattern as loadPrefData for cities. An already cached string is parsed at once with no
     * request.
     */
    private void loadCityData(Bundle saveInstanceState) {

        if (cityListStr != null){
            makeCityList(cityListStr, saveInstanceState);
            return;
        }

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                try {
                    HttpManager http = new HttpManager();
                    response = http.doGet("https://ap.broadcaster.example/app/SpAppMng/json2/CitySend.php");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }
            @Override
            protected void onPostExecute(String response) {

                if(response==null){
                    showServerErrorDialog();
                    return;
                }

                cityListStr = response;

                makeCityList(cityListStr, saveInstanceState);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Parses an array of objects with prefcode and prefname, skipping entries without a code. An
     * empty result or malformed JSON shows the network-error dialog. The area spinner is built
     * only when the city list already has entries, so whichever parse finishes second builds it.
     */
    private void makePrefList(String response, Bundle savedInstanceState){
        try {
            ArrayList<String[]> prefList;
            JSONArray prefJsonArray = new JSONArray(response);
            prefList = new ArrayList<String[]>();
            for (int i = 0, size = prefJsonArray.length(); i < size; ++i) {
                JSONObject jobj = (JSONObject) prefJsonArray.get(i);

                String prefCode = JSONUtils.optString(jobj, "prefcode", "");
                // 都道府県コードがないものは除外する
                if (prefCode.equals("")) continue;
                String prefName = JSONUtils.optString(jobj, "prefname", "");
                String[] pref = { prefCode, prefName };
                prefList.add(pref);
            }

            mPrefList = prefList;

            if (mPrefList.size() == 0){
                showServerErrorDialog();
                return;
            }

            if (mCityList != null && mCityList.size() != 0){
                createMovieAreaSpinner(savedInstanceState);
            }
        } catch (JSONException e) {
            showServerErrorDialog();
            return;
        }
    }

    /**
     * Works like makePrefList but keeps only some cities, and builds the area spinner when the
     * prefecture list already has entries.
     */
    private void makeCityList(String response, Bundle savedInstanceState){
        try {
            ArrayList<String[]> cityList;
            JSONArray cityJsonArray = new JSONArray(response);
            cityList = new ArrayList<String[]>();
            for (int i = 0, size = cityJsonArray.length(); i < size; ++i) {
                JSONObject jobj = (JSONObject) cityJsonArray.get(i);

                String cityCode = JSONUtils.optString(jobj, "citycode", "");
                // 市町村コードがないものは除外する
                if (cityCode.equals("")) continue;
                String cityName = JSONUtils.optString(jobj, "cityname", "");

                // Only codes whose first two characters are "38" are kept; setCityList filters on
                // the same prefix again.
                if("38".equals(cityCode.substring(0,2))){
                    String[] city = { cityCode, cityName };
                    cityList.add(city);
                }
            }

            mCityList = cityList;

            if (mCityList.size() == 0){
                showServerErrorDialog();
                return;
            }

            if (mPrefList != null && mPrefList.size() != 0){
                createMovieAreaSpinner(savedInstanceState);
            }
        } catch (JSONException e) {
            showServerErrorDialog();
            return;
        }
    }

    /**
     * Builds the prefecture spinner and the city spinner below it. The prefecture listener
     * switches between the city spinner and the free-text city field.
     */
    private void createMovieAreaSpinner(Bundle savedInstanceState) {
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        if (mPrefList.size() != 0 && mCityList.size() != 0)
        {

            SharedPreferences prefrence = SpAppPref.getPref(this);
            String prefCode = prefrence.getString("PREF_CODE", "");

            for (int i=0; i < mPrefList.size(); i++) {
                KeyValuePair pair = new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]);
                adapter.add(pair);
            }
            LinearLayout citySpParent = (LinearLayout) findViewById(R.id.takeCitySpParent);

            adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
            selectMoviePrefSpinner = (Spinner) findViewById(R.id.takePrefSp);
            selectMoviePrefSpinner.setAdapter(adapter);

            // A saved position takes priority. Otherwise the stored PREF_CODE is treated as
            // 1-based and selects position code - 1, so "05" selects position 4. With no stored
            // code, the default prefecture position is used.
            if(savedInstanceState!=null) selectMoviePrefSpinner.setSelection(savedInstanceState.getInt("CONT_PREF_CODE",0));
            else if (StringUtils.isEmptyTrm(prefCode)) {
                selectMoviePrefSpinner.setSelection(StringUtils.DEFAULT_PREF_INT_CODE);
            } else {
                selectMoviePrefSpinner.setSelection(Integer.parseInt(prefCode) - 1);
            }

            selectMoviePrefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the default prefecture offers the city spinner, and choosing it clears
                    // the typed city text. Any other choice hides the spinner, resets it to the
                    // placeholder and shows the free-text field.
                    if (position == StringUtils.DEFAULT_PREF_INT_CODE){
                        cityEdit.setVisibility(View.GONE);
                        cityEdit.setText("");
                        citySpParent.setVisibility(View.VISIBLE);
                    } else {
                        citySpParent.setVisibility(View.GONE);
                        selectMovieCitySpinner.setSelection(0);
                        cityEdit.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Created here holding only the placeholder; setCityList fills it right after.
            cityAdapter = new PairAdapter(this, R.layout.rnb_spinner);
            KeyValuePair pair = new KeyValuePair("", "市町村");
            cityAdapter.add(pair);
            cityAdapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
            selectMovieCitySpinner = (Spinner) findViewById(R.id.takeCitySp);
            selectMovieCitySpinner.setAdapter(cityAdapter);
            selectMovieCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {

                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

            setCityList(savedInstanceState);

        }
    }

    /**
     * Rebuilds the city adapter from mCityList, then chooses the selection. The stored CITY_CODE
     * is matched by key only the first time, and a saved position, when there is one, replaces
     * that choice.
     */
    private void setCityList(Bundle saveInstanceState) {
        cityAdapter.clear();
        KeyValuePair pair = new KeyValuePair("", "市町村");
        cityAdapter.add(pair);

        for (int i=0; i<mCityList.size(); i++) {
            if ("38".equals(mCityList.get(i)[0].substring(0,2))){
                pair = new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]);
                cityAdapter.add(pair);
            }
        }

        selectMovieCitySpinner.setAdapter(cityAdapter);

        SharedPreferences prefrence = SpAppPref.getPref(this);
        String cCode = prefrence.getString("CITY_CODE", "");

        if(isFirstSetCity){
            isFirstSetCity = false;

            if (!StringUtils.isEmptyTrm(cCode)) {
                // A linear search by key. With no match, the placeholder at position 0 stays
                // selected.
                for (int i=0; i<cityAdapter.getCount(); i++) {
                    KeyValuePair item = cityAdapter.getItem(i);
                    if (cCode.equals(item.getKey())) {
                        selectMovieCitySpinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        // Runs after the preference match, so a restored position always wins.
        if(saveInstanceState!=null){
            selectMovieCitySpinner.setSelection(saveInstanceState.getInt("CONT_CITY_CODE",0));
        }
    }

    // 番組スケジュールのスピナー
    private void createPgSpinner(Bundle saveInstanceState) {
        // Fetches the program list and builds its spinner. Each program's required flags and free
        // texts are kept in parallel lists that the selection listener reads by position.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                try {
                    HttpManager http = new HttpManager();
                    response = http.doGet("https://ap.broadcaster.example/app/SpAppMng/json2/ContributionPg.php");
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {

                if(response==null){
                    showServerErrorDialog();
                    return;
                }

                //必用ではない場合、初期表示状態から変化しないようデフォルト値をあらかじめ挿入しておく
                final ArrayList<String> pg_mail = new ArrayList<String>();
                final ArrayList<String> pg_tel = new ArrayList<String>();
                final ArrayList<String> pg_username = new ArrayList<String>();
                final ArrayList<String> pg_nickname = new ArrayList<String>();

                final ArrayList<String> pg_free_text1 = new ArrayList<String>();
                final ArrayList<String> pg_free_text2 = new ArrayList<String>();
                final ArrayList<String> pg_free_text3 = new ArrayList<String>();

                //未選択状態は0とし、1以降がmoviePgListに存在する
                pg_mail.add("");
                pg_tel.add("");
                pg_username.add("");
                pg_nickname.add("");

                pg_free_text1.add("");
                pg_free_text2.add("");
                pg_free_text3.add("");


                try {
                    //番組リスト部分の取得
                    JSONArray pgJsonArray = new JSONArray(response);
                    List<MoviePgData> pgList = new ArrayList<MoviePgData>();

                    for (int i = 0; i < pgJsonArray.length(); i++) {
                        JSONObject jObj = (JSONObject) pgJsonArray.get(i);
                        MoviePgData tempData = new MoviePgData();
                        // getString throws JSONException when a key is missing, which stops the
                        // whole list and shows the network-error dialog.
                        tempData.setId(jObj.getString("pg_id"));
                        tempData.setName(jObj.getString("name"));
                        tempData.setTv_rd(jObj.getString("tv_rd"));
                        tempData.setDayofweek(jObj.getString("dayofweek"));
                        tempData.setStarttime(jObj.getString("starttime"));

                        // A missing flag defaults to "0". The listener treats only "1" as
                        // required.
                        pg_mail.add(jObj.optString("mv_require_mail_flg", "0"));
                        pg_tel.add(jObj.optString("mv_require_tel_flg", "0"));
                        pg_username.add(jObj.optString("mv_require_name_flg", "0"));
                        pg_nickname.add(jObj.optString("mv_require_nickname_flg", "0"));

                        // Every occurrence of "null" is removed, so a value that is just "null"
                        // becomes empty and its free text is hidden.
                        pg_free_text1.add(jObj.optString("mv_free_text1", "").replace("null",""));
                        pg_free_text2.add(jObj.optString("mv_free_text2", "").replace("null",""));
                        pg_free_text3.add(jObj.optString("mv_free_text3", "").replace("null",""));

                        pgList.add(tempData);
                   }
                    moviePgList = pgList;

                } catch (JSONException e) {
                    showServerErrorDialog();
                    return;
                }

                String textValue_dayofweek = "", textValue_time = "";
                ArrayList<String> day = new ArrayList<String>();
                ArrayList<String> textValue1 = new ArrayList<String>();
                ArrayList<String> imagePathArray = new ArrayList<String>();
                ArrayList<String> textColorArray = new ArrayList<String>();

                // Position 0 of each display list is the placeholder, so indexes line up with the
                // spinner and with the pg_* lists.
                day.add("");
                textValue1.add(getString(R.string.select_program));
                imagePathArray.add("");
                textColorArray.add("");

                for (int i = 0; i < moviePgList.size(); i++) {
                    textValue_dayofweek = moviePgList.get(i).getDayofweek();
                    if("null".equals(textValue_dayofweek)){
                        textValue_dayofweek = "";
                    }

                    textValue_time = moviePgList.get(i).getStarttime();
                    if("null".equals(textValue_time)){
                        textValue_time = "";
                    }

                    // Day of week and start time are joined by a space; with no weekday only the
                    // time is shown.
                    if (textValue_dayofweek.isEmpty()){
                        day.add(textValue_time);
                    } else {
                        day.add(textValue_dayofweek + " " + textValue_time);
                    }
                    textValue1.add(moviePgList.get(i).getName());
                    // TV and radio programs get an icon and a colour; any other tv_rd value gets
                    // no icon and the "other" colour.
                    if (moviePgList.get(i).getTv_rd().equals(TV_DATA))
                    {
                        imagePathArray.add(getString(R.string.image_program_tv));
                        textColorArray.add(getString(R.string.color_program_tv));
                    }
                    else if (moviePgList.get(i).getTv_rd().equals(RADIO_DATA))
                    {
                        imagePathArray.add(getString(R.string.image_program_radio));
                        textColorArray.add(getString(R.string.color_program_radio));
                    }
                    else
                    {
                        imagePathArray.add("");
                        textColorArray.add(getString(R.string.color_program_other));
                    }
                }



                final ImageView mailHissu = (ImageView) findViewById(R.id.movieMailHissu);
                final ImageView telHissu = (ImageView) findViewById(R.id.movieTelHissu);

                final TextView freeText1 = (TextView) findViewById(R.id.free_text1);
                final TextView freeText2 = (TextView) findViewById(R.id.free_text2);
                final TextView freeText3 = (TextView) findViewById(R.id.free_text3);

                ProgramAdapter adapter = new ProgramAdapter(
                        getApplicationContext(), R.layout.program_spinner,textValue1,day,imagePathArray,textColorArray);

                selectPgSpinner = (Spinner) findViewById(R.id.movieProgramSp);
                selectPgSpinner.setAdapter(adapter);

                // Starts at the placeholder; a saved position then replaces it.
                selectPgSpinner.setSelection(0);
                if(saveInstanceState!=null){
                    selectPgSpinner.setSelection(saveInstanceState.getInt("CONT_PROGRAM_NAME",0));
                }

                selectPgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Runs for each selection, including the first one the spinner reports after
                    // layout. It sets the required flags and their icons and shows only non-empty
                    // free texts. The placeholder, with "" in every list, clears all flags and
                    // hides all free texts.
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // 選択された番組ごとの必須項目を設定
                        if ("1".equals(pg_mail.get(position))) {
                            mailHissu.setVisibility(View.VISIBLE);
                            requiredMail = true;
                        } else {
                            mailHissu.setVisibility(View.GONE);
                            requiredMail = false;
                        }
                        if ("1".equals(pg_tel.get(position))) {
                            telHissu.setVisibility(View.VISIBLE);
                            requiredTel = true;
                        } else {
                            telHissu.setVisibility(View.GONE);
                            requiredTel = false;
                        }
                        if ("1".equals(pg_username.get(position))) {
                            nameHissuIcon.setVisibility(View.VISIBLE);
                            requiredName = true;
                        } else {
                            nameHissuIcon.setVisibility(View.GONE);
                            requiredName = false;
                        }
                        if ("1".equals(pg_nickname.get(position))) {
                            nicknameHissuIcon.setVisibility(View.VISIBLE);
                            requiredNickname = true;
                        } else {
                            nicknameHissuIcon.setVisibility(View.GONE);
                            requiredNickname = false;
                        }

                        //表示要素のセット
                        if("".equals(pg_free_text1.get(position))){
                            freeText1.setVisibility(View.GONE);
                        } else {
                            freeText1.setText(pg_free_text1.get(position));
                            freeText1.setVisibility(View.VISIBLE);
                        }

                        if("".equals(pg_free_text2.get(position))){
                            freeText2.setVisibility(View.GONE);
                        } else {
                            freeText2.setText(pg_free_text2.get(position));
                            freeText2.setVisibility(View.VISIBLE);
                        }

                        if("".equals(pg_free_text3.get(position))){
                            freeText3.setVisibility(View.GONE);
                        } else {
                            freeText3.setText(pg_free_text3.get(position));
                            freeText3.setVisibility(View.VISIBLE);
                        }

                    }

                    public void onNothingSelected(AdapterView<?> parent) {


                    }
                });
            }

        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Leave-confirmation dialog shared by the header back button and the hardware back key. OK
     * logs which panel the user left from and finishes; Cancel only closes the dialog.
     */
    private void createHomeAlertDialog() {
        dispHomeDialog = new AlertDialog.Builder(this);
        dispHomeDialog.setTitle(R.string.alert_title_backhome);
        dispHomeDialog.setMessage(R.string.contribution_backhome_alert_msg);
        dispHomeDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if(movieContributionLayout.getVisibility() == View.VISIBLE){
                            mFirebaseAnalytics.logEvent("rnb_movie_input_prev", new Bundle());
                        } else if(movieConfirmLayout.getVisibility() == View.VISIBLE){
                            mFirebaseAnalytics.logEvent("rnb_movie_confirm_prev", new Bundle());
                        }

                        finish();
                    }
                });
        dispHomeDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // キャンセルボタン
                    }
                });
        dispHomeDialog.create();
    }

    private void showServerErrorDialog() {
        // Several loads can fail within a short time, so an open network-error dialog is kept
        // instead of stacking another.
        if (mNetWorkErrorDialog != null && mNetWorkErrorDialog.isShowing()){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        mNetWorkErrorDialog = builder.create();
        mNetWorkErrorDialog.show();
    }


    /**
     * Called again for each failed Next press, so the message is read from movieErr when the
     * dialog is built.
     */
    private void createMovieAlertDialog() {
        movieErrDialog = new AlertDialog.Builder(this);
        movieErrDialog.setMessage(movieErr);

        movieErrDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OKボタン
                    }
                });
        movieErrDialog.create();
    }

    /**
     * Only tells the user about the failure; the caller has already brought back the confirm panel
     * so Send can be pressed again.
     */
    private void showSendErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title_error);
        builder.setMessage(R.string.alert_message_sending_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Collects every field into the JSON posted first, and stages the user's details in a
     * preferences editor that is applied only when the save checkbox is ticked. For a video or
     * image it reads capture metadata from the file, which replaces the values set at selection
     * when the file has them. A JSONException stops adding keys and the object built so far is
     * returned.
     */
    private JSONObject getContributionData() {
        JSONObject jsonObject = new JSONObject();

        SharedPreferences pref = SpAppPref.getPref(this);
        SharedPreferences.Editor ed = pref.edit();

        try {
            // 番組データ
            MoviePgData pgData = moviePgList.get(Integer.valueOf(pgId) - 1);
            // Uses the same position-to-index rule as the Next handler: pgId N picks element N -
            // 1.
            jsonObject.put("pg_id", pgData.getId());

            //都道府県コード
            KeyValuePair pairPref = (KeyValuePair) selectMoviePrefSpinner.getSelectedItem();
            jsonObject.put("prefcode", pairPref.getKey());

            //市町村コード
            KeyValuePair pairCity = (KeyValuePair) selectMovieCitySpinner.getSelectedItem();
            // citycode carries the spinner key when the city spinner is visible, and the typed
            // city name otherwise.
            if(findViewById(R.id.takeCitySpParent).getVisibility()==View.VISIBLE){
                jsonObject.put("citycode", pairCity.getKey());
            }
            else {
                jsonObject.put("citycode",cityEdit.getText().toString());
            }

            //市町村以下
            jsonObject.put("townname", townEdit.getText().toString());

            // ユーザ名
            jsonObject.put("name", nameEdit.getText().toString());
            ed.putString("FULL_NAME", nameEdit.getText().toString());

            //ニックネーム
            jsonObject.put("nickname", nicknameEdit.getText().toString());
            ed.putString("CONTRIBUTION_NAME", nicknameEdit.getText().toString());

            //性別
            KeyValuePair pairSex = (KeyValuePair) selectSexSpinner.getSelectedItem();
            jsonObject.put("sex", pairSex.getKey());
            ed.putString("SEX", pairSex.getKey());

            //年齢
            KeyValuePair pairAge = (KeyValuePair) selectAgeSpinner.getSelectedItem();
            jsonObject.put("age", pairAge.getKey());

            //メールアドレス
            String mail = mailEdit.getText().toString();
            jsonObject.put("mailaddress", mail);
            // 入力された場合は入力内容を保存
            if (!"".equals(mail)) {
                ed.putString("MAIL_ADDRESS", mail);
            }

            //電話番号
            String tel = telEdit.getText().toString();
            jsonObject.put("tel", tel);
            // 入力された場合は入力内容を保存
            if (!"".equals(tel)) {
                ed.putString("TEL_NUMBER", tel);
            }

            //コメント
            jsonObject.put("comment", commentEdit.getText().toString());

            // 撮影日時
            String shootDate = String.format("%1$02d", takeDateTimeDialog.getYear()) + "-" + String.format("%1$02d", takeDateTimeDialog.getMonth() + 1 ) + "-" + String.format("%1$02d", takeDateTimeDialog.getDate() ) + " " + String.format("%1$02d", takeDateTimeDialog.getHour()) + ":" + String.format("%1$02d", takeDateTimeDialog.getMinute()) + ":00";
            // shootdate is built from the dialog's fields, zero-padded, with seconds fixed at 00.
            // Month index 5, day 9, 7:05 ends in "-06-09 07:05:00".
            jsonObject.put("shootdate", shootDate);

            // 撮影位置・撮影日時などのメタデータ
            if(mFileType == RnbModel.FileType.VIDEO)
            {
                // A video's location and date metadata replace the camera-stamped values when
                // present; altitude and model are not sent for videos.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(getApplicationContext(), Uri.parse(movieFilePath));
                    String locationValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                    if (locationValue != null && !"".equals(locationValue)) {
                        // METADATA_KEY_LOCATION is an ISO 6709 string such as
                        // "+12.5000+045.2500/". Putting "/" before each minus lets one split on
                        // "+" or "/" give ["", latitude, longitude]: "-12.5+045.25/" becomes
                        // "/-12.5+045.25/" and splits into "", "-12.5", "045.25".
                        String[] latlng = locationValue.replace("-", "/-").split("[+/]");
                        movieFileLatitude = latlng[1];
                        movieFileLongitude = latlng[2];
                    }
                    String dateValue = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    if (dateValue != null && !dateValue.equals("")) {
                        // The date metadata is parsed as UTC and formatted in the default time
                        // zone, so exif1_date is in local time.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            Date date = sdf.parse(dateValue);
                            if (date != null) {
                                movieFileTime = dateFormat.format(date);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch(Exception e){
                    // Any failure while reading the metadata is logged, and the values set at
                    // selection time are sent instead.
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                // nvl turns missing values into empty strings, so the keys are always present.
                jsonObject.put("exif1_longitude", nvl(movieFileLongitude, ""));
                jsonObject.put("exif1_latitude", nvl(movieFileLatitude, ""));
                jsonObject.put("exif1_date", nvl(movieFileTime,""));
            }
            else if(mFileType == RnbModel.FileType.IMAGE)
            {
                try {
                    InputStream inputStream;
                    // Below API 29 the image is opened through movieFileName as a file path; from
                    // 29 on it is opened through the content Uri.
                    if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                        inputStream = new FileInputStream(movieFileName);
                    } else {
                        inputStream = getContentResolver().openInputStream(Uri.parse(movieFilePath));
                    }
                    if(inputStream != null){
                        ExifInterface exif;
                        try {
                            // ExifInterface reads the metadata while it is being built, so closing
                            // the stream right afterwards is enough.
                            exif = new ExifInterface(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        String locationLatitudeValue = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String locationLongitudeValue = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String locationLatitudeRefValue = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String locationLongitudeRefValue = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String locationAltitudeValue = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        // Each coordinate needs both its value and its hemisphere reference;
                        // ExifHourMinSecToDegrees does the conversion.
                        if (locationLatitudeValue != null && locationLatitudeRefValue != null) {
                            movieFileLatitude = ExifLatitudeToDegrees(locationLatitudeRefValue,locationLatitudeValue);
                        }
                        if (locationLongitudeValue != null && locationLongitudeRefValue != null) {
                            movieFileLongitude = ExifLongitudeToDegrees(locationLongitudeRefValue,locationLongitudeValue);
                        }
                        if (locationAltitudeValue != null) {
                            movieFileAltitude = ExifAltitudeToDegrees(locationAltitudeValue);
                        }

                        String deviceValue = exif.getAttribute(ExifInterface.TAG_MODEL);
                        if(deviceValue != null){
                            movieFileModel = deviceValue;
                        }

                        // TAG_DATETIME_DIGITIZED uses colons in the date, yyyy:MM:dd HH:mm:ss, and
                        // is rewritten in the yyyy-MM-dd HH:mm:ss form used for videos.
                        String photoDateValue = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                        if (photoDateValue != null){
                            Date photoDate = StringUtils.stringToDate(photoDateValue,"yyyy:MM:dd HH:mm:ss");
                            movieFileTime = StringUtils.dateToString(photoDate,"yyyy-MM-dd HH:mm:ss");
                        }
                    }


                    jsonObject.put("exif1_latitude", nvl(movieFileLatitude, ""));
                    jsonObject.put("exif1_longitude", nvl(movieFileLongitude, ""));
                    jsonObject.put("exif1_altitude", nvl(movieFileAltitude, ""));
                    jsonObject.put("exif1_model", nvl(movieFileModel, ""));
                    jsonObject.put("exif1_date", nvl(movieFileTime,""));
                } catch (IOException e) {
                    // An IOException skips every exif1_ key for the image, not only the value that
                    // could not be read.
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // 機種情報
            jsonObject.put("model_info", android.os.Build.MODEL);
            // model_info is always this device's model, even when EXIF reported another model;
            // uuid comes from the stored rnb_id.
            jsonObject.put("uuid", pref.getString("rnb_id", ""));

            // APP情報を保存
            if (((CheckBox) findViewById(R.id.movieSaveUserCheck)).isChecked()) {
                // Without the tick, the editor's staged changes are never applied, so no
                // preference changes.
                ed.apply();
            }


        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return jsonObject;
    }

    private void uploadContributionData(JSONObject jsonObject) {
        // First step of sending: posts the JSON text as file contributionData.txt in field "CT".
        // Success needs a JSON array whose first object has responseCode "0" and a non-empty
        // recordId, which goes to uploadMovie. Every other outcome brings back the confirm panel,
        // shows the send error and restores the bottom navigation.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                try {
                    HttpManager http = new HttpManager();
                    response = http.doFileUpload(
                            "https://ap.broadcaster.example/app/SpAppMng/json/Contribution.php",
                            "CT", "contributionData.txt", params[0].getBytes());
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }
                // Anything before the first "[" is dropped, so "ok[{...}]" becomes "[{...}]". With
                // no "[", indexOf gives -1 and Math.max keeps the whole text.
                int start = response.indexOf("[");
                response = response.substring(Math.max(start, 0), response.length());
                try {
                    JSONArray recArray = new JSONArray(response);
                    if (recArray.length() == 0) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }
                    JSONObject jobj = (JSONObject)recArray.get(0);

                    String reponseCode = JSONUtils.optString(jobj, "responseCode");
                    if (!reponseCode.equals("0")) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }
                    String recordId = JSONUtils.optString(jobj, "recordId");
                    if (recordId.equals("")) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }
                    // Called from onPostExecute, so the file copy in uploadMovie runs on the main
                    // thread before the second task starts.
                    uploadMovie(recordId);

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }

            }

        };
        // The JSON text is the task parameter; getBytes inside the task encodes it with the
        // platform default charset, UTF-8 on Android.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toString());
    }

    /**
     * Turns an EXIF rational triple "d/n,m/n,s/n" into decimal degrees as degrees + minutes/60 +
     * seconds/3600. "35/1,40/1,3000/100" gives 35 + 40/60 + 30/3600 = 35.675.
     */
    private String ExifHourMinSecToDegrees(String str){
        String[] parts = str.split(",",0);
        String[] Hparts = parts[0].split("/",0);
        String[] Mparts = parts[1].split("/",0);
        String[] Sparts = parts[2].split("/",0);

        return String.valueOf( (((double) Integer.parseInt(Hparts[0])/ Integer.parseInt(Hparts[1])) +
                ((double) Integer.parseInt(Mparts[0])/ Integer.parseInt(Mparts[1]))/60.0 +
                ((double) Integer.parseInt(Sparts[0])/ Integer.parseInt(Sparts[1]))/3600.0));
    }

    /**
     * Divides the single rational value: "1234/10" gives "123.4". An empty input gives "".
     */
    private String ExifAltitudeToDegrees(String str){
        if (StringUtils.isEmptyTrm(str)){
            return "";
        }
        String[] parts = str.split("/",0);

        return String.valueOf( (Double.parseDouble(parts[0]) / Double.parseDouble(parts[1])));
    }

    /**
     * A reference of "S" negates the degrees and any other reference keeps them positive: "S" with
     * "35/1,40/1,3000/100" gives "-35.675". An empty reference or value gives "".
     */
    private String ExifLatitudeToDegrees(String latitudeRef, String str){
        if (StringUtils.isEmptyTrm(latitudeRef) || StringUtils.isEmptyTrm(str)){
            return "";
        }
        return String.valueOf(latitudeRef.equals("S") ? (Object) (-Double.parseDouble(ExifHourMinSecToDegrees(str))) : (Object) ExifHourMinSecToDegrees(str));
    }

    /**
     * Same as the latitude version, with "W" as the reference that negates.
     */
    private String ExifLongitudeToDegrees(String longitudeRef, String str){
        if (StringUtils.isEmptyTrm(longitudeRef) || StringUtils.isEmptyTrm(str)){
            return "";
        }

        return String.valueOf(longitudeRef.equals("W") ? (Object) (-Double.parseDouble(ExifHourMinSecToDegrees(str))) : (Object) ExifHourMinSecToDegrees(str));
    }

    /**
     * Returns the fallback only for null; an empty string is returned unchanged.
     */
    public static String nvl(String value, String valueIfNull) {
        if (value == null) {
            return valueIfNull;
        } else {
            return value;
        }
    }

    /**
     * Returns the text after the last dot: "default.mp4" gives "mp4", "a.b.jpg" gives "jpg", and a
     * name with no dot comes back whole.
     */
    public String getExtension(String apiFileName){
        String[] extension = apiFileName.split("\\.");
        return extension[extension.length - 1];
    }

    // 選択されたファイルをキャッシュディレクトリへコピーする
    private boolean saveTempMovie(String str) {
        // Copies the chosen media into the cache directory as <recordId>.<extension of
        // movieFileName>, so record 123 with "default.mp4" becomes "<cache>/123.mp4". Returns
        // false on any failure to open, read, write or close.
        boolean result=true;
        String fileName = str;
        String extension = getExtension(movieFileName);

        movieFilePathTmp = getCacheDir().getAbsolutePath() + "/" + fileName + "." + extension;

        Log.d("movieFilePathTmp",movieFilePathTmp);


        FileOutputStream outStream = null;
        FileChannel out = null;
        InputStream input = null;
        ReadableByteChannel ch = null;

        try{
            try
            {
                input = getContentResolver().openInputStream(Uri.parse(movieFilePath));
            }
            catch (FileNotFoundException e)
            {
                result = false;
                Log.d("FileNotFoundException", e.getMessage());
                // This return still runs the finally block, where every handle is null and nothing
                // is closed.
                return result;
            }

            ch = Channels.newChannel(input);

            outStream = new FileOutputStream(movieFilePathTmp);
            out = outStream.getChannel();

            ByteBuffer buffer = ByteBuffer.allocate(4096);
            // read returns -1 only at the end of the stream. flip switches the 4096-byte buffer
            // from filling to draining, and clear makes it ready for the next read.
            while(ch.read(buffer) != -1){
                buffer.flip();
                out.write(buffer);
                buffer.clear();
            }

        }
        catch (IOException e){
            result = false;
        }
        finally{
            // Each close is tried on its own so one failure does not skip the rest, and any
            // failure still marks the copy as failed.
            if(input != null){
                try{
                    input.close();
                }catch(IOException ex){
                    result = false;
                    Log.d("input.close-IOE", ex.getMessage());
                }
            }
            if(ch != null){
                try{
                    ch.close();
                }catch(IOException ex){
                    result = false;
                    Log.d("ch.close-IOE", ex.getMessage());
                }
            }

            if(outStream != null){
                try{
                    outStream.close();
                }catch(IOException ex){
                    result = false;
                    Log.d("outStream.close-IOE", ex.getMessage());
                }
            }

            if(out != null){
                try{
                    out.close();
                }catch(IOException ex){
                    result = false;
                    Log.d("out.close-IOE", ex.getMessage());
                }
            }

        }
        return result;
    }


    private void uploadMovie(String str) {
        // When the cache copy fails, the same failure handling as the upload callbacks brings back
        // the confirm panel.
        if (!saveTempMovie(str)) {
            movieConfirmLayout.setVisibility(View.VISIBLE);
            movieEndLayout.setVisibility(View.GONE);
            showSendErrorDialog();
            showBottomNavigation();
            return;
        }

        // Second step: uploads the cache copy with mFileType's name as the field. A response code
        // of "0" shows the completion view, logs the end event and calls callPointAddApiWithType
        // with "3"; any other outcome brings back the confirm panel.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String response = null;
                try {
                    HttpManager http = new HttpManager();
                    response = http.doFileUpload(
                            "https://ap.broadcaster.example/app/SpAppMng/json/Uploadmov.php",
                            mFileType.getName(), params[0]);

                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null) {
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }

                // Uses the same trimming before the first "[" as the JSON post response.
                int start = response.indexOf("[");
                response = response.substring(Math.max(start, 0), response.length());

                try {
                    JSONArray recArray = new JSONArray(response);
                    if (recArray.length() == 0) {
                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }
                    JSONObject jobj = (JSONObject)recArray.get(0);
                    String reponseCode = JSONUtils.optString(jobj, "responseCode");

                    if (!reponseCode.equals("0")) {
                        Log.v("RESPONSE", reponseCode.toString());

                        movieConfirmLayout.setVisibility(View.VISIBLE);
                        movieEndLayout.setVisibility(View.GONE);
                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    movieConfirmLayout.setVisibility(View.VISIBLE);
                    movieEndLayout.setVisibility(View.GONE);
                    pageTitle.setText("投稿内容確認");
                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }
                // Reached only after responseCode "0"; the sending view is then replaced by the
                // completion view inside the end panel.
                mFirebaseAnalytics.logEvent("rnb_movie_end", new Bundle());

                sendingLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.VISIBLE);
                pageTitle.setText("投稿完了");
                callPointAddApiWithType("3");
            }

        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, movieFilePathTmp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports TAG as the current screen name to analytics each time the screen becomes
        // visible.
        mFirebaseAnalytics.setCurrentScreen(this, TAG, null);
    }

    @Override
    protected void onDestroy() {
        // Stops any running location updates so the callback is no longer called after the
        // activity is gone.
        removeLocationUpdates();
        super.onDestroy();
    }

    private void removeLocationUpdates() {
        // Both members are null until the first camera capture, so there is nothing to remove
        // before that.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // movieEndLayout is null when onCreate returned early while offline, so keys are passed on
        // unchanged.
        if (movieEndLayout == null) {
            return super.dispatchKeyEvent(event);
        }
        // Consumes key-down events for the menu key always, and for every key while the end panel
        // is visible, so back cannot leave during or after sending.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // メニューキーを無効
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || movieEndLayout.getVisibility() == View.VISIBLE) {
                return true;
            }

            // Otherwise back opens the leave-confirmation dialog instead of closing the screen
            // directly.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dispHomeDialog.show();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    //Activity実行でギャラリーから選択 or 撮影の際に呼ばれる
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Legacy result path for ACTION_PICK and pre-33 camera launches. Camera photos may arrive
        // with no Intent and are found through mImageUri, while gallery picks carry their Uri in
        // data. It records path and DATA-column name, builds a thumbnail and stamps metadata for
        // camera results.
        super.onActivityResult(reqCode, resultCode, data);

        Bitmap bitmap = null;
        try {
            // 撮影時は MediaStore に登録した URI から bitmap が取れる
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
        } catch (FileNotFoundException e) {
            // 画像が取得できない場合は URI をクリアして終了
            mImageUri = null;
            return;
        } catch (IOException e) {
            return;
        } catch (Exception ex){
            // 例外が出た場合も、インテントがあれば他の場合と同じ分岐条件に通す
            if(data == null){
                return;
            }
        }

        // Only the four pick codes with RESULT_OK go on; a cancelled result changes nothing.
        if((reqCode == REQUEST_PICK_FILENAME_SELECT_MOVIE
                || reqCode == REQUEST_PICK_FILENAME_TAKE_MOVIE
                || reqCode == REQUEST_PICK_FILENAME_SELECT_PHOTO
                || reqCode == REQUEST_PICK_FILENAME_TAKE_PHOTO)
                && resultCode == RESULT_OK) {

            if(data != null || bitmap.getByteCount() != 0){

                Cursor cursor;
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                int columnIndex;

                Log.d("filePathColumn-length",String.valueOf(filePathColumn.length));

                // With no Intent but a decoded bitmap, this is a camera photo written to
                // mImageUri.
                if ((data == null) && (bitmap.getByteCount() != 0)) {

                    // 撮影時はインテントにセットした mImageUri を使う
                    cursor = getContentResolver().query(mImageUri, filePathColumn, null, null, null);
                }
                else{

                    //ギャラリーから選択したファイルのURIを取得
                    Uri selectedImage = data.getData();
                    // A result without a Uri falls back to mImageUri; otherwise the picked Uri
                    // replaces it, so movieFilePath below always comes from mImageUri.
                    if(selectedImage == null)
                        selectedImage = mImageUri;
                    else
                        mImageUri = selectedImage;

                    cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                }

                //URIを元にDBにマッチしたものを取得
                cursor.moveToFirst();

                //対象ファイルのパスを取得
                columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // movieFileName gets the DATA column here, which the pre-29 video thumbnail below
                // uses as a file path.
                movieFilePath = mImageUri.toString();
                movieFileName = cursor.getString(columnIndex);


                cursor.close();

                Bitmap thumb = null;

                if (reqCode == REQUEST_PICK_FILENAME_SELECT_MOVIE
                        || reqCode == REQUEST_PICK_FILENAME_TAKE_MOVIE) {
                    if(Build.VERSION.SDK_INT >= 29){
                        try {
                            int width = windowWidth - 60;
                            // From API 29 the provider makes a thumbnail of at most width x width
                            // pixels, where width is the window width less 60.
                            thumb = getApplicationContext().getContentResolver().loadThumbnail( Uri.parse(movieFilePath),new Size(width, width),null);
                        }catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }else{
                        // Before API 29 the thumbnail comes from the file path, at MINI_KIND size.
                        thumb = ThumbnailUtils.createVideoThumbnail(movieFileName,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                    // mFileType follows the request code, so the metadata and the upload field
                    // match the chosen media.
                    mFileType = RnbModel.FileType.VIDEO;
                } else if (reqCode == REQUEST_PICK_FILENAME_SELECT_PHOTO
                          || reqCode == REQUEST_PICK_FILENAME_TAKE_PHOTO) {
                    mFileType = RnbModel.FileType.IMAGE;
                    InputStream is;
                    try {
                        is = getContentResolver().openInputStream(Uri.parse(movieFilePath));

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, options);

                        float widthScale = (float) options.outWidth
                                / (windowWidth - 60);
                        float heightScale = (float) options.outHeight
                                / (windowHeight - 60);

                        // ----------------------------
                        // 画像サイズをスケール
                        // ----------------------------

                        if (widthScale > 2 && heightScale > 2) {
                            options = new BitmapFactory.Options();

                            int scale;
                            if (widthScale > heightScale)
                                scale = (int) Math.floor(heightScale);
                            else
                                scale = (int) Math.floor(widthScale);

                            // Same downsampling rule as in selectPhoto: the largest power of two
                            // not above the smaller factor.
                            for (int i = 2; i <= scale; i *= 2)
                                options.inSampleSize = i;
                            is.close();

                            is = getContentResolver().openInputStream(Uri.parse(movieFilePath));
                            thumb = BitmapFactory.decodeStream(is, null, options);
                            is.close();

                            Log.v("image", "Sample Size: 1/" + options.inSampleSize);
                        } else {
                            is.close();

                            is = getContentResolver().openInputStream(Uri.parse(movieFilePath));
                            thumb = BitmapFactory.decodeStream(is);
                            is.close();
                        }

                    } catch (FileNotFoundException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                // Clears metadata from any earlier selection before the camera-only stamping
                // below.
                movieFileTime = null;
                movieFileModel = null;
                movieFileLatitude = null;
                movieFileLongitude = null;
                movieFileAltitude = null;

                // Only camera results get the current time, device model and a location request;
                // gallery picks rely on metadata read at send time.
                if (reqCode == REQUEST_PICK_FILENAME_TAKE_MOVIE
                        || reqCode == REQUEST_PICK_FILENAME_TAKE_PHOTO) {
                    //動画or写真の撮影時間とモデル名と位置情報の自動取得
                    String dateString = StringUtils.dateToString(new Date(), "yyyyMMddHHmm");
                    takeDateEdit.setText(dateString);

                    movieFileTime = StringUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                    movieFileModel = Build.MODEL;


                    removeLocationUpdates();
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(@NonNull LocationResult locationResult) {
                            Location location = locationResult.getLastLocation();
                            if (location != null) {
                                movieFileLatitude = String.valueOf(location.getLatitude());
                                movieFileLongitude = String.valueOf(location.getLongitude());
                                movieFileAltitude = String.valueOf(location.getAltitude());
                            }
                        }
                    };

                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    } else {
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    }
                }

                // A null thumb leaves the preview empty, but the selection still counts because
                // movieFilePath is set.
                movieImg.setImageBitmap(thumb);
                movieThumbLayout.setVisibility(View.VISIBLE);

                findViewById(R.id.photoMovieNoteText).setVisibility(View.GONE);

            }

        }

    }
    /**
     * The launchers are registered as field initializers, before the activity starts, as
     * registerForActivityResult requires. The camera launchers act only on RESULT_OK and use the
     * Uri inserted before launch.
     */
    ActivityResultLauncher<Intent> takePictureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {

            selectPhoto(mImageUri_api33_after, true);
        }
    });
    ActivityResultLauncher<Intent> takeVideoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            selectVideo(mVideoUri_api33_after, true);
        }
    });

    /**
     * The Photo Picker (API 33 and later) and GetContent (API 29 to 32) callbacks receive a null
     * Uri on cancel, which selectPhoto and selectVideo ignore except for setting mFileType.
     */
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            uri -> {
                selectPhoto(uri, false);
            });
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            uri -> {
                selectVideo(uri,false);
            });

    ActivityResultLauncher<String> mGetPhotoContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    selectPhoto(uri, false);
                }
            });

    ActivityResultLauncher<String> mGetMovieContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                        selectVideo(uri,false);
                }
            });
}
