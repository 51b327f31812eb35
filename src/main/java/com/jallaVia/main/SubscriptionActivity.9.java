package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity {

    AlertDialog.Builder dispHomeDialog;

    private FirebaseAnalytics mFirebaseAnalytics; // Google Analytics
    SubscriptionInfoData selectData;

    private InterstitialAd mInterstitialAd;

    TextView pageTitleText;

    /**
     * Paths start as empty strings rather than null.
     */
    String photoFilePath = "";
    String movieFilePath = "";
    String photoFileName = "";
    String movieFileName = "";
    String photoFilePath2 = "";
    String photoFileName2 = "";
    String photoFilePath3 = "";
    String photoFileName3 = "";
    String photoFilePath4 = "";
    String photoFileName4 = "";

    ImageView photoImg;       // サムネイル表示(写真)
    ImageView photoImg2;       // サムネイル表示(写真)
    ImageView photoImg3;       // サムネイル表示(写真)
    ImageView photoImg4;       // サムネイル表示(写真)
    ImageView movieImg;       // サムネイル表示(動画)
    EditText ssPhotoNoteText;  // テキスト
    EditText ssPhotoNoteText2; // テキスト
    EditText ssPhotoNoteText3; // テキスト
    EditText ssPhotoNoteText4; // テキスト
    /**
     * Used with a 60 px margin to size photo previews.
     */
    int windowWidth;          // 端末の画面サイズ(X)
    int windowHeight;         // 端末の画面サイズ(Y)

    // 対象ボタン
    int selectedPhotoButtonNo;

    // 現在アップロード中フラグ
    boolean uploading1;
    boolean uploading2;
    boolean uploading3;
    boolean uploading4;
    boolean uploading4_movie;

    String movieFilePathTmp = "";

    // コンテンツの状態
    LinearLayout subscriptionConfirmLayout;
    LinearLayout subscriptionContributionLayout;
    LinearLayout subscriptionEndLayout;

    // 広告が終了したか
    private boolean hasKoukokuFinished =  false;

    // 送信完了時の処理(広告があれば表示してから完了処理)
    private void setCompleted() {

        // Logged before the ad branch, so the event is recorded once per completion whether or not
        // an ad is shown.
        mFirebaseAnalytics.logEvent("rnb_prize_end", new Bundle());

        // When an interstitial is loaded, it is shown before completion. setCompleted2 runs from
        // both the dismiss and the failed-to-show callbacks, so the flow continues whether or not
        // the ad appears.
        if (mInterstitialAd != null) {

            // Both the sending and complete layouts are hidden while the ad covers the screen.
            // setCompleted2 decides what becomes visible afterwards.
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
            i.putExtra("url", "https://app.tv-station.example/app/SpAppMng/web/gacha/gacha_play.php?gacha_id="+gacha_id+"&uuid="+ rnbId+"&user_name="+ point_user_name);
            startActivity(i);
            // Finishing here keeps back navigation from returning to the submitted form.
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
                    callbackResult = hm.doFileUpload("https://app.tv-station.example/app/SpAppMng/json/UploadSubScriptionMov.php", "movie", params[0]);
                } catch (IOException e) {
                    // 送信エラー時の処理を書く
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                    // On IOException the result stays null, and onPostExecute turns that into the
                    // send-error path.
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
                if (start < 0) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    return;
                }
                // Drops anything in front of the first '[', so a reply such as "text[{...}]"
                // becomes "[{...}]" before parsing.
                result = result.substring(start, result.length());

                try {
                    JSONArray kju = new JSONArray(result);

                    // An empty array is treated as a failed upload, the same as a missing '['.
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

        // Runs on the thread pool so this upload proceeds alongside the other uploads instead of
        // queueing behind them on the serial executor.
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

        // Request code 10 is the ad screen. RESULT_OK records that the ad finished, and the
        // follow-up runs only when the confirmation layout is already hidden. Cancelling returns
        // to the contribution layout.
        if(requestCode == 10){     // 広告表示後
            if(resultCode == RESULT_OK){
                hasKoukokuFinished = true;
                if(subscriptionConfirmLayout.getVisibility() == View.GONE){
                    afterRecreateByKoukoku();
                }
            }else if(resultCode == RESULT_CANCELED){
                subscriptionConfirmLayout.setVisibility(View.GONE);
                subscriptionContributionLayout.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == 3) {     // 写真選択後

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

            if (requestCode == 3 && resultCode == RESULT_OK && (intent != null || photo.getByteCount() != 0)) {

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
                // With inJustDecodeBounds set, only outWidth and outHeight are filled, and the
                // returned bitmap is discarded by the next decode.
                factory.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(photoPath, factory);

                // 60 px is subtracted from each screen dimension before the ratios are taken. Both
                // the gallery path and reCreateThumb use the same margin.
                float wRatio = (float) factory.outWidth / (float) (windowWidth-60);
                float hRatio = (float) factory.outHeight / (float) (windowHeight-60);

                // Downsampling happens only when both sides are more than twice the usable screen
                // size. Otherwise the file is decoded at full size.
                if (wRatio > 2 && hRatio > 2) {

                    // 画像が端末サイズより大きい場合

                    BitmapFactory.Options factoryB = new BitmapFactory.Options();
                    float ratio;
                    // Sampling by the smaller ratio keeps both decoded sides at or above the
                    // screen minus 60 px, because the sample size never exceeds either ratio.
                    if (wRatio > hRatio) {
                        ratio = hRatio;
                    } else {
                        ratio = wRatio;
                    }

                    // Picks the largest power of two not above floor(ratio), since the loop only
                    // keeps doubling while i <= s. For a 4000x3000 photo on a 1140x780 screen,
                    // wRatio = 4000/1080 = 3.70 and hRatio = 3000/720 = 4.17, so s = 3 and
                    // inSampleSize = 2, which decodes a 2000x1500 bitmap.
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
        } else if (requestCode == 1) {     // 動画選択後

            if (intent != null) {

                String moviePath = "";          // 動画のfullPATH

                String[] columns = {MediaStore.Images.Media.DATA};  // データの種類指定
                Cursor cr;

                // URIから実データを取得
                Uri fileUri = intent.getData();

                // Without a URI the selection is ignored and the current movie stays as it was.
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

    /**
     * Rebuilds a thumbnail from a stored path. requestCode 1 to 4 selects a photo slot, and any
     * other value is stored as the movie file name.
     */
    private void reCreateThumb(String photoPath, int requestCode, boolean isMov) {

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

        if(!isMov) {

            // 画像サイズ取得
            BitmapFactory.Options factory = new BitmapFactory.Options();
            factory.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(photoPath, factory);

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

        // キーダウンイベント
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // MENU is consumed on every screen. After completion, every key-down including BACK is
            // consumed. Before completion, BACK opens dispHomeDialog instead of leaving. Key-up
            // events always pass through.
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

        // Codes 3 and 1 match the photo and movie request codes used in onActivityResult. A denied
        // or empty result does nothing.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // 写真選択
            pickFilenameFromGalleryPhoto();
        }else if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // 動画選択
            pickFilenameFromGalleryMovie();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        /**
         * Firebase ANALYTICS
         */
        //画面名を登録する
        mFirebaseAnalytics.setCurrentScreen(this, "SubscriptionActivity", null);
    }

    /**
     * A missing target activity is caught here instead of crashing the screen.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }

}
