package com.jallaVia.bean;

import java.io.Serializable;

/**
 * Serializable; it travels inside SubscriptionInfoData in an Intent.
 */
public class SubscriptionPresentData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String p_id = "";		//景品ID
	public String p_name = "";		//景品名

	public String getP_id() {
		return p_id;
	}
	public void setP_id(String p_id) {
		this.p_id = p_id;
	}
	public String getP_name() {
		return p_name;
	}
	public void setP_name(String p_name) {
		this.p_name = p_name;
	}
}
