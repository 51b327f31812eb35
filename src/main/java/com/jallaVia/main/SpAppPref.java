/*
 * Collects the key strings under which the app keeps its settings and saved state, and hands out
 * the one private SharedPreferences file those keys live in. Callers get the store from getPref
 * and then read or write it with one of these constants as the key, so the file name and the
 * constant values together fix what is stored on the device. Public keys can be used from any
 * package, while keys declared without a modifier are visible only inside com.jallaVia.main. The
 * class keeps no state of its own; all shared state sits in the preferences file.
 */
package com.jallaVia.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds only static members, so every key and the getPref method are reached through the class
 * name and no instance is ever needed.
 */
public class SpAppPref {

    /**
     * Name of the file that getPref opens. Changing it points every caller at a new, empty file
     * and leaves everything saved under the old name unread, so it has to stay fixed once devices
     * hold saved data.
     */
    private static final String sSharedPreferencesKey = "com.jallaVia.main.prefs";

    /**
     * Keys are matched as exact, case-sensitive strings, so saved data belongs to the string value
     * and not to the constant's name. Renaming a constant is harmless, but editing its value cuts
     * off access to what was saved before, and two constants given the same value would read and
     * write one shared entry.
     */
    public static final String SP_KEY_USE_GLOBALS = "USE_GLOBALS";
    public static final String SP_KEY_NOZOPON_URL = "NozoponUrl";
    public static final String SP_KEY_NOZOPON_TITLE = "NozoponTitle";
    public static final String SP_KEY_NOZOPON_IN_APP = "NozoponInApp";
    public static final String SP_KEY_PUSH_TEIJI = "PUSH_TEIJI";
    public static final String SP_KEY_PUSH_START_TIME = "PUSH_START_TIME";
    public static final String SP_KEY_PUSH_END_TIME = "PUSH_END_TIME";
    public static final String SP_KEY_WEATHER = "WEATHER";
    public static final String SP_KEY_WARNING = "WARNING";
    public static final String SP_KEY_TEL = "TEL_NUMBER";
    public static final String SP_KEY_FIRST_SETTING   = "FIRST_SETTING";
    /**
     * The stored strings here differ from the constant names, so when inspecting the preferences
     * file, search for rnb_id and rnb_key rather than USER_ID or USER_KEY.
     */
    public static final String SP_KEY_USER_ID = "rnb_id";
    public static final String SP_KEY_USER_KEY = "rnb_key";
    public static final String SP_KEY_PREF_CODE = "PREF_CODE";
    public static final String SP_KEY_PREF_NAME = "PREF_NAME";
    public static final String SP_KEY_CITY_CODE = "CITY_CODE";
    public static final String SP_KEY_CITY_NAME = "CITY_NAME";
    public static final String SP_KEY_CONSTELLATION_CODE = "CONSTELLATION_CODE";
    public static final String SP_KEY_PUSH_STATUS = "PUSH_STATUS";
    public static final String SP_KEY_HAS_SETTING_HOME = "hasSettingHome";
    public static final String SP_KEY_USE_OSHI = "useOshi";
    public static final String SP_KEY_STAMPRALLY_ID = "SR_STAMPRALLY_ID";
    public static final String SP_KEY_STAMPRALLY_SPOT_ID = "SR_SPOT_ID";

