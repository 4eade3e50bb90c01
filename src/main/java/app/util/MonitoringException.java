/*
 * Exception for failures in automatic check-in and check-out, tagged with an ErrorCode. The two
 * factory methods build the not-started and start-failed cases.
 */
package app.util;

/**
 * 自動チェックイン・チェックアウトにおける各種異常終了を通知する
 */
public class MonitoringException extends Exception {

    /** エラーコード */
    public ErrorCode error;

    /**
     * 引数なしのコンストラクタ
     */
    public MonitoringException() {
    }

    /**
     * 異常終了理由を引数にしたコンストラクタ
     * @param errorCode ErrorCode
     */
    public MonitoringException(ErrorCode errorCode) {
        this.error = errorCode;
    }

    public static MonitoringException monitoringNotStarted() {
        return new MonitoringException(ErrorCode.MONITORING_NOT_STARTED);
    }

    public static MonitoringException monitoringStartError() {
        return new MonitoringException(ErrorCode.MONITORING_START_ERROR);
    }


    /**
     * Each constant holds a fixed code string. The no-argument constructor leaves error null, so
     * code reading error must allow for that.
     */
    public enum ErrorCode {
        NOT_FOUND("EB01"),
        WITHIN_5_MINUTES("EB02"),
        MONITORING_NOT_STARTED("EB03"),
        MONITORING_START_ERROR("EB04"),
        ALREADY_INSPECTION("EB05"),
        CHECK_IN_ERROR("EB06"),
        OTHER_ERROR("EB07");

        public String code;

        ErrorCode(String code) {
            this.code = code;
        }
    }
}
