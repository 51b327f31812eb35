/*
 * Holds app-wide data for Globals: a lazily created EnpDb, a settable weather city list and two
 * notification id constants. mDb stays null until initDB runs.
 */
package com.jallaVia.main;

import com.jallaVia.util.EnpDb;

import java.util.ArrayList;

/**
 * アプリ内データ管理クラス
 *
 */
public class AppModel {
    public static final int BADGE_NOTIFICATION_ID = 101;
    public static final int PEDOMETER_NOTIFICATION_ID = 1;
    public EnpDb mDb;
    private final Globals mApp;
    private ArrayList<String[]> mWeatherCityList;

    AppModel(Globals app) {
        mApp = app;
    }

    /**
     * Repeated calls keep the first instance.
     */
    public void initDB() {
        if (mDb == null) {
            mDb = new EnpDb(mApp);
        }
    }

    public ArrayList<String[]> getWeatherCityList() {
        return mWeatherCityList;
    }

    public void setWeatherCityList(ArrayList<String[]> weatherCityList) {
        mWeatherCityList = weatherCityList;
    }

}
