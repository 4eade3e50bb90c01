/*
 * Filters log messages by level and builds each one with a prefix naming the calling class and
 * location. Each level method first asks isLoggable, which reads the debug switch and the
 * configured level from ABFSDKSettings. Only a message that passes is built by formatMessage. The
 * Object... variants run String.format before that. formatMessage gets its prefix from callerInfo,
 * which reads one fixed frame of the current thread's stack, so the prefix depends on how deep the
 * call chain is.
 */
package com.talbeza.android.abfsdk;

public final class AbfLog {

    /**
     * Holds the two prefix parts that formatMessage joins, e.g. "[PrefsStore]" and "[decrypt:426]
     * ".
     */
    public static class CallerInfo {
        public String className;
        public String location;

        /**
         * Private, so instances come only from callerInfo with both fields filled.
         */
        private CallerInfo() {
        }
    }

    /**
     * 呼び出し元のクラス名と位置を取得する<br>
     *
     * @return 呼び出し元の情報
     */
    public static CallerInfo callerInfo() {
        // The frame is chosen by position alone: the level methods reach here through
        // formatMessage, and calling formatMessage or callerInfo at another depth reads a
        // different frame. A stack of five or fewer frames throws ArrayIndexOutOfBoundsException.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[5];
        CallerInfo callerInfo = new CallerInfo();
        String fullClassName = caller.getClassName();
        // Keeps only the text after the last dot, so "com.talbeza.android.abfsdk.PrefsStore"
        // becomes "PrefsStore". A name with no dot gives lastIndexOf -1 and is kept whole.
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        callerInfo.className = new StringBuilder("[").append(className).append("]").toString();
        callerInfo.location = new StringBuilder("[")
                .append(caller.getMethodName())
                .append(":")
                .append(caller.getLineNumber())
                .append("] ").toString();
        return callerInfo;
    }

    /**
     * ABFSDKのエラーレベルのログメッセージを生成する.
     *
     * @param message ログメッセージ
     */
    public static void error(String message) {
        // Checked first, so a rejected level skips both formatting and the stack walk.
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_ERROR_LOG)) {
            return;
        }
        String buffer = formatMessage(message);
    }

    /**
     * ABFSDKのエラーレベルのログメッセージを生成する.
     *
     * @param message   ログメッセージ
     * @param throwable 例外
     */
    public static void error(String message, Throwable throwable) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_ERROR_LOG)) {
            return;
        }
        String buffer = formatMessage(message);
    }

    /**
     * ABFSDKのエラーレベルのログメッセージを生成する.
     *
     * @param message   ログメッセージ
     * @param arguments 引数
     */
    public static void error(String message, Object... arguments) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_ERROR_LOG)) {
            return;
        }
        // String.format runs only after the level check passes, and format specifiers that don't
        // match the arguments throw IllegalFormatException here. A single Throwable argument
        // selects the Throwable overload instead of this one.
        String buffer = formatMessage(String.format(message, arguments));
    }

    /**
     * ログが出力可能な状態かどうかチェック
     *
     * @param level ログレベル
     * @return true：ログ出力可能 false：ログ出力不可能
     */
    public static boolean isLoggable(ABFSDKSettings.LogLevel level) {
        // The debug switch overrides the level: when it is off, every level is rejected, error
        // included.
        if (!ABFSDKSettings.isEnableDebugLog()) {
            return false;
        }

        int currentLevel = ABFSDKSettings.getLogLevel();
        // A level passes when the configured value is at or below its ordinal. With a configured
        // value of 2, ordinals 2 and up pass while 0 and 1 do not.
        return currentLevel <= level.ordinal();
    }

    /**
     * ABFSDKの警告レベルのログメッセージを生成する.
     *
     * @param message ログメッセージ
     */
    public static void warn(String message) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_WARNING_LOG)) {
            return;
        }
        String buffer = formatMessage(message);
    }

    /**
     * ABFSDKの警告レベルのログメッセージを生成する.
     *
     * @param message   ログメッセージ
     * @param throwable 例外
     */
    public static void warn(String message, Throwable throwable) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_WARNING_LOG)) {
            return;
        }
        String buffer = formatMessage(message);
    }

    /**
     * ABFSDKの警告レベルのログメッセージを生成する.
     *
     * @param message   ログメッセージ
     * @param arguments 引数
     */
    public static void warn(String message, Object... arguments) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_WARNING_LOG)) {
            return;
        }
        String buffer = formatMessage(String.format(message, arguments));
    }

    /**
     * ABFSDKのインフォレベルのログメッセージを生成する.
     *
     * @param message ログメッセージ
     */
    public static void info(String message) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_INFO_LOG)) {
            return;
        }
        String buffer = formatMessage(message);
    }

    /**
     * ABFSDKのインフォレベルのログメッセージを生成する.
     *
     * @param message   ログメッセージ
     * @param arguments 引数
     */
    public static void info(String message, Object... arguments) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_INFO_LOG)) {
            return;
        }
        String buffer = formatMessage(String.format(message, arguments));
    }

    /**
     * ABFSDKのデバッグレベルのログメッセージを生成する.
     *
     * @param message ログメッセージ
     */
    public static void debug(String message) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_DEBUG_LOG)) {
            return;
        }
        String buffer = formatMessage(message);
    }

    /**
     * ABFSDKのデバッグレベルのログメッセージを生成する.
     *
     * @param message   ログメッセージ
     * @param arguments 引数
     */
    public static void debug(String message, Object... arguments) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_DEBUG_LOG)) {
            return;
        }
        String buffer = formatMessage(String.format(message, arguments));
    }


    /**
     * ABFSDKの詳細レベルのログメッセージを生成する.
     *
     * @param message ログメッセージ
     */
    public static void verbose(String message) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_VERBOSE_LOG)) {
            return;
        }
        String buffer = formatMessage(message);
    }

    /**
     * ABFSDKの詳細レベルのログメッセージを生成する.
     *
     * @param message   ログメッセージ
     * @param arguments 引数
     */
    public static void verbose(String message, Object... arguments) {
        if (!isLoggable(ABFSDKSettings.LogLevel.LOG_LEVEL_VERBOSE_LOG)) {
            return;
        }
        String buffer = formatMessage(String.format(message, arguments));
    }

    /* フォーマットする */
    public static String formatMessage(String message) {
        // Result shape is class, then location, then the text, e.g. "[PrefsStore][decrypt:426]
        // decryptWithBase64 : ...".
        CallerInfo callerInfo = callerInfo();
        return new StringBuilder().append(callerInfo.className)
                .append(callerInfo.location).append(message).toString();
    }
}
