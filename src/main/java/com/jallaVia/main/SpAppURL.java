/*
 * Holds the fixed web and API addresses the app reaches, as static constants with no methods, so
 * callers read them without making an instance. Many are built from RNB_WEB_DIR. Some end in an
 * open query parameter such as "uuid=", "user_id=" or "token=", so the caller appends the value
 * directly. Two contain %s slots meant for String.format. The three Boolean flags at the top chain
 * from DEBUG, so setting DEBUG also sets KENSYOU and KENSYOU_137.
 */
package com.jallaVia.main;

/**
 * Every member is a public or package-private static final field, and nothing here changes at run
 * time. The String fields set from a literal or from RNB_WEB_DIR plus a literal are compile-time
 * constants, so Java inlines them into each class that reads them. After editing one, recompile
 * those classes as well.
 */
public class SpAppURL {

	/**
	 * DEBUG is a boxed Boolean, not a primitive boolean, so it is not a compile-time constant and
	 * is read at run time. Code that unboxes it gets false here.
	 */
	public static final Boolean DEBUG = false;

// サーバ切り替え
	public static final Boolean KENSYOU = SpAppURL.DEBUG; //検証用ビルドを作る場合はこれを true に
	/**
	 * KENSYOU copies DEBUG through the qualified name SpAppURL.DEBUG, and KENSYOU_137 copies
	 * KENSYOU. Static fields are set in the order they are written. If either line moved above the
	 * field it reads, the qualified forward reference would still compile but would copy the
	 * default null. Unboxing that null would then throw NullPointerException.
	 */
	public static final Boolean KENSYOU_137 = SpAppURL.KENSYOU; //137のパス切り替え

// Webページの基底URL
	public static final String RNB_WEB_DIR = "https://ap.broadcaster.example/app/SpAppMng/web/";

//トークンサーバ
	public static final String TOKEN = "https://ap.broadcaster.example/app/SpAppMng/json/TokenRcvAndroid.php";
//局選択メニュー
	public static final String CITY = "https://ap.broadcaster.example/app/SpAppMng/json2/CitySend.php";
//アプリ起動画像
	public static final String SPLASH_JSON = "https://ap.broadcaster.example/app/SpAppMng/json2/SplashGetList.php";
//情報メッセージ
	public static final String INFO_MESSAGE = "https://ap.broadcaster.example/app/SpAppMng/json2/InfoMessageSend2.php";
	/**
	 * Directory prefix ending in "/", so an image file name is appended to build the full picture
	 * URL.
	 */
	public static final String INFO_PICTURE = "https://ap.broadcaster.example/app/SpAppMng/thumb/info_msg/";
//局選択メニュー
	public static final String PREF = "https://ap.broadcaster.example/app/SpAppMng/json2/PrefSend.php";
//スマホ新着お知らせ・未読件数取得
	public static final String OSHIRASE_COUNT = "https://ap.broadcaster.example/app/SpAppMng/api/information/get_count2.php?date=";
//スマホ新着お知らせ・バッジ更新日時取得
	public static final String OSHIRASE_BADGE = "https://ap.broadcaster.example/app/SpAppMng/thumb/information/badge.json";
//交通情報
	public static final String TRAFFIC = "https://ap.broadcaster.example/app/SpAppMng/json2/TrafficInfoSend.php";
//番組へのメッセージ
	public static final String PROGRAM_MESSAGE = "https://ap.broadcaster.example/app/SpAppMng/json2/MessageForProgramSend.php";
//番組への音声
	public static final String PROGRAM_AUDIO = "https://ap.broadcaster.example/app/SpAppMng/json2/AudioPg.php";
//番組への動画
	public static final String PROGRAM_MOVIE = "https://ap.broadcaster.example/app/SpAppMng/json2/ContributionPg.php";
//番組へのアンケート
	public static final String PROGRAM_ENQUETE = RNB_WEB_DIR + "enquete_list.php";
//トップ画面天気
	public static final String TOP_PAGE_WEATHER_JSON_DATA = "https://ap.broadcaster.example/app/SpAppMng/api/weather/";


