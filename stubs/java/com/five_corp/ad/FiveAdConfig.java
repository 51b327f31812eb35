// Stand-in for the Five ad SDK: the settings the SDK is started with.
package com.five_corp.ad;

public class FiveAdConfig {

    private final String appId;
    public boolean isTest;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
