/*
 * Carries one SNS link entry: a numeric id, a type, a name, the web url and a separate appurl,
 * each set through its own setter. The strings start as "" and id starts as 0.
 */
package com.jallaVia.bean;

/**
 * SNSリンク情報受信用BeanClass (one entry of SnsSend.php)
 */
public class SnsData {

	private int id;
	private String type = "";
	private String name = "";
	private String url = "";
	private String appurl = "";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAppurl() {
		return appurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
}
