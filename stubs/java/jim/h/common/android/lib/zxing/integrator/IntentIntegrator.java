// Stand-in for the zxing scanner library's integrator (no registry serves the library): starts the
// capture screen for a result and reads the scanned text back from the result intent.
package jim.h.common.android.lib.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import jim.h.common.android.lib.zxing.CaptureActivity;
import jim.h.common.android.lib.zxing.ScannerResponseActivity;

public class IntentIntegrator {
    public static final int REQUEST_CODE = 195543262;
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    public static ScannerResponseActivity caller;

    public static void initiateScan(Activity activity) {
        if (activity instanceof ScannerResponseActivity) {
            caller = (ScannerResponseActivity) activity;
        }
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_CODE);
    }

    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return new IntentResult(intent.getStringExtra(SCAN_RESULT), intent.getStringExtra(SCAN_RESULT_FORMAT));
    }
}
