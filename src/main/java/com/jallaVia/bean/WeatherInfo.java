/*
 * Holds one weather record as public string fields: a code, a final update date, a name, and for
 * today and the six following days a forecast text, an icon, a pp value and min_t and max_t
 * values. Every field starts as an empty string, so an unfilled field reads as empty rather than
 * null. Each field has a plain getter and setter with no checks. Callers may use the accessors or
 * the fields directly, and both paths see the same value.
 */
package com.jallaVia.bean;

public class WeatherInfo {

    /**
     * Kept as text; nothing here checks its format or uniqueness.
     */
    public String code = "";
    /**
     * Stored as received; the class does no parsing or time-zone conversion of this value.
     */
    public String final_update_gmt_date = "";

    /**
     * Forecast text and icon come in pairs, one pair per day from today through after_six_days,
     * seven pairs in all.
     */
    public String today = "";
    public String today_icon = "";
    public String tomorrow = "";
    public String tomorrow_icon = "";
    public String day_after_tomorrow = "";
    public String day_after_tomorrow_icon = "";
    public String after_three_days = "";
    public String after_three_days_icon = "";
    public String after_four_days = "";
    public String after_four_days_icon = "";
    public String after_five_days = "";
    public String after_five_days_icon = "";
    public String after_six_days = "";
    public String after_six_days_icon = "";

    /**
     * pp values for the same seven days; today's field is plain pp without a today_ prefix, unlike
     * the min_t and max_t groups.
     */
    public String pp = "";
    public String tomorrow_pp = "";
    public String day_after_tomorrow_pp = "";
    public String after_three_days_pp = "";
    public String after_four_days_pp = "";
    public String after_five_days_pp = "";
    public String after_six_days_pp = "";

    /**
     * Seven min_t values, one per day, in the same order as the forecast pairs.
     */
    public String today_min_t = "";
    public String tomorrow_min_t = "";
    public String day_after_tomorrow_min_t = "";
    public String after_three_days_min_t = "";
    public String after_four_days_min_t = "";
    public String after_five_days_min_t = "";
    public String after_six_days_min_t = "";

    /**
     * Seven max_t values in that same order; because they are strings, a caller must parse them
     * before comparing them with min_t.
     */
    public String today_max_t = "";
    public String tomorrow_max_t = "";
    public String day_after_tomorrow_max_t = "";
    public String after_three_days_max_t = "";
    public String after_four_days_max_t = "";
    public String after_five_days_max_t = "";
    public String after_six_days_max_t = "";

    /**
     * Set separately from code; nothing in this class links the two.
     */
    public String name = "";

    /**
     * Returns the field exactly as stored; a record that has not been filled gives an empty
     * string.
     */
    public String getCode() {
        return code;
    }

    /**
     * Assigns the argument unchanged, so passing null replaces the empty default with null.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the update date string untouched; it stays empty until setFinal_update_gmt_date
     * runs.
     */
    public String getFinal_update_gmt_date() {
        return final_update_gmt_date;
    }

    public void setFinal_update_gmt_date(String final_update_gmt_date) {
        this.final_update_gmt_date = final_update_gmt_date;
    }

    /**
     * From here on, each getter and setter mirrors one field, with the first letter capitalized
     * and underscores kept in the accessor name.
     */
    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    /**
     * Pairs with getToday; the two are stored separately, so setting one leaves the other at its
     * previous value.
     */
    public String getToday_icon() {
        return today_icon;
    }

    public void setToday_icon(String today_icon) {
        this.today_icon = today_icon;
    }

    public String getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(String tomorrow) {
        this.tomorrow = tomorrow;
    }

    public String getTomorrow_icon() {
        return tomorrow_icon;
    }

    public void setTomorrow_icon(String tomorrow_icon) {
        this.tomorrow_icon = tomorrow_icon;
    }

    /**
     * Third of the seven day slots, after today and tomorrow.
     */
    public String getDay_after_tomorrow() {
        return day_after_tomorrow;
    }

    public void setDay_after_tomorrow(String day_after_tomorrow) {
        this.day_after_tomorrow = day_after_tomorrow;
    }

    public String getDay_after_tomorrow_icon() {
        return day_after_tomorrow_icon;
    }

    public void setDay_after_tomorrow_icon(String day_after_tomorrow_icon) {
        this.day_after_tomorrow_icon = day_after_tomorrow_icon;
    }

    /**
     * The slots continue here: after_three_days through after_six_days are the fourth to seventh.
     */
    public String getAfter_three_days() {
        return after_three_days;
    }

    public void setAfter_three_days(String after_three_days) {
        this.after_three_days = after_three_days;
    }

    public String getAfter_three_days_icon() {
        return after_three_days_icon;
    }

    public void setAfter_three_days_icon(String after_three_days_icon) {
        this.after_three_days_icon = after_three_days_icon;
    }

    public String getAfter_four_days() {
        return after_four_days;
    }

    public void setAfter_four_days(String after_four_days) {
        this.after_four_days = after_four_days;
    }

    public String getAfter_four_days_icon() {
        return after_four_days_icon;
    }

    public void setAfter_four_days_icon(String after_four_days_icon) {
        this.after_four_days_icon = after_four_days_icon;
    }

    public String getAfter_five_days() {
        return after_five_days;
    }

    public void setAfter_five_days(String after_five_days) {
        this.after_five_days = after_five_days;
    }

    public String getAfter_five_days_icon() {
        return after_five_days_icon;
    }

    public void setAfter_five_days_icon(String after_five_days_icon) {
        this.after_five_days_icon = after_five_days_icon;
    }

