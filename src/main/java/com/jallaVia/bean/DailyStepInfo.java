package com.jallaVia.bean;

public class DailyStepInfo implements Cloneable {

    /**
     * 新規に、歩数データを生成します。
     *
     * @param date  歩数を測定した日付（or 集計日時など）
     * @param count 歩数
     */
    public DailyStepInfo(String date, long count) {
        this.date = date;
        this.count = count;
    }

    /**
     * 日付（or 日付時間）
     */
    public String date;

    /**
     * 歩数
     */
    public long count;

    /**
     * shallow copy
     * @return
     */
    public DailyStepInfo clone() {
        // Fields are a String and a long, so the shallow copy shares nothing mutable. The class is
        // Cloneable, so super.clone does not throw here and null is not returned.
        DailyStepInfo instance = null;
        try {
            instance = (DailyStepInfo) super.clone();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return instance;
    }
}