	// 不審者情報
	public static final String EHIME_FUSHINSHA = RNB_WEB_DIR + "suspicious_info.php";
	/**
	 * Unlike the other addresses, BOSAI is a bare scheme and host with no path. Any page path has
	 * to come from the caller.
	 */
	public static final String BOSAI = "http://ehime.force.com";


//イベント
	public static final String EVENT = "https://ap.broadcaster.example/app/SpAppMng/view/EventSmpPage.php?utm_campaign=app_event&utm_source=app_right&utm_medium=app";
//今晩のメシ
	public static final String ATHMESHI = "https://ap.broadcaster.example/app/SpAppMng/redirectAthMeshi.php";
//アンケートを送信
	static final String CHOICE_CONTACT = RNB_WEB_DIR + "question/contact.php?uuid=";	//コンタクト情報
	/**
	 * CHOICE_PARENT has two %s slots, pid first and uuid second, so String.format must get its
	 * arguments in that order. For example, String.format(CHOICE_PARENT, "12", "abc") ends in
	 * "question_parent.php?pid=12&uuid=abc". It and CHOICE_CONTACT have no public modifier, so
	 * only classes in com.jallaVia.main can read them.
	 */
	static final String CHOICE_PARENT = RNB_WEB_DIR + "question/question_parent.php?pid=%s&uuid=%s";	//応募

//番組応募
	public static final String CONTRIBUTION = "https://ap.broadcaster.example/app/SpAppMng/json/Contribution.php";
//番組動画送信
	public static final String CONTRIBUTION_MEDIA = "https://ap.broadcaster.example/app/SpAppMng/json/Uploadmov.php";	//動画応募用


//★★★   利用規約   ★★★//
	public static final String POLICY = RNB_WEB_DIR + "terms_of_service.php";

	public static final String RADIKO = "https://radiko.jp/mobile";
	public static final String TV_PROGRAM = "https://www.broadcaster.example/tv_program/";
	public static final String RADIO_PROGRAM = "https://www.broadcaster.example/rd_program/";
	public static final String RNB_MEDIA = "https://www.broadcaster.example/media/?utm_source=app&utm_medium=direct&utm_campaign=app_view&utm_id=app";
	public static final String YOUTUBE = "https://www.broadcaster.example/tv/gyutube/?utm_campaign=app_gyutube&utm_source=app_top&utm_medium=app";
	public static final String GAME = "https://ap.broadcaster.example/app/SpAppMng/feature/games/";
	public static final String HOROSCOPE = "https://ap.broadcaster.example/app/SpAppMng/json/Horoscope3.php";
	/**
	 * SUBSCRIPTION posts to a json path, while SUBSCRIPTION_DATA below reads from a json2 path.
	 * The two upload constants after it take the movie and the picture separately.
	 */
	public static final String SUBSCRIPTION = "https://ap.broadcaster.example/app/SpAppMng/json/SubscriptionFromAppRcv.php";
	public static final String SUBSCRIPTION_DATA = "https://ap.broadcaster.example/app/SpAppMng/json2/SubscriptionSend_1.php";
	public static final String SUBSCRIPTION_MOVIE = "https://ap.broadcaster.example/app/SpAppMng/json/UploadSubScriptionMov.php";
	public static final String SUBSCRIPTION_PICTURE = "https://ap.broadcaster.example/app/SpAppMng/json/UploadSubScriptionPic3.php";
	/**
	 * Ends in "?id=", so the caller appends the id value to form a complete query.
	 */
	public static final String SUBSCRIPTION_KOUKOKU = "https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=";
	public static final String SUBSCRIPTION_CHECK = "https://ap.broadcaster.example/app/SpAppMng/api/subscription/get_prize_check.php";
	/**
	 * PRIZE_RNB and PRIZE_RNB2 point at the same "form/" path on two different hosts. Both end in
	 * "/", so a form path is appended.
	 */
	public static final String PRIZE_RNB = "https://ssl.broadcaster.example/form/";												//プレゼント
	public static final String PRIZE_RNB2 = "https://www.broadcaster.example/form/";											//プレゼント
	public static final String PRIZE_FIX = "https://pe2.prize-forms.example/cgi-bin/WebObjects/";
	/**
	 * Ends in "uuid=", so the device or user identifier is appended as the last query value.
	 */
	public static final String SUBSCRIPTION_LOTTERY_LIST = RNB_WEB_DIR + "prize_lottery_list.php?uuid=";
	/**
	 * Has a single %s, for user_id, and no other % character, so String.format(SUBSCRIPTION_LIST,
	 * id) fills it and leaves the fixed tracking and new_app parameters as they are.
	 */
	public static final String SUBSCRIPTION_LIST = "https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionSmpPage_3.php?utm_campaign=app_oubo&utm_source=app_bottom&utm_medium=app&user_id=%s&new_app=20220629";
	public static final String SUBSCRIPTION_THUMB = "https://ap.broadcaster.example/app/SpAppMng/thumb/prize_top/";
	/**
	 * UPD_DEVICE and ADD_DEVICE differ only in their last path segment, device_upd versus
	 * device_add, under the same main_app index.php route.
	 */
	public static final String UPD_DEVICE = "https://ap.broadcaster.example/app/main_app/index.php/pub/device_upd"; //デバイス更新用API
	public static final String ADD_DEVICE = "https://ap.broadcaster.example/app/main_app/index.php/pub/device_add"; //デバイス登録用API


//AD関連
	public static final String AD = "https://ap.broadcaster.example/app/SpAppMng/json2/AdGetList.php";                //アドバタイズメント
	/**
	 * Directory prefix for ad images, used the same way as INFO_PICTURE: the caller appends a file
	 * name after the final "/".
	 */
	public static final String AD_PICTURE = "https://ap.broadcaster.example/app/SpAppMng/thumb/ad/";                //アドバタイズメント
//スクロール項目
	public static final String TOP_TAB_MENU = "https://ap.broadcaster.example/app/SpAppMng/json2/TopTabGetList.php";
//SNSありタブ
	public static final String SNS = "https://ap.broadcaster.example/app/SpAppMng/json2/SnsSend.php";

//NTV ニュース記事
	public static final String NEWS_TAB = "https://news.ntv.co.jp/n/rnb?platform=app2";
	/**
	 * NEWS_TAB1 and NEWS_TAB send platform=app2, while NEWS_TAB2 sends platform=app.
	 */
	public static final String NEWS_TAB1 = "https://news.ntv.co.jp/n/rnb/new/all?platform=app2";
	public static final String NEWS_TAB2 = "https://news.ntv.co.jp/n/rnb/ranking/all?platform=app";
//★★★   お知らせ   ★★★//
public static final String OSHIRASE_DETAIL = RNB_WEB_DIR + "info_detail.php";
	//通知履歴
public static final String NOTIFICATION_HISTORY = RNB_WEB_DIR + "push_history4.php?tab=push&type=2&token=";
/**
 * NOTIFICATION_HISTORY and NOTIFICATION_LIST call the same push_history4.php with type=2. They
 * differ only in tab, push versus info, and each expects the token appended after "token=".
 */
public static final String NOTIFICATION_LIST = RNB_WEB_DIR + "push_history4.php?tab=info&type=2&token=";

//天気
	public static final String WEATHER_PINPOINT 	= "https://ap.broadcaster.example/app/SpAppMng/json2/NewPnts.php";
	/**
	 * WEATHER_PINPOINT and WEATHER_WEEKLY are json2 endpoints. They carry no query, so any
	 * parameters must be added by the caller.
	 */
	public static final String WEATHER_WEEKLY 		= "https://ap.broadcaster.example/app/SpAppMng/json2/NewWnwk.php";

