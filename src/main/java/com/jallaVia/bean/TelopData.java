/*
 * Carries one telop entry: a message, a link URL, a thumbnail file name and two flag strings, each
 * with a plain getter and setter.
 */
package com.jallaVia.bean;

/**
 * テロップ情報受信用BeanClass
 */
public class TelopData {

    private String message = "";
    private String link_url = "";
    private String thumb_file = "";
    /**
     * Both flags are kept as strings and default to "0", unlike the text fields, which default to
     * empty.
     */
    private String is_hot = "0";
    private String is_admob = "0";

    public String getMessage() {
        return message;
    }
    /**
     * The parameter is named short_message, but the value goes into message unchanged.
     */
    public void setMessage(String short_message) {
        this.message = short_message;
    }
    public String getLinkUrl() {
        return link_url;
    }
    public void setLinkUrl(String link_url) {
        this.link_url = link_url;
    }
    public String getThumbFile() {
        return thumb_file;
    }
    public void setThumbFile(String thumb_file) {
        this.thumb_file = thumb_file;
    }
    public String getIsHot() {
        return is_hot;
    }
    public void setIsHot(String is_hot) {
        this.is_hot = is_hot;
    }
    public String getIsAdmob() {
        return is_admob;
    }
    public void setIsAdmob(String is_admob) {
        this.is_admob = is_admob;
    }
}
