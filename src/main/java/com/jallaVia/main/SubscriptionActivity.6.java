package com.jallaVia.main;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.bean.SubscriptionSurveyData;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen for one subscription, with a matching confirm screen. Most section views have an
 * entry view and a confirm view, and both are filled from the same selectData.
 */
public class SubscriptionActivity extends RnbBaseActivity {

    LinearLayout photoLayoutParent,movieLayoutParent;
    LinearLayout keywordLayout,furiganaLayout,nicnameLayout,mailLayout,phoneLayout;
    LinearLayout ageLayout,sexLayout,bloodLayout,presentLayout,impressionLayout,surveyLayout;

    boolean isPhotoReq,isMovieReq,isKeywordReq,isFuriganaReq,isNicnameReq,isMailReq,isTelReq;
    boolean isAgeReq,isSexReq,isBloodReq,isPresentReq,isImpressionReq,isSurveyReq;
    SubscriptionInfoData selectData;
    boolean isPhotoDisp,isMovieDisp,isKeywordDisp,isFuriganaDisp,isNicnameDisp,isMailDisp,isTelDisp;
    boolean isAgeDisp,isSexDisp,isBloodDisp,isPresentDisp,isImpressionDisp,isSurveyDisp;
    float mDensity;
    String photoFilePath,photoFilePath2,photoFilePath3,photoFilePath4;
    String movieFilePath;
    // アンケート確認用ViewのID
    final int[] VIEW_ID;
    // アンケートEditTextのID
    final int[] EDIT_VIEW_ID;
    String presentName,surveyTitle;
    List<SubscriptionSurveyData> surveyList;
    private List<CheckBox> mSurveyCheckBoxList;
    private List<EditText> mSurveyEditTextList;
    /**
     * The survey send data holds one object per answer, with keys "s_id" and "free_text_input". It
     * must be non-null before any survey checkbox or EditText listener fires.
     */
    JSONArray surveySendDataArray;

