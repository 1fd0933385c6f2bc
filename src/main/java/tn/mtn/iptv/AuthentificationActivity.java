/*
 * Decides where the app starts. It first applies a saved language. If a login token is already
 * stored, it goes straight to HomeActivity; otherwise it shows a code field whose button sends a
 * Volley GET with the code and the device identifiers. A response whose status is "1" stores the
 * code and token in the "LoginTypeMTN" preferences and opens home. Any other status shows the
 * server's "msg", and a network error shows a connection message. The stored token is what lets
 * later launches skip this screen.
 */
package tn.mtn.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import tn.mtn.iptv.utility.LocaleHelper;
import tn.mtn.iptv.utility.Utils;

/** The launcher: goes home with a saved token, else signs in with a subscription code. */
public class AuthentificationActivity extends AppCompatActivity {
    EditText code;
    TextView message;
    private RequestQueue mRequestQueue;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The language comes from a separate "linxinfo" preferences file; an empty value leaves
        // the system locale in place.
        String langue = getSharedPreferences("linxinfo", MODE_PRIVATE).getString("langue", "");
        if (!langue.isEmpty()) {
            LocaleHelper.setLocale(getApplicationContext(), langue);
            // The locale is set on both the application context and this activity, so resources
            // loaded through either use the saved language.
            LocaleHelper.setLocale(this, langue);
        }
        prefs = getSharedPreferences("LoginTypeMTN", MODE_PRIVATE);
        // Returning before setContentView means a signed-in launch never inflates this layout or
        // creates the request queue. openHome also finishes this activity, so Back does not come
        // back here.
        if (!prefs.getString("token", "").isEmpty()) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_authentification);
        mRequestQueue = Volley.newRequestQueue(this);
        code = findViewById(R.id.code);
        message = findViewById(R.id.message);
        Button login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed, so spaces typed before or after it are not sent.
                Login(code.getText().toString().trim());
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    private void Login(final String code) {
        message.setText("");
        String mac = Utils.getMacAddr(getApplicationContext());
        String sn = Utils.getSerialNumber(getApplicationContext());
        String model = Utils.getDeviceName();
        // The hash is built from the same mac, sn, model and code values that appear in the query.
        String url = "http://iptv-panel.example:5151/mtn/login?code=" + code + "&mac=" + mac
                + "&sn=" + sn + "&model=" + model + "&hash=" + Utils.GetHash(mac, sn, model, code);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESPONSE   ", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only the exact string "1" counts as success. A missing "status" or "msg" key
                    // throws JSONException, which is only logged, so the message view stays empty.
                    if (obj.getString("status").equals("1")) {
                        prefs.edit().putString("code", code).putString("token", obj.getString("token")).apply();
                        openHome();
                    } else {
                        message.setText(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    Log.d("Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                VolleyLog.e("Error: ", e.getMessage());
                // Any Volley failure, whether timeout, no network or HTTP error, shows the same
                // connection_error string.
                message.setText(R.string.connection_error);
            }
        });
        mRequestQueue.add(request);
    }
}
