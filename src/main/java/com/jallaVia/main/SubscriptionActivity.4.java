package com.jallaVia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.util.MyMimeTypeUtils;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry form for a subscription. It keeps its input across recreation through onSaveInstanceState,
 * and lets the user attach up to four photos and one movie.
 */
public class SubscriptionActivity extends RnbBaseActivity {

	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherImage;
	ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherVideo;

	boolean isFirstSetCity;
	boolean isFuriganaDisp, isNicnameDisp, isPhotoDisp, isMovieDisp, isMailDisp,
			isAgeDisp, isSexDisp, isBloodDisp, isPresentDisp, isKeywordDisp, isSurveyDisp, isImpressionDisp;
	EditText nameText, zipcodeText, cityText, townText, roomText, furiganaText, nicnameText, phoneText, mailText, keywordText, impressionText, ssMovieTitleText;
	EditText ssPhotoNoteText, ssPhotoNoteText2, ssPhotoNoteText3, ssPhotoNoteText4;
	Spinner selectPrefSp, selectCitySp, selectSexSp, selectAgeSp, selectBloodSp, selectPresentSp;
	ImageView photoImg, photoImg2, photoImg3, photoImg4;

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
	private boolean mUseSurvey2, mUseSurvey3, mUseSurvey4, mUseSurvey5, mUseSurvey6,
			mUseSurvey7, mUseSurvey8, mUseSurvey9, mUseSurvey10, mUseSurvey11,
			mUseSurvey12, mUseSurvey13, mUseSurvey14, mUseSurvey15;


	int windowWidth, windowHeight;
	boolean hasKoukokuFinished;
	String photoFilePath, photoFileName;
	String photoFilePath2, photoFileName2;
	String photoFilePath3, photoFileName3;
	String photoFilePath4, photoFileName4;
	String movieFilePath;

	private String prefListStr;
	private String cityListStr;