    /**
     * Keys from here on without public are package-private: code outside com.jallaVia.main cannot
     * name them and would have to retype the string, which ties that code to the exact spelling.
     */
    static final String SP_KEY_SAVE_MESSAGE = "saveMessage";
    /**
     * The SENT_MESSAGE, SENT_PROGRAM and SENT_DATE keys form five parallel numbered slots; slot 3,
     * for example, is sentMessage3, sentProgram3 and sentDate3. With no array of keys, code that
     * walks the slots must pick each constant by hand, and a sixth slot would need three new
     * constants.
     */
    static final String SP_KEY_SENT_MESSAGE1 = "sentMessage1";
    static final String SP_KEY_SENT_MESSAGE2 = "sentMessage2";
    static final String SP_KEY_SENT_MESSAGE3 = "sentMessage3";
    static final String SP_KEY_SENT_MESSAGE4 = "sentMessage4";
    static final String SP_KEY_SENT_MESSAGE5 = "sentMessage5";
    static final String SP_KEY_SENT_PROGRAM1 = "sentProgram1";
    static final String SP_KEY_SENT_PROGRAM2 = "sentProgram2";
    static final String SP_KEY_SENT_PROGRAM3 = "sentProgram3";
    static final String SP_KEY_SENT_PROGRAM4 = "sentProgram4";
    static final String SP_KEY_SENT_PROGRAM5 = "sentProgram5";
    static final String SP_KEY_SENT_DATE1 = "sentDate1";
    static final String SP_KEY_SENT_DATE2 = "sentDate2";
    static final String SP_KEY_SENT_DATE3 = "sentDate3";
    static final String SP_KEY_SENT_DATE4 = "sentDate4";
    static final String SP_KEY_SENT_DATE5 = "sentDate5";
    static final String SP_KEY_SAVE_PROGRAM_ID = "saveProgramId";
    static final String SP_KEY_STOP_GIF = "stopGif";
    public static final String SP_KEY_GET_TELOP_DATE = "GetTelopDate";
    public static final String SP_KEY_GET_NEWS_DATE = "GetNewsDate";
    public static final String SP_KEY_GET_WEATHER_DATE = "GetWeatherDate";
    public static final String SP_KEY_GET_HOSUU_DATE = "GetHosuuDate";
    public static final String SP_KEY_GET_NOA_DATE = "GetNoaDate";
    /**
     * This value starts with a lower-case g, unlike the Get...Date keys around it. Because keys
     * are case-sensitive, getOshiDate and GetOshiDate would be two separate entries, so always go
     * through this constant.
     */
    public static final String SP_KEY_GET_OSHI_DATE = "getOshiDate";
    public static final String SP_KEY_GET_NOZOPON_DATE = "GetNozoponDate";

    /**
     * The sixteen push_jc keys use a two-digit, zero-padded suffix from 01 to 16. Code that builds
     * one of these keys from a number must pad it to match: 7 gives push_jc07, and push_jc7 would
     * be a different, unrelated entry.
     */
    public static final String SP_KEY_PUSH_JC01 = "push_jc01";
    public static final String SP_KEY_PUSH_JC02 = "push_jc02";
    public static final String SP_KEY_PUSH_JC03 = "push_jc03";
    public static final String SP_KEY_PUSH_JC04 = "push_jc04";
    public static final String SP_KEY_PUSH_JC05 = "push_jc05";
    public static final String SP_KEY_PUSH_JC06 = "push_jc06";
    public static final String SP_KEY_PUSH_JC07 = "push_jc07";
    public static final String SP_KEY_PUSH_JC08 = "push_jc08";
    public static final String SP_KEY_PUSH_JC09 = "push_jc09";
    public static final String SP_KEY_PUSH_JC10 = "push_jc10";
    public static final String SP_KEY_PUSH_JC11 = "push_jc11";
    public static final String SP_KEY_PUSH_JC12 = "push_jc12";
    public static final String SP_KEY_PUSH_JC13 = "push_jc13";
    public static final String SP_KEY_PUSH_JC14 = "push_jc14";
    public static final String SP_KEY_PUSH_JC15 = "push_jc15";
    public static final String SP_KEY_PUSH_JC16 = "push_jc16";

    public static final String SP_KEY_TAP_OSHIRASE_DATE = "TapOshiraseDate";

