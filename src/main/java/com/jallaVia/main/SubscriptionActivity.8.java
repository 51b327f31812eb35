package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends RnbBaseActivity {

    TextView pageTitleText;
    LinearLayout subscriptionConfirmLayout;
    LinearLayout subscriptionEndLayout;
    SubscriptionInfoData selectData;

    // 写真・動画関連
    boolean uploading1;
    boolean uploading2;
    boolean uploading3;
    boolean uploading4;
    boolean uploading4_movie;

    String photoFilePath;
    String photoFilePath2;
    String photoFilePath3;
    String photoFilePath4;
    String movieFilePath;

    String photoFilePathTmp;
    String photoFilePathTmp2;
    String photoFilePathTmp3;
    String photoFilePathTmp4;
    String movieFilePathTmp;

    String photoFileName;
    String photoFileName2;
    String photoFileName3;
    String photoFileName4;
    String movieFileName;

    // Exifの度・分・秒を度に変換
    private double ExifHourMinSecToDegrees(String hourMinSec) {
        double dDegrees;

        String[] hms = hourMinSec.split(",", 0);

        String[] degrees = hms[0].split("/", 0);
        String[] minutes = hms[1].split("/", 0);
        String[] seconds = hms[2].split("/", 0);

        // The cast applies to the numerator, so this is double division and a zero denominator
        // gives Infinity or NaN instead of throwing.
        double degreeValue = (double) Integer.parseInt(degrees[0]) / Integer.parseInt(degrees[1]);
        double minuteValue = (double) Integer.parseInt(minutes[0]) / Integer.parseInt(minutes[1]);
        double secondValue = (double) Integer.parseInt(seconds[0]) / Integer.parseInt(seconds[1]);

        dDegrees = degreeValue + (minuteValue / 60.0) + (secondValue / 3600.0);

        return dDegrees;
    }

    // 緯度
    private double ExifLatitudeToDegrees(String ref, String hourMinSec) {
        double lat;
        // Only an exact "S" makes the result negative; any other ref, including lowercase, counts
        // as north, and a null ref throws.
        if (ref.equals("S")) {
            lat = -1.0;
        } else {
            lat = 1.0;
        }
        lat = lat * ExifHourMinSecToDegrees(hourMinSec);

        return lat;
    }

    // 経度
    private double ExifLongitudeToDegrees(String ref, String hourMinSec) {
        double lon;
        // Only an exact "W" makes the result negative; any other ref counts as east.
        if (ref.equals("W")) {
            lon = -1.0;
        } else {
            lon = 1.0;
        }
        lon = lon * ExifHourMinSecToDegrees(hourMinSec);

        return lon;
    }

    // 標高
    private String ExifAltitudeToDegrees(String altitude) {
        // Blank or null input gives "" instead of a number.
        if (StringUtils.isEmptyTrm(altitude)) {
            return "";
        }

        String[] altitudes = altitude.split("/", 0);
        // A single rational such as "1234/10" gives "123.4"; input with no "/" throws.
        double dAltitude = Double.parseDouble(altitudes[0]) / Double.parseDouble(altitudes[1]);

        return String.valueOf(dAltitude);
    }

    // 投稿時のサーバ通信エラー
    private void showSendErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title_error);
        builder.setMessage(R.string.alert_message_sending_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    // 応募データをサーバーにアップロード
    private void uploadSubscriptionData(JSONObject array, final boolean use_pic) {
        // The thread pool lets this and the picture uploads run in parallel instead of one after
        // another.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpManager manager = new HttpManager();

                String response = null;
                try {
                    //アップロード
                    response = manager.doFileUpload("https://ap.station.example/app/SpAppMng/json/SubscriptionFromAppRcv.php",
                            "CT",
                            "subscriptionData.txt",
                            params[0].getBytes());
                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // Null means doInBackground caught an IOException or the manager gave no response.
                if (result == null) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);

                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = JSONUtils.optString(jsonObject,"responseCode");

                    if (!responseCode.equals("0")) {
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }

                    // Points are requested once the data post succeeds, before any picture upload.
                    super$callPointAddApiWithType("5",String.valueOf(selectData.getK_id()));

                    if (use_pic) {
                        // The server's "detail" value names the temp files, so an empty one is
                        // treated as a failed post.
                        String detailPendingKind = JSONUtils.optString(jsonObject,"detail");
                        if (detailPendingKind.equals("")) {
                            subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                            subscriptionEndLayout.setVisibility(View.GONE);
                            pageTitleText.setText("応募内容確認");

                            showSendErrorDialog();
                            showBottomNavigation();
                            return;
                        }
                        // Each flag marks an upload still pending. They are all set before any
                        // upload starts, and uploadPhoto calls setCompleted only once every flag
                        // is clear.
                        uploading1 = false;
                        uploading2 = false;
                        uploading3 = false;
                        uploading4 = false;
                        uploading4_movie = false;

                        boolean bMovie = false;
                        boolean bPhoto1 = false;
                        boolean bPhoto2 = false;
                        boolean bPhoto3 = false;
                        boolean bPhoto4 = false;

                        if (!StringUtils.isEmptyTrm(movieFilePath)) {
                            bMovie = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath)) {
                            bPhoto1 = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath2)) {
                            bPhoto2 = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath3)) {
                            bPhoto3 = true;
                        }

                        if (!StringUtils.isEmptyTrm(photoFilePath4)) {
                            bPhoto4 = true;
                        }


                        // アップロードすべきデータを数える
                        if (bMovie) {
                            uploading4_movie = true;
                            uploadMovie(detailPendingKind);
                        }
                        if (bPhoto1) {
                            uploading1 = true;
                        }
                        if (bPhoto2) {
                            uploading2 = true;
                        }
                        if (bPhoto3) {
                            uploading3 = true;
                        }
                        if (bPhoto4) {
                            uploading4 = true;
                        }

                        // サーバーにアップロードするファイル名を作成

                        if (bPhoto1) {
                            boolean bSave = saveTempPhoto(detailPendingKind,1);
                            if (bSave) {
                                uploadPhoto(1);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                        if (bPhoto2) {
                            boolean bSave = saveTempPhoto(detailPendingKind,2);
                            if (bSave) {
                                uploadPhoto(2);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                        if (bPhoto3) {
                            boolean bSave = saveTempPhoto(detailPendingKind,3);
                            if (bSave) {
                                uploadPhoto(3);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                        if (bPhoto4) {
                            // 4枚目の写真は保存時の種別が5
                            boolean bSave = saveTempPhoto(detailPendingKind,5);
                            if (bSave) {
                                uploadPhoto(4);
                            } else {
                                subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                                subscriptionEndLayout.setVisibility(View.GONE);
                                pageTitleText.setText("応募内容確認");

                                showSendErrorDialog();
                                showBottomNavigation();
                                return;
                            }
                        }
                    } else {
                        // With no pictures, a successful data post is the whole submission.
                        setCompleted();
                    }
                } catch (JSONException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                    pageTitleText.setText("応募内容確認");
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);

                    showSendErrorDialog();
                    showBottomNavigation();

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array.toString());
    }

    /**
     * Returns the text after the last dot, e.g. "img.tar.jpg" gives "jpg". A name with no dot
     * comes back whole, and a null name throws.
     */
    public String getExtension(String filename){
        String[] array = filename.split("\\.");
        return array[array.length-1];
    }

    // 選択されたファイルをキャッシュにコピーして一時保存
    private boolean saveTempPhoto(String detailPendingKind, int image_id) {

        boolean result  = true;

        //出力先となるファイル
        File outputPath = null;
        String inputPath = "";

        if (image_id == 1) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "a" + detailPendingKind +  "." + getExtension(photoFileName));
            photoFilePathTmp = outputPath.toString();
            inputPath = photoFilePath;
        } else if (image_id == 2) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "b" + detailPendingKind +  "." + getExtension(photoFileName2));
            photoFilePathTmp2 = outputPath.toString();
            inputPath = photoFilePath2;
        } else if (image_id == 3) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "c" + detailPendingKind +  "." + getExtension(photoFileName3));
            photoFilePathTmp3 = outputPath.toString();
            inputPath = photoFilePath3;
        } else if (image_id == 4) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + detailPendingKind +  "." + getExtension(movieFileName));
            movieFilePathTmp = outputPath.toString();
            inputPath = movieFilePath;
        } else if (image_id == 5) {
            outputPath = new File(getCacheDir().getAbsolutePath() + "/" + "d" + detailPendingKind +  "." + getExtension(photoFileName4));
            photoFilePathTmp4 = outputPath.toString();
            inputPath = photoFilePath4;
        } else {
            result = false;
            return result;
        }

        InputStream input = null;

            try {
                // From Q on the stored path is parsed as a content URI; before that it is read as
                // a plain file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    input = getContentResolver().openInputStream(Uri.parse(inputPath));
                } else {
                    input = new FileInputStream(inputPath);
                }
            } catch (FileNotFoundException e) {
                Log.d("FileNotFoundException", e.getMessage());
                result = false;
            }

            // A failed open returns before any output file is created.
            if (input == null) {
                return false;
            }

            ReadableByteChannel ch = null;
            FileChannel out = null;
            FileOutputStream outStream = null;

            try {
                ch = Channels.newChannel(input);

                outStream = new FileOutputStream(outputPath.toString());
                out = outStream.getChannel();
                ByteBuffer buffer = ByteBuffer.allocate(4096); // バッファは4KBに
                // Each pass reads up to 4 KB, flips the buffer to write what was read, then clears
                // it for the next read.
                while(ch.read(buffer) != -1) {
                    buffer.flip(); // バッファをリードモードに切り替え
                    out.write(buffer); // ファイルを書き出し
                    buffer.clear(); // バッファをクリア
                }
            } catch (IOException e) {
                result = false;
                return result;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        Log.d("input.close-IOE", e.getMessage());
                        result = false;
                    }
                }
                if (ch != null) {
                    try {
                        ch.close();
                    } catch (IOException e) {
                        Log.d("ch.close-IOE", e.getMessage());
                        result = false;
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        Log.d("outStream.close-IOE", e.getMessage());
                        result = false;
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.d("out.close-IOE", e.getMessage());
                        result = false;
                    }
                }
            }

        return result;
    }

    /**
     * Here target 4 is the fourth photo's temp file, not the movie. Any other target returns
     * without uploading, so its pending flag stays set.
     */
    private void uploadPhoto(int target) {

        String fileName = "";
        if (target == 1) {
            fileName = photoFilePathTmp;
        } else if (target == 2) {
            fileName = photoFilePathTmp2;
        } else if (target == 3) {
            fileName = photoFilePathTmp3;
        } else if (target == 4) {
            fileName = photoFilePathTmp4;
        } else {
            return;
        }

        final int flg = target;

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpManager manager = new HttpManager();

                String response = null;
                try {
                    //アップロード
                    response = manager.doFileUpload("https://ap.station.example/app/SpAppMng/json/UploadSubScriptionPic3.php",
                            "picture",params[0]);

                } catch (IOException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    showBottomNavigation();
                    return;
                }
                try {
                    // The response is an array whose first element carries responseCode; an empty
                    // array counts as a failure.
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() == 0) {
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    }
                    JSONObject json = (JSONObject) jsonArray.get(0);
                    String responseCode = JSONUtils.optString(json,"responseCode");
                    if (!responseCode.equals("0")) {
                        subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                        subscriptionEndLayout.setVisibility(View.GONE);
                        pageTitleText.setText("応募内容確認");

                        showSendErrorDialog();
                        showBottomNavigation();
                        return;
                    } else {
                        if (flg == 1) {
                            uploading1 = false;
                        } else if (flg == 2) {
                            uploading2 = false;
                        } else if (flg == 3) {
                            uploading3 = false;
                        } else if (flg == 4) {
                            uploading4 = false;
                        }
                        // The movie flag is part of the check, so completion also waits for it to
                        // be cleared.
                        if (!uploading1 && !uploading2 && !uploading3 && !uploading4_movie && !uploading4) {
                            setCompleted();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("SubscriptionActivity", e.getMessage(), e);
                    subscriptionConfirmLayout.setVisibility(View.VISIBLE);
                    subscriptionEndLayout.setVisibility(View.GONE);
                    pageTitleText.setText("応募内容確認");

                    showSendErrorDialog();
                    showBottomNavigation();

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName);
    }
}