	int selectedPhotoButtonNo; //選択したボタン 1,2,3,4

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each optional field is written only when that field is displayed. Restoring code must
		// therefore allow for any optional key being absent.
		outState.putBoolean("PRIZE_KOUKOKU_FINISHED", hasKoukokuFinished);
		outState.putString("PRIZE_NAME", nameText.getText().toString());
		outState.putString("PRIZE_POSTCODE", zipcodeText.getText().toString());
		// Spinners are saved as positions, not values. A position restores correctly only if the
		// spinner's list has the same contents and order.
		outState.putInt("PRIZE_PREF", selectPrefSp.getSelectedItemPosition());
		outState.putInt("PRIZE_CITY_CODE", selectCitySp.getSelectedItemPosition());
		outState.putString("PRIZE_CITY_TEXT", cityText.getText().toString());
		outState.putString("PRIZE_TOWN_TEXT", townText.getText().toString());
		outState.putString("PRIZE_ROOM_TEXT", roomText.getText().toString());
		outState.putBoolean("PRIZE_CITY_SET_FLAG", isFirstSetCity);
		// The list strings are written only once they are non-null.
		if(prefListStr != null){
			outState.putString("PRIZE_PREF_LIST", prefListStr);
		}
		if(cityListStr != null){
			outState.putString("PRIZE_CITY_LIST", cityListStr);
		}
		if(isFuriganaDisp){
			outState.putString("PRIZE_FURIGANA", furiganaText.getText().toString());
		}
		if(isNicnameDisp){
			outState.putString("PRIZE_NICKNAME", nicnameText.getText().toString());
		}
		if(isPhotoDisp){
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
		if(isSurveyDisp){
			final ArrayList<String> selectSurveyKeyList = new ArrayList<>();
			for (final CheckBox checkBox : mSurveyCheckBoxList) {
				if (checkBox.isChecked()) {
					// The checked survey boxes are saved by their tag_no_1 tag. An empty list
					// still means the survey was shown and nothing was ticked.
					selectSurveyKeyList.add(checkBox.getTag(R.string.tag_no_1).toString());
				}
			}
			outState.putStringArrayList("PRIZE_SURVEY_CHECK", selectSurveyKeyList);

			for(EditText edt: mSurveyEditTextList){
				// Each survey text is stored under its own key, made from the prefix plus the
				// field's tag_no_1 tag.
				outState.putString("PRIZE_SURVEY_TEXT" + edt.getTag(R.string.tag_no_1).toString(), edt.getText().toString());
			}
		}
		// Surveys 2 to 15 are each saved under PRIZE_SURVEY_ANSWER plus the survey number, and
		// only when that survey is in use.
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
				// Types 0 and 1 are both free text and are saved the same way.
				if (question_type == 0 || question_type == 1) {
					// 記述式
					outState.putString(key_name, ((EditText)hash.get("editText")).getText().toString());
				} else if (question_type == 2) {
					// 単一回答式
					final RadioGroup Group = (RadioGroup) hash.get("radioGroup");
					final int selectedId = Group.getCheckedRadioButtonId();
					// When no radio button is checked, no key is written. The saved value is the
					// button's Integer tag, not its view id.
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
					// For checkbox surveys, the Integer tags of the ticked boxes are saved. The
					// list is empty when none are ticked.
					outState.putIntegerArrayList(key_name, answer_select);
				} else if (question_type == 4) {
					// 単一回答式(スピナー)
					final Spinner sp = (Spinner) hash.get("survey_sp");
					final KeyValuePair keyValue = (KeyValuePair) sp.getSelectedItem();
					// An empty spinner key is not saved, so that selection restores as having no
					// saved answer.
					if (!"".equals(keyValue.getKey())) {
						outState.putString(key_name, keyValue.getKey());
					}
				}
			}
		}
		if(isPhotoDisp){
			// The selected button number is saved with the paths, so that a picker result arriving
			// after recreation goes into the right slot.
			outState.putInt("PRIZE_SELECT_BTN_NO", selectedPhotoButtonNo);
			outState.putString("PRIZE_FILEPATH1", photoFilePath);
			outState.putString("PRIZE_FILEPATH2", photoFilePath2);
			outState.putString("PRIZE_FILEPATH3", photoFilePath3);
			outState.putString("PRIZE_FILEPATH4", photoFilePath4);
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

	private void showWaitDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("現在読込中です。しばらくお待ちください。");
		// OK only closes the dialog. The load carries on in the background.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void showServerErrorDialog() {
		// This guard stops a dialog from being shown on an activity that is already finishing.
		if(isFinishing()) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.alert_message_network_error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK closes the whole screen, because the form cannot go on after a
				// network error.
				finish();
			}
		});
		builder.create().show();
	}

	private void hideKeyboard() {
		// With no focused view there is no window token, so nothing is done.
		if(getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	AlertDialog.Builder subscriptionErrDialog;
	String errMsg;
	/**
	 * errMsg is read when the builder is made. Set it before calling this method, because later
	 * changes do not reach the message.
	 */
	private void createSubscriptionAlertDialog() {

		subscriptionErrDialog = new AlertDialog.Builder(this);
		subscriptionErrDialog.setMessage(errMsg);
		subscriptionErrDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		subscriptionErrDialog.create();
	}

	/**
	 * With no argument, an image is picked.
	 */
	private void checkStoragePermission() {
		checkStoragePermission(true);
	}
	private void checkStoragePermission(Boolean isImage) {

		// From API 33 the Photo Picker is used and no storage permission is requested. Below that,
		// READ_EXTERNAL_STORAGE is needed before opening the gallery.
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
					// Request code 3 means image and 1 means movie. The permission result handler
					// must use the same codes to know which picker to open after a grant.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
				}else{
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				}
			}
		}
	}
	/**
	 * A null URI does nothing, which covers the case where the picker returns without a choice.
	 */
	private void selectPhoto(@Nullable Uri uri) {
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
					// The content URI is stored as a string, not a filesystem path. Whatever reads
					// photoFilePath later has to resolve it through the ContentResolver.
					photoFilePath = uri.toString();
					// A MIME type found in IMAGE_MAP gives the fixed name "default." plus the
					// mapped extension. Any other type keeps the provider's display name.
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
				// This first pass reads only the dimensions and returns no bitmap. It consumes the
				// stream, so the URI is opened again for the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(imageStream, null, options);


				final float widthRatio = (float)options.outWidth / (float)(windowWidth-60);
				final float heightRatio = (float)options.outHeight / (float)(windowHeight-60);
				final Bitmap bmp;
				// Subsampling happens only when the image is over twice the usable area in both
				// directions. Otherwise it is decoded at full size.
				if(widthRatio > 2.00f && heightRatio > 2.00f) {
					final BitmapFactory.Options imgOpt = new BitmapFactory.Options();
					final int magnify;
					// Uses the smaller ratio so that neither side is shrunk below the window size
					// minus 60.
					if(widthRatio > heightRatio) {
						magnify = (int)Math.floor(heightRatio);
					} else {
						magnify = (int) Math.floor(widthRatio);
					}
					// Picks the largest power of two not above magnify. For example, widthRatio
					// 5.3 and heightRatio 3.7 give magnify 3, so inSampleSize is 2. A magnify of 8
					// or more gives 8.
					for(int i=2; i<=magnify; i*=2) {
						imgOpt.inSampleSize = i;
					}

					imageStream.close();

					final InputStream imageStream2 = getContentResolver().openInputStream(uri);
					bmp = BitmapFactory.decodeStream(imageStream2, null, imgOpt);
				} else {
					imageStream.close();
					final InputStream imageStream2 = getContentResolver().openInputStream(uri);
					bmp =  BitmapFactory.decodeStream(imageStream2);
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
}
