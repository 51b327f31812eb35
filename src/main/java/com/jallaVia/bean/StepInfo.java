/*
 * Holds one step-counter reading: device time, step count, timestamp and the previous value, which
 * is -1 until one is stored.
 */
package com.jallaVia.bean;

public class StepInfo  implements Cloneable{
    private int id;
    public String deviceTime;
    /**
     * 前回のデータを覚えておく
     */
    public int latestValue = -1;
    public int stepcount = 0;
    public long timestamp = 0;

    public int getId() {
        return this.id;
    }

    /**
     * shallow copy
     * @return
     */
    public StepInfo clone() {
        StepInfo instance = null;
        try {
            // The class implements Cloneable, so Object.clone copies every field as is. If it
            // failed, the catch would leave null to be returned.
            instance = (StepInfo) super.clone();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return instance;
    }
}
