/*
 * Shows one series' details screen. The series arrives as JSON in the "serie" intent extra, and
 * code and token are read from the "LoginTypeMTN" preferences before two chained Volley requests
 * run. The POST "infos" request fills serieInfo, and when parsing succeeds SetUpUI writes the
 * genre, name, date, cover art and rating stars. Its success path then always fires the GET
 * "episodes" request, which refills the shared episodes list behind the horizontal RecyclerView
 * and swaps the spinner for the list. Tapping an episode opens StreamingPlayerActivity with that
 * episode as JSON.
 */
package tn.mtn.iptv.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.mtn.iptv.NewObj.Episode;
import tn.mtn.iptv.NewObj.Serie;
import tn.mtn.iptv.NewObj.SerieInfo;
import tn.mtn.iptv.R;
import tn.mtn.iptv.adapter.EpisodeAdapter;

public class SerieDetailsActivity extends AppCompatActivity implements EpisodeAdapter.ItemClickListener {
    /**
     * Deserialized from the intent in onCreate; its id keys both requests, and its icon feeds both
     * image views in SetUpUI.
     */
    Serie serie;
    /**
     * Stays null until the infos response parses; SetUpUI reads it without a null check, so it is
     * only called once this has been set.
     */
    SerieInfo serieInfo;
    String code, token;
    RecyclerView recyclerView;
    EpisodeAdapter adapter;
    /**
     * The same list instance is given to the adapter at construction and is then refilled in place
     * by getEpisode.
     */
    ArrayList<Episode> episodes;
    ProgressBar loading;

