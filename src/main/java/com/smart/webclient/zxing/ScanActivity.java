package com.smart.webclient.zxing;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The app's QR scan screen; zxing-android-embedded's CaptureActivity does the capturing.
 */
public class ScanActivity extends CaptureActivity {
}
