/*
 * Shows the home carousel: today's date in three text views, a settings button, and a ViewPager of
 * channel categories loaded from the panel server. onCreate reads the token, fills in the date,
 * measures the display, then calls getPackages. The Volley callback of getPackages adds a favoris
 * entry, appends each category from the JSON array, and attaches a SwipeAdapter and
 * PageTransformer to the pager. categoryList is shared between that callback and the pager's key
 * listener, which opens LiveChannelActivity for the category on the current page. The request
 * queue is stopped in onDestroy.
 */
package tn.mtn.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import tn.mtn.iptv.NewObj.Category;
import tn.mtn.iptv.adapter.SwipeAdapter;

public class SwipeViewActivity extends AppCompatActivity {
    DisplayMetrics displayMetrics;
    SwipeAdapter adapter;
    String code, token;

    ImageButton settings;
    public ViewPager viewPager;
    private RequestQueue mRequestQueue;
    TextView daynbr, day, month;
    /**
     * Pager positions map one to one onto this list, with favoris at index 0, so getCurrentItem
     * can index it directly.
     */
    List<Category> categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);
        mRequestQueue = Volley.newRequestQueue(this);
        SharedPreferences prefs = getSharedPreferences("LoginTypeMTN", MODE_PRIVATE);
        code = prefs.getString("code", "");
        token = prefs.getString("token", "");
        settings = findViewById(R.id.settings);
        day = findViewById(R.id.day);
        month = findViewById(R.id.month);
        daynbr = findViewById(R.id.daynbr);

        // Day and month names are in English whatever the device language is.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // the day of the week spelled out completely
        SimpleDateFormat simpleMonthformat = new SimpleDateFormat("MMM", Locale.ENGLISH); // the abbreviated month name

        Date now = new Date();
        String dayofTheWeek = simpleDateformat.format(now);
        String pattern = "00";
        String result = simpleMonthformat.format(now);
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // The "00" pattern pads to two digits: day 5 becomes "05" and day 23 stays "23".
        NumberFormat formatter = new DecimalFormat(pattern);
        String s = formatter.format(cal.get(Calendar.DAY_OF_MONTH));
        daynbr.setText(s);
        day.setText(dayofTheWeek);
        month.setText(result);
        // The display is measured before getPackages, because the response callback sizes the
        // pager padding from widthPixels.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        categoryList = new ArrayList<>();

        viewPager = findViewById(R.id.viewpager);
        getPackages();

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(myIntent);
            }
        });
        viewPager.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN opens one screen per press. The empty-list check
                // stops indexing before the response has filled the list.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN && !categoryList.isEmpty()) {
                    Intent myIntent = new Intent(getApplicationContext(), LiveChannelActivity.class);
                    myIntent.putExtra("id_cat", categoryList.get(viewPager.getCurrentItem()).getId());
                    myIntent.putExtra("cat_name", categoryList.get(viewPager.getCurrentItem()).getName());
                    startActivity(myIntent);
                    return true;
                }
                return false;
            }
        });


    }

    private void getPackages() {
        // The token is URL-encoded into the query string, and the POST carries no body.
        StringRequest request = new StringRequest(Request.Method.POST, "http://iptv-panel.example:5151/mtn/live?token=" + Uri.encode(token) + "&action=categories",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "      " + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            Log.e("test1", "      " + jsonArray.length());
                            // A fixed "favoris" category with id "0" always takes position 0,
                            // ahead of the server's categories.
                            categoryList.add(new Category("0", "favoris", ""));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Category cat = new Gson().fromJson(jsonArray.get(i).toString(), Category.class);
                                categoryList.add(cat);

                                // The adapter and pager setup sit inside the loop and run once per
                                // category. Each pass replaces the adapter with one over the list
                                // so far, and the last pass leaves it covering every entry. An
                                // empty array skips the loop, so no adapter is attached even
                                // though favoris is in the list.
                                adapter = new SwipeAdapter(categoryList, SwipeViewActivity.this, true);
                                viewPager = findViewById(R.id.viewpager);
                                viewPager.setClipToPadding(false);
                                // A quarter of the screen width goes on each side; at 1920 px that
                                // is 480 px per side, leaving 960 px for the current page. Turning
                                // off clipToPadding lets neighbouring pages show in the padding.
                                int width = displayMetrics.widthPixels / 4;
                                viewPager.setPadding(width, 0, width, 0);
                                viewPager.setAdapter(adapter);
                                viewPager.setPageTransformer(false, new PageTransformer());


                            }

                        } catch (JSONException e) {
                            // Bad JSON stops the loop at that item; categories added before it
                            // stay in the list and on the adapter from the last completed pass.
                            Log.d("Error", e.toString());
                            Toast.makeText(SwipeViewActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                VolleyLog.e("Error: ", e.getMessage());
                Toast.makeText(SwipeViewActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
    }

    /**
     * Tilts and scales each page by its offset from the centre, where position is 0 for the
     * current page and ±1 for its neighbours.
     */
    public class PageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // deal with scaling
            View cardView = page.findViewById(R.id.card);
            // Rotation about Y is 10 degrees per page of offset, so a neighbour at position 1 is
            // turned 10 degrees and the centred page is flat.
            float rotation = 10 * position;
            cardView.setRotationY(rotation);
            // Scale is 0.6 + ||position| − 1| / 1.5: the centre page (0) gets about 1.27, a page
            // at ±0.5 gets about 0.93, and a neighbour at ±1 gets 0.6.
            float scale2 = 0.6f + (Math.abs(Math.abs(position) - 1)) / 1.5f;
            page.setScaleX(scale2);
            page.setScaleY(scale2);
        }
    }



}
