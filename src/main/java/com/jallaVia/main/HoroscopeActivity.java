/*
 * Shows the message and detail texts for one of twelve zodiac signs, fetched from a server as a
 * JSON array. onCreate checks the network first; when offline it shows a dialog whose OK button
 * finishes the activity. Otherwise it wires a back button and twelve sign buttons, then starts a
 * background GET. onPostExecute stores each entry in three parallel arrays indexed 0–11 and
 * selects the sign saved in preferences, or the first sign if none is saved. setDataToScreen swaps
 * button images between "_off" and "_on" drawables looked up by name. onWindowFocusChanged centres
 * the zodiac icon vertically, once, after layout has given the views real heights.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeActivity extends RnbBaseActivity  {

    /* === Fields definition ============================================================================================= */

    final String[] CONSTELLATION = {"牡羊座","牡牛座","双子座","蟹　座",
            "獅子座","乙女座","天秤座","蠍　座",
            "射手座", "山羊座", "水瓶座", "魚　座"};

    // 星座データ設定済みフラグ
    private Boolean[] mDataExist = new Boolean[12];

    // 星座ヘッダーメッセージ
    private String[] mMessge_array;

    // 星座メッセージ
    private String[] mDetail_array;

    /**
     * Null until onCreate gets past the network check; onWindowFocusChanged uses that null to
     * detect the offline case.
     */
    private ImageView mZodiacIcon;
    /**
     * These three views are assigned only on the online path, and setDataToScreen writes to them.
     */
    TextView horoscopeMessageText;
    TextView horoscopeDetailText;
    ScrollView horoscopeScrollView;

    /**
     * The currently highlighted sign button, or null before the first selection. Its tag holds the
     * two-digit code needed to rebuild its "_off" drawable name when another sign is chosen.
     */
    private ImageView mSelectedButton;

    // フラグ
    private boolean isLayouted;

    // Firebase
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Runs when the window gains or loses focus. View heights are measured by then, which is not
     * yet true in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Offline, onCreate returned before the icon was looked up.
        if (isLayouted || mZodiacIcon == null) return;

        ImageView horoscopeBgImage = findViewById(R.id.horoscopeBg);
        // Example: a 400 px background and a 240 px icon give a diff of 160 and a top margin of
        // 80, centring the icon. A taller icon yields a negative margin.
        int diff = horoscopeBgImage.getHeight() - mZodiacIcon.getHeight();
        int top = diff / 2;

        // The cast requires the icon's parent to supply margin layout params. Only the top margin
        // is replaced; the other three are kept.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mZodiacIcon.getLayoutParams();
        lp.setMargins(lp.leftMargin, top, lp.rightMargin, lp.bottomMargin);

        mZodiacIcon.setLayoutParams(lp);

        // Later focus changes skip the adjustment, so the margin is applied only once.
        isLayouted = true;
    }

    // JAVA DOC START
    /**
     * onCreate
     * @param 	：savedInstanceState
     * @return 		：none
     * @exception 	：none
     */
    // JAVA DOC END
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 親クラスを実行

        // Obtain the Firebase Analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_horoscope);
        // 下部ナビゲーション初期化
        initBottomNavigation(0, false);

        // ネットワークチェック
        if ( !RnbModel.checkNetwork( this ) ) {
            // サーバーエラーダイアログ
            showServerErrorDialog();
            // Returning here leaves the views and data arrays unassigned. The only way forward is
            // the dialog's OK button, which finishes the activity.
            return;
        }

        isLayouted = false;

        // 戻るボタン
        ImageView backButton = findViewById(R.id.btnHeaderBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 本画面のアクティビティを終了
            }
        });

        // 星座データ設定済みフラグを初期化
        Arrays.fill(mDataExist, false);

        horoscopeScrollView = findViewById(R.id.horoscopeScrollView);
        horoscopeMessageText = findViewById(R.id.horoscopeMessageText);
        horoscopeDetailText = findViewById(R.id.horoscopeDetailText);
        mZodiacIcon = findViewById(R.id.zodiac_icon);

        // Each button's tag is its two-digit code, and its index is the code minus one; for
        // example, "05" maps to index 4.
        ImageView imgZodiac01 = findViewById(R.id.horoscopeImage01);
        imgZodiac01.setTag("01");
        imgZodiac01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(0, "01");
            }
        });

        ImageView imgZodiac02 = findViewById(R.id.horoscopeImage02);
        imgZodiac02.setTag("02");
        imgZodiac02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(1, "02");
            }
        });

        ImageView imgZodiac03 = findViewById(R.id.horoscopeImage03);
        imgZodiac03.setTag("03");
        imgZodiac03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(2, "03");
            }
        });

        ImageView imgZodiac04 = findViewById(R.id.horoscopeImage04);
        imgZodiac04.setTag("04");
        imgZodiac04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(3, "04");
            }
        });

        ImageView imgZodiac05 = findViewById(R.id.horoscopeImage05);
        imgZodiac05.setTag("05");
        imgZodiac05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(4, "05");
            }
        });

        ImageView imgZodiac06 = findViewById(R.id.horoscopeImage06);
        imgZodiac06.setTag("06");
        imgZodiac06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(5, "06");
            }
        });

        ImageView imgZodiac07 = findViewById(R.id.horoscopeImage07);
        imgZodiac07.setTag("07");
        imgZodiac07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(6, "07");
            }
        });

        ImageView imgZodiac08 = findViewById(R.id.horoscopeImage08);
        imgZodiac08.setTag("08");
        imgZodiac08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(7, "08");
            }
        });

        ImageView imgZodiac09 = findViewById(R.id.horoscopeImage09);
        imgZodiac09.setTag("09");
        imgZodiac09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(8, "09");
            }
        });

        ImageView imgZodiac10 = findViewById(R.id.horoscopeImage10);
        imgZodiac10.setTag("10");
        imgZodiac10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(9, "10");
            }
        });

        ImageView imgZodiac11 = findViewById(R.id.horoscopeImage11);
        imgZodiac11.setTag("11");
        imgZodiac11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(10, "11");
            }
        });

        ImageView imgZodiac12 = findViewById(R.id.horoscopeImage12);
        imgZodiac12.setTag("12");
        imgZodiac12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDataToScreen(11, "12");
            }
        });

        // Both arrays are sized to the 0–11 range that onPostExecute and setDataToScreen check
        // against.
        mMessge_array = new String[12];
        mDetail_array = new String[12];

        // URLから星座データを取得
        getHoroscopeData();
    }

    /**
     * 星座データ取得
     */
    private void getHoroscopeData() {

        // 非同期処理
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpManager httpManager = new HttpManager();
                String response = null;
                try {
                    // An IOException is swallowed and leaves the response null, so onPostExecute
                    // stops without selecting any sign.
                    response = httpManager.doGet("https://api.example/app/SpAppMng/json/Horoscope3.php");
                } catch (IOException e) {
                    // doNoting
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                // 結果
                if (response == null) {
                    // With no response, no sign is selected and the text views keep their layout
                    // contents.
                    return;
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String sTerm = jsonObj.getString("type");
                        // Entries with a blank "type" are skipped. "type" is a 1-based sign
                        // number, so "3" is stored at index 2.
                        if (StringUtils.isEmptyTrm(sTerm)) continue;
                        int intTerm = Integer.parseInt(sTerm);
                        // 配列に保存
                        intTerm = intTerm - 1;
                        // Entries outside 1–12 are dropped. If the same type appears twice, the
                        // later entry overwrites the earlier one.
                        if (0 <= intTerm && intTerm < 12) {
                            mDataExist[intTerm] = true;
                            mMessge_array[intTerm] = JSONUtils.optString(jsonObj, "message", "");
                            mDetail_array[intTerm] = JSONUtils.optString(jsonObj, "detail", "");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response stops here before any sign is selected, although
                    // entries parsed before the error stay stored.
                    return;
                }
                // 星座番号選択
                String sConstellationCode = SpAppPref.getPref(HoroscopeActivity.this).getString("CONSTELLATION_CODE", "");
                if (StringUtils.isEmptyTrm(sConstellationCode)) {
                    // 星座未登録の場合は、1番目の星座を表示
                    setDataToScreen(0, "01");
                } else {
                    // 登録済みの場合はその星座を表示
                    setDataToScreen(Integer.parseInt(sConstellationCode) - 1, sConstellationCode);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * サーバーエラーダイアログ表示
     * @exception ：なし
     */
    private void showServerErrorDialog()
    {
        // The single OK button finishes the activity, since the screen cannot work without network
        // data.
        AlertDialog.Builder builder = new AlertDialog.Builder( HoroscopeActivity.this );
        builder.setMessage( R.string.alert_message_network_error );
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /* === Priavte Method definition ===================================================================================== */

    // JAVA DOC START
    /**
     * 星座選択
     * @param	：index 選択星座インデックス
     * @param	：code 選択星座コード
     * @return	：none
     * @exception	：なし
     */
    // JAVA DOC END
    private void setDataToScreen(int index, String code) {
        // An index outside 0–11 only clears the texts; the highlighted button and the icon stay
        // unchanged.
        if (0 <= index && index <= 11) {
            // True only for signs that the last response supplied.
            if (mDataExist[index]) {
                horoscopeMessageText.setText(mMessge_array[index]);
                horoscopeDetailText.setText(mDetail_array[index]);
                if (mSelectedButton != null) {
                    // Turns the previous button back to its "_off" image, naming the drawable from
                    // the button's tag.
                    String preCode = mSelectedButton.getTag().toString();
                    int btnImageId = getResources().getIdentifier("zodiac_btn" + preCode + "_off", "drawable", getPackageName());
                    mSelectedButton.setImageResource(btnImageId);
                }
                // The view id is resolved by name; code "03", for example, finds horoscopeImage03.
                // getIdentifier returns 0 when no resource of that name exists.
                mSelectedButton = (ImageView) findViewById(getResources().getIdentifier("horoscopeImage" + code, "id", getPackageName()));
                int btnImageId = getResources().getIdentifier("zodiac_btn" + code + "_on", "drawable", getPackageName());
                mSelectedButton.setImageResource(btnImageId);
                int zodiId = getResources().getIdentifier("zodiac" + code, "drawable", getPackageName());
                mZodiacIcon.setImageResource(zodiId);
            }
            else {
                // For a sign without data, the texts are cleared but the button highlight and icon
                // still switch to the chosen sign.
                horoscopeMessageText.setText("");
                horoscopeDetailText.setText("");
                if (mSelectedButton != null) {
                    String preCode = mSelectedButton.getTag().toString();
                    int btnImageId = getResources().getIdentifier("zodiac_btn" + preCode + "_off", "drawable", getPackageName());
                    mSelectedButton.setImageResource(btnImageId);
                }
                mSelectedButton = (ImageView) findViewById(getResources().getIdentifier("horoscopeImage" + code, "id", getPackageName()));
                int btnImageId = getResources().getIdentifier("zodiac_btn" + code + "_on", "drawable", getPackageName());
                mSelectedButton.setImageResource(btnImageId);
                int zodiId = getResources().getIdentifier("zodiac" + code, "drawable", getPackageName());
                mZodiacIcon.setImageResource(zodiId);
            }
        }
        else {
            horoscopeMessageText.setText("");
            horoscopeDetailText.setText("");
        }
        // Scrolls back to the top so that the new text is read from its start.
        horoscopeScrollView.smoothScrollTo(0, 0);
    }

    // JAVA DOC START
    /**
     * Dispatch incoming key events.
     * @exception 	：なし
     */
    // JAVA DOC END
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A Menu key press is consumed on key down; all other keys go to the default dispatch.
        if ( event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onStart() {
        super.onStart();

        // mFirebaseAnalytics is assigned in onCreate before the network check, so it is set on
        // both paths.
        mFirebaseAnalytics.setCurrentScreen( this , "HoroscopeActivity", null);
    }

}