    public static final String SP_KEY_MAIL_ADDRESS = "MAIL_ADDRESS";
    /**
     * APP_VERSION and OS_VERSION are package-private while the keys around them are public, so
     * only code in this package can use them by name.
     */
    static final String SP_KEY_APP_VERSION = "APP_VERSION";
    static final String SP_KEY_OS_VERSION = "OS_VERSION";
    public static final String SP_KEY_BIRTHDATE = "BIRTHDATE";
    public static final String SP_KEY_SEX = "SEX";
    public static final String SP_KEY_ROOM = "ROOM";
    public static final String SP_KEY_TOWN = "TOWN";
    public static final String SP_KEY_ZIP_CODE = "ZIP_CODE";
    public static final String SP_KEY_POINT_USER_NAME = "pointUserName";
    public static final String SP_KEY_POINT_USER_DATE = "pointUserDate";
    public static final String SP_KEY_PUSH_TOKEN = "PUSH_TOKEN";
    public static final String SP_KEY_PUSH_TOKEN_LAST_SEND_DATE = "PUSH_TOKEN_LAST_SEND_DATE";
    public static final String SP_KEY_CONTRIBUTION_NAME = "CONTRIBUTION_NAME";
    public static final String SP_KEY_FULL_NAME = "FULL_NAME";
    public static final String SP_KEY_LAUNCHED_APP = "LAUNCHED_APP";
    static final String SP_KEY_THUMB_JSON = "ThumbJSON";
    static final String SP_KEY_COUPON_THUMB_JSON = "CouponThumbJSON";
    public static final String SP_KEY_GET_YOUTUBE_DATE = "GetYouTubeDate";
    public static final String SP_KEY_CHECK_SPLASH_DATE = "checkSplashDate";
    public static final String SP_KEY_HOME_SLIDE = "HOME_SLIDE";
    public static final String SP_KEY_GET_GAME_DATE = "GetGameDate";
    public static final String SP_KEY_COUPON_SHOP_DIC = "coupon_shop_dic";
    public static final String SP_KEY_GET_HOME_TAB_DATE = "GetHomeTabDate";
    public static final String SP_KEY_LAST_NOTIFICATION_ID = "LAST_NOTIFICATION_ID";
    public static final String SP_KEY_VISIT_AR_FIRST = "VISIT_AR_FIRST";
    public static final String SP_KEY_BOTTOM_BADGE_STATUS = "BOTTOM_BADGE_STATUS";
    public static final String SP_KEY_ICON_BADGE_STATUS = "ICON_BADGE_STATUS";
    public static final String SP_KEY_HAS_LOG_AGREEMENT = "HAS_LOG_AGREEMENT";
    public static final String SP_KEY_VERSION3_SETTING = "VERSION3_SETTING";
    public static final String SP_KEY_VERSION4023_SETTING = "VERSION4023_SETTING";
    public static final String SP_KEY_VERSION307_SETTING = "VERSION307_SETTING";
    public static final String SP_KEY_VISIT_COUPON_FIRST = "coupon_first";
    public static final String SP_KEY_OPENED_APP_VERSION = "OPENED_APP_VERSION";
    public static final String SP_KEY_LAST_DISP_SLIDE = "LAST_DISP_SLIDE";

    /* 定時通知用 */
    public static final String SP_KEY_TEIJI_TIME = "TEIJI_TIME";
    /**
     * There is one key per weekday, SUN through SAT, each a separate entry, so a full week's
     * setting is seven values stored next to the TEIJI_TIME value.
     */
    public static final String SP_KEY_TEIJI_SUN  = "TEIJI_SUN";
    public static final String SP_KEY_TEIJI_MON  = "TEIJI_MON";
    public static final String SP_KEY_TEIJI_TUE  = "TEIJI_TUE";
    public static final String SP_KEY_TEIJI_WED  = "TEIJI_WED";
    public static final String SP_KEY_TEIJI_THU  = "TEIJI_THU";
    public static final String SP_KEY_TEIJI_FRI  = "TEIJI_FRI";
    public static final String SP_KEY_TEIJI_SAT  = "TEIJI_SAT";
    /**
     * The JSON_KEY_ values are lower-case strings that differ from the matching SP_KEY_ values,
     * for example teiji_sun against TEIJI_SUN. Moving a setting between a JSON object and these
     * preferences therefore needs a key-by-key mapping; reusing one string for both sides would
     * miss the stored value.
     */
    public static final String JSON_KEY_PUSH_TEIJI = "teiji_push";
    public static final String JSON_KEY_TEIJI_TIME = "teiji_time";
    public static final String JSON_KEY_TEIJI_TUE  = "teiji_tue";
    public static final String JSON_KEY_TEIJI_SUN  = "teiji_sun";
    public static final String JSON_KEY_TEIJI_WED  = "teiji_wed";
    public static final String JSON_KEY_TEIJI_THU  = "teiji_thu";
    public static final String JSON_KEY_TEIJI_FRI  = "teiji_fri";
    public static final String JSON_KEY_TEIJI_SAT  = "teiji_sat";
    public static final String JSON_KEY_TEIJI_MON  = "teiji_mon";

    /* 推し度関連 */
    public static final String SP_KEY_OSHI_PUSH_IDS = "oshiPushIds";
    /**
     * The stored string is oshiPushedIds, not a form of the constant's name, and it differs from
     * the oshiPushIds key above by only two letters, so mixing up the two constants would silently
     * read or overwrite the other entry.
     */
    public static final String SP_KEY_OSHI_PUSHED_IDS_FOR_DELETE = "oshiPushedIds";

