package com.solbetor.finder.utils;

import java.io.Closeable;
import java.io.IOException;

public abstract class StreamUtils {

    /**
     * Closes the stream if there is one; a failure to close is ignored.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtils.e("StreamUtils", "Could not close a stream", e);
            }
        }
    }
}
