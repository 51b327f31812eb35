package com.jallaVia.main;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity {

    SubscriptionInfoData selectData;

	EditText zipcodeText;
	Spinner selectPrefSp;
	Spinner selectCitySp;
	EditText cityText;
	EditText townText;
	EditText roomText;
	EditText nameText;
	EditText nicnameText;
	EditText mailText;
	Spinner selectSexSp;
	EditText phoneText;
	Spinner selectAgeSp;
	Spinner selectBloodSp;
	EditText keywordText;
	EditText impressionText;
	Spinner selectPresentSp;
	EditText furiganaText;
	EditText ssPhotoTitleText;
	EditText ssPhotoTitleText2;
	EditText ssPhotoTitleText3;
	EditText ssPhotoTitleText4;
	EditText ssMovieTitleText;


    /**
     * Each survey map is null when that slot is unused. Otherwise it holds "survey_type" and,
     * depending on the type, "editText", "checkBoxList", "radioGroup" or "survey_sp".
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
     * Must be non-null before getSubscriptionData is called.
     */
    JSONArray surveySendDataArray;
    private boolean use_pic;
    /**
     * On Android Q and later these hold content URI strings; below Q they hold file paths.
     */
    String photoFilePath;
    String photoFilePath2;
    String photoFilePath3;
    String photoFilePath4;
    String movieFilePath;

    /**
     * Builds the JSON payload from the form and stages the entered contact details in preferences.
     * The staged values are written only when the save-user checkbox is checked.
     */
    private JSONObject getSubscriptionData() {

        SharedPreferences pref = SpAppPref.getPref(this);
        // Edits on this editor are applied only at the end, when the checkbox is checked;
        // otherwise they are discarded.
        SharedPreferences.Editor editor = pref.edit();

        JSONObject sendData = new JSONObject();

        try {
	    	// selectData must be set before this method runs.
	    	sendData.put("k_id" , String.valueOf( selectData.getK_id()));

	    	sendData.put("zip", zipcodeText.getText().toString());
	    	editor.putString("ZIP_CODE",zipcodeText.getText().toString());

			// Spinner items must be KeyValuePair instances, or this cast fails.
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
                // A typed city has no code, so the stored code is cleared while the typed text
                // goes out as citycode.
                editor.putString("CITY_CODE","");
                editor.putString("CITY_NAME",cityText.getText().toString());
            }
			String town = townText.getText().toString();
			String room = roomText.getText().toString();

			// Town and room are sent joined with no separator.
			sendData.put("townname", town + room);
			// An empty town or room leaves the previously saved value in place rather than
			// clearing it.
			if(!"".equals(town)){
			    editor.putString("TOWN",town);
            }
            if(!"".equals(room)){
                editor.putString("ROOM",room);
            }


			sendData.put("name", nameText.getText().toString());
            // Unlike mail, town and room, name and phone are saved even when empty.
            editor.putString("FULL_NAME",nameText.getText().toString());
			//メールアドレス
			String mailAddress = mailText.getText().toString();
			sendData.put("mailaddr", mailAddress);
			if(!"".equals(mailAddress)){
			    editor.putString("MAIL_ADDRESS",mailAddress);
            }

			KeyValuePair sexKV = (KeyValuePair)selectSexSp.getSelectedItem();
			sendData.put("sex", sexKV.getKey());
			editor.putString("SEX",sexKV.getKey());

			String tel = phoneText.getText().toString();
			sendData.put("tel", tel);
            editor.putString("TEL_NUMBER",tel);

			KeyValuePair ageKV = (KeyValuePair)selectAgeSp.getSelectedItem();
			// Age sends the item's value, not its key as the other spinners do.
			sendData.put("age", ageKV.getValue());

			KeyValuePair bloodKV = (KeyValuePair)selectBloodSp.getSelectedItem();
			sendData.put("blood", bloodKV.getKey());

			sendData.put("keyword", keywordText.getText().toString());
			sendData.put("impression", impressionText.getText().toString());
			String nicname = nicnameText.getText().toString();
			sendData.put("nicname", nicname);

            if(!"".equals(nicname)){
                //投稿名にも保存
                editor.putString("CONTRIBUTION_NAME",nicname);
            }

            KeyValuePair presentKV = (KeyValuePair)selectPresentSp.getSelectedItem();
			sendData.put("present", presentKV.getKey());
			sendData.put("furigana", furiganaText.getText().toString());

			// surveySendDataArray must be non-null here; an empty array leaves the key out
			// entirely.
			if(surveySendDataArray.length() != 0){
				//アンケートの値あり
                sendData.put("survey", surveySendDataArray);
			}

			// use_pic is "1" if any one of the four photo paths or the movie path is not empty
			// under StringUtils.isEmptyTrm. The result is also kept in the field.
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
            // List order fixes the mapping from index i to key "survey" + (i+2), so mSurveyHash2
            // becomes survey2 and mSurveyHash15 becomes survey15. The loop bound of 14 must match
            // the list size.
            List<HashMap<?, ?>> hashList  = new ArrayList<>(
                    Arrays.asList(  mSurveyHash2, mSurveyHash3, mSurveyHash4, mSurveyHash5, mSurveyHash6, mSurveyHash7,
                                    mSurveyHash8, mSurveyHash9, mSurveyHash10, mSurveyHash11, mSurveyHash12, mSurveyHash13, mSurveyHash14, mSurveyHash15));
            for(int i = 0; i < 14; i++){
                tempHash = (HashMap)hashList.get(i);
                String key = "survey" + (i+2);
                // A null hash means that survey slot does not exist, and no key is sent for it.
                if(tempHash != null){
			        array = new JSONArray();
                    // survey_type must be present as an Integer; a missing value fails on
                    // unboxing. A type outside 0 to 4 still sends an empty array.
                    switch ((Integer) tempHash.get("survey_type")){
                        case 0:
                        case 1:
                            //テキスト入力
                            JSONObject text = new JSONObject();
                            EditText et = (EditText)tempHash.get("editText");    //テキスト
                            if(!"".equals(et.getText().toString())) {
                                text.put("result_text", et.getText());
                                // Free-text answers always use question id 0.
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
                                    // Each checkbox's tag must be an Integer holding its answer
                                    // id.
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
                            // -1 means no radio button is checked, so nothing is added for this
                            // question.
                            if(id != -1){
                                // The checked button is looked up through the activity, and its
                                // tag must be an Integer answer id.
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
                            // An empty or null key means the spinner's no-answer entry is
                            // selected, and nothing is added.
                            if (!"".equals(kv.getKey()) && kv.getKey() != null) {
                                kvJSON.put("question_id", kv.getKey());
                                kvJSON.put("result_text", "");
                                array.put(kvJSON);
                            }
                            break;
                        }
                    }
                    // The key is sent even when nothing was answered, carrying an empty array.
                    sendData.put(key, array);
                }
            }

            //EXIF取得(写真1)
            if(!StringUtils.isEmptyTrm(photoFilePath)) {
                try {
                    InputStream is;
                    // Below Android Q the path is opened as a plain file path; from Q on the same
                    // string is parsed as a content URI, so the photo path fields must hold the
                    // matching form for the running version.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        is = new FileInputStream(photoFilePath);
                    } else {
                        is = getContentResolver().openInputStream(Uri.parse(photoFilePath));
                    }
                    // openInputStream can return null, in which case this photo adds no EXIF
                    // fields.
                    if (is != null) {
                        ExifInterface exif = new ExifInterface(is);

                        String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        if (latitude != null && latitudeRef != null) {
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
                            // EXIF stores the digitized time with colons in the date part. It is
                            // re-emitted with dashes in the date part.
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
                        // The location string carries a sign before each number, so splitting on
                        // plus, minus and slash leaves an empty first element, and latitude and
                        // longitude land at indexes 1 and 2. For example, "+35.5+139.25/" splits
                        // into "", "35.5" and "139.25". The signs are consumed by the split, so
                        // the sent values carry none.
                        String[] loc = locationString.split("[+/\\-]");     //正(北・東)は+、負(南・西)は-
                        String latitude = loc[1];
                        String longitude = loc[2];
                        sendData.put("movie_exif_longitude", longitude);
                        sendData.put("movie_exif_latitude", latitude);
                    }

                    //作成日時
                    String mDate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    if (mDate != null && !mDate.equals("")) {
                        // The input pattern is read as UTC, while exoutDate has no time zone set,
                        // so the sent movie date is shifted into the device's default zone.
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

			// The layout must contain ssSaveUserCheck, or this lookup returns null and the next
			// line throws.
			CheckBox ssSaveUserCheck = (CheckBox) findViewById(R.id.ssSaveUserCheck);
			boolean isSave = ssSaveUserCheck.isChecked();
			if(isSave) {
				//名前、メール、zipcode、prefcode、citycode、住所
				editor.apply();
			}

        } catch (JSONException e){
			Log.e("SubscriptionActivity", e.getMessage(), e);
		}

        // The returned object is never null.
        return sendData;
    }
}
