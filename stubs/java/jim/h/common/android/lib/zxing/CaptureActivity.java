// Stand-in for the zxing scanner library's capture screen (no registry serves the library). The
// camera is a device, so this screen decodes the image it is handed (extra IMAGE_PATH, a file)
// with zxing core and returns the text the way IntentIntegrator.parseActivityResult reads it.
// Without a readable image it offers the caller's manual input, whose text arrives through the
// handler as a message carrying the result intent.
package jim.h.common.android.lib.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

public class CaptureActivity extends Activity {
    public static final String IMAGE_PATH = "IMAGE_PATH";

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int resultId = getResources().getIdentifier("zxinglib_return_scan_result", "id", getPackageName());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == resultId && message.obj instanceof Intent) {
                    setResult(RESULT_OK, (Intent) message.obj);
                    finish();
                }
            }
        };
        Result result = decode(getIntent().getStringExtra(IMAGE_PATH));
        if (result != null) {
            Intent data = new Intent(getIntent().getAction());
            data.putExtra(IntentIntegrator.SCAN_RESULT, result.getText());
            data.putExtra(IntentIntegrator.SCAN_RESULT_FORMAT, result.getBarcodeFormat().toString());
            setResult(RESULT_OK, data);
            finish();
        } else if (IntentIntegrator.caller != null) {
            IntentIntegrator.caller.startManualInput(this);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    static Result decode(String imagePath) {
        Bitmap bitmap;
        try {
            // Read here: the framework's own file reading needs JDK internals opened to it.
            byte[] image = java.nio.file.Files.readAllBytes(new java.io.File(imagePath).toPath());
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        }
    }
}
