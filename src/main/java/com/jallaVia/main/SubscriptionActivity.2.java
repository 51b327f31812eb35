package com.jallaVia.main;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.jallaVia.adapter.KeyValuePair;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.util.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Screen that holds both the input layout and the confirm layout in one activity and shows one at
 * a time by toggling their visibility.
 */
public class SubscriptionActivity extends RnbBaseActivity {

    // 確認画面レイアウト
    LinearLayout subscriptionConfirmLayout;
    // 投稿画面レイアウト
    LinearLayout subscriptionContributionLayout;
    // 入力項目用変数
    EditText ssPhotoTitleText;                                  // 写真タイトル
    EditText ssPhotoTitleText2;                                 // 2枚目写真タイトル
    EditText ssPhotoTitleText3;                                 // 3枚目写真タイトル
    EditText ssPhotoTitleText4;                                 // 4枚目写真タイトル
    EditText ssMovieTitleText;                                  // 動画タイトル
    String photoFilePath;                                       // 写真ファイルパス
    ImageView photoImg;                                         // 写真プレビュー
    String movieFilePath;                                       // 動画ファイルパス
    ImageView movieImg;                                         // 動画プレビュー
    KeyValuePair prefPairSelect = null;                         // 選択中の都道府県
    KeyValuePair cityPairSelect = null;                         // 選択中の市区町村
    Spinner selectPrefSp;                                       // 都道府県セレクトボックス
    Spinner selectCitySp;                                       // 市区町村セレクトボックス
    String cityData;                                            // 市区町村
    String townData;                                            // 町
    String roomData;                                            // 号棟マンション名など
    String mailData;                                            // メールアドレス
    String nameData;                                            // 漢字名
    EditText cityText;                                          // 市区町村テキスト
    EditText townText;                                          // 町テキスト
    EditText roomText;                                          // 号棟名テキスト
    EditText zipcodeText;                                       // 郵便番号
    EditText mailText;                                          // メールアドレス
    EditText nameText;                                          // 漢字名
    EditText keywordText;                                       // キーワード
    EditText furiganaText;                                      // フリガナ
    EditText nicnameText;                                       // ニックネーム
    Spinner selectSexSp;                                        // 性別セレクトボックス
    Spinner selectAgeSp;                                        // 年齢セレクトボックス
    Spinner selectBloodSp;                                      // 血液型セレクトボックス
    Spinner selectPresentSp;                                    // プレゼントセレクトボックス
    EditText phoneText;                                         // 電話番号
    EditText impressionText;                                    // 感想
    ImageView photoImg2;
    ImageView photoImg3;
    ImageView photoImg4;
    String photoFilePath2;
    String photoFilePath3;
    String photoFilePath4;
    String zipData;
    SubscriptionInfoData selectData;                            // 選択中のキャンペーンデータ
    boolean isMovieDisp;                                        // 動画表示フラグ
    boolean isKeywordDisp;                                      // キーワード表示フラグ
    boolean isFuriganaDisp;
    boolean isNicnameDisp;
    boolean isMailDisp;
    boolean isTelDisp;
    boolean isAgeDisp;
    boolean isSexDisp;
    boolean isBloodDisp;
    boolean isPresentDisp;
    boolean isImpressionDisp;
    boolean isSurveyDisp;
    /**
     * Each survey map holds the views of one question slot, 2 to 15, and stays null when that slot
     * is unused. The confirm step reads "survey_type" and then, depending on the type,
     * "editText"/"confirmEditText", "radioGroup"/"radioButtons_confirm",
     * "checkBoxList"/"checkBoxList_confirm" or "survey_sp"/"survey_sp_confirm".
     */
    private HashMap<String, Object> mSurveyHash2 = null;
    private HashMap<String, Object> mSurveyHash3 = null;
    private HashMap<String, Object> mSurveyHash4 = null;
    private HashMap<String, Object> mSurveyHash5 = null;
    private HashMap<String, Object> mSurveyHash6 = null;
    private HashMap<String, Object> mSurveyHash7 = null;
    private HashMap<String, Object> mSurveyHash8 = null;
    private HashMap<String, Object> mSurveyHash9 = null;
    private HashMap<String, Object> mSurveyHash10 = null;
    private HashMap<String, Object> mSurveyHash11 = null;
    private HashMap<String, Object> mSurveyHash12 = null;
    private HashMap<String, Object> mSurveyHash13 = null;
    private HashMap<String, Object> mSurveyHash14 = null;
    private HashMap<String, Object> mSurveyHash15 = null;

    /**
     * Scrolled back to the top each time the confirm layout is shown.
     */
    ScrollView scrollView;

