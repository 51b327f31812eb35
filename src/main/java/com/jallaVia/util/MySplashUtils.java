/*
 * Keeps a local cache of splash images scheduled by the server and picks the one to show now.
 * checkServerData fetches a JSON list in the background, and parseServerData downloads each image
 * whose display window is current or starts within a week. Each image is saved as <id>.png in the
 * private imageDir. Shared preferences map each id to "start,end" and are written only after the
 * image file is saved, so getNowSplashImagePath can scan them for the window containing now. Ids
 * missing from the latest list lose both their file and their preference entry.
 */
package com.jallaVia.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.jallaVia.main.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySplashUtils {

    private static final String mSpPrefName = "com.jallaVia.util.splashprefs";
    public static void checkServerData() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String resultBody = null;
                HttpManager http = new HttpManager();
                try {
                    // A network failure leaves the result null, so onPostExecute skips parsing and
                    // the existing cache stays untouched.
                    resultBody = http.doGet("https://app-server.example/app/SpAppMng/json2/SplashGetList.php");
                } catch (IOException e) {

                }
                return resultBody;
            }

            @Override
            protected void onPostExecute(String resultJson) {
                if (resultJson != null) {
                    // Parsing runs in onPostExecute on the main thread, which is where the later
                    // preference edits and download tasks are started.
                    parseServerData(resultJson);
                }
            }
        }.execute();
    }

    public static void parseServerData(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            SharedPreferences prefs = Globals.getGlobals().getSharedPreferences(mSpPrefName, Context.MODE_PRIVATE);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getString throws on any missing field, which ends the whole loop and skips
                // cleanup for this response.
                String id = jsonObject.getString("id");
                String imageUrl = jsonObject.getString("image_url");
                String startDate = jsonObject.getString("start_date");
                String endDate = jsonObject.getString("end_date");

                //表示期間が１週間以内なら画像を取得する
                if (isWithinOneWeek(startDate, endDate)) {
                    //このレコードが保存されていない場合は、画像をダウンロード・保存
                    if (!isAlreadyDownloaded(id, startDate, endDate, prefs)) {
                        // Also reached when the stored window differs from the server's, in which
                        // case the image is downloaded again and overwrites the file for that id.
                        downloadAndSaveImage(imageUrl, id, startDate, endDate);
                    }
                    else {
                        //Update
                        SharedPreferences.Editor editor = prefs.edit();
                        // The value is written in the same start,end form that isAlreadyDownloaded
                        // and getNowSplashImagePath split on the comma.
                        editor.putString(id, startDate + "," + endDate);
                        editor.apply();
                    }
                }
            }

            //最新データに存在しない画像を削除
            cleanupOrphanedData(jsonArray, prefs);

        } catch (JSONException e) {
        }
    }

    private static boolean isWithinOneWeek(String startDateStr, String endDateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        boolean result = false;

        try {
            // Both strings use the server's yyyy-MM-dd HH:mm:ss form, read in the device time
            // zone.
            Date searchStartDate = sdf.parse(startDateStr);
            Date searchEndDate = sdf.parse(endDateStr);

            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            result = false;
            if(searchEndDate != null) {
                if(!searchEndDate.before(currentDate)) {
                    // True only if the window has not ended and starts before one week from now: a
                    // start 3 days ahead with an end 10 days ahead passes, while a start 8 days
                    // ahead does not.
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    if(searchStartDate != null) {
                        if(calendar.getTime().after(searchStartDate)) {
                            result = true;
                        }
                    }
                }
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    private static boolean isAlreadyDownloaded(String id, String startDate, String endDate, SharedPreferences prefs) {
        String savedValues = prefs.getString(id, null);
        if (savedValues == null) return false;

        String[] values = savedValues.split(",");
        // Only an exact match of both dates counts, so a changed window on the server forces a new
        // download.
        return values[0].equals(startDate) && values[1].equals(endDate);
    }

    private static void downloadAndSaveImage(String imageUrl, String id, String startDate, String endDate) {
        // Each record gets its own AsyncTask; with execute() the platform's serial executor runs
        // these downloads one after another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(imageUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    try {
                        // decodeStream returns null for data it cannot decode, which onPostExecute
                        // treats like a failed download.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // The id is recorded only after the PNG is written, so a failed save leaves
                    // the record absent and it is retried on the next check.
                    boolean result = saveImageToInternalStorage(bitmap, id);
                    if(result == true) {
                        SharedPreferences prefs = Globals.getGlobals().getSharedPreferences(mSpPrefName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(id, startDate + "," + endDate);
                        editor.apply();
                    }
                }
            }
        }.execute();
    }

    private static boolean saveImageToInternalStorage(Bitmap bitmap, String id) {
        // アプリ専用の内部ストレージのディレクトリを取得
        ContextWrapper cw = new ContextWrapper(Globals.getGlobals().getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // ファイル名をIDとして設定
        File mypath = new File(directory, id + ".png");
        Log.i("Dev Test", "Save: " + mypath.getAbsolutePath());

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mypath);
            // PNG is lossless, so the quality value 100 is ignored; the return value reports
            // whether the bitmap was written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // 画像を保存
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void cleanupOrphanedData(JSONArray newData, SharedPreferences prefs) {
        Set<String> latestIdsSet = new HashSet<>();

        //最新のデータを保持したIDのセットを作成
        for (int i = 0; i < newData.length(); i++) {
            try {
                JSONObject jsonObject = newData.getJSONObject(i);
                String id = jsonObject.getString("id");
                latestIdsSet.add(id);

            } catch (JSONException e) {
                // One malformed record aborts cleanup entirely, so nothing is deleted when the id
                // list cannot be fully built.
                return;
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Every preference key in this file is treated as an image id.
        Set<String> localIdsSet = prefs.getAll().keySet();

        //ローカルに保存されたIDのうち、最新のデータにないものを削除
        for (String localId : localIdsSet) {
            Log.i("Dev Test", "check ID: " +  localId);
            if (!latestIdsSet.contains(localId)) {
                //画像ファイルを削除
                boolean result = deleteImageFile(localId);
                // The preference entry is removed only once the file is gone, so a failed delete
                // keeps the id and it is retried on the next cleanup.
                if(result == true) {
                    editor.remove(localId);
                }
            }
        }
        editor.apply();
    }

    private static boolean deleteImageFile(String imageId) {
        // アプリ専用の内部ストレージのディレクトリを取得
        ContextWrapper cw = new ContextWrapper(Globals.getGlobals().getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // ファイル名をIDとして設定
        File file = new File(directory, imageId + ".png");

        if (file.exists()) {
            Log.i("Dev Test", "Del: " +  file.getAbsolutePath());
            return file.delete();
        }
        // A missing file counts as deleted, so preference entries whose image was never saved are
        // still removed.
        return true;
    }

    /**
     * Scans every stored window and returns on the first one containing now. Map order is
     * unspecified, so overlapping windows may return any match, and a match whose file is missing
     * gives null without trying the rest.
     */
    public static String getNowSplashImagePath() {
        // SharedPreferencesを取得
        SharedPreferences prefs = Globals.getGlobals().getSharedPreferences(mSpPrefName, Context.MODE_PRIVATE);
        
        // 日付フォーマットを指定
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // 現在の日付を取得
        Date now = new Date();

        // SharedPreferencesから全てのエントリを取得
        Map<String, ?> allEntries = prefs.getAll();

        // 各エントリをループ処理
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // エントリの値を取得（'start_date,end_date'の形式）
            String value = entry.getValue().toString();
            // カンマで分割
            String[] dateRange = value.split(",");

            // 配列の長さをチェック（誤ったフォーマットのデータを無視するため）
            if (dateRange.length == 2) {
                // Both bounds are exclusive: a current time equal to the start or the end does not
                // match.
                try {
                    // 開始日と終了日を解析
                    Date startDate = sdf.parse(dateRange[0]);
                    Date endDate = sdf.parse(dateRange[1]);

                    // 現在の日付が開始日と終了日の間にあるかチェック
                    if (now.after(startDate) && now.before(endDate)) {
                        // 対象範囲内の画像パスを返す
                        return getInternalImagePath(entry.getKey());
                    }
                } catch (ParseException e) {
                    // 日付のパースに失敗した場合のエラーハンドリング
                    e.printStackTrace();
                }
            }
        }

        // 条件に一致する画像が見つからなかった場合はnullを返す
        return null;
    }

    private static String getInternalImagePath(String imageId) {
        // アプリ専用の内部ストレージのディレクトリを取得
        ContextWrapper cw = new ContextWrapper(Globals.getGlobals());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // ファイル名をIDとして設定
        File file = new File(directory, imageId + ".png");

        // ファイルが存在する場合はパスを返し、存在しない場合はnullを返す
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }
}