    /**
     * This is the last day slot; there is no eighth day field, so data beyond it cannot be stored
     * here.
     */
    public String getAfter_six_days() {
        return after_six_days;
    }

    public void setAfter_six_days(String after_six_days) {
        this.after_six_days = after_six_days;
    }

    public String getAfter_six_days_icon() {
        return after_six_days_icon;
    }

    public void setAfter_six_days_icon(String after_six_days_icon) {
        this.after_six_days_icon = after_six_days_icon;
    }

    /**
     * Today's pp is read through getPp, not getToday_pp, because the field itself is named pp.
     */
    public String getPp() {
        return pp;
    }

    /**
     * Like the other setters, this does no conversion, so a numeric pp must be passed as a string.
     */
    public void setPp(String pp) {
        this.pp = pp;
    }

    public String getTomorrow_pp() {
        return tomorrow_pp;
    }

    public void setTomorrow_pp(String tomorrow_pp) {
        this.tomorrow_pp = tomorrow_pp;
    }

    public String getDay_after_tomorrow_pp() {
        return day_after_tomorrow_pp;
    }

    public void setDay_after_tomorrow_pp(String day_after_tomorrow_pp) {
        this.day_after_tomorrow_pp = day_after_tomorrow_pp;
    }

    public String getAfter_three_days_pp() {
        return after_three_days_pp;
    }

    public void setAfter_three_days_pp(String after_three_days_pp) {
        this.after_three_days_pp = after_three_days_pp;
    }

    public String getAfter_four_days_pp() {
        return after_four_days_pp;
    }

    public void setAfter_four_days_pp(String after_four_days_pp) {
        this.after_four_days_pp = after_four_days_pp;
    }

    public String getAfter_five_days_pp() {
        return after_five_days_pp;
    }

    public void setAfter_five_days_pp(String after_five_days_pp) {
        this.after_five_days_pp = after_five_days_pp;
    }

    /**
     * Closes the pp group; the seven pp accessors follow the same day order as the forecast pairs.
     */
    public String getAfter_six_days_pp() {
        return after_six_days_pp;
    }

    public void setAfter_six_days_pp(String after_six_days_pp) {
        this.after_six_days_pp = after_six_days_pp;
    }

    /**
     * Unlike pp, today's min_t accessor keeps the today_ prefix: getToday_min_t.
     */
    public String getToday_min_t() {
        return today_min_t;
    }

    public void setToday_min_t(String today_min_t) {
        this.today_min_t = today_min_t;
    }

    public String getTomorrow_min_t() {
        return tomorrow_min_t;
    }

    public void setTomorrow_min_t(String tomorrow_min_t) {
        this.tomorrow_min_t = tomorrow_min_t;
    }

    public String getDay_after_tomorrow_min_t() {
        return day_after_tomorrow_min_t;
    }

    public void setDay_after_tomorrow_min_t(String day_after_tomorrow_min_t) {
        this.day_after_tomorrow_min_t = day_after_tomorrow_min_t;
    }

    public String getAfter_three_days_min_t() {
        return after_three_days_min_t;
    }

    public void setAfter_three_days_min_t(String after_three_days_min_t) {
        this.after_three_days_min_t = after_three_days_min_t;
    }

    public String getAfter_four_days_min_t() {
        return after_four_days_min_t;
    }

    public void setAfter_four_days_min_t(String after_four_days_min_t) {
        this.after_four_days_min_t = after_four_days_min_t;
    }

    public String getAfter_five_days_min_t() {
        return after_five_days_min_t;
    }

    public void setAfter_five_days_min_t(String after_five_days_min_t) {
        this.after_five_days_min_t = after_five_days_min_t;
    }

    public String getAfter_six_days_min_t() {
        return after_six_days_min_t;
    }

    public void setAfter_six_days_min_t(String after_six_days_min_t) {
        this.after_six_days_min_t = after_six_days_min_t;
    }

    /**
     * The max_t accessors repeat the min_t pattern, with today first and after_six_days last.
     */
    public String getToday_max_t() {
        return today_max_t;
    }

    public void setToday_max_t(String today_max_t) {
        this.today_max_t = today_max_t;
    }

    public String getTomorrow_max_t() {
        return tomorrow_max_t;
    }

    public void setTomorrow_max_t(String tomorrow_max_t) {
        this.tomorrow_max_t = tomorrow_max_t;
    }

    public String getDay_after_tomorrow_max_t() {
        return day_after_tomorrow_max_t;
    }

    public void setDay_after_tomorrow_max_t(String day_after_tomorrow_max_t) {
        this.day_after_tomorrow_max_t = day_after_tomorrow_max_t;
    }

    public String getAfter_three_days_max_t() {
        return after_three_days_max_t;
    }

    public void setAfter_three_days_max_t(String after_three_days_max_t) {
        this.after_three_days_max_t = after_three_days_max_t;
    }

    public String getAfter_four_days_max_t() {
        return after_four_days_max_t;
    }

    public void setAfter_four_days_max_t(String after_four_days_max_t) {
        this.after_four_days_max_t = after_four_days_max_t;
    }

    public String getAfter_five_days_max_t() {
        return after_five_days_max_t;
    }

    public void setAfter_five_days_max_t(String after_five_days_max_t) {
        this.after_five_days_max_t = after_five_days_max_t;
    }

    public String getAfter_six_days_max_t() {
        return after_six_days_max_t;
    }

    /**
     * Final max_t setter; it stores the value verbatim, like every other setter in this class.
     */
    public void setAfter_six_days_max_t(String after_six_days_max_t) {
        this.after_six_days_max_t = after_six_days_max_t;
    }

    /**
     * name has a plain accessor pair like the other fields and defaults to an empty string.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