    /**
     * One queue per activity, stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    TextView category , name , datetime;

    /**
     * Bound to the main looper, so the delayed blur runs on the UI thread where views may be
     * touched.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_details);
        mRequestQueue = Volley.newRequestQueue(this);
        Gson gson = new Gson();
        serie = gson.fromJson(getIntent().getStringExtra("serie"), Serie.class);
        SharedPreferences sharedPreferences = getSharedPreferences("LoginTypeMTN", MODE_PRIVATE);
        code = sharedPreferences.getString("code", "");
        token = sharedPreferences.getString("token", "");

        recyclerView = findViewById(R.id.episodes);
        loading = findViewById(R.id.pBar);
        // The list stays hidden and the spinner visible until a response is handled; each error
        // path hides the spinner without ever showing the list.
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        category = findViewById(R.id.category);
        name = findViewById(R.id.name);
        datetime = findViewById(R.id.datetime);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        episodes = new ArrayList<>();

        adapter = new EpisodeAdapter(this, episodes,serie);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // Starts the request chain; getEpisode is only reached from the infos success callback, so
        // a failed infos request leaves the episode list empty.
        getSerieInfo();

    }
    /**
     * Needs serieInfo to be set. The text comes from serieInfo, while both images load serie's
     * icon: above Android M through Glide, otherwise through Picasso with a placeholder.
     */
    public void SetUpUI(){
        category.setText(serieInfo.getGenre());
        name.setText(serieInfo.getName());
        datetime.setText(serieInfo.getDate());

        ImageView cover = findViewById(R.id.cover);
        RoundedImageView background = findViewById(R.id.bg_serie);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Glide.with(this).load(serie.getIcon())
                    .error(R.drawable.nbg3)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false below lets Glide put the image into cover itself;
                            // posting the blur 10 ms later makes the capture of the root view run
                            // after this callback has returned. The capture is darkened by a
                            // translucent black tint.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Blurry.with(getApplicationContext())
                                            .radius(25)
                                            .sampling(4)
                                            .color(Color.argb(66, 0, 0, 0))
                                            .capture(findViewById(R.id.root))
                                            .into(cover);
                                }
                            }, 10);

                            return false;
                        }
                    })
                    .into(cover);
            Glide.with(this)
                    .load(serie.getIcon())
                    .into(background);
        } else {
            Picasso.get().load(serie.getIcon())
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(background);

            Picasso.get().load(serie.getIcon())
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(cover, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // Same capture of the root view into cover as the Glide branch, but
                            // without the explicit radius, sampling and tint.
                            Blurry.with(getApplicationContext())
                                    .capture(findViewById(R.id.root))
                                    .into(cover);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

        }

        // An "N/A" or empty rating shows five white stars; the views star0 to star4 are looked up
        // by name at run time.
        if(serieInfo.getRating().equals("N/A") || serieInfo.getRating().equals("")){
            for (int i=0 ; i<5;i++) {
                ImageView star = findViewById(getApplicationContext().getResources().getIdentifier
                        ("star"+i, "id", getApplicationContext().getPackageName()));
                star.setImageResource(R.drawable.ic_star_white_1svg);
            }
        }else{
            // Rating is out of 10, shown on five stars
            float rating = Float.parseFloat(serieInfo.getRating())/2;
            // Whole stars turn gold, the next star turns half gold when the remainder is at least
            // 0.5, and the rest stay white. Example: "7.4" gives 3.7, so star0 to star2 are gold,
            // star3 is half and star4 is white.
            for (int i=0 ; i<(int)rating;i++) {
                ImageView star = findViewById(getApplicationContext().getResources().getIdentifier
                        ("star"+i, "id", getApplicationContext().getPackageName()));
                star.setImageResource(R.drawable.ic_star_gold_1svg);
            }
            for (int i=(int)rating; i<5; i++) {
                ImageView star = findViewById(getApplicationContext().getResources().getIdentifier
                        ("star"+i, "id", getApplicationContext().getPackageName()));
                // Only the first non-gold star can be half. For example, "4.9" gives 2.45: two
                // gold stars, and star2 stays white because 0.45 is below 0.5.
                if(i == (int)rating && rating -(int)rating >=0.5){
                    star.setImageResource(R.drawable.ic_star_half_goldsvg);
                }else {
                    star.setImageResource(R.drawable.ic_star_white_1svg);
                }
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen goes away.
        mRequestQueue.stop();
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);
        // Only the episode and ismovie=false are passed; the player uses that flag to decide to
        // read the "episode" extra.
        Episode episode =adapter.getItem(position);
        Intent streamingPlayerActivity = new Intent(getApplicationContext(), StreamingPlayerActivity.class);
        Gson g = new Gson();
        streamingPlayerActivity.putExtra("ismovie", false);
        streamingPlayerActivity.putExtra("episode", g.toJson(episode));
        startActivity(streamingPlayerActivity);
    }

    private void getSerieInfo() {

        // The token is URI-encoded into the query, and the series id is appended as it is.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://iptv.example:5151/iptv/serie?token=" + Uri.encode(token) + "&action=infos&serie_id=" + serie.getId(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "      " + response);
                        try {
                            // Parsing the JSON Object
                            JSONObject infoSerieJson = new JSONObject(response);
                            Gson gson = new Gson();
                            // Parsing into a JSONObject first means a response that is not a JSON
                            // object is caught as a JSONException before Gson maps it.
                            serieInfo = gson.fromJson(infoSerieJson.toString(), SerieInfo.class);
                        } catch (JSONException err) {
                            Log.d("Error", err.toString());
                            Toast.makeText(SerieDetailsActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                        }
                        // After a parse error serieInfo is still null, so the header is skipped
                        // but the episodes are still requested.
                        if (serieInfo != null)
                            SetUpUI();
                        getEpisode();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        // The chain ends here: no episode request follows, so only the error toast
                        // is shown.
                        loading.setVisibility(View.GONE);
                        Toast.makeText(SerieDetailsActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        mRequestQueue.add(postRequest);
    }

    private void getEpisode() {
        StringRequest episodesRequest = new StringRequest(Request.Method.GET,
                "http://iptv.example:5151/iptv/serie?token=" + Uri.encode(token) + "&action=episodes&serie_id=" + serie.getId(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("response", "      " + response);
                // Cleared first so a repeated response does not append duplicates; if parsing
                // fails midway, the list keeps only the episodes read before the error.
                episodes.clear();
                try {
                    // Parsing the JSON array
                    JSONArray episodesJson = new JSONArray(response);
                    Log.e("test1", "      " + episodesJson.length());
                    for (int i = 0; i < episodesJson.length(); i++) {
                        Gson gson = new Gson();
                        // Each array element is turned back into a JSON string and mapped to an
                        // Episode by Gson.
                        Episode episode = gson.fromJson(episodesJson.get(i).toString(), Episode.class);
                        episodes.add(episode);
                    }
                    // Hands the refilled list to the adapter; the list replaces the spinner only
                    // when the whole array parsed.
                    adapter.Datachange(episodes);

                    recyclerView.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                } catch (JSONException err) {
                    Log.d("Error", err.toString());
                    // On a parse error the spinner is hidden but the list stays hidden.
                    loading.setVisibility(View.GONE);
                    Toast.makeText(SerieDetailsActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                loading.setVisibility(View.GONE);
                Toast.makeText(SerieDetailsActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(episodesRequest);
    }
}