    /**
     * Fetches the top image named by thumbFile off the UI thread. thumbFile is appended to the
     * fixed path as given.
     */
    private void loadThumbImage(String thumbFile){
        AsyncTask<String, Void, Bitmap> asyncTraskc = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String...params) {
                try {
                    URL mURL = new URL("https://ap.broadcaster.example/app/SpAppMng/thumb/prize_top/"+ thumbFile);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds false, the whole bitmap is decoded rather than only
                    // its size.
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
                // onPostExecute runs on the UI thread, so the views can be touched here.
                super.onPostExecute(bitmap);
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

    /**
     * Applies selectData to every optional section: it shows or hides each one and records the
     * shown state in the isXxxDisp fields.
     */
    private void setVisible(){
        // The top image and the free text use "1" to switch on, the opposite of the "0" rule that
        // the use_* section flags below follow.
        if("1".equals(selectData.getUse_top_img())){
            loadThumbImage(selectData.getTop_img());
        }
        if("1".equals(selectData.getUse_free_text())){
            TextView free_text = findViewById(R.id.subscription_free_text);
            free_text.setVisibility(View.VISIBLE);
            free_text.setText(selectData.getFree_text());
        }

        // Every use_* flag in this block is inverted against the two above: "0" means the section
        // is shown, and any other value, null included, hides it. The resulting isXxxDisp flags
        // are kept as fields so later steps can tell which sections the user actually saw.
        isPhotoDisp = "0".equals(selectData.getUse_pic());
        if(isPhotoDisp){
            photoLayoutParent.setVisibility(View.VISIBLE);
        }else{
            photoLayoutParent.setVisibility(View.GONE);
        }

        // Only for this k_id, the four photo labels on both the entry screen and the confirm
        // screen are replaced with receipt wording.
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

        isSurveyDisp = "0".equals(selectData.getUse_survey());
        if(isSurveyDisp){
            surveyLayout.setVisibility(View.VISIBLE);
            // The survey views are built only when the survey section is shown. surveyList and the
            // survey view lists stay unset otherwise.
            createSurveyLayout();
        }else{
            surveyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On SDK 29 and above, none of the photo or movie thumbnail restoring below runs.
        if(Build.VERSION.SDK_INT>=29) return;
        // A thumbnail is rebuilt only when a path is kept but its layout is GONE. The check stops
        // a slot that is already showing from being rebuilt on every resume.
        if(photoFilePath != null && findViewById(R.id.ssThumbLayout).getVisibility() == View.GONE){
            reCreateThumb(photoFilePath,1,false);
        }
        // Restoring slot 2 hides add button 1 and shows add button 2. Slots 3 and 4 follow the
        // same chain, so the add button always sits after the last filled slot.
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
        // Slot 4 is the last, so no further add button is shown after it.
        if(photoFilePath4 != null && findViewById(R.id.photoLayout4).getVisibility() == View.GONE){
            reCreateThumb(photoFilePath4,4,false);
            findViewById(R.id.addPhotoButton3).setVisibility(View.GONE);
            findViewById(R.id.photoLayout4).setVisibility(View.VISIBLE);
        }
        // The movie thumbnail is rebuilt whenever a path exists, and the note text is then hidden
        // in its place.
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
        // Both paddings round up with ceil, so they never drop below the dp value times density.
        // At density 0.75, 5 dp is 3.75 and becomes 4 px; at density 2.0 the two paddings are 10
        // px and 20 px.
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
                // The view is inflated with attachToRoot false so it takes questionLayout's layout
                // params. It is added to the container by addView further down.
                CheckBox checkBox = (CheckBox) inflater.inflate(
                        R.layout.survey_parts_checkbox, questionLayout, false);

                // Viewにタグをつける　タグ1：surveyList.getP_id　タグ2:選択肢のインデックス
                checkBox.setText(surveyList.get(i).getSelect_name());
                checkBox.setTag(R.string.tag_no_1, surveyList.get(i).getP_id());
                checkBox.setTag(R.string.tag_no_2, i);

                // CheckBoxの変化を監視
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Tag 2 holds the survey index, which picks this option's confirm TextView
                        // from VIEW_ID. So VIEW_ID[i] must be the id given to the answer view made
                        // in the same loop pass.
                        int int_tag = Integer.parseInt(String.valueOf(buttonView.getTag(R.string.tag_no_2)));
                        TextView answerView = findViewById(VIEW_ID[int_tag]);
                        if(isChecked){
                            JSONObject object = new JSONObject();
                            try {
                                // Tag 1 holds the option's p_id, which is sent as "s_id". A
                                // checked option always goes out with an empty free_text_input.
                                object.put("s_id",buttonView.getTag(R.string.tag_no_1));
                                object.put("free_text_input","");
                                surveySendDataArray.put(object);
                            } catch (JSONException e) {
                            }
                            answerView.setVisibility(View.VISIBLE);

                            // チェックを外した場合　送信データから削除する
                        }else{
                            // Only the first entry whose s_id matches tag 1 is removed. A second
                            // entry for the same s_id stays in the send data.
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
                // Checkbox and free-text options share the one VIEW_ID array. Each survey index
                // owns exactly one confirm view, whichever kind it is.
                answerView.setId(VIEW_ID[i]);
                // The confirm line stays hidden until its checkbox is checked; the listener above
                // toggles it.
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
                // Each EditText gets a fixed id from EDIT_VIEW_ID by index, so each field has a
                // known id.
                editText.setId(EDIT_VIEW_ID[i]);

                // EditTextの変化を監視
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText getEditText = (EditText)v;
                        // The send data changes only when focus leaves the field. Text still being
                        // typed is not in surveySendDataArray until focus moves elsewhere.
                        if(!hasFocus){
                            int int_tag = Integer.parseInt(String.valueOf(v.getTag(R.string.tag_no_2)));
                            TextView answersView = findViewById(VIEW_ID[int_tag]);
                            answersView.setText(getEditText.getText().toString());
                            String editTextp_id = (String)v.getTag(R.string.tag_no_1);
                            boolean isSetData = false;
                            // Non-empty text updates the existing entry for this p_id in place, or
                            // adds one if none exists, so one field keeps one entry. Emptying the
                            // field removes the entry entirely.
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
        // The fields are assigned only after the loop, so they always hold the complete lists
        // built by this call.
        mSurveyCheckBoxList = checkBoxList;
        mSurveyEditTextList = editTexts;
    }

    /**
     * Sets the required marks from selectData. It also copies the present name, the impression
     * title and the survey title onto both the entry and confirm screens, whatever the required
     * flags say.
     */
    private void setRequire(){
        // As with the display flags, "0" means required here, and anything else, null included,
        // means optional. The flag only sets the required mark in this method; the isXxxReq fields
        // carry it to later checks.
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
        // presentName is kept in a field as well as shown, so it outlives this method.
        presentName = selectData.getPresent_name();
        TextView ssPresentText = findViewById(R.id.ssPresentText);
        if(isPresentReq){
            ssPresentHissu.setVisibility(View.VISIBLE);
        }else{
            ssPresentHissu.setVisibility(View.GONE);
        }
        // The present text is set whether or not the present section is required.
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
}
