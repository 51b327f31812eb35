/*
 * Holds one survey answer as two public string fields, an s_id and free-text input, which start as
 * empty strings rather than null.
 */
package com.jallaVia.bean;

/**
 * アンケートデータ用BeanClass
 */
public class SubscriptionSurveySendData {
    public String s_id = "";
    public String free_text_input = "";

    public String getS_id() {
        return s_id;
    }
    public void setS_id(String s_id) {
        this.s_id = s_id;
    }
    public String getFree_text_input() {
        return free_text_input;
    }
    public void setFree_text_input(String free_text_input) {
        this.free_text_input = free_text_input;
    }
}
