// Stand-in for the Google Mobile Ads mediation API: one configuration handed to Adapter.initialize (its contents are not read here).
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
