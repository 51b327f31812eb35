/*
 * Builds the JSON object that describes the device's push-notification settings from
 * SharedPreferences values. It returns null when the stored token or rnb_id is empty, or when
 * building the object throws. Missing preferences fall back to fixed defaults: status "1", every
 * weekday on, time slot 0, and every category flag off.
 */
package com.jallaVia.util;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingManager {

    /**
     * Callers get null in three cases: no push token, no rnb_id, or a JSONException. The result
     * alone cannot tell these apart.
     */
    public static JSONObject getPushJson(SharedPreferences data) {
        JSONObject pushInfo = new JSONObject();
        try {
            // The token is checked before the user id, and an empty string counts as absent for
            // both.
            String token = data.getString("PUSH_TOKEN","");
            if("".equals(token)){
                return null;
            }

            String user_id = data.getString("rnb_id","");
            if("".equals(user_id)){
                return null;
            }

            pushInfo.put("token",       token);                                                          // プッシュ通知用のトークン
            pushInfo.put("user_id",     user_id);                                                        // rnbid
            // Without a saved status, the payload reports "1".
            pushInfo.put("status",      data.getString("PUSH_STATUS", "1"));        //ステータス　０：利用しない、１：利用する
            // The delivery window is always sent as the whole day, whatever the preferences hold.
            pushInfo.put("rcvstart",    "00:00");                                                        //配信開始時間　HH:MMの形式（例：０８：１５）
            pushInfo.put("rcvend",      "24:00");                                                        //配信終了時間　HH:MMの形式（例：１５：３５）
            // Taken from the WARNING preference, with the fixed code shown used when none is
            // stored.
            pushInfo.put("citycode",    data.getString("WARNING","3820100"));   //都道府県コード（例：３８）＋市区町村コード（例：２０１００）＝　３８２０１００
            // These flags default to true, so a user who never changed them is reported as
            // receiving scheduled pushes on every day of the week.
            pushInfo.put("teiji_push",  data.getBoolean("PUSH_TEIJI",true));            //定時ニュースを受け取る場合TRUE不要の場合False
            pushInfo.put("teiji_sun",   data.getBoolean("TEIJI_SUN",true));              //日曜日を受け取る場合TRUNE以下同じへ
            pushInfo.put("teiji_mon",   data.getBoolean("TEIJI_MON",true));              //月曜日を受け取る場合TRUNE以下同じへ
            pushInfo.put("teiji_tue",   data.getBoolean("TEIJI_TUE",true));              //火曜日を受け取る場合TRUNE以下同じへ
            pushInfo.put("teiji_wed",   data.getBoolean("TEIJI_WED",true));              //水曜日を受け取る場合TRUNE以下同じへ
            pushInfo.put("teiji_thu",   data.getBoolean("TEIJI_THU",true));              //木曜日を受け取る場合TRUNE以下同じへ
            pushInfo.put("teiji_fri",   data.getBoolean("TEIJI_FRI",true));              //金曜日を受け取る場合TRUNE以下同じへ
            pushInfo.put("teiji_sat",   data.getBoolean("TEIJI_SAT",true));              //土曜日を受け取る場合TRUNE以下同じへ
            // Sent as an int slot number, with 0 when unset.
            pushInfo.put("teiji_time",  data.getInt("TEIJI_TIME",0));                            //開始定時を０．１．２．３…で送信する
            // Each category key has the same name as its preference and defaults to false, so a
            // category is sent only after the user turns it on.
            pushInfo.put("push_jc01",   data.getBoolean("push_jc01",false));              //公共性の高いコンテンツ全体　Ｔｒｕｅ：受け取る　Ｆａｌｓｅ：受け取らない
            pushInfo.put("push_jc02",   data.getBoolean("push_jc02",false));             // 観光・イベント
            pushInfo.put("push_jc03",   data.getBoolean("push_jc03",false));             // スポーツ
            pushInfo.put("push_jc04",   data.getBoolean("push_jc04",false));             // 地域
            pushInfo.put("push_jc05",   data.getBoolean("push_jc05",false));             // 天気
            pushInfo.put("push_jc06",   data.getBoolean("push_jc06",false));             // 交通
            pushInfo.put("push_jc07",   data.getBoolean("push_jc07",false));             // 生活情報
            pushInfo.put("push_jc08",   data.getBoolean("push_jc08",false));             // 気象警報
            pushInfo.put("push_jc09",   data.getBoolean("push_jc09",false));             // イベント
            pushInfo.put("push_jc10",   data.getBoolean("push_jc10",false));             // 市町
            pushInfo.put("push_jc11",   data.getBoolean("push_jc11",false));             // 自治体
            pushInfo.put("push_jc12",   data.getBoolean("push_jc12",false));             // 自治会
            pushInfo.put("push_jc13",   data.getBoolean("push_jc13",false));             // 地域防犯
            pushInfo.put("push_jc14",   data.getBoolean("push_jc14",false));            // 施設
            pushInfo.put("push_jc15",   data.getBoolean("push_jc15",false));            // 気象災害
            pushInfo.put("push_jc16",   data.getBoolean("push_jc16",false));
        } catch (JSONException e) {
            // The stack trace is printed and null is returned, the same result a missing token
            // gives.
            e.printStackTrace();
            return null;
        }
        return pushInfo;
    }
}