	/**
	 * Ends in "citycode=", so a city code is appended to open that city's weather detail.
	 */
	public static final String WEATHER_DETAIL_PAGE = RNB_WEB_DIR + "weather_detail.php?citycode=";


	public static final String URL_GACHA_INPUT_CODE = RNB_WEB_DIR + "gacha/input_code.php?uuid="; //手入力画面
	public static final String URL_GACHA_TOP = RNB_WEB_DIR + "gacha/gacha_top.php?uuid=";
	/**
	 * URL_GACHA_CHECK and URL_GACHA_PLAY carry no query string. Parameters for them come from the
	 * caller, either appended after a "?" or sent in a request body.
	 */
	public static final String URL_GACHA_CHECK = RNB_WEB_DIR + "gacha/code_check.php"; // コードチェック url
	public static final String URL_GACHA_PLAY = RNB_WEB_DIR + "gacha/gacha_play.php"; // ガチャWEB用 url

	/**
	 * Points at the same gacha_play.php as URL_GACHA_PLAY, but with type=15 already fixed. Only
	 * the uuid value follows.
	 */
	public static final String URL_LOGIN_GACHA = RNB_WEB_DIR + "gacha/gacha_play.php?type=15&uuid=";

	/**
	 * URL_POINT_DIR is the shared "point/" prefix. The point page constants below spell out
	 * RNB_WEB_DIR + "point/" themselves rather than using it, so moving that directory means
	 * editing each of them.
	 */
	public static final String URL_POINT_DIR = RNB_WEB_DIR + "point/";
    public static final String URL_POINT_CHECK = RNB_WEB_DIR + "point/code_check.php"; // コードチェック url
    /**
     * URL_POINT_GET, URL_POINT_LOGOUT_CHECK_API and URL_POINT_ADD sit under the api/point path on
     * the host, not under RNB_WEB_DIR. They are separate from the web pages in this group.
     */
    public static final String URL_POINT_GET = "https://ap.broadcaster.example/app/SpAppMng/api/point/get_point.php"; // ポイント取得 url（API）
	public static final String URL_POINT_HISTORY = RNB_WEB_DIR + "point/point_log.php"; // ポイント履歴 url
    public static final String URL_POINT_SHOP_PAGE = RNB_WEB_DIR + "point/ex_list.php"; // ポイント交換商品一覧
    public static final String URL_POINT_ITEM_APP_TOP = RNB_WEB_DIR + "point/ex_list_app_top.php"; // アプリトップ用のポイント交換商品一覧
    public static final String URL_POINT_SHOP_ITEM_PAGE = RNB_WEB_DIR + "point/ex_item.php"; // 商品ページ
    public static final String URL_POINT_USER_PAGE = RNB_WEB_DIR + "point/mypage.php"; // マイページ
	public static final String URL_POINT_USER_REG = RNB_WEB_DIR + "point/user_reg.php"; // ユーザー登録
	public static final String URL_POINT_ABOUT_PAGE = RNB_WEB_DIR + "point/howto.php"; // ポイントについて
	public static final String URL_POINT_ABOUT_PAGE2 = RNB_WEB_DIR + "point/point_about.php"; // ポイントについて
	public static final String URL_POINT_ABOUT_HIKITSUGI = RNB_WEB_DIR + "point/point_about_hikitsugi.php"; // ポイント引き継ぎについて
	public static final String URL_POINT_LOGOUT_CHECK = RNB_WEB_DIR + "point/index.php"; // ログアウト確認画面
	public static final String URL_POINT_LOGOUT_CHECK_API = "https://ap.broadcaster.example/app/SpAppMng/api/point/check_point_login.php"; // ログイン状態確認 API
	public static final String URL_POINT_ADD = "https://ap.broadcaster.example/app/SpAppMng/api/point/add_point_history.php"; // ポイント履歴追加 API

