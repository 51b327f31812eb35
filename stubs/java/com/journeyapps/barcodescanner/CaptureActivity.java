// Stand-in for zxing-android-embedded: the scanner screen. The camera is the device's: this shows nothing and scans nothing; a scan is the text its result carries in the "SCAN_RESULT" extra.
package com.journeyapps.barcodescanner;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
