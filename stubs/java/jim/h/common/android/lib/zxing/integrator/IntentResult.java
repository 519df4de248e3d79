// Stand-in for the zxing scanner library's scan result (no registry serves the library).
package jim.h.common.android.lib.zxing.integrator;

public class IntentResult {
    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