	public static final String URL_RAB_RNB = RNB_WEB_DIR + "RankingShow/index.php?type=a&uuid=";
	/**
	 * URL_RAB_RNB_DIR is the bare directory of the page above. URL_RAB_RNB adds index.php with
	 * type=a and an open uuid value.
	 */
	public static final String URL_RAB_RNB_DIR = RNB_WEB_DIR + "RankingShow/";

	public static final String URL_SATSUMAIYO = RNB_WEB_DIR + "satsumaiyo/index.php?type=a&uuid=";
	/**
	 * Same pattern as RankingShow: a page URL ending in "uuid=" and a bare directory prefix for
	 * the same folder.
	 */
	public static final String URL_SATSUMAIYO_DIR = RNB_WEB_DIR + "satsumaiyo/";

	//	スタンプラリー

	public static final String STAMP_STRING = "SpAppMng/web/stamprally/";
	/**
	 * STAMP_STRING and SHOP_MAP_STRING are path fragments with no scheme or host. Because
	 * RNB_WEB_DIR ends in "SpAppMng/web/", every URL_STAMPRALLY_* constant contains STAMP_STRING
	 * and MAP contains SHOP_MAP_STRING as a substring.
	 */
	public static final String SHOP_MAP_STRING = "SpAppMng/web/shop_map/";

	public static final String URL_STAMPRALLY_TOP = RNB_WEB_DIR + "stamprally/stamprally_list.php";
	public static final String URL_STAMPRALLEY_STAMP_GET = RNB_WEB_DIR + "stamprally/stamp_get.php";
	public static final String URL_STAMPRALLEY_STAMP_QUIZ = RNB_WEB_DIR + "stamprally/spot_quiz.php";
	public static final String URL_STAMPRALLY_ERROR = RNB_WEB_DIR + "stamprally/stamp_error.php";

	/**
	 * A stamp page on its own script, stamp_get_from_qr.php, separate from
	 * URL_STAMPRALLEY_STAMP_GET.
	 */
	public static final String URL_STAMPRALLY_FROM_NEW_QR = RNB_WEB_DIR + "stamprally/stamp_get_from_qr.php";

