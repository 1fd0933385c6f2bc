// Stand-in for VolleyPlus, which no registry here serves: just the members the app calls.
package com.android.volley;

/** Timeout of each attempt, and how many more attempts follow a failed one. */
public class DefaultRetryPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public static final int DEFAULT_MAX_RETRIES = 1;

    private final int timeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /** The timeout of the given attempt (0 for the first), grown by the backoff multiplier. */
    public int getTimeoutMs(int attempt) {
        return (int) (timeoutMs * Math.pow(1 + backoffMultiplier, attempt));
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}
