// Stand-in for the zxing scanner library's callback interface (no registry serves the library):
// the activity that started a scan and takes the manual input when no code can be read.
package jim.h.common.android.lib.zxing;

public interface ScannerResponseActivity {
    void startManualInput(CaptureActivity captureActivity);
}