    /* 歩数計関連 */
    // 歩数計が利用可能か
    public static final String SP_STEPSENSOR_AVAILABLE = "sp.stepsensor.available";
    // ユーザーが利用を希望しているか
    public static final String SP_STEPSENSOR_USER_AVAILABLE = "sp.stepsensor.user.available";
    // 1日の上限その他歩数計パラメータ取得用アノウンスID
    public static final String SP_STEPSENSOR_ANNO_ID = "sp.stepsensor.anno.id";
    // 歩数計の利用許諾状況更新アノウンスの前回送信日
    public static final String SP_SPORTS_DAILY_STEP_SEND_DATE = "sp.sports.step.send";

    /**
     * The MSG_ and CONT_ groups hold matching sets of prefecture, city, list and flag entries
     * under separate prefixes, so each group's values are stored apart, and removing one group's
     * keys leaves the other untouched.
     */
    static final String SP_KEY_MSG_CITY_TEXT = "MSG_CITY_TEXT";
    static final String SP_KEY_MSG_CITY_CODE = "MSG_CITY_CODE";
    static final String SP_KEY_MSG_PREF_LIST = "MSG_PREF_LIST";
    static final String SP_KEY_MSG_CITY_LIST = "MSG_CITY_LIST";
    static final String SP_KEY_MSG_CITY_SET_FLAG = "MSG_CITY_SET_FLAG";
    static final String SP_KEY_MSG_FILE_TYPE = "MSG_FILE_TYPE";
    /**
     * The three MSG_FILEPATH keys pair by number with the three MSG_FILE_MEMO keys, so pair 2 is
     * MSG_FILEPATH2 with MSG_FILE_MEMO2. The PRIZE_ group below follows the same pattern with four
     * pairs.
     */
    static final String SP_KEY_MSG_FILEPATH1 = "MSG_FILEPATH1";
    static final String SP_KEY_MSG_FILEPATH2 = "MSG_FILEPATH2";
    static final String SP_KEY_MSG_FILEPATH3 = "MSG_FILEPATH3";
    static final String SP_KEY_MSG_FILE_MEMO1 = "MSG_FILE_MEMO1";
    static final String SP_KEY_MSG_FILE_MEMO2 = "MSG_FILE_MEMO2";
    static final String SP_KEY_MSG_FILE_MEMO3 = "MSG_FILE_MEMO3";
    static final String SP_KEY_MSG_SELECT_BTN_NO = "MSG_SELECT_BTN_NO";
    static final String SP_KEY_MSG_PREF_CODE = "MSG_PREF_CODE";
    static final String SP_KEY_MSG_PROGRAM_NAME = "MSG_PROGRAM_NAME";
    /**
     * Public, unlike the package-private keys around it, so this is the one key in this stretch
     * that other packages can name.
     */
    public static final String SP_KEY_POINT_DATE = "pointDate";

    static final String SP_KEY_CONT_PREF_CODE = "CONT_PREF_CODE";
    static final String SP_KEY_CONT_CITY_TEXT = "CONT_CITY_TEXT";
    static final String SP_KEY_CONT_CITY_CODE = "CONT_CITY_CODE";
    static final String SP_KEY_CONT_PREF_LIST = "CONT_PREF_LIST";
    static final String SP_KEY_CONT_CITY_LIST = "CONT_CITY_LIST";
    static final String SP_KEY_CONT_CITY_SET_FLAG = "CONT_CITY_SET_FLAG";
    static final String SP_KEY_CONT_PROGRAM_NAME = "CONT_PROGRAM_NAME";

    /**
     * All PRIZE_ keys are package-private, so only code in com.jallaVia.main can use them by name.
     * Each field is its own entry, so clearing the group means removing every key one by one.
     */
    static final String SP_KEY_PRIZE_ROOM_TEXT = "PRIZE_ROOM_TEXT";
    static final String SP_KEY_PRIZE_TOWN_TEXT = "PRIZE_TOWN_TEXT";
    static final String SP_KEY_PRIZE_MAIL = "PRIZE_MAIL";
    static final String SP_KEY_PRIZE_TEL = "PRIZE_TEL";
    static final String SP_KEY_PRIZE_NAME = "PRIZE_NAME";
    static final String SP_KEY_PRIZE_NICKNAME = "PRIZE_NICKNAME";
    static final String SP_KEY_PRIZE_FURIGANA = "PRIZE_FURIGANA";
    static final String SP_KEY_PRIZE_SEX = "PRIZE_SEX";
    static final String SP_KEY_PRIZE_AGE = "PRIZE_AGE";
    static final String SP_KEY_PRIZE_BLOOD = "PRIZE_BLOOD";

