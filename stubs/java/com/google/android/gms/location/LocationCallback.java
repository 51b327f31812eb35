// Stand-in for Play services location: receives the locations that FusedLocationProviderClient delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
