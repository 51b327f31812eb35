/*
 * Reads gender, birth date, prefecture code and city from SharedPreferences and sets them as
 * Firebase Analytics user properties, sending an empty string when a preference is missing.
 */
package com.jallaVia.util;

import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirebaseUserPropety {

    /**
     * FirebaseAnalyticsのユーザーのカスタムプロパティをセットする
     * @param pref SharedPreferences
     * @param firebase firebase
     */
    public void setAppUserPropety(SharedPreferences pref, FirebaseAnalytics firebase) {
        String sex = pref.getString("SEX", "");
        if (!"".equals(sex)) {
            String[] genderList = new String[]{"男性", "女性", "無回答"};
            // The stored SEX value is used as an index from 0 to 2 into genderList; a value that
            // is not such a number makes parseInt or the array access throw.
            firebase.setUserProperty("rnb_gender", genderList[Integer.parseInt(sex)]);
        } else {
            // デフォルト
            firebase.setUserProperty("rnb_gender", "");
        }

        String birthDate = pref.getString("BIRTHDATE", "");
        if (!StringUtils.isEmptyTrm(birthDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Both dates are yyyyMMdd integers, so their difference divided by 10000 gives
            // completed years. When the birthday has not yet come this year, the month-day part
            // borrows; for example, a difference of 339895 gives 33.
            int diff = (Integer.parseInt(sdf.format(new Date())) - Integer.parseInt(birthDate)) / 10000;

            String age = "";
            if (diff < 11) {
                age ="0-10";
            } else if (diff < 18) {
                age ="11-17";
            } else if (diff < 25) {
                age ="18-24";
            } else if (diff < 35) {
                age ="25-34";
            } else if (diff < 45) {
                age ="35-44";
            } else if (diff < 55) {
                age ="45-54";
            } else if (diff < 65) {
                age ="55-64";
            } else {
                age ="65+";
            }
            firebase.setUserProperty("rnb_age", age);
        } else {
            // デフォルト
            firebase.setUserProperty("rnb_age", "");
        }

        String prefCode = pref.getString("PREF_CODE", "");
        String city = pref.getString("CITY_NAME", "");
        // Any code other than "38", including an empty one, reports the fixed out-of-area value;
        // the city name is used only when the code equals "38".
        if(!"38".equals(prefCode)){
            firebase.setUserProperty("rnb_city","県外");
        } else {
            if("".equals(city)){
                // デフォルト
                firebase.setUserProperty("rnb_city","");
            }else{
                firebase.setUserProperty("rnb_city",city);
            }
        }
    }

}
