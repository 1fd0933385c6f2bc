/*
 * Plays one movie or series episode full screen with ExoPlayer. The ismovie extra picks whether a
 * Movie or an Episode is read from its JSON extra, and that item's URL and name drive the player
 * and the title. A Handler runs two delayed jobs: TrafficRunnable rewrites the download-rate label
 * every second, and hideControl fades the header and controls five seconds after it is posted.
 * Touches and key presses remove the pending hide before posting a new one. The player pauses in
 * onPause and resumes in onRestart; onDestroy stops both jobs and releases the player.
 */
package tn.mtn.iptv.Activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.io.IOException;

import tn.mtn.iptv.NewObj.Episode;
import tn.mtn.iptv.NewObj.Movie;
import tn.mtn.iptv.R;

public class StreamingPlayerActivity extends AppCompatActivity implements Player.EventListener, Animation.AnimationListener, View.OnClickListener {

    private static final String TAG = "ExoPlayerActivity";
    private static final String KEY_VIDEO_URI = "URL";
    public static final String MIME_TYPE_SS = "application/vnd.ms-sstr+xml";
    public static final String MIME_TYPE_DASH = "application/dash+xml";
    public static final String MIME_TYPE_HLS = "application/x-mpegURL";
    public static final String MIME_TYPE_VIDEO_MP4 = MimeTypes.VIDEO_MP4;

    private LinearLayout header;
    PlayerControlView playerControlView;
    String videoUri;
    Movie movie;
    Episode episode;
    /**
     * Decides whether movie or episode is filled from the intent and used for the URL and title.
     */
    boolean ismovie;
    private Animation hideMediaControllerAnimation;

    PlayerView videoFullScreenPlayer;
    SimpleExoPlayer player;


    /**
     * Total received bytes at the previous tick; the label shows the difference between ticks as a
     * per-second rate.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;
    TextView debit ;

    /**
     * Reschedules itself every 1000 ms until onDestroy removes it. The count is device-wide from
     * TrafficStats, not limited to this player: a jump from 5,000,000 to 5,250,000 bytes shows
     * about 250 kB/s in green, while 1000 bytes or less turns the label red.
     */
    private final Runnable TrafficRunnable = new Runnable() {
        @Override
        public void run() {
            TextView textView = findViewById(R.id.debit);
            long rx =  (TrafficStats.getTotalRxBytes() - mStartRX);
            if ( rx > 1000 )
                textView.setTextColor(Color.GREEN);
            else
                textView.setTextColor(Color.RED);
            textView.setText(Formatter.formatShortFileSize(getApplicationContext(),rx)+"/s");
            mStartRX = TrafficStats.getTotalRxBytes();
            handler.postDelayed(TrafficRunnable, 1000);
        }
    };

