/*
 * Holds one programme that accepts video and photo contributions as plain string fields with
 * getters and setters. Every field starts as "", so an entry whose setter is never called reads as
 * empty text, not null.
 */
package com.jallaVia.bean;

/**
 * 動画・写真投稿先番組情報受信用BeanClass (one programme of ContributionPg.php)
 */
public class MoviePgData {

	private String id = "";
	private String name = "";
	private String tv_rd = "";
	private String dayofweek = "";
	private String starttime = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTv_rd() {
		return tv_rd;
	}
	public void setTv_rd(String tv_rd) {
		this.tv_rd = tv_rd;
	}
	public String getDayofweek() {
		return dayofweek;
	}
	public void setDayofweek(String dayofweek) {
		this.dayofweek = dayofweek;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
}
