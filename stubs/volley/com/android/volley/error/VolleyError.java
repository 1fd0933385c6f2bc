// Stand-in for VolleyPlus, which no registry here serves: just the members the app calls.
package com.android.volley.error;

/** A failed request: a status other than 2xx, or an I/O failure as the cause. */
public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