    Handler handler=new Handler();
    TextView Name;
    boolean full=false;
    /**
     * Starting the fade triggers onAnimationStart, which sets both views GONE; hide() also hides
     * the control view through its own API.
     */
    Runnable hideControl = new Runnable() {
        @Override
        public void run() {
            header.startAnimation(hideMediaControllerAnimation);
            playerControlView.hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_streaming_player);
        // Kept for onWindowFocusChanged, which applies the immersive flags to this decor view.
        mDecorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Gson g = new Gson();
        ismovie = getIntent().getBooleanExtra("ismovie", false);

        if (ismovie) {
            movie = g.fromJson(getIntent().getStringExtra("movie"), Movie.class);
        } else {
            episode = g.fromJson(getIntent().getStringExtra("episode"), Episode.class);
        }
        // Baselines taken here, so the first tick one second later measures only the traffic since
        // the screen opened.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();

        handler.postDelayed(TrafficRunnable, 1000);
        header =findViewById(R.id.header);

        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer);
        // Returns false so the touch still reaches PlayerView; a touch while the controls are
        // hidden brings them back and restarts the hide timer.
        videoFullScreenPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!playerControlView.isShown())
                    FullScreen(true);
                return false;
            }
        });

        Name = findViewById(R.id.Name);
        debit=findViewById(R.id.debit);
        if (ismovie) {
            videoUri = movie.getUrl();
            Name.setText(movie.getName());
        } else {
            Log.e("URI    ", episode.getUrl());
            videoUri = episode.getUrl();
            Name.setText(episode.getName());
        }
        hideMediaControllerAnimation = AnimationUtils.loadAnimation(this, R.anim.disapearing);
        hideMediaControllerAnimation.setAnimationListener(this);
        playerControlView = findViewById(R.id.player_control_view);
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(this);
        videoFullScreenPlayer.setPlayer(player);

        playerControlView.setPlayer(player);

        // The MIME type is inferred from the URI path: an .m3u8, .mpd or .ism path selects HLS,
        // DASH or SmoothStreaming, and any other path leaves the format for ExoPlayer to detect.
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(videoUri)
                .setMediaMetadata(new MediaMetadata.Builder().setTitle("Clear HLS: Angel one").build())
                .setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(videoUri))))
                .build();

        player.setMediaItem(mediaItem);
        player.prepare();

        player.play();
        // Starts the first five-second timer that hides the controls.
        hideMediaController();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.videoFullScreenPlayer) {
            // Toggles on the field: FullScreen(false) only re-arms the hide timer, while
            // FullScreen(true) shows the controls.
            FullScreen(!full);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only source errors caused by an HTTP data source get a toast: a bad status code reads
        // "HTTP error" and any other such failure reads "Network error". Other error types are
        // ignored here.
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException cause = error.getSourceException();
            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                HttpDataSource.HttpDataSourceException httpError = (HttpDataSource.HttpDataSourceException) cause;
                DataSpec requestDataSpec = httpError.dataSpec;
                if (httpError instanceof HttpDataSource.InvalidResponseCodeException) {
                    // HTTP error
                    Toast.makeText(this, "HTTP error", Toast.LENGTH_SHORT).show();
                } else {
                    // Network error
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Nulls the field, so the pause and resume helpers do nothing afterwards.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            // Keeps the player prepared at its position, so onRestart can continue playback with
            // setPlayWhenReady(true).
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            // Re-arms the five-second hide after returning to the screen.
            hideMediaController();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        resumePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both runnables are removed, so neither fires against the views of a destroyed activity.
        handler.removeCallbacks(TrafficRunnable);
        handler.removeCallbacks(hideControl);
        releasePlayer();
    }


    private View mDecorView;

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // FullScreencall runs after this on every focus change, whether focus is gained or lost,
        // and its setSystemUiVisibility call replaces these flags with its own set.
        if (hasFocus)
            mDecorView.setSystemUiVisibility(
                    View. SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View. SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View. SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View. SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View. SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        FullScreencall();
    }

    public void FullScreencall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else {
            //for higher api versions.
            View decorView = getWindow().getDecorView();
            // Hides the navigation bar; sticky immersive mode lets a swipe reveal it briefly
            // without clearing the flag.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * The parameter shadows the field, and the field is set to the opposite value. false only
     * re-arms the hide; true shows the header and controls and then re-arms it, so they stay up
     * for five seconds from this call.
     */
    public void FullScreen(boolean full) {
        handler.removeCallbacks(hideControl);
        if (!full) {
            this.full = true;
            hideMediaController();
        }else{
            this.full = false;
            header.setVisibility(View.VISIBLE);
            playerControlView.show();
            hideMediaController();
        }
    }


    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.e("REASON", ""+reason);
    }

    private void hideMediaController() {
       // Posts hideControl five seconds out; callers that need a fresh timer remove the pending
       // one first.
       handler.postDelayed(hideControl, 5000);
    }

    private void showMediaController() {
        header.setVisibility(View.VISIBLE);
        playerControlView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both views as soon as the fade begins, rather than when it ends.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        playerControlView.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("debug", "we are here " + keyCode);
        // Any key restarts the five-second hide timer before the key is handled.
        handler.removeCallbacks(hideControl);
        hideMediaController();
        switch (keyCode) {
            // Back with the controls visible fades them out and is consumed; with the controls
            // hidden it falls through to the default back handling.
            case KeyEvent.KEYCODE_BACK:
                if (playerControlView.isShown()) {
                    header.startAnimation(hideMediaControllerAnimation);
                    playerControlView.startAnimation(hideMediaControllerAnimation);
                    return true;
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Center shows hidden controls and is always reported as handled.
                if (!playerControlView.isShown()) {
                    FullScreen(true);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Splits total seconds into hours, minutes and seconds, showing hours only when nonzero.
     * Example: 3725 gives 1 hour, 62 − 60 = 2 minutes and 5 seconds, so "1:02:05"; 125 gives
     * "02:05".
     */
    public static String durationInSecondsToString(int seconds) {
        String format;
        int hours, minutes;

        hours = seconds / 3600;
        minutes = seconds / 60 - 60 * hours;
        seconds = seconds - (3600 * hours) - (60 * minutes);

        if (hours == 0) {
            format = "%02d:%02d";

            return String.format(format, minutes, seconds);
        }

        format = "%d:%02d:%02d";
        return String.format(format, hours, minutes, seconds);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }
}
