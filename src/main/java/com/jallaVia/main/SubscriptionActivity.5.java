package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.activity.result.ActivityResultLauncher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.adapter.PairAdapter;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.bean.SubscriptionPresentData;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.MyMimeTypeUtils;
import com.jallaVia.util.StringUtils;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity {

    boolean isFirstSetPref;
    boolean isFirstSetCity;
    int windowWidth;
    int windowHeight;
    AlertDialog.Builder dispHomeDialog;

    /* 血液型データ */
    final String[] BLOOD_LIST;
    /**
     * Parallel to BLOOD_LIST: the key at index i belongs to the label at index i, and both must
     * have the same length.
     */
    final String[] BLOOD_LIST_KEY;

    /* 男女データ */
    final String[] SEX_LIST;
    /**
     * Parallel to SEX_LIST, with the same length.
     */
    final String[] SEX_LIST_KEY;

    LinearLayout subscriptionContributionLayout;
    LinearLayout subscriptionConfirmLayout;
    SubscriptionInfoData selectData;
    Spinner selectPrefSp, selectCitySp, selectAgeSp, selectBloodSp, selectSexSp, selectPresentSp;
    EditText cityText;
    boolean nextBtnDisable;
    ActivityResultLauncher<String> mGetPhotoContent;
    ActivityResultLauncher<String> mGetMovieContent;

    String movieFilePath;
    String movieFileName;
    ImageView movieImg;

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
            int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int dnidx = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            String mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));

            long id = cursor.getLong(idx);

            // An ID of 0 means no usable MediaStore row, so the picked URI is used unchanged.
            if (id != 0) {
                // IDが取得できた場合はコンテンツURIを組み立てる
                movieFilePath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id).toString();
            } else {
                // それ以外の場合には選択されたURIをそのまま使う
                movieFilePath = uri.toString();
            }

            // A known MIME type gives the name "default.<ext>". Otherwise the provider's display
            // name is used as is.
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
                // Takes the sync frame nearest to 1,000,000 microseconds, which is one second into
                // the video.
                thumbnail = mediaMetadataRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // Viewの幅と高さを元に動画の縦横比を算定
                Matrix m = new Matrix();
                int width = thumbnail.getWidth();
                int height = thumbnail.getHeight();

                // Aspect ratio as width over height. The longer side keeps the window size minus
                // the 60 px margin and the shorter side is derived. For example, a 1920x1080 frame
                // in a 1080 px wide window keeps imgW = 1020 and gives imgH = round(1020 / 1.778)
                // = 574.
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
                // release runs in finally so the retriever is freed even when reading the source
                // fails.
                try {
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
        // From Android Q the result launchers are used. Older versions use ACTION_PICK, with
        // request code 3 for photos and 1 for movies to tell the results apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetPhotoContent.launch("image/*");
        } else {
            Intent intentImg = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentImg.setType("image/*");
            startActivityForResult(intentImg, 3);
        }
    }

    private void pickFilenameFromGalleryMovie() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mGetMovieContent.launch("video/*");
        } else {
            Intent intentMovie = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentMovie.setType("video/*");
            startActivityForResult(intentMovie, 1);
        }
    }

    /**
     * 都道府県一覧を取得する
     */
    private void loadPrefData(final Bundle data) {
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
                // A null result means the GET threw IOException in the background, so the user
                // sees the server error dialog instead of an empty list.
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
                String code = JSONUtils.optString(jobj, "prefcode", "");
                // Entries with an empty or missing prefcode are skipped.
                if (!code.equals("")) {
                    String name = JSONUtils.optString(jobj, "prefname", "");
                    list.add(new String[]{code, name});
                }
            }

            mPrefList = list;
            // Whichever list finishes loading second builds the area spinner, because it needs
            // both the prefecture and city lists.
            if (mCityList != null && mCityList.size() != 0) {
                // 都道府県、市町村ともにロード済みの場合は、エリアスピナーを作成し、選択肢を追加
                createAreaSpinner(data);

                // Set once the area spinner has been built.
                nextBtnDisable = true;
            }
        } catch (JSONException e) {
            showServerErrorDialog();
        }
    }

    /**
     * 市町村一覧を取得する
     */
    private void loadCityData(final Bundle data) {
        // The cached city JSON is reused so the list is not fetched again. Prefecture data has no
        // such check.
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

            // Returns true only when the area spinner was built. It returns false when prefectures
            // are not loaded yet or on a JSON error.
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
        if (mPrefList.size() == 0) {
            return;
        }
        final String prefCodeStr = SpAppPref.getPref(this).getString("PREF_CODE", "");

        for (int i = 0; i < mPrefList.size(); i++) {
            adapter.add(new KeyValuePair(mPrefList.get(i)[0], mPrefList.get(i)[1]));
        }
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectPrefSp.setAdapter(adapter);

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
                // The first selection callback after the adapter is set is skipped. Only later
                // user changes toggle between the city spinner and the free-text field.
                if (!isFirstSetPref) {
                    // The city spinner is shown only for the default prefecture. Any other
                    // prefecture hides it, resets the city to the placeholder at 0, and shows the
                    // free-text field.
                    if (pos == StringUtils.DEFAULT_PREF_INT_CODE) {
                        // デフォルトの都道府県選択時のみ市町村スピナー表示(テキストを隠してスピナーを表示)
                        cityText.setVisibility(View.GONE);
                        // Clears typed text so a value from another prefecture is not kept once
                        // the spinner is used again.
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
        cityAdapter.add(new KeyValuePair("", "市町村"));
        // With no cities the adapter is never attached to the spinner.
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

        setCityList(data);
    }

    PairAdapter cityAdapter;

    /**
     * 市町村の一覧をセットする
     */
    private void setCityList(final Bundle data) {
        // The adapter is cleared and the placeholder re-added, so position 0 is always the
        // empty-key "市町村" entry.
        cityAdapter.clear();
        cityAdapter.add(new KeyValuePair("", "市町村"));

        for (int i = 0; i < mCityList.size(); i++) {
            // 市町村コードの先頭が「38」のもののみ表示
            if ("38".equals(mCityList.get(i)[0].substring(0, 2))) {
                cityAdapter.add(new KeyValuePair(mCityList.get(i)[0], mCityList.get(i)[1]));
            }
        }

        selectCitySp.setAdapter(cityAdapter);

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

        // A saved instance state overrides the stored preference, because it is applied last.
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

        // Position 0 is a blank entry, so every list item sits one position after its array index.
        adapter.add(new KeyValuePair("", ""));

        for (int i = 0; i < BLOOD_LIST.length; i++) {
            adapter.add(new KeyValuePair(BLOOD_LIST_KEY[i], BLOOD_LIST[i]));
        }

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectBloodSp = findViewById(R.id.subscriptionBloodSp);
        selectBloodSp.setAdapter(adapter);
        selectBloodSp.setSelection(0);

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

        adapter.add(new KeyValuePair("", ""));

        for (int i = 0; i < SEX_LIST.length; i++) {
            adapter.add(new KeyValuePair(SEX_LIST_KEY[i], SEX_LIST[i]));
        }

        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectSexSp = findViewById(R.id.subscriptionSexSp);
        selectSexSp.setAdapter(adapter);

        final String genderStr = SpAppPref.getPref(this).getString("SEX", "");

        if (!StringUtils.isEmptyTrm(genderStr))
            selectSexSp.setSelection(Integer.parseInt(genderStr) + 1); // sexのデータから設定
        else selectSexSp.setSelection(0);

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
        adapter.add(new KeyValuePair("", ""));
        // Positions 1 to 126 hold ages 0 to 125.
        for (int i = 0; i < 126; i++) {
            adapter.add(new KeyValuePair(String.valueOf(i), i + "歳"));
        }
        adapter.setDropDownViewResource(R.layout.rnb_spinner_dropdown);
        selectAgeSp = findViewById(R.id.subscriptionAgeSp);
        selectAgeSp.setAdapter(adapter);
        String birthStr = SpAppPref.getPref(this).getString("BIRTHDATE", "");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // Both dates are yyyyMMdd integers, so the month and day sit in the lower four digits.
        // Dividing the difference by 10000 gives completed years, and a birthday not yet reached
        // this year lowers the result by one. For example, a difference of 250399 gives 25.
        int today = Integer.parseInt(df.format(new Date()));
        int age = 0;
        if (!StringUtils.isEmptyTrm(birthStr))
            age = (today - Integer.parseInt(birthStr)) / 10000;

        // Age position is age + 1 because position 0 is the blank entry. An age of 0 counts as
        // unset, and the default position 31 means 30 years.
        if (!StringUtils.isEmptyTrm(birthStr) && age != 0)
            selectAgeSp.setSelection(age + 1);
        else selectAgeSp.setSelection(31);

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

        dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Logs which step the user left from, input or confirm, before closing the
                // activity.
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
        // The built dialog is discarded; dispHomeDialog keeps the builder for later display.
        dispHomeDialog.create();
    }

    /**
     * プレゼント種類選択スピナーを作成
     */
    private void createPresentSpinner() {
        //プレゼントのセレクタ
        PairAdapter adapter = new PairAdapter(this, R.layout.rnb_spinner);
        // Blank first entry, followed by the presents keyed by p_id.
        adapter.add(new KeyValuePair("", ""));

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

    private FirebaseAnalytics mFirebaseAnalytics;

    private String prefListStr;
    private String cityListStr;
    private ArrayList<String[]> mPrefList;
    private ArrayList<String[]> mCityList;
}
