/*
 * Home menu that opens the live TV package pager, the film list or the series list, each as a new
 * activity on top of this one. A single listener, this activity, serves all three buttons and
 * chooses the target by the clicked view's id.
 */
package tn.mtn.iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/** The home screen: live TV, films and series. */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        findViewById(R.id.live).setOnClickListener(this);
        findViewById(R.id.movies).setOnClickListener(this);
        findViewById(R.id.series).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live:
                startActivity(new Intent(getApplicationContext(), SwipeViewActivity.class));
                break;
            case R.id.movies:
                startActivity(new Intent(getApplicationContext(), MoviesActivity.class));
                break;
            case R.id.series:
                startActivity(new Intent(getApplicationContext(), SeriesActivity.class));
                break;
        }
    }
}
