/*
 * Shows the settings screen: five menu buttons that each reveal one panel, a French/English
 * picker, the device MAC text, a logout dialog, and the subscription expiry date fetched from the
 * panel server. onCreate reads the stored code and token, wires every listener and ends with the
 * account panel selected. Each menu click first runs resetUIMenu, so only one panel shows at a
 * time. Choosing a language stores it, updates the resource configuration and restarts the
 * activity. SubscribeCode queues a Volley GET whose callback writes the expiry text, and the queue
 * is stopped in onDestroy.
 */
package tn.mtn.iptv;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import tn.mtn.iptv.objects.UserInfo;
import tn.mtn.iptv.utility.LocaleHelper;
import tn.mtn.iptv.utility.Utils;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Both are read from the LoginTypeMTN preferences in onCreate and are empty strings when no
     * login is stored; code is sent in the expiry request.
     */
    String code, token;
    TextView createdate, expiredate;
    TextView mac;
    Button account, about, language, remote, update, deconnexion, fr, en;

    LinearLayoutCompat accountL, aboutL, languageL, remoteL, updateL;

    /**
     * Created in onCreate and stopped in onDestroy; it carries the expiry request.
     */
    private RequestQueue mRequestQueue;
    /**
     * Sizes are in sp, the unit TextView.setTextSize(float) uses: 20 for idle menu buttons and 30
     * for the selected one.
     */
    int textSizeNormal = 20;
    int textSizeSelected = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mRequestQueue = Volley.newRequestQueue(this);
        // This local is captured by the logout listener below, which clears it, so it must stay
        // effectively final.
        SharedPreferences prefs = getSharedPreferences("LoginTypeMTN", MODE_PRIVATE);
        code = prefs.getString("code", "");
        token = prefs.getString("token", "");
        // fr and en must be looked up before selectView runs, because selectView sets their
        // drawables.
        fr = findViewById(R.id.langue_fr);
        en = findViewById(R.id.langue_en);
        String currentLanguage = Locale.getDefault().getLanguage();
        Log.e("LANGUE   ", currentLanguage);
        // Any default language other than fr or en falls back to the French tick; for example,
        // "de" ticks fr.
        switch (currentLanguage) {
            case "fr":
                selectView("fr");
                break;
            case "en":
                selectView("en");
                break;
            default:
                selectView("fr");
                break;
        }

        createdate = findViewById(R.id.create_date);
        expiredate = findViewById(R.id.expire_date);
        // This is queued after expiredate is assigned because the response callback writes into
        // it. The call resolves to the private method, not to the inner class of the same name.
        SubscribeCode(code);
        mac = findViewById(R.id.mac_adress);
        mac.setText(Utils.getMacAddr());
        accountL = findViewById(R.id.layout_account);
        languageL = findViewById(R.id.layout_language);
        remoteL = findViewById(R.id.layout_remote);
        updateL = findViewById(R.id.layout_update);
        aboutL = findViewById(R.id.layout_about);
        account = findViewById(R.id.account);
        about = findViewById(R.id.about);
        language = findViewById(R.id.language);
        remote = findViewById(R.id.remote);
        update = findViewById(R.id.update);
        deconnexion = findViewById(R.id.deconnexion);
        // The five menu listeners share one pattern. resetUIMenu hides all panels and restores
        // every button, then the clicked button gets the selected background and size and its own
        // panel is shown. Without the reset, earlier panels would stay visible.
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUIMenu();
                ((Button) view).setBackgroundResource(R.drawable.text_effect);
                ((Button) view).setTextSize(textSizeSelected);
                accountL.setVisibility(View.VISIBLE);
            }
        });

        deconnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.AppCompatAlertDialogStyle).create();

                alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_logout));
                // The button labelled "ok" sits in the negative slot and performs the logout,
                // while "cancel" sits in the positive slot and only dismisses.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Clearing removes every key in LoginTypeMTN, including code and
                                // token, so the next start has no stored login; apply writes in
                                // the background.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.apply();
                                Intent myIntent = new Intent(SettingsActivity.this.getApplicationContext(), AuthentificationActivity.class);
                                SettingsActivity.this.startActivity(myIntent);
                                // finishAffinity also closes the activities below this one in the
                                // task, so back cannot return to the logged-in screens.
                                finishAffinity();

                            }
                        });

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();

            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUIMenu();
                ((Button) view).setBackgroundResource(R.drawable.text_effect);
                ((Button) view).setTextSize(textSizeSelected);
                aboutL.setVisibility(View.VISIBLE);
            }
        });
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUIMenu();
                ((Button) view).setBackgroundResource(R.drawable.text_effect);
                ((Button) view).setTextSize(textSizeSelected);
                languageL.setVisibility(View.VISIBLE);
            }
        });
        remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUIMenu();
                ((Button) view).setBackgroundResource(R.drawable.text_effect);
                ((Button) view).setTextSize(textSizeSelected);

                remoteL.setVisibility(View.VISIBLE);
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetUIMenu();
                ((Button) view).setBackgroundResource(R.drawable.text_effect);
                ((Button) view).setTextSize(textSizeSelected);
                updateL.setVisibility(View.VISIBLE);
            }
        });

        // Both language buttons pass their view id, and LangueSelected switches on it.
        fr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LangueSelected(view.getId());
            }
        });

        en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LangueSelected(view.getId());
            }
        });

        // Sets the initial state: the account button is selected and its panel is shown, the same
        // as a click on account.
        resetUIMenu();
        account.setBackgroundResource(R.drawable.text_effect);
        account.setTextSize(textSizeSelected);
        accountL.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so the expiry request no longer runs once the activity is
        // gone.
        mRequestQueue.stop();
    }

    /**
     * Puts the check icon at the right of the chosen language button and clears the other one; any
     * value other than "fr" is treated as English.
     */
    public void selectView(String s) {
        Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.ic_check_iconsvg);

        if (s.equals("fr")) {
            fr.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            en.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        } else {
            en.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            fr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    /**
     * Returns all five buttons to the idle size and background and hides all five panels. The menu
     * listeners and onCreate call it before marking one selection.
     */
    public void resetUIMenu() {
        account.setTextSize(textSizeNormal);
        about.setTextSize(textSizeNormal);
        language.setTextSize(textSizeNormal);
        remote.setTextSize(textSizeNormal);
        update.setTextSize(textSizeNormal);

        account.setBackgroundResource(R.drawable.button);
        about.setBackgroundResource(R.drawable.button);
        language.setBackgroundResource(R.drawable.button);
        remote.setBackgroundResource(R.drawable.button);
        update.setBackgroundResource(R.drawable.button);

        accountL.setVisibility(View.GONE);
        aboutL.setVisibility(View.GONE);
        languageL.setVisibility(View.GONE);
        remoteL.setVisibility(View.GONE);
        updateL.setVisibility(View.GONE);


    }

    /**
     * Applies a language code such as "fr" or "en": it passes the code to LocaleHelper, sets it on
     * the shared Resources configuration, and on API 17 and above also sets the layout direction
     * from it.
     */
    public void setLocale(String languagelocale) {
        LocaleHelper.setLocale(getApplicationContext(), languagelocale);
        Locale locale = new Locale(languagelocale);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            // updateConfiguration pushes the new locale into the Resources object, so string
            // lookups after the restart use it.
            resources.updateConfiguration(configuration, displayMetrics);
        } else {
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration conf = getResources().getConfiguration();
            conf.setLayoutDirection(new Locale(languagelocale));
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        // Relaunches this activity with its own intent and finishes the current one, so the layout
        // is inflated again with the new strings.
        startActivity(getIntent());
        finish();

    }

    /**
     * Ids other than the two language buttons fall through without storing or changing anything.
     */
    public void LangueSelected(int IdButton) {
        SharedPreferences mPrefs = getSharedPreferences("linxinfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        String langue = "";
        switch (IdButton) {
            case R.id.langue_fr:

                langue = "fr";
                editor.putString("langue", langue);
                // commit writes synchronously, so the "langue" value is in the linxinfo
                // preferences before setLocale finishes this activity.
                editor.commit();
                setLocale(langue);
                LocaleHelper.setLocale(getApplicationContext(), langue);

                break;
            case R.id.langue_en:
                langue = "en";
                editor.putString("langue", langue);
                editor.commit();
                setLocale(langue);
                LocaleHelper.setLocale(getApplicationContext(), langue);

                break;

        }
    }

    /**
     * Applies a locale code after lowercasing it (for example "EN" becomes "en"), then restarts
     * the activity the same way setLocale does.
     */
    private void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(localeCode.toLowerCase())); // API 17+ only.
        } else {
            config.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(config, dm);

        startActivity(getIntent());
        finish();
    }


    /**
     * Asks the panel server for the subscription state of this code and shows the expiry in
     * expiredate. The request includes the device MAC, serial number and model from Utils, plus a
     * hash that Utils.GetHash builds over those three values and the code.
     */
    private void SubscribeCode(String code) {
        String mac = Utils.getMacAddr(this.getApplicationContext());
        String sn = Utils.getSerialNumber(this.getApplicationContext());
        String model = Utils.getDeviceName();
        String url = "http://iptv-panel.example:5151/mtn/login?code="
                + code + "&mac=" + Utils.getMacAddr(this.getApplicationContext())
                + "&" + "sn=" + Utils.getSerialNumber(this.getApplicationContext())
                + "&model=" + Utils.getDeviceName()
                + "&" + "hash=" + Utils.GetHash(mac, sn, model, code);

        // Volley delivers this callback on the main thread, so it can set view text directly.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESPONSE   ", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only the string "1" counts as active. In that case expire is read as a unix
                    // time and formatted by Utils.getDateCurrentTimeZone; any other status shows
                    // the server's msg text instead.
                    if (obj.getString("status").equals("1")) {
                        long unixTime = Long.parseLong(obj.get("expire").toString());
                        String expire_date = Utils.getDateCurrentTimeZone(unixTime);
                        expiredate.setText(expire_date);
                    } else {
                        expiredate.setText(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends up here and is only logged, so
                    // expiredate keeps its previous text.
                    Log.d("Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // error
                VolleyLog.e("Error: ", e.getMessage());
                // Network and HTTP errors are only logged, and the date views are left as they
                // were.
                VolleyLog.e("Error 1: ", String.valueOf(e.getCause()));
            }
        });

        // Sets a 30000 ms timeout, 0 retries and a backoff multiplier of 1, so a slow server fails
        // once after 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                 0,
                1f));
        // With caching off, each opening of the screen asks the server again.
        request.setShouldCache(false);
        this.mRequestQueue.add(request);
    }


    /**
     * Fetches urls[0] on a background thread and, back on the UI thread, reads user_info.auth from
     * the body to decide what the date views show.
     */
    private class SubscribeUserName extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(urls[0]);
            try {
                HttpResponse execute = client.execute(get);
                InputStream content = execute.getEntity().getContent();
                // Returns the joined body text, the literal "Failed to fetch data" when there is
                // no content stream, or null after an exception; parseJSON receives each of these.
                if (content != null) {
                    String response = convertInputStreamToString(content);
                    Log.i("App", "Data received:" + response);
                    return response;
                } else {
                    return "Failed to fetch data";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String paramString) {
            parseJSON(paramString);
        }

        private String convertInputStreamToString(InputStream is) throws IOException {


            BufferedReader in = new BufferedReader(
                    new InputStreamReader(is));
            String line = "";
            String result = "";

            // Lines are appended without separators, so a body of two lines "{" and "}" becomes
            // "{}".
            while ((line = in.readLine()) != null) {
                result += line;
            }
            is.close();
            return result;

        }

        private void parseJSON(String reponse) {
            try {
                JSONObject json = new JSONObject(reponse);
                JSONObject userInfo = json.getJSONObject("user_info");
                Log.e("RES ===", userInfo.get("auth").toString());
                // auth is compared as text, so "1" and the number 1 both match. On "1" the object
                // is mapped to UserInfo with Gson, on "0" both dates show the word "null", and any
                // other value leaves the views unchanged.
                if (userInfo.get("auth").toString().equals("1")) {
                    UserInfo info = new Gson().fromJson(userInfo.toString(), UserInfo.class);

                } else if (userInfo.get("auth").toString().equals("0")) {
                    createdate.setText("null");
                    expiredate.setText("null");

                }

            } catch (Exception e) {
                // Non-JSON input, including the failure text, and a missing user_info or auth key
                // are caught here and only logged.
                Log.i("App", "Error parsing data" + e.getMessage());
            }

        }

    }

    /**
     * Does the same background fetch as SubscribeUserName but reads a status/message body and
     * writes only expiredate.
     */
    private class SubscribeCode extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... urls) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(urls[0]);
            try {
                HttpResponse execute = client.execute(get);
                InputStream content = execute.getEntity().getContent();
                if (content != null) {
                    String response = convertInputStreamToString(content);
                    Log.i("App", "Data received:" + response);
                    return response;
                } else {
                    return "Failed to fetch data";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String paramString) {
            parseJSON(paramString);
        }

        private String convertInputStreamToString(InputStream is) throws IOException {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(is));
            String line = "";
            String result = "";

            while ((line = in.readLine()) != null) {
                result += line;
            }
            is.close();
            return result;
        }

        private void parseJSON(String reponse) {
            try {
                JSONObject json = new JSONObject(reponse);
                // get returns the raw JSON value, so only a string status matches; a numeric 100
                // is an Integer, fails equals, and matches neither branch.
                if (json.get("status").equals("100")) {
                    // Shows the last 16 characters of the message; for a 40-character message,
                    // substring(24) keeps characters 24 to 39. A message shorter than 16
                    // characters gives a negative index, and the exception is caught below.
                    expiredate.setText(json.getString("message").substring(json.getString("message").length() - 16));
                } else if (json.get("status").equals("550")) {
                    // Status "550" shows the same 16-character tail followed by " Expired".
                    expiredate.setText(json.getString("message").substring(json.getString("message").length() - 16) + " Expired");
                }
            } catch (Exception e) {
                Log.i("App", "Error parsing data" + e.getMessage());
            }
        }
    }


}
