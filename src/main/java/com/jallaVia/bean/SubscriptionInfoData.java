/*
 * Holds the settings of one coupon. These cover which user details may be entered and which are
 * required, the survey and prize choices, the links shown after registering, points, ad and
 * top-page display options, and a gacha ID. Almost every flag is a String, so tests must compare
 * text such as "0" or "1", not numbers. Each field is public and also has a plain getter and
 * setter, so direct access and the accessors read and write the same value. The whole object,
 * nested lists included, is written when it is serialized.
 */
package com.jallaVia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionInfoData implements Serializable{
	/**
	 * Kept fixed so serialized copies stay readable after the class is recompiled; changing it
	 * makes reading older data throw InvalidClassException.
	 */
	private static final long serialVersionUID = -5405667881580492342L;
	/**
	 * One of only two int fields, the other being gacha_id; it defaults to 0 rather than an empty
	 * string.
	 */
	public int k_id = 0;								//クーポンID
	 /**
	  * Held as text, so a check must compare against "1", "2" or "3"; the default "" matches none
	  * of them.
	  */
	 public String type = "";							//クーポン種類 1.クーポン(無料配布) 2.スクラッチクーポン(無料配布) 3.カード
	 public String name = "";							//クーポン名
	 /**
	  * This flag and the use_ and require_ flags from use_pic through require_survey start as "".
	  * That matches neither code 0 nor 1, so an unset flag can be told apart from either choice.
	  */
	 public String disp = "";							//表示/非表示 0.表示 1.非表示
	 public String use_pic = "";						//利用者情報「写真」登録利用可否 0.利用可 1.利用不可
	 public String use_movie = "";						//利用者情報「動画」登録利用可否 　　　0.利用可 1.利用不可
	 public String use_furigana = "";					//利用者情報「フリガナ」登録利用可否 　　　　　　　　 0.利用可 1.利用不可
	 public String use_nicname = "";					//利用者情報「ニックネーム」登録利用可否　　　  0.利用可 1.利用不可
	 public String use_age = "";						//利用者情報「年齢」登録利用可否 　　　　　 　　0.利用可 1.利用不可
	 public String use_sex = "";						//利用者情報「性別」登録利用可否 　　　　 　　　0.利用可 1.利用不可
	 public String use_mailaddress = "";				//利用者情報「メールアドレス」登録利用可否　0.利用可 1.利用不可
	 public String use_tel = "";						//利用者情報「電話番号」登録利用可否 　　　0.利用可 1.利用不可
	 public String use_blood = "";						//利用者情報「血液型」登録利用可否 　　　　 　 0.利用可 1.利用不可
	 public String use_keyword = "";					//利用者情報「ひとことキーワード」登録利用可否左記どおり 0.利用可 1.利用不可
	 public String use_present = "";					//景品登録利用可否 0.利用可 1.利用不可
	 public String use_impression = "";					//利用者情報「登録後感想」登録利用可否左記どおり 0.利用可 1.利用不可
	 public String use_survey = "";						//アンケート登録利用可否 0.利用可 1.利用不可
	 public String survey_title = "";					//アンケートタイトル
	 public String require_pic = "";					//利用者情報「写真」必須区分 0.任意 1.必須
	 public String require_movie = "";					//利用者情報「動画」必須区分　　　0.任意 1.必須
	 public String require_furigana = "";				//利用者情報「フリガナ」必須区分 　　　　　　　　 0.任意 1.必須
	 public String require_nicname = "";				//利用者情報「ニックネーム」必須区分 　　　  0.任意 1.必須
	 public String require_age = "";					//利用者情報「年齢」必須区分 　　　　　　　　 0.任意 1.必須
	 public String require_sex = "";					//利用者情報「性別」必須区分　　　　　　　　 0.任意 1.必須
	 public String require_mailaddress = "";			//利用者情報「メールアドレス」必須区分　　 0.任意 1.必須
	 public String require_tel = "";					//利用者情報「電話番号」必須区分　　　　　　0.任意 1.必須
	 public String require_blood = "";					//利用者情報「血液型」必須区分 　　　　　　　 　 0.任意 1.必須
	 public String require_keyword = "";				//利用者情報「ひとことキーワード」必須区分 0.任意 1.必須
	 public String require_present = "";				//景品登録必須区分 0.任意 1.必須
	 public String require_impression = "";				//利用者情報「登録後感想」必須区分       　0.任意 1.必須
	 public String require_survey = "";					//アンケート必須区分 0.任意 1.必須
	 public String viewtext = "";						//アンケート項目説明
	 public String view_index = "";						//表示箇所
	 public String present_name = "";					//景品項目アンケート名
	 /**
	  * Starts as an empty list, not null, so it can be looped over at once; setPresent may later
	  * replace it with any list, null included. Its elements must be Serializable too, or writing
	  * this object throws NotSerializableException.
	  */
	 public List<SubscriptionPresentData> present = new ArrayList<SubscriptionPresentData>();	//景品項目リスト
	 /**
	  * Also empty at first. SubscriptionSurveyData is Serializable, so its entries are written
	  * along with this object.
	  */
	 public List<SubscriptionSurveyData> survey = new ArrayList<SubscriptionSurveyData>();	//アンケート項目リスト
	 public String impression_title = "";				//感想項目アンケート名
	 public String link_label = "";						//登録後リンクラベル
	 public String link_url = "";						//登録後リンクURL
	 public String link_label2 = "";					//登録後リンクラベル2
	 public String link_url2 = "";						//登録後リンクURL2
	 public String use_point = "";						//ポイント利用可否 0.利用可 1.利用不可
	 /**
	  * Held as text, so arithmetic needs parsing: Integer.parseInt("30") gives 30, while the
	  * default "" throws NumberFormatException.
	  */
	 public String point = "";							//ポイント数
	 /**
	  * survey2 through survey15 have no initializer, so they are null on a new object, unlike the
	  * "" defaults above. Calling equals on one before it is set throws NullPointerException.
	  */
	 public String survey2;								//アンケート追加項目
	 public String survey3;								//アンケート追加項目
	 public String survey4;								//アンケート追加項目
	 public String survey5;								//アンケート追加項目
	 public String survey6;								//アンケート追加項目
	 public String survey7;								//アンケート追加項目
	 public String survey8;								//アンケート追加項目
	 public String survey9;								//アンケート追加項目
	 public String survey10;							//アンケート追加項目
	 public String survey11;							//アンケート追加項目
	 public String survey12;							//アンケート追加項目
	 public String survey13;							//アンケート追加項目
	 public String survey14;							//アンケート追加項目
	 public String survey15;							//アンケート追加項目
	 /**
	  * The flags use_koukoku, koukoku_timing, use_top_img, use_free_text, use_admob and use_gacha
	  * default to "0", the first choice in each comment. A new object therefore already holds a
	  * definite choice for these even if they are never set.
	  */
	 public String use_koukoku = "0";					//広告表示可否 0.表示する 1.表示しない
	 public String koukoku_timing = "0";				//広告表示タイミング 0.程度表示する 1.常時表示する
	 public String use_top_img = "0";					//TOP画像表示可否 0.表示する 1.表示しない
	 public String top_img = "";						//TOP画像
	 public String use_free_text = "0";					//TOPテキスト表示可否 0.表示する 1.表示しない
	 public String free_text = "";						//TOPテキスト
	 public String comp_img = "";						//テンプレート画像
	 public String comp_link_url = "";					//テンプレートリンクURL
	 public String comp_text = "";						//テンプレートテキスト
	 public String use_admob = "0";						//広告表示可否 0.表示する 1.表示しない
	 public String use_gacha = "0";						//ガチャ利用可否 0.利用 1.利用しない
	 /**
	  * As an int it has no empty state, so an ID that was never set reads as 0.
	  */
	 public int gacha_id = 0;							//ガチャID

	 public int getK_id() {
		return k_id;
	}

	/**
	 * Accepts any int, negatives included; nothing here checks the range.
	 */
	public void setK_id(int k_id) {
		this.k_id = k_id;
	}

	public String getType() {
		return type;
	}

	/**
	 * Stores the text as given, so a value other than 1, 2 or 3 is kept without complaint.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisp() {
		return disp;
	}

	public void setDisp(String disp) {
		this.disp = disp;
	}

	public String getUse_pic() {
		return use_pic;
	}

	/**
	 * This and the other String setters store null as readily as text, after which the field no
	 * longer holds its initial default.
	 */
	public void setUse_pic(String use_pic) {
		this.use_pic = use_pic;
	}

	public String getUse_movie() {
		return use_movie;
	}

	public void setUse_movie(String use_movie) {
		this.use_movie = use_movie;
	}

	public String getUse_furigana() {
		return use_furigana;
	}

	public void setUse_furigana(String use_furigana) {
		this.use_furigana = use_furigana;
	}

	public String getUse_nicname() {
		return use_nicname;
	}

	public void setUse_nicname(String use_nicname) {
		this.use_nicname = use_nicname;
	}

	public String getUse_age() {
		return use_age;
	}

	public void setUse_age(String use_age) {
		this.use_age = use_age;
	}

	public String getUse_sex() {
		return use_sex;
	}

	public void setUse_sex(String use_sex) {
		this.use_sex = use_sex;
	}

	public String getUse_mailaddress() {
		return use_mailaddress;
	}

	public void setUse_mailaddress(String use_mailaddress) {
		this.use_mailaddress = use_mailaddress;
	}

	public String getUse_tel() {
		return use_tel;
	}

	public void setUse_tel(String use_tel) {
		this.use_tel = use_tel;
	}

	public String getUse_blood() {
		return use_blood;
	}

	public void setUse_blood(String use_blood) {
		this.use_blood = use_blood;
	}

	public String getUse_keyword() {
		return use_keyword;
	}

	public void setUse_keyword(String use_keyword) {
		this.use_keyword = use_keyword;
	}

	public String getUse_present() {
		return use_present;
	}

	public void setUse_present(String use_present) {
		this.use_present = use_present;
	}

	public String getUse_impression() {
		return use_impression;
	}

	public void setUse_impression(String use_impression) {
		this.use_impression = use_impression;
	}

	public String getUse_survey() {
		return use_survey;
	}

	public void setUse_survey(String use_survey) {
		this.use_survey = use_survey;
	}

	public String getSurvey_title() {
		return survey_title;
	}

	public void setSurvey_title(String survey_title) {
		this.survey_title = survey_title;
	}

	public String getRequire_pic() {
		return require_pic;
	}

	public void setRequire_pic(String require_pic) {
		this.require_pic = require_pic;
	}

	public String getRequire_movie() {
		return require_movie;
	}

	public void setRequire_movie(String require_movie) {
		this.require_movie = require_movie;
	}

	public String getRequire_furigana() {
		return require_furigana;
	}

	public void setRequire_furigana(String require_furigana) {
		this.require_furigana = require_furigana;
	}

	public String getRequire_nicname() {
		return require_nicname;
	}

	public void setRequire_nicname(String require_nicname) {
		this.require_nicname = require_nicname;
	}

	public String getRequire_age() {
		return require_age;
	}

	public void setRequire_age(String require_age) {
		this.require_age = require_age;
	}

	public String getRequire_sex() {
		return require_sex;
	}

	public void setRequire_sex(String require_sex) {
		this.require_sex = require_sex;
	}

	public String getRequire_mailaddress() {
		return require_mailaddress;
	}

	public void setRequire_mailaddress(String require_mailaddress) {
		this.require_mailaddress = require_mailaddress;
	}

	public String getRequire_tel() {
		return require_tel;
	}

	public void setRequire_tel(String require_tel) {
		this.require_tel = require_tel;
	}

	public String getRequire_blood() {
		return require_blood;
	}

	public void setRequire_blood(String require_blood) {
		this.require_blood = require_blood;
	}

	public String getRequire_keyword() {
		return require_keyword;
	}

	public void setRequire_keyword(String require_keyword) {
		this.require_keyword = require_keyword;
	}

	public String getRequire_present() {
		return require_present;
	}

	public void setRequire_present(String require_present) {
		this.require_present = require_present;
	}

	public String getRequire_impression() {
		return require_impression;
	}

	public void setRequire_impression(String require_impression) {
		this.require_impression = require_impression;
	}

	public String getRequire_survey() {
		return require_survey;
	}

	public void setRequire_survey(String require_survey) {
		this.require_survey = require_survey;
	}

	public String getViewtext() {
		return viewtext;
	}

	public void setViewtext(String viewtext) {
		this.viewtext = viewtext;
	}

	public String getView_index() {
		return view_index;
	}

	public void setView_index(String view_index) {
		this.view_index = view_index;
	}

	public String getPresent_name() {
		return present_name;
	}

	public void setPresent_name(String present_name) {
		this.present_name = present_name;
	}

	/**
	 * Returns the list itself, not a copy, so adding to the result changes this object's prize
	 * list.
	 */
	public List<SubscriptionPresentData> getPresent() {
		return present;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to that list show up
	 * here too.
	 */
	public void setPresent(List<SubscriptionPresentData> present) {
		this.present = present;
	}

	/**
	 * Like getPresent and setPresent, the survey list is shared by reference in both directions.
	 */
	public List<SubscriptionSurveyData> getSurvey() {
		return survey;
	}

	public void setSurvey(List<SubscriptionSurveyData> survey) {
		this.survey = survey;
	}

	public String getImpression_title() {
		return impression_title;
	}

	public void setImpression_title(String impression_title) {
		this.impression_title = impression_title;
	}

	/**
	 * The two label and URL pairs are separate fields; nothing here ties a label to its URL beyond
	 * naming.
	 */
	public String getLink_label() {
		return link_label;
	}

	public void setLink_label(String link_label) {
		this.link_label = link_label;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getLink_label2() {
		return link_label2;
	}

	public void setLink_label2(String link_label2) {
		this.link_label2 = link_label2;
	}

	public String getLink_url2() {
		return link_url2;
	}

	public void setLink_url2(String link_url2) {
		this.link_url2 = link_url2;
	}

	public String getUse_point() {
		return use_point;
	}

	public void setUse_point(String use_point) {
		this.use_point = use_point;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * The getters for survey2 through survey15 are spelled getsurvey with a lower-case s, while
	 * the setters use setSurvey, so callers need the exact names.
	 */
	public String getsurvey2() {
		return survey2;
	}

	public void setSurvey2(String survey2) {
		this.survey2 = survey2;
	}

	public String getsurvey3() {
		return survey3;
	}

	public void setSurvey3(String survey3) {
		this.survey3 = survey3;
	}

	public String getsurvey4() {
		return survey4;
	}

	public void setSurvey4(String survey4) {
		this.survey4 = survey4;
	}

	public String getsurvey5() {
		return survey5;
	}

	public void setSurvey5(String survey5) {
		this.survey5 = survey5;
	}

	public String getsurvey6() {
		return survey6;
	}

	public void setSurvey6(String survey6) {
		this.survey6 = survey6;
	}

	public String getsurvey7() {
		return survey7;
	}

	public void setSurvey7(String survey7) {
		this.survey7 = survey7;
	}

	public String getsurvey8() {
		return survey8;
	}

	public void setSurvey8(String survey8) {
		this.survey8 = survey8;
	}

	public String getsurvey9() {
		return survey9;
	}

	public void setSurvey9(String survey9) {
		this.survey9 = survey9;
	}

	public String getsurvey10() {
		return survey10;
	}

	public void setSurvey10(String survey10) {
		this.survey10 = survey10;
	}

	public String getsurvey11() {
		return survey11;
	}

	public void setSurvey11(String survey11) {
		this.survey11 = survey11;
	}

	public String getsurvey12() {
		return survey12;
	}

	public void setSurvey12(String survey12) {
		this.survey12 = survey12;
	}

	public String getsurvey13() {
		return survey13;
	}

	public void setSurvey13(String survey13) {
		this.survey13 = survey13;
	}

	public String getsurvey14() {
		return survey14;
	}

	public void setSurvey14(String survey14) {
		this.survey14 = survey14;
	}

	public String getsurvey15() {
		return survey15;
	}

	/**
	 * Passing null here returns the field to its initial state.
	 */
	public void setSurvey15(String survey15) {
		this.survey15 = survey15;
	}

	public String getUse_koukoku() {
		return use_koukoku;
	}

	/**
	 * This and the display setters below keep any text, so "2" would be stored even though the
	 * comments list only 0 and 1.
	 */
	public void setUse_koukoku(String use_koukoku) {
		this.use_koukoku = use_koukoku;
	}

	public String getKoukoku_timing() {
		return koukoku_timing;
	}

	public void setKoukoku_timing(String koukoku_timing) {
		this.koukoku_timing = koukoku_timing;
	}

	public String getUse_top_img() {
		return use_top_img;
	}

	public void setUse_top_img(String use_top_img) {
		this.use_top_img = use_top_img;
	}

	public String getTop_img() {
		return top_img;
	}

	public void setTop_img(String top_img) {
		this.top_img = top_img;
	}

	public String getUse_free_text() {
		return use_free_text;
	}

	public void setUse_free_text(String use_free_text) {
		this.use_free_text = use_free_text;
	}

	public String getFree_text() {
		return free_text;
	}

	/**
	 * Stored as given, with no check on length or content.
	 */
	public void setFree_text(String free_text) {
		this.free_text = free_text;
	}

	public String getComp_img() {
		return comp_img;
	}

	public void setComp_img(String comp_img) {
		this.comp_img = comp_img;
	}

	public String getComp_link_url() {
		return comp_link_url;
	}

	public void setComp_link_url(String comp_link_url) {
		this.comp_link_url = comp_link_url;
	}

	public String getComp_text() {
		return comp_text;
	}

	public void setComp_text(String comp_text) {
		this.comp_text = comp_text;
	}

	public String getUse_admob() {
		return use_admob;
	}

	public void setUse_admob(String use_admob) {
		this.use_admob = use_admob;
	}

	public String getUse_gacha() {
		return use_gacha;
	}

	/**
	 * Stored apart from gacha_id, so setting "1" leaves the ID unchanged.
	 */
	public void setUse_gacha(String use_gacha) {
		this.use_gacha = use_gacha;
	}

	public int getGacha_Id() {
		return gacha_id;
	}

	public void setGacha_Id(int gacha_id) {
		this.gacha_id = gacha_id;
	}
}
