/*
 * Stores pedometer readings in a SQLite database opened through MySQLiteOpenHelper, using four
 * tables. daily_step_log keeps one running total per date string, smart_step_log keeps timestamped
 * raw counts, minute_step_log keeps counts bucketed per whole minute, and utility_table keeps long
 * values by key. Date and time arguments are turned into epoch milliseconds by createEpochTime, so
 * range queries and deletions compare against the same millisecond scale the insert methods store.
 * Most read methods swallow exceptions and fall back to a default result (-1, 0 or an empty list)
 * instead of failing.
 */
package com.jallaVia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.jallaVia.bean.StepInfo;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class EnpDb {

    private Context appContext;
    /**
     * Obtained through getInstance rather than constructed here; every query method below opens
     * its database from this helper.
     */
    private MySQLiteOpenHelper helper;

    public EnpDb(Context context) {
        appContext = context;
        helper = MySQLiteOpenHelper.getInstance(context);
    }

    /**
     * DBを閉じる
     *
     */
    public void closeAll() {
        helper.close();
    }

    /**
     * DBファイルを削除する
     *
     */
    public void clearDatabaseAll() {
        // The file is located from the helper's database name in the app's database directory, so
        // all four tables and their data are removed at once.
        SQLiteDatabase.deleteDatabase(appContext.getDatabasePath(helper.getDatabaseName()));
    }

    // ------------------------------------------------
    // daily_step_log 処理
    // ------------------------------------------------
    /**
     * 日別合計歩数取得
     * @param today 取得日付
     * @return 指定日付の歩数
     */
    public StepInfo selectDailyTotal(String today) {
        // When no row matches, or the query throws, this StepInfo is returned as freshly
        // constructed; incrementTotalStep reads its latestValue to tell that case apart.
        StepInfo rs = new StepInfo();
        String[] columns = {"ymd", "total", "latestValue"};
        String[] where = { today };
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "daily_step_log",
                    columns,
                    "ymd = ?",
                    where,
                    null,
                    null,
                    null
            );
            // Only the first matching row is read; indexes 1 and 2 follow the order of the columns
            // array, so total goes into stepcount and latestValue into latestValue.
            if (cursor.moveToNext()) {
                rs.stepcount = cursor.getInt(1);
                rs.latestValue = cursor.getInt(2);
            }
        } catch (Exception e) {
            ;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return rs;
    }

    /**
     * daily_step_logにレコードを挿入する。
     * @param today 挿入する日付
     * @param stepcount 当日歩数
     * @param latestValue 取得した最新歩数
     */
    public void insertTotalStep(String today, int stepcount, int latestValue) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ymd", today);
        values.put("total", stepcount);
        values.put("latestValue", latestValue);
        db.insert("daily_step_log", null, values);
    }

    /**
     * daily_step_logのレコードを更新する。
     * @param today 更新する日付
     * @param stepcount 更新する歩数
     * @param latestValue 取得した最新歩数
     */
    private void updateTotalStep(String today, int stepcount, int latestValue) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("total", stepcount);
        values.put("latestValue", latestValue);
        db.update("daily_step_log", values, "ymd=?",
                new String[] {today});
    }

    /**
     * daily_step_logのレコードにstepを加算して保存します。
     * daily_step_logに当日分のレコードがある場合・・・レコードに歩数を加算して更新
     * daily_step_logに当日分のレコードがない場合・・・レコードを挿入する
     * latestValueを保存
     *
     * @param today 挿入もしくは更新する日付
     * @param latestValue 総歩数
     */
    public void incrementTotalStep(String today, int latestValue) {
        // latestValue is the cumulative counter reading, and the stored latestValue is the
        // previous reading; the difference between them is what gets added to the daily total.
        StepInfo si = selectDailyTotal(today);

        // A latestValue of -1 is taken as no row for the date, so a row is inserted with total 0:
        // the first reading of the day only sets the baseline and adds no steps.
        if( si.latestValue == -1 ){
            insertTotalStep(today, 0, latestValue);
        }else{
            int add = 0;
            // Equal readings write nothing, so repeated polls with no new steps cause no update.
            if( si.latestValue == latestValue ){  //前の値と同じなら何もしない
            }else{
                // Example: stored total 100 and previous reading 5000; a new reading of 5300 gives
                // add 300 and a stored total of 400.
                add = latestValue - si.latestValue;  //追加歩数
                // Example with a reset: stored total 100, previous reading 5000 and new reading
                // 200 give add -4800, so the whole 200 is added instead for a total of 300, and
                // 200 becomes the new baseline.
                if(add < 0){  //最新値が下がった場合は値がリセットされたとみなし、今の最新値をそのまま加算
                    updateTotalStep(today, si.stepcount + latestValue, latestValue);
                }else{
                    updateTotalStep(today, si.stepcount + add, latestValue);
                }
            }
        }
    }


    // ------------------------------------------------
    // smart_step_log 処理
    // ------------------------------------------------
    /**
     * 歩数挿入
     * @param time 日時のミリ秒
     * @param stepcount 挿入時の歩数
     */
    public void insertAllStep(long time, int stepcount) {
        // time is expected in epoch milliseconds, the same scale createEpochTime produces for the
        // range queries and deletions below.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", time);
        values.put("stepcount", stepcount);
        db.insert("smart_step_log", null, values);
    }

    /**
     * スマート運動量計のテーブルの全データを見る
     */
    public ArrayList<StepInfo> selectAllAllStep() {
        // Returns every row of smart_step_log with no filter or ordering; a query exception
        // propagates here because, unlike selectDailyTotal, there is no catch.
        ArrayList<StepInfo> rsList = new ArrayList<>();
        String[] columns = {"timestamp", "stepcount"};
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "smart_step_log",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null
            );
            while (cursor.moveToNext()) {
                StepInfo rs = new StepInfo();
                rs.timestamp = cursor.getLong(0);
                rs.stepcount = cursor.getInt(1);
                rsList.add(rs);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return rsList;
    }

    /**
     * 指定の時刻間の歩数の合計を計算する
     * startYear, startMonth, startDay, startHour, startMinute, startSecond ... 始まりの日時
     * endYear, endMonth, endDay, endHour, endMinute, endSecond ... 終わりの日時
     */
    public long sumTotalStepSpan(int startYear, int startMonth, int startDay,
                                 int startHour, int startMinute, int startSecond,
                                 int endYear, int endMonth, int endDay,
                                 int endHour, int endMinute, int endSecond) {
        long sumStep = 0;
        long start = createEpochTime(startYear, startMonth, startDay,
                startHour, startMinute, startSecond);
        long end = createEpochTime(endYear, endMonth, endDay,
                endHour, endMinute, endSecond);
        // Both bounds come from whole seconds, so adding 999 ms makes the end second inclusive: an
        // end of 12:00:30 covers stored timestamps up to 12:00:30.999.
        end += 999; // 終わりの日時から999ミリ秒足す
        String[] where = { String.valueOf(start), String.valueOf(end) };

        Cursor cursor = null;

        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The total is summed in SQL, so only one row comes back and no StepInfo objects are
            // built.
            cursor = db.rawQuery("SELECT SUM( stepcount ) FROM smart_step_log"
                    + " WHERE timestamp >= ? AND timestamp <= ?", where);

            try {
                if (cursor.moveToNext()) {
                    sumStep = cursor.getLong(0);
                }
            } catch (Exception e) {
                ;
            }
        } catch (SQLiteDatabaseLockedException e) {
            ;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return sumStep;
    }

    /**
     * smart_step_logから本日の歩数を取得する(本日分の歩数をリスト形式で取得する）
     */
    public ArrayList<StepInfo> getTodayStep(int year, int month, int day, int hour, int minute, int second) {
        ArrayList<StepInfo> rsList = new ArrayList<>();
        String[] columns = {"timestamp", "stepcount"};
        // Only a lower bound is applied, so every row from the given time onward is returned; the
        // start is whatever the caller passes, not necessarily midnight.
        long start = createEpochTime(year, month, day, hour, minute, second);
        String[] where = { String.valueOf(start) };
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "smart_step_log",
                    columns,
                    "timestamp >= ?",
                    where,
                    null,
                    null,
                    null
            );
            while (cursor.moveToNext()) {
                StepInfo rs = new StepInfo();
                rs.timestamp = cursor.getLong(0);
                rs.stepcount = cursor.getInt(1);
                rsList.add(rs);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rsList;
    }

    /**
     * smart_step_logから指定日付より前のレコードを削除する。timestamp（日時）で条件を指定して削除。
     * @return 削除したレコード数
     */
    public int deleteSmartStepLog(int year, int month, int day) {
        int count = 0;
        // The cutoff is 00:00:00 of the given date in the default time zone, and the comparison is
        // strict, so rows from that date itself are kept.
        long start = createEpochTime(year, month, day, 0, 0, 0);
        String[] where = { String.valueOf(start) };
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            count = db.delete("smart_step_log",
                    "timestamp < ?", where);
        } catch (Exception e) {
            // A failed delete leaves count at 0, the same value as when nothing matched.
            ;
        }
        return count;
    }

    /**
     * 日時からミリ秒に変換する。
     * @return 変換後のミリ秒
     */
    private long createEpochTime(int year, int month, int day, int hour, int minute, int second) {
        // month is taken as 1 to 12 and shifted because GregorianCalendar counts months from 0.
        // The calendar is lenient and uses the default time zone, so month 13 rolls into January
        // of the next year and the same arguments give different epoch values in different zones.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        long epoch = calendar.getTimeInMillis();
        return epoch;
    }

    /**
     * utility_tableへデータを挿入します。
     */
    private void insertUtility(String key, long value) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insert("utility_table", null, values);
    }

    /**
     * utility_tableのレコードを更新する。
     * @param key 更新するキー
     * @param value 更新する値
     */
    private void updateUtility(String key, long value) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The key is written back with the value it is matched on, so only value actually changes.
        values.put("key", key);
        values.put("value", value);
        db.update("utility_table", values, "key=?",
                new String[] {key});
    }

    /**
     * utility_tableに指定したkeyが存在するかどうかを返す。
     * @param key　確認するキー
     * @return trueの場合は存在する。falseの場合は存在しない（レコードがない）の場合はfalseが返ってきます
     * database が open出来ない場合・・・SQLException
     */
    private boolean existUtilityKey(String key) {
        String[] where = { key };
        long count = 0;
        boolean ret = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        // queryNumEntries counts matching rows without reading them; a count above zero means at
        // least one row already holds this key.
        count = DatabaseUtils.queryNumEntries(db, "utility_table",
                "key = ?", where);
        if (count > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * utility_tableに値を書き込む
     * @param key 書き込むキー
     * @param value 書き込む値
     */
    public void writeUtilityTable(String key, long value) {
        // Choosing update or insert makes repeated writes of a key replace its value instead of
        // adding further rows.
        if (existUtilityKey(key)) {
            updateUtility(key, value);
        } else {
            insertUtility(key, value);
        }
    }

    /**
     * utility_tableから値を読み込む
     * @return 読み込んだ値
     */
    public long readUtilityTable(String key) {
        String[] columns = {"value"};
        String[] where = { key };
        // -1 is returned when the key has no row or the query fails, so a stored value of -1
        // cannot be told apart from a missing key.
        long ret = -1;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "utility_table",
                    columns,
                    "key = ?",
                    where,
                    null,
                    null,
                    null
            );
            if (cursor.moveToNext()) {
                ret = cursor.getLong(0);
            }
        } catch (Exception e) {
            ;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    // ------------------------------------------------
    // minute_step_log 処理
    // ------------------------------------------------
    /**
     * minute_step_logから指定した時刻の歩数を取得する。
     * @return 歩数
     * -1の場合は指定時刻でminute_step_logにレコードがない状態
     * 0の場合は指定時刻のステップが０歩の状態
     */
    private int selectMinuteStep(long recognitionTime) {
        // -1 stands for both no row and a failed query; a real count of 0 is returned as 0, which
        // incrementMinuteStep relies on.
        int ret = -1;
        String[] columns = {"timestamp", "stepcount"};
        String[] where = { String.valueOf(recognitionTime) };
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "minute_step_log",
                    columns,
                    "timestamp = ?",
                    where,
                    null,
                    null,
                    null
            );
            if (cursor.moveToNext()) {
                ret = cursor.getInt(1);
            }
        } catch (Exception e) {
            ;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return ret;
    }

    /**
     * minute_step_logにレコードを挿入する。
     * @param recognitionTime 挿入する時刻
     * @param stepcount 挿入ステップ数
     */
    private void insertMinuteStep(long recognitionTime, int stepcount) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", recognitionTime);
        values.put("stepcount", stepcount);
        db.insert("minute_step_log", null, values);
    }

    /**
     * minute_step_logのレコードを更新する。
     * @param recognitionTime 時刻
     * @param stepcount 歩数
     */
    private void updateMinuteStep(long recognitionTime, int stepcount) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", recognitionTime);
        values.put("stepcount", stepcount);
        // timestamp is rewritten with the same value it is matched on, so the row stays in its
        // minute.
        db.update("minute_step_log", values, "timestamp=?",
                new String[] {String.valueOf(recognitionTime)});
    }

    /**
     * minute_step_logのレコードにstepを加算して保存します。
     * minute_step_logに当分レコードがある場合・・・レコードに歩数を加算して更新
     * minute_step_logに当分レコードがない場合・・・レコードを挿入する
     * @param recognitionTime 時刻
     * @param stepcount 加算歩数
     */
    public void incrementMinuteStep(long recognitionTime, int stepcount) {

        // 現在時刻を分単位に丸める
        recognitionTime = (recognitionTime / 60000) * 60000;
        // minute_step_logから歩数を検索
        int rs = selectMinuteStep(recognitionTime);

        // The time was truncated to the start of its minute in epoch milliseconds, for example
        // 125,000 becomes 120,000, so all readings in one minute share a row. The first reading of
        // a minute inserts its count, and later ones add to the stored value.
        if (rs == -1) {
            // 当分のレコードがない場合はレコードを挿入する。
            insertMinuteStep(recognitionTime, stepcount);
        } else {
            // 該当時間に歩数を加算
            updateMinuteStep(recognitionTime, rs + stepcount);
        }
    }
}
