/*
 * Serializable holder for one survey choice: an ID, a title and a text-input flag. All three are
 * Strings that default to "", not null.
 */
package com.jallaVia.bean;

import java.io.Serializable;

public class SubscriptionSurveyData  implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7556289082536533805L;
	public String p_id = "";		//アンケート項目ID
	public String select_name = "";		//アンケート項目タイトル
	public String free_text_flg = "";	//テキスト入力フラグ
	
	public String getP_id() {
		return p_id;
	}
	public void setP_id(String p_id) {
		this.p_id = p_id;
	}
	public String getSelect_name() {
		return select_name;
	}
	public void setSelect_name(String select_name) {
		this.select_name = select_name;
	}
	public String getFree_text_flg() {
		return free_text_flg;
	}
	public void setFree_text_flg(String free_text_flg) {
		this.free_text_flg = free_text_flg;
	}
}
