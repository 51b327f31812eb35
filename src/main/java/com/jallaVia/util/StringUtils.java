/*
 * Holds app-wide constants and static helpers: default region and weather codes, in-app URL
 * schemes, screen names and gender keys, plus string, date and environment utilities. The
 * environment URL getters each pick one of four hosts or paths from the three debug flags copied
 * from SpAppURL when the class loads, always testing them in the same order, and getRnbAppRootUrl
 * joins the domain and path getters into one URL. The other helpers keep no state; getNameList
 * reads two saved names from the app preferences.
 */
package com.jallaVia.util;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.SpAppURL;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils extends DialogFragment {
	
	/**
	 * The three flags are read once at class load, and all URL getters below test them in the same
	 * order, so DEBUG off always selects the production branch whatever the other two flags hold.
	 */
	private static final Boolean DEBUG = SpAppURL.DEBUG;
	private static final Boolean KENSYOU = SpAppURL.KENSYOU;
	private static final Boolean KENSYOU_137 = SpAppURL.KENSYOU_137;
	public static final String DEFAULT_PREF_CODE = "38";
	public static final String DEFAULT_PREF_TOP = "都道府県";
	public static final String DEFAULT_CITY_TOP = "市町村";
	public static final String DEFAULT_WEATHER = "3820100";
	public static final String DEFAULT_WARNING = "999999";
	public static final String DEFAULT_WARNING_DISP = "愛媛県内すべて";
	/**
	 * Derived from DEFAULT_PREF_CODE: "38" parses to 38 and minus 1 gives 37, so the two constants
	 * stay in step if the code changes.
	 */
	public static final int DEFAULT_PREF_INT_CODE = Integer.valueOf(DEFAULT_PREF_CODE) - 1;
	public static final String[] PUSH_STATUS = { "受信しない" , "受信する" };
	public static final String[] CONSTELLATION = { "牡羊座" , "牡牛座" , "双子座" , "蟹座"
		, "獅子座" , "乙女座" , "天秤座" , "蠍座"
		, "射手座" , "山羊座" , "水瓶座" , "魚座" };

	/**
	 * Display names paired by index with HOME_SLIDE_KEY; both arrays have eight entries, so any
	 * insert or reorder must be made in both.
	 */
	public static final String[] HOME_SLIDE_NAME = { "天気" , "最新ニュース" , "NOW ON AIR"
		, "おすすめ動画" , "のぞポン" , "歩数計"
		, "ゲーム", "現在のポイント" };

	public static final String[] HOME_SLIDE_KEY = { "tennki" , "news" , "noa"
		, "youtube" , "nozopon" , "hosuu"
		, "game", "point" };

	public static final String PRIZE_BROWSER_SFX = "hook_flg=1";

	public static final int MAX_AGE_SPINNER = 126;
	
	public static final String TARGET = "target";
	public static final String TARGET_URL = "targetUrl";

	public static final String URL_WEATHER = "in-app://weather/";
	public static final String URL_NEWS = "in-app://news/";
	public static final String URL_VIEWING = "in-app://viewing/";
	public static final String URL_SUBSCRIPTION = "in-app://prize/";
	public static final String URL_WEB = "in-app://web/";
	public static final String URL_APP = "in-app://";
	/**
	 * Built from URL_APP, so it has the same form as the literal in-app URLs; every URL constant
	 * here shares that prefix.
	 */
	public static final String URL_SATSUMAIYO = URL_APP + "satsumaiyo/";
	public static final String URL_HOME_YOUTUBE = "in-app://home_youtube/";
	public static final String URL_EVENT = "in-app://event/";
	public static final String URL_HISTORY = "in-app://history/";
	public static final String URL_POINT = "in-app://point/";
	public static final String URL_YUMEMOGU = URL_APP + "yumemogu/";
	public static final String URL_POINT_CHANGE = "in-app://point_change/";
	public static final String URL_MESSAGE = "in-app://message/";
	public static final String URL_TICKET = "in-app://ticket/";
	public static final String URL_HOROSCOPE = "in-app://horoscope/";
	public static final String URL_SNS = "in-app://sns/";
	public static final String URL_SETTING = "in-app://setting/";
	public static final String URL_INFO = "in-app://info/";
	public static final String URL_STEP = "in-app://pedometer/";
	public static final String URL_COUPON = "in-app://coupon/";
	public static final String URL_COUPON_EVENT = "in-app://coupon_event/";
	public static final String URL_COUPON_QR = "in-app://coupon_qr/";
	public static final String URL_QR_GACHA = "in-app://qr_gacha/";
	public static final String URL_COUPON_DYNAMIC = URL_APP + "coupon_dynamic/";
	public static final String URL_COUPON_SHOP = "in-app://coupon_shop/";
	public static final String URL_STAMP_QUIZ_DYNAMIC = URL_APP + "stamp_pass_quiz/";
	public static final String URL_STAMP_DYNAMIC = URL_APP + "stamp_pass/";
	public static final String URL_MOVIE = "in-app://movie/";
	public static final String URL_PHOTO = "in-app://photo/";
	public static final String URL_POINT_QR = "in-app://point_qr/";
	public static final String URL_COUPON_PR_DYNAMIC = "in-app://coupon_pr_dynamic/";
	public static final String URL_KEYWORD_GACHA = "in-app://keyword_gacha/";
	public static final String URL_GAME = "in-app://game/";
	public static final String URL_RAB_RNB = "in-app://rab_rnb/";
	public static final String URL_LOGIN_GACHA = "in-app://login_gacha/";
	public static final String URL_GACHA_TOP = "in-app://gacha_top/";
	public static final String URL_MARATHON = "in-app://marathon/";
	public static final String URL_STAMP = "in-app://stamprally/";
	public static final String URL_TRAFFIC = "in-app://traffic/";
	public static final String URL_MEDIA = "in-app://media/";
	public static final String URL_HOME_NOZOPON = "in-app://home_nozopon/";
	public static final String URL_NOA_OSHI = "in-app://noa_oshi/";
	public static final String URL_PRIZE_INPUT = "in-app://prize_input/";
	public static final String URL_4TAKU_ENQUETE = "in-app://enquete/";
	public static final String URL_4TAKU_CONTACT = "in-app://contact/";
	
	public static final String IS_YOUTUBE_LIVE = "isYouTubeLive";

	public static final String AUDIO_NAME = "audio";
	public static final String WEB_NAME = "web";
	public static final String BROWSE_NAME = "browser";
	public static final String SATSUMAIYO_NAME = "satsumaiyo";
	public static final String HOME_YOUTUBE_NAME = "home_youtube";
	public static final String EVENT_NAME = "event";
	public static final String MESSAGE_NAME = "message";
	public static final String YUMEMOGU_NAME = "yumemogu";
	public static final String COUPON_NAME = "coupon";
	public static final String COUPON_EVENT_NAME = "coupon_event";
	public static final String COUPON_QR_NAME = "coupon_qr";
	public static final String TICKET_NAME = "ticket";
	public static final String HOROSCOPE_NAME = "horoscope";
	public static final String SNS_NAME = "sns";
	public static final String SETTING_NAME = "setting";
	public static final String INFO_NAME = "info";
	public static final String PUSH_HISTORY_NAME = "push_history";
	public static final String NEWS_NAME = "news";
	public static final String RAB_RNB_NAME = "rab_rnb";
	public static final String WEATHER_NAME = "weather";
	public static final String VIEWING_NAME = "viewing";
	public static final String SUBSCRIPTION_NAME = "subscription";
	public static final String STEP_NAME = "pedometer";
	public static final String COUPON_SHOP_NAME = "coupon_shop";
	public static final String MARATHON_NAME = "marathon";
	public static final String TRAFFIC_NAME = "traffic";
	public static final String MOVIE_NAME = "movie";
	public static final String PHOTO_NAME = "photo";
	public static final String POINT_QR_NAME = "point_qr";
	public static final String COUPON_GET = "coupon_get";
	public static final String TAKU_ENQUETE_NAME = "app_enquete";
	public static final String TAKU_CONTACT_NAME = "app_contact";
	
	public static final String SELECT_DATA = "selectData";

	public static final String DEFAULT_PUSH_START_TIME = "00:00";
	public static final String DEFAULT_PUSH_END_TIME = "24:00";
	public static final String KEY_MALE = "0";
	public static final String KEY_FEMALE = "1";
	public static final String KEY_OTHER = "2";
	public static final String VALUE_MALE = "男性";
	public static final String VALUE_FEMALE = "女性";
	public static final String VALUE_OTHER = "無回答";
	
	public static final String RADIKO_APP_PACK = "jp.radiko.Player";
	
    public static boolean isEmptyTrm(String s) {
        // Treats null, empty and whitespace-only strings alike; trim strips every character up to
        // U+0020, so " \t " counts as empty.
        if (s == null || s.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * メールアドレスチェック
	 * 
	 * @param mail
	 * @return mailがメールアドレスの書式の場合はfalseを戻す。 mailがメールアドレスの書式でない場合はtrueを戻す。
	 */
	public static boolean isInvalidMailAddress(String mail) {
		boolean ret = true;
		if (mail.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

    /**
     * バイト長を取得します
     * @param s 対象文字列
     * @param charset 文字コード
     * @return バイト長
     */
    public static int getByte(String s, String charset) {
        int result = 0;
        // Null or empty input returns 0 without encoding, and an unknown charset name also leaves
        // 0, so the result cannot tell it apart from an empty string. For "あ" in UTF-8 the result
        // is 3.
        if (s != null && s.length() != 0) {
            try {
                result = s.getBytes(charset).length;
            } catch (UnsupportedEncodingException uee) {
                // 抑制
            }
        }
        return result;
    }
    
    /**
     * 曜日を取得します
     * @param day 曜日を示す値
     * @return 曜日
     */
	public static String getWeekDay(int day) {
		String arr_weekday[] = { "(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)" };
		// day follows Calendar.DAY_OF_WEEK, where SUNDAY is 1, so day-1 indexes from (日); values
		// outside 1 to 7 throw ArrayIndexOutOfBoundsException.
		return arr_weekday[day-1];
	}
    
    /**
     * 日付の文字列を取得します
     * @param cal カレンダー
     * @return 日付
     */
    public static String getMDW(Calendar cal) {
		// Calendar.MONTH is zero-based, hence the +1; month and day are zero-padded to two digits
		// and the weekday suffix follows with no space, e.g. MONTH 0, DATE 7 and DAY_OF_WEEK 2
		// give "01/07(月)".
		return String.format("%1$02d", cal.get(Calendar.MONTH) + 1)
                + "/" + String.format("%1$02d", cal.get(Calendar.DATE))
                + StringUtils.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
    }

	/**
	 * RNBアプリドメイン取得
	 * 
	 * @return url
	 */
	public static String getRnbAppDomain() {
		String tempDomain = "";
		// Branches are tested in order: with DEBUG set and both other flags also set, the second
		// branch wins, since KENSYOU is checked before KENSYOU_137.
		if (DEBUG && !KENSYOU  && !KENSYOU_137) {
			tempDomain = "dev.vendor.example"; // 開発
		} else if (DEBUG && KENSYOU) {
			tempDomain = "staging-k.vendor.example"; // 検証
		} else if (DEBUG && KENSYOU_137) {
			tempDomain = "staging-d.vendor.example"; // 検証
		} else {
			tempDomain = "app.broadcaster.example"; // 本番
		}
		return tempDomain;
	}

	/**
	 * RNBアプリパス取得
	 * 
	 * @return url
	 */
	public static String getRnbAppPath() {
		String tempPath = "";
		// Every debug branch returns the same path; only the production branch differs.
		if (DEBUG && !KENSYOU  && !KENSYOU_137) {
			tempPath = "/rnb/rnb_app"; // 開発
		} else if (DEBUG && KENSYOU) {
			tempPath = "/rnb/rnb_app"; // 検証
		} else if (DEBUG && KENSYOU_137) {
			tempPath = "/rnb/rnb_app"; // 検証
		} else {
			tempPath = "/app/rnb_app"; // 本番
		}
		return tempPath;
	}
	
	/**
	 * RNBアプリURL取得
	 * 
	 * @return url
	 */
	public static String getRnbAppRootUrl() {
		String tempUrl = "";
		String domain = getRnbAppDomain();
		String path = getRnbAppPath();
		// Joins the two getters above, which test the flags in the same order and so always
		// resolve to matching branches; the path already starts with a slash, so none is added
		// here.
		tempUrl = "https://" + domain + path;
		return tempUrl;
	}
	
	/**
	 * イベントURL取得
	 * 
	 * @return url
	 */
	public static String getEventUrl() {
		String tempUrl = "";
		// Same branch order as getRnbAppDomain, with the same host in each branch; every result
		// ends with a slash.
		if (DEBUG && !KENSYOU  && !KENSYOU_137) {
			tempUrl = "https://dev.vendor.example/rnb/SpAppMng/view/"; // 開発
		} else if (DEBUG && KENSYOU) {
			tempUrl = "https://staging-k.vendor.example/rnb/SpAppMng/view/"; // 検証
		} else if (DEBUG && KENSYOU_137) {
			tempUrl = "https://staging-d.vendor.example/rnb/SpAppMng/view/"; // 検証
		} else {
			tempUrl = "https://app.broadcaster.example/app/SpAppMng/view/"; // 本番
		}
		return tempUrl;
	}
	
	/**
	 * webURL取得
	 * 
	 * @return url
	 */
	public static String getWebUrl() {
		String tempUrl = "";
		// Differs from getEventUrl only in the last path segment, web instead of view, in every
		// branch.
		if (DEBUG && !KENSYOU  && !KENSYOU_137) {
			tempUrl = "https://dev.vendor.example/rnb/SpAppMng/web/"; // 開発
		} else if (DEBUG && KENSYOU) {
			tempUrl = "https://staging-k.vendor.example/rnb/SpAppMng/web/"; // 検証
		} else if (DEBUG && KENSYOU_137) {
			tempUrl = "https://staging-d.vendor.example/rnb/SpAppMng/web/"; // 検証
		} else {
			tempUrl = "https://app.broadcaster.example/app/SpAppMng/web/"; // 本番
		}
		return tempUrl;
	}
	
	/**
	 * 名前リスト取得
	 * 
	 * @return ユーザ名リスト
	 */
	public static String[] getNameList(Context context) {
		// Missing keys default to "", which isEmptyTrm treats the same as blank values.
		SharedPreferences pref = SpAppPref.getPref(context);
		String fullName = pref.getString("FULL_NAME", "");
		String contributionName = pref.getString("CONTRIBUTION_NAME", "");
		// The result has zero, one or two entries: the full name first when present, then the
		// contribution name; when both are blank the empty array is returned, never null.
		String nameList[] = {};
		if (!isEmptyTrm(fullName) && !isEmptyTrm(contributionName)) {
			nameList = new String[2];
			nameList[0] = fullName;
			nameList[1] = contributionName;
		} else if (!isEmptyTrm(fullName)) {
			nameList = new String[1];
			nameList[0] = fullName;
		} else if (!isEmptyTrm(contributionName)) {
			nameList = new String[1];
			nameList[0] = contributionName;
		}
		return nameList;
	}

	/**
	 * 文字列型を日付型に変換
	 * 
	 * @param date 文字列
	 * @param pattern 書式
	 * @return 日付型（解析できない場合はnull）
	 */
	public static Date stringToDate(String date, String pattern) {

		// A new formatter is built on each call because SimpleDateFormat keeps internal state
		// while parsing; Locale.JAPAN makes text fields such as E use Japanese names.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
		Date record = null;
		try {
			//設定されたフォーマットで指定された文字列を解析します。
			record = format.parse(date);
		} catch (ParseException e) {
		}
		// Unparsable text leaves record null, so callers must check for null; parse reads only a
		// leading match, so trailing characters after a full match are ignored.
		return record;
	}

	/**
	 * 日付型を文字列型に変更
	 * 
	 * @param date 日付型の時刻
	 * @param pattern 書式
	 * @return 文字列の時刻
	 */
	public static String dateToString(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
		// A null date throws rather than yielding an empty string.
		return format.format(date);
	}
}
