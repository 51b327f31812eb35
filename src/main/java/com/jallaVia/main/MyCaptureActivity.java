/*
 * Subclasses the barcode scanner's CaptureActivity without adding or changing any behaviour.
 */
package com.jallaVia.main;

import com.journeyapps.barcodescanner.CaptureActivity;

public class MyCaptureActivity extends CaptureActivity {
}
