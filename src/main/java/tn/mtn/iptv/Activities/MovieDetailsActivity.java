/*
 * Shows one film passed as a Gson-encoded "movie" extra. It parses the extra into a Movie and
 * fills the name and poster views. The play button hands the same JSON string, flagged "ismovie",
 * on to StreamingPlayerActivity.
 */
package tn.mtn.iptv.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import tn.mtn.iptv.NewObj.Movie;
import tn.mtn.iptv.R;

/** A film's name and poster, and the button that plays it. */
public class MovieDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        // The raw JSON is kept in a final local so the click listener can forward it unchanged,
        // without serializing the Movie again.
        final String json = getIntent().getStringExtra("movie");
        Movie movie = new Gson().fromJson(json, Movie.class);
        ((TextView) findViewById(R.id.name)).setText(movie.getName());
        // The same placeholder drawable shows while the poster loads and also when loading it
        // fails.
        Glide.with(this).load(movie.getIcon()).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).into((ImageView) findViewById(R.id.poster));
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent streamingPlayerActivity = new Intent(getApplicationContext(), StreamingPlayerActivity.class);
                streamingPlayerActivity.putExtra("ismovie", true);
                streamingPlayerActivity.putExtra("movie", json);
                startActivity(streamingPlayerActivity);
            }
        });
    }
}
