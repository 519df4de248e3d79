package com.solbetor.finder.objects.response;

import JSONSerializer.JSONSerializer.JSONSerializable;

import android.content.Context;

import java.io.Serializable;
import java.util.Map;

/**
 * A response read from a flat JSON object: its ErrorCode and optional Dialog. Subclasses read
 * their own keys in useOtherValues.
 */
public class StandardResponseEntry implements JSONSerializable, Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode = 0;
    private Dialog dialog;

    @Override
    public void useValues(Map<String, Object> map, Context context) {
        useOtherValues(map, context);
    }

    /**
     * Reads the standard keys. Subclasses call through to here and then read their own.
     */
    public void useOtherValues(Map<String, Object> map, Context context) {
        errorCode = getDoubleAsInt(map, "ErrorCode", errorCode);

        Object dialogValue = map.get("Dialog");

        if (dialogValue instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> dialogMap = (Map<String, Object>) dialogValue;

            dialog = new Dialog(getString(dialogMap, "Title", ""), getString(dialogMap, "Text", ""),
                    getString(dialogMap, "YesText", ""), getString(dialogMap, "NoText", ""));
        }
    }

    /**
     * The value as text, or the default when the key is absent. Whole numbers, which gson reads
     * as doubles, lose their ".0".
     */
    public String getString(Map<String, Object> map, String key, String defaultValue) {
        Object value = map.get(key);

        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    /**
     * The number as an int, or the default when the key is absent or not a number.
     */
    public int getDoubleAsInt(Map<String, Object> map, String key, int defaultValue) {
        Object value = map.get(key);

        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return defaultValue;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The texts of a dialog the server asks the app to show.
     */
    public static class Dialog implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String title;
        private final String text;
        private final String yesText;
        private final String noText;

        public Dialog(String title, String text, String yesText, String noText) {
            this.title = title;
            this.text = text;
            this.yesText = yesText;
            this.noText = noText;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getYesText() {
            return yesText;
        }

        public String getNoText() {
            return noText;
        }
    }
}