    static final String SP_KEY_PRIZE_POSTCODE = "PRIZE_POSTCODE";
    static final String SP_KEY_PRIZE_CITY_TEXT = "PRIZE_CITY_TEXT";
    static final String SP_KEY_PRIZE_CITY_CODE = "PRIZE_CITY_CODE";
    static final String SP_KEY_PRIZE_CITY_LIST = "PRIZE_CITY_LIST";
    static final String SP_KEY_PRIZE_PREF_LIST = "PRIZE_PREF_LIST";
    static final String SP_KEY_PRIZE_CITY_SET_FLAG = "PRIZE_CITY_SET_FLAG";
    static final String SP_KEY_PRIZE_KANSOU = "PRIZE_KANSOU";
    static final String SP_KEY_PRIZE_FILEPATH1 = "PRIZE_FILEPATH1";
    static final String SP_KEY_PRIZE_FILEPATH2 = "PRIZE_FILEPATH2";
    static final String SP_KEY_PRIZE_FILEPATH3 = "PRIZE_FILEPATH3";
    static final String SP_KEY_PRIZE_FILEPATH4 = "PRIZE_FILEPATH4";
    static final String SP_KEY_PRIZE_FILE_MEMO1 = "PRIZE_FILE_MEMO1";
    static final String SP_KEY_PRIZE_FILE_MEMO2 = "PRIZE_FILE_MEMO2";
    static final String SP_KEY_PRIZE_FILE_MEMO3 = "PRIZE_FILE_MEMO3";
    static final String SP_KEY_PRIZE_FILE_MEMO4 = "PRIZE_FILE_MEMO4";
    static final String SP_KEY_PRIZE_SURVEY_CHECK = "PRIZE_SURVEY_CHECK";
    static final String SP_KEY_PRIZE_SURVEY_TEXT = "PRIZE_SURVEY_TEXT";
    /**
     * The SURVEY_ANSWER keys run from 2 to 15, fourteen separate entries. Code that builds these
     * keys from a counter has to start at 2 and stop at 15 to match the names declared here.
     */
    static final String SP_KEY_PRIZE_SURVEY_ANSWER2 = "PRIZE_SURVEY_ANSWER2";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER3 = "PRIZE_SURVEY_ANSWER3";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER4 = "PRIZE_SURVEY_ANSWER4";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER5 = "PRIZE_SURVEY_ANSWER5";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER6 = "PRIZE_SURVEY_ANSWER6";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER7 = "PRIZE_SURVEY_ANSWER7";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER8 = "PRIZE_SURVEY_ANSWER8";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER9 = "PRIZE_SURVEY_ANSWER9";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER10 = "PRIZE_SURVEY_ANSWER10";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER11 = "PRIZE_SURVEY_ANSWER11";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER12 = "PRIZE_SURVEY_ANSWER12";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER13 = "PRIZE_SURVEY_ANSWER13";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER14 = "PRIZE_SURVEY_ANSWER14";
    static final String SP_KEY_PRIZE_SURVEY_ANSWER15 = "PRIZE_SURVEY_ANSWER15";
    static final String SP_KEY_PRIZE_MOVIE_FILEPATH = "PRIZE_MOVIE_FILEPATH";
    static final String SP_KEY_PRIZE_MOVIE_FILE_MEMO = "PRIZE_MOVIE_FILE_MEMO";
    static final String SP_KEY_PRIZE_KOUKOKU_FINISHED = "PRIZE_KOUKOKU_FINISHED";
    static final String SP_KEY_PRIZE_SELECT_BTN_NO = "PRIZE_SELECT_BTN_NO";
    static final String SP_KEY_PRIZE_PRESENT = "PRIZE_PRESENT";
    static final String SP_KEY_PRIZE_KEYWORD = "PRIZE_KEYWORD";
    static final String SP_KEY_PRIZE_PREF = "PRIZE_PREF";

    /**
     * Opens the app's preferences file in MODE_PRIVATE, so other apps cannot read it. Android
     * returns the same SharedPreferences object for the same name within a process, so calling
     * this repeatedly is cheap and callers see each other's edits once they are applied or
     * committed. A null context throws NullPointerException from the call made on it.
     */
    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(
                sSharedPreferencesKey, Context.MODE_PRIVATE
        );
    }
}