	public static final String MAP = RNB_WEB_DIR + "shop_map/map.php";

	/**
	 * URL_OSHI is a full page URL ending in "uuid=". URL_OSHI_FILE is a directory prefix under the
	 * same oshi path, and a file name is appended to it.
	 */
	public static final String URL_OSHI = "https://ap.broadcaster.example/app/SpAppMng/oshi/oshi.php?type=2&uuid=";
	public static final String URL_OSHI_FILE = "https://ap.broadcaster.example/app/SpAppMng/oshi/android/";

	public static final String IYOKAN = "https://www.portal.example/";

	/**
	 * Both manual pedometer step pages already carry "?type=2", so any further parameter must be
	 * joined with "&", not "?". The pedometer pages further down have no query at all.
	 */
	public static final String URL_MANUAL_STEP_PAGE = RNB_WEB_DIR + "manual_pedometer/pedometer_steps2.php?type=2";
	public static final String URL_MANUAL_STEP_PAGE_MINI = RNB_WEB_DIR + "manual_pedometer/pedometer_steps_mini2.php?type=2";
	public static final String URL_MANUAL_HISTORY_PAGE = RNB_WEB_DIR + "manual_pedometer/pedometer_history.php";

	public static final String URL_MARATHON_DIR = RNB_WEB_DIR + "kawauchi_challenge/";
	/**
	 * Ends in "uuid=". URL_MARATHON_DIR above is the bare folder of the same page.
	 */
	public static final String URL_MARATHON = RNB_WEB_DIR + "kawauchi_challenge/index.php?uuid=";

	public static final String URL_OW_AD = "https://ow.skyflag.jp/ad/p/ow/index?_owp=YOUR_OW_PUBLISHER_ID";
	/**
	 * Both ad-wall addresses already contain a query string. URL_OW_AD_LP also carries
	 * placementGuid, so any extra parameter needs "&".
	 */
	public static final String URL_OW_AD_LP = "https://ow.skyflag.jp/ad/p/ow/bear/campaign?_owp=YOUR_OW_LP_PUBLISHER_ID&placementGuid=YOUR_PLACEMENT_GUID";

	/**
	 * These pedometer pages have no query string, unlike their manual_pedometer counterparts
	 * above, which fix type=2.
	 */
	public static final String URL_STEP_PAGE = RNB_WEB_DIR + "pedometer/pedometer_steps2.php";
	public static final String URL_STEP_PAGE_MINI = RNB_WEB_DIR + "pedometer/pedometer_steps_mini2.php";
	public static final String URL_PEDOMETER_HISTORY_PAGE = RNB_WEB_DIR + "pedometer/pedometer_history.php";
	public static final String URL_PEDOMETER_CAMPAIGN_LIST_PAGE = RNB_WEB_DIR + "pedometer/pedometer_campaign_list.php";
	public static final String URL_PEDOMETER_CAMPAIGN_DETAIL_PAGE = RNB_WEB_DIR + "pedometer/pedometer_campaign_detail.php";
	public static final String URL_PEDOMETER_RANKING_PAGE = RNB_WEB_DIR + "pedometer/pedometer_ranking.php";
	public static final String URL_PEDOMETER_SETTING_PAGE = RNB_WEB_DIR + "pedometer/pedometer_setting.php";
	public static final String URL_PEDOMETER_ANNO_LIST_PAGE = RNB_WEB_DIR + "pedometer/pedometer_anno_list.php";
	public static final String URL_PEDOMETER_ANNO_BATTLE_PAGE = RNB_WEB_DIR + "pedometer/pedometer_anno_battle.php";

	/**
	 * URL_SEND_STEP_COUNT and URL_SEND_DETAIL_STEP_COUNT are api endpoints outside RNB_WEB_DIR.
	 * One takes the daily step total and the other takes detailed step log entries.
	 */
	public static final String URL_SEND_STEP_COUNT = "https://ap.broadcaster.example/app/SpAppMng/api/pedometer/add_daily_step.php";
	public static final String URL_SEND_DETAIL_STEP_COUNT = "https://ap.broadcaster.example/app/SpAppMng/api/pedometer/detail_step_log.php";

	//クーポンEvent
	public static final String COUPON_EVENT_LIST = RNB_WEB_DIR + "coupon/coupon_event_list.php?user_id=";
	/**
	 * COUPON_EVENT_CHECK and COUPON_CHECK_EVENT have similar names but point at different scripts,
	 * coupon_event_check.php and check_coupon_event.php.
	 */
	public static final String COUPON_EVENT_CHECK = RNB_WEB_DIR + "coupon/coupon_event_check.php";
	public static final String COUPON_CHECK_EVENT = RNB_WEB_DIR + "coupon/check_coupon_event.php";


