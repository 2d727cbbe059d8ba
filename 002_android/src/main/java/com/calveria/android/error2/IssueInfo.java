/*
 * Holds an issue described either by a format string or by a numeric id, together with its
 * arguments, and renders it as text; the nested TimedValue pairs a long timestamp with a Payload.
 */
package com.calveria.android.error2;

import com.calveria.android.payload.Payload;

public class IssueInfo {
    public static final class TimedValue {
        private final long timestamp;
        private final Payload data;

        public TimedValue(long timestamp, Payload data) {
            this.timestamp = timestamp;
            this.data = data;
        }

        public final long getTimestamp() {
            return timestamp;
        }

        public final Payload getData() {
            return data;
        }
    }

    private final int issueId;
    private final String format;
    private final Object[] args;

    /**
     * Issues built from a format string get id -1, so getIssueId returns -1 whenever the text
     * comes from the format.
     */
    public IssueInfo(String format, Object... args) {
        issueId = -1;
        this.format = format;
        this.args = args;
    }

    public IssueInfo(int issueId, Object... args) {
        this.issueId = issueId;
        this.format = null;
        this.args = args;
    }

    public int getIssueId() {
        return issueId;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        if (format != null) {
            // args goes straight to String.format, so specifiers that do not match the arguments
            // throw when toString is called.
            return String.format(format, args);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("mIssueId: ");
            sb.append(issueId);
            // For example, id 7 with args "a" and 3 gives "mIssueId: 7, a, 3"; a null argument
            // throws NullPointerException here.
            for (Object o : args) {
                sb.append(", ");
                sb.append(o.toString());
            }
            return sb.toString();
        }
    }
}
