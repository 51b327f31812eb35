// Stand-in for the Five ad SDK: any Five ad, as handed to FiveAdListener.
package com.five_corp.ad;

public interface FiveAdInterface {
}
