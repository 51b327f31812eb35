// Stand-in for the Google Mobile Ads mediation API: the request handed to a custom event (it carries nothing here).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
