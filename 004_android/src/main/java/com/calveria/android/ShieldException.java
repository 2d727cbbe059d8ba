/*
 * Represents a failure as an unchecked exception that carries an error kind, a response code, a
 * message and optional details. Each factory picks the kind: fromResponse for API replies and
 * their code, fromIo for I/O errors, and fromThrowable for anything else. The last two set the
 * code to 0 and attach the original cause.
 */
package com.calveria.android;

import java.io.IOException;

/**
 * Exception carrying the error type, response code, message and details of a failed call.
 */
public final class ShieldException extends RuntimeException {
    public final int errorType;

    public final String message;

    public final String details;

    public final int code;

    private ShieldException(String httpMethod, int responseCode, String cause, String details,
                            int errorType, Throwable throwable) {
        super(cause, throwable);
        this.errorType = errorType;
        // This is the same string passed to super as the message, so it matches getMessage().
        this.message = cause;
        this.details = details;
        this.code = responseCode;
    }

    public static ShieldException fromResponse(String httpMethod, int responseCode, String cause,
                                               String details) {
        return new ShieldException(
                httpMethod, responseCode, cause, details, ErrorCode.API, null);
    }

    /**
     * The message is taken from the IOException and may be null if that exception has none.
     */
    public static ShieldException fromIo(IOException exception) {
        return new ShieldException(
                null, 0, exception.getMessage(), null, ErrorCode.IO, exception);
    }

    public static ShieldException fromThrowable(Throwable throwable) {
        return new ShieldException(null, 0, throwable.getMessage(), null, ErrorCode.UNKNOWN, throwable);
    }

    /**
     * Holds the error kinds as int constants. getCodeValues returns a copy, so callers cannot
     * change the shared array.
     */
    public static final class ErrorCode {
        public static final int IO = 0x1;

        public static final int API = 0x2;

        public static final int UNKNOWN = 0x3;

        private static final int[] codeValues = new int[]{IO, API, UNKNOWN};

        private ErrorCode() {
        }

        public static int[] getCodeValues() {
            return codeValues.clone();
        }
    }

    private static long[] keys = new long[4];

    static {
        keys[0] = 750823492L;
        keys[1] = 439632193L;
        keys[2] = 1269187268L;
        keys[3] = 1624068096L;
    }
}