    /**
     * 再生成後画面にて行う処理
     * 確認画面を表示する
     */
    private void afterRecreateByKoukoku() {
        // Android 10未満ではサムネイルを再生成する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 写真１
            if ((photoFilePath != null) && (findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE)) {
                // Below Android 10 the previews are rebuilt from the stored paths after
                // recreation. The GONE check keeps a preview that is already showing from being
                // rebuilt. This block must run before the confirm step below, which copies the
                // drawables out of these preview views.
                reCreateThumb(photoFilePath, 1, false);
            }
            // 写真２
            if ((photoFilePath2 != null) && (findViewById(R.id.photoLayout2).getVisibility() == View.GONE)) {
                reCreateThumb(photoFilePath2, 2, false);
                // Restoring slot 2 hides the button that added it and shows the one that adds slot
                // 3.
                findViewById(R.id.addPhotoButton1).setVisibility(View.GONE);
                findViewById(R.id.photoLayout2).setVisibility(View.VISIBLE);
                findViewById(R.id.addPhotoButton2).setVisibility(View.VISIBLE);
            }
            // 写真３
            if ((photoFilePath3 != null) && (findViewById(R.id.photoLayout3).getVisibility() == View.GONE)) {
                reCreateThumb(photoFilePath3, 3, false);
                // Restoring slot 3 hides the button that added it.
                findViewById(R.id.addPhotoButton2).setVisibility(View.GONE);
                findViewById(R.id.photoLayout3).setVisibility(View.VISIBLE);
            }
            // 写真４
            if ((photoFilePath4 != null) && (findViewById(R.id.photoLayout4).getVisibility() == View.GONE)) {
                reCreateThumb(photoFilePath4, 4, false);
                // Slot 4 is the last photo slot, so only the button that added it is hidden.
                findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
                findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
            }
            // 動画
            if (movieFilePath != null) {
                // The movie preview is rebuilt whenever a path is stored, with no visibility
                // check, and the note text gives way to the thumbnail.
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
        // Every spinner read in this method must have a selected item; getSelectedItem returns
        // null on an empty spinner and getValue would then throw. prefPairSelect, cityPairSelect,
        // mailData, nameData, zipData, cityData, townData and roomData are fields, so this method
        // also refreshes them from the current input.
        String prefData = prefPairSelect.getValue();
        // 市区町村（都道府県コードが"38"の場合はセレクトボックスから取得）
        cityData = "";
        // The city selection is stored even when the text field is used; it is only dereferenced
        // for prefecture key "38", so a null selection matters only then.
        cityPairSelect = (KeyValuePair) selectCitySp.getSelectedItem();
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
        // The confirm image shares the drawable of the input preview, so it shows whatever preview
        // was built above. A slot is shown only when StringUtils.isEmptyTrm reports its path as
        // non-empty; otherwise the layout is set to GONE so nothing from an earlier confirm pass
        // stays visible.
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
        // The row layouts fetched here are shown or hidden only after the survey loop, from the
        // is...Disp flags.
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
        // furiganaText here is the local confirm TextView declared above, which hides the input
        // EditText field of the same name for the rest of this method. zipcodeText, keywordText
        // and nicnameText below are hidden the same way. Use this.furiganaText to reach the input.
        furiganaText.setText(furiganaData);
        LinearLayout furiganaLayout = findViewById(R.id.ssConfirmFuriganaLayout);
        // 郵便番号
        TextView zipcodeText = findViewById(R.id.ssConfirmZipcode);
        zipcodeText.setText(zipData);
        // 住所
        TextView addrText = findViewById(R.id.ssConfirmAddr);
        // Prefecture, city and town are joined with no separator and the room goes on the next
        // line. For example, "A", "B", "C" and "D" show as "ABC" followed by "D" below. Empty
        // parts simply drop out.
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
        // i runs from 2 to 15, which gives fourteen slots; there is no slot 1. The last branch
        // catches only 15 because the loop stops before 16.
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
            // An unused slot has no views to fill, so it is skipped.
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
                // getCheckedRadioButtonId returns -1 when nothing is checked. checkedIdIndex then
                // stays -1, and every confirm option is hidden unless a key equals -1. When a
                // button is checked, its tag must be an Integer that matches a key of
                // "radioButtons_confirm".
                int checkedIdIndex = -1;
                if (radioId != -1) {
                    // findViewById searches the activity hierarchy, so the radio buttons must be
                    // attached to this activity's content.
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
                    // Every confirm TextView tag must match a check box tag. A missing entry gives
                    // null here, and unboxing it throws.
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
                // An item whose key is empty shows as blank text rather than its value.
                if("".equals(keyValuePair.getKey())) {
                    confirmSp.setText("");
                } else {
                    confirmSp.setText(keyValuePair.getValue());
                }
            }
        }
        // Each confirm row follows its flag in both directions, so a row hidden in an earlier pass
        // is shown again when its flag is set.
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
        // The survey section has three views that must be toggled together.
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
}
