// Stand-in for AndroidX Core ActivityCompat: hands on to android.app.Activity (checkSelfPermission comes from ContextCompat). Only the members the app calls.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
