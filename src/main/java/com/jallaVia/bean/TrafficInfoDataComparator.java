/*
 * Orders TrafficInfoData objects by ascending getId() value.
 */
package com.jallaVia.bean;

import java.util.Comparator;

public class TrafficInfoDataComparator implements Comparator<TrafficInfoData>
{
    public int compare(TrafficInfoData t1, TrafficInfoData t2) {
        int value1 = t1.getId();
        int value2 = t2.getId();
        // Explicit comparisons avoid the int overflow that subtracting two ids could cause.
        if (value1 > value2) {
            return 1;
        } else if (value1 == value2) {
            return 0;
        } else {
            return -1;
        }
    }
}
