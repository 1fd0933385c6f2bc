// Stand-in for VolleyPlus, which no registry here serves: just the members the app calls.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

/** A request whose answer is the body as text. */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String body) {
        if (listener != null)
            listener.onResponse(body);
    }
}
