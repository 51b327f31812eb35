/*
 * Sorts SnsData by ascending id, returning 1, 0 or -1 from plain comparisons that cannot overflow.
 */
package com.jallaVia.bean;

import java.util.Comparator;

public class SnsDataComparator implements Comparator<SnsData>{

	@Override
	public int compare(SnsData sns1, SnsData sns2) {
		int i1=sns1.getId();
		int i2=sns2.getId();
		if(i1>i2){
			return 1;
		}
		else if(i1==i2){
			return 0;
		}
		else{
			return -1;
		}
	}

}