	//クーポン関連
	public static final String COUPON_INFO_MESSAGE = "https://ap.broadcaster.example/app/SpAppMng/json2/CouponInfoMessageSend.php";
	/**
	 * Directory prefix for coupon message images. The file name is appended after the final "/".
	 */
	public static final String COUPON_INFO_PICTURE = "https://ap.broadcaster.example/app/SpAppMng/thumb/coupon_info/";
	public static final String COUPON_GET = RNB_WEB_DIR + "coupon/new_coupon_get.php";
	public static final String COUPON_CHECK = RNB_WEB_DIR + "coupon/new_coupon_check.php";
	public static final String COUPON_SHOP_CHECK = RNB_WEB_DIR + "coupon/coupon_shop_check.php";
	public static final String COUPON_COMING_PAGE = RNB_WEB_DIR + "coupon/coupon_coming.php";
	/**
	 * COUPON_SHOP_LIST, COUPON_TOP and COUPON_NO_INPUT each end in "user_id=", so the user
	 * identifier is appended directly.
	 */
	public static final String COUPON_SHOP_LIST= RNB_WEB_DIR + "coupon/coupon_shop_list.php?user_id=";
	public static final String COUPON_TOP= RNB_WEB_DIR + "coupon/coupon_top.php?user_id=";
	public static final String COUPON_NO_INPUT = RNB_WEB_DIR + "coupon/coupon_no_input.php?user_id=";

	//クーポンPR動画ページ
	public static final String COUPON_PR = RNB_WEB_DIR + "coupon/coupon_pr_movie.php";

	/**
	 * HP and CONTACT share the same tracking parameters, so visits through either are tagged
	 * alike.
	 */
	public static final String HP = "https://www.broadcaster.example/?utm_campaign=app_hp&utm_source=app_right&utm_medium=app";
	public static final String CONTACT = "https://www.broadcaster.example/contactform/?utm_campaign=app_hp&utm_source=app_right&utm_medium=app";
	public static final String NEWS_SHINSOU = "https://blog.broadcaster.example/commentary/?utm_campaign=kaisetsu&utm_source=top&utm_medium=hp";
	public static final String YUMEMOGU = "https://www.broadcaster.example/yumemogu_comic/index.html";
	public static final String MOGITATE = "https://www.broadcaster.example/tv/mogitate/highlight/list.php";
	/**
	 * The three TOP_PAGE_* data sources end in .json or .php. Together with
	 * TOP_PAGE_WEATHER_JSON_DATA, they supply the top screen.
	 */
	public static final String TOP_PAGE_NEWS_JSON_DATA = "https://ap.broadcaster.example/app/SpAppMng/json2/top_news2.json";
	public static final String TOP_PAGE_YOUTUBE_JSON_DATA = "https://ap.broadcaster.example/app/SpAppMng/json2/TopPageYouTube3.php";
	public static final String TOP_PAGE_NOA_JSON_DATA = "https://ap.broadcaster.example/app/SpAppMng/json2/TopPageProgram.php";
	/**
	 * The next four constants are fixed external video playlist and channel links. Their list and
	 * channel IDs are part of the literal.
	 */
	public static final String MATSUYAMA = "https://youtube.com/playlist?list=PLb4A_Cpo1spYRlM9BCBPKLiMGCfVtK16N";
	public static final String MIKYAN = "https://www.youtube.com/playlist?list=PLb4A_Cpo1spba6QemZQ5vh1gXZZUUt8TU";
	public static final String IMABARI = "https://www.youtube.com/playlist?list=PL1J9vE0-N62iFpbzd-6kJ3gJXg26YNxf1";
	public static final String SHIKOKU_PANK = "https://www.youtube.com/channel/UCiCa83dfPz0zXDjRKzf73qQ/";
	public static final String WITSHOP = "http://goods-shop.example/?utm_campaign=app_witshop&utm_source=app_bottom&utm_medium=app";
	public static final String RNB_ONDEMAND = "https://ondemand-shop.example/";
	/**
	 * Last constant. The podcast page ends in "/" and has no query string.
	 */
	public static final String RNB_PODCAST = "https://www.broadcaster.example/radio/podcast/";

}
