/*
 * Thin wrappers over android.util.Log: error and info messages are logged, verbose and exception
 * calls do nothing, and truncateTag shortens long tags.
 */
package app.transfer;

import android.util.Log;

public class LogUtils {

    private static final int MAX_LOG_TAG_LENGTH = 23;
    private static final int TAG_OFFSET = 0;

    public static void logVerbose(String tag, String message) {
    }

    public static void logException(String tag, String message, Throwable throwable) {
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * With TAG_OFFSET at 0 the limit is 23: a 23-character tag is kept as it is, while a
     * 30-character tag is cut to its first 22 characters.
     */
    public static String truncateTag(String tag) {
        return "" + ((tag.length() > (MAX_LOG_TAG_LENGTH - TAG_OFFSET)) ?
                tag.substring(0, MAX_LOG_TAG_LENGTH - TAG_OFFSET - 1) : tag);
    }

}
