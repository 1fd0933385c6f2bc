/*
 * Plays the live channels of one category in a full-screen ExoPlayer and adds a side drawer with
 * the channel list, a timed channel banner, an EPG panel, name search and favourites kept in a
 * local database. onCreate reads the saved token from shared preferences and the category id from
 * the intent. Id "0" loads the favourites from the database, and any other id fetches the
 * category's channels over HTTP through a Volley queue. Every channel switch goes through setUp,
 * which plays the shared videoUri and requests the EPG of the channel at currentPosition. Touch,
 * list clicks and remote keys all move currentPosition (the channel playing) and choosePosition
 * (the row highlighted in the drawer) over the channels list.
 */
package tn.mtn.iptv;

import static android.text.Html.FROM_HTML_MODE_COMPACT;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tn.mtn.iptv.NewObj.Channel;
import tn.mtn.iptv.NewObj.EPG;
import tn.mtn.iptv.SQLite.DataBase;
import tn.mtn.iptv.adapter.ChaineAdapterList;
import tn.mtn.iptv.utility.Utils;

/**
 * Implements Player.EventListener, but onCreate attaches an inner PlayerEventListener instance to
 * the player rather than this activity.
 */
public class LiveChannelActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Player.EventListener {
    private NavigationView navigationView;
    /**
     * channels is the list that is shown and indexed by both positions, and search may replace it
     * with a filtered subset. allchaines keeps every loaded channel so that closing the search can
     * restore the full list.
     */
    List<Channel> channels, allchaines;
    List<EPG> EPGs;
    /**
     * In-memory mirror of the favourites table. Every toggle changes this list and the database
     * together, and ExistChaine and getPositionFavories search it by channel id.
     */
    ArrayList<Channel> Favories;
    LinearLayout epg_layout;

    TextView ch_name, titleListChannel, ch_nbr, epg, epg_detail, debit, day, month, daynbr;
    LinearLayout detail;

    CircleImageView ch_image;

    private DrawerLayout drawerLayout;
    /**
     * Stream URL for the next setUp call, so it must be assigned before setUp runs.
     */
    String videoUri;
    String token, id_cat, code;
    DataBase dataBase;

    @BindView(R.id.videoFullScreenPlayer)
    PlayerView videoFullScreenPlayer;
    SimpleExoPlayer player;
    private static final String TAG = "ExoPlayerActivity";
    public static final String MIME_TYPE_VIDEO_MP4 = "video/mp4";
    public static final String MIME_TYPE_SS = "application/vnd.ms-sstr+xml";
    public static final String MIME_TYPE_DASH = "application/dash+xml";
    public static final String MIME_TYPE_HLS = "application/x-mpegURL";

    private RequestQueue mRequestQueue;
    private static final String KEY_VIDEO_URI = "URL";
    ChaineAdapterList adapter;
    String cat_name;
    ListView list;
    /**
     * Total received bytes at the previous traffic tick. Subtracting it from the current total
     * gives the bytes received in the last second.
     */
    private long mStartRX = 0;
    private long mStartTX = 0;
    /**
     * currentPosition is the index of the channel playing, and choosePosition is the index
     * highlighted in the open drawer. They differ only while the user moves the highlight with the
     * D-pad and has not confirmed it.
     */
    int currentPosition = 0;
    int choosePosition = 0;
    SearchView search;
    ImageButton searchbtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ButterKnife.bind(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mRequestQueue = Volley.newRequestQueue(this);
        dataBase = new DataBase(getApplicationContext());
        SharedPreferences sharedPrefs = getSharedPreferences("LoginTypeMTN", MODE_PRIVATE);
        channels = new ArrayList<>();
        allchaines = new ArrayList<>();
        code = sharedPrefs.getString("code", "");
        token = sharedPrefs.getString("token", "");
        // Category id "0" selects the favourites list instead of a server category, and later code
        // tests for "0" to block favourite toggling there.
        id_cat = getIntent().getStringExtra("id_cat");
        cat_name = getIntent().getStringExtra("cat_name");
        Log.e("PACKAGE NAME", "" + cat_name);
        Log.e("PACKAGE ID", "" + id_cat);
        if (id_cat.equals("0")) {
            channels = dataBase.GetFavories();
            allchaines.addAll(channels);
            Log.e("LENGTH === ", "  " + channels.size());
            // In this branch Favories and channels refer to the same list object, and allchaines
            // holds a separate copy of its entries.
            Favories = (ArrayList<Channel>) channels;
            // With no favourites the dialog finishes the activity, and the early return skips
            // binding the views, the traffic meter and the player.
            if (channels.size() == 0) {
                final AlertDialog dialog = new AlertDialog.Builder(LiveChannelActivity.this).create();
                dialog.setCancelable(false);
                dialog.setTitle("Favorites");
                dialog.setMessage("No favorites channels");
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.dismiss();
                        LiveChannelActivity.this.finish();
                    }
                });
                dialog.show();
                return;
            }
        } else
            Favories = dataBase.GetFavories();
        search = findViewById(R.id.search);
        searchbtn = findViewById(R.id.searchButton);
        // Hides the title and expands the SearchView with focus, the same steps the green key
        // performs.
        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchbtn.setVisibility(View.GONE);
                titleListChannel.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                search.setFocusable(true);
                search.setIconified(false);
                search.requestFocusFromTouch();
                search.requestFocus();
            }
        });

        // Only a submitted query filters the list. Typing returns false and changes nothing.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SearchChannels(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Closing the search puts back every loaded channel, resets both positions to 0 and starts
        // the first channel.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchbtn.setVisibility(View.VISIBLE);
                titleListChannel.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
                channels = allchaines;
                adapter.Datachange(channels);
                adapter.Datachange(0);
                list.setSelection(0);
                choosePosition = currentPosition = 0;
                list.smoothScrollToPosition(0);
                videoUri = channels.get(0).getUrl();
                setUp();
                return false;
            }
        });
        // Baseline for the traffic meter, whose first update runs one second later.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        handler.postDelayed(TrafficRunnable, 1000);

        day = findViewById(R.id.day);
        month = findViewById(R.id.month);
        daynbr = findViewById(R.id.daynbr);
        epg_detail = findViewById(R.id.ch_epg);
        // Date header with English day and month names and a two-digit day number. For example,
        // the 5th shows as "05".
        DateFormat dateFormatday = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        DateFormat dateFormatmonth = new SimpleDateFormat("MMM", Locale.ENGLISH);
        Date date = new Date();
        String name_day = dateFormatday.format(date);
        String name_month = dateFormatmonth.format(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        DecimalFormat formatter = new DecimalFormat("00");

        daynbr.setText(formatter.format(cal.get(Calendar.DAY_OF_MONTH)));
        day.setText(name_day);
        month.setText(name_month);


        detail = findViewById(R.id.detail);
        ch_nbr = findViewById(R.id.ch_nbr);
        ch_name = findViewById(R.id.ch_name);
        ch_image = findViewById(R.id.ch_image);
        epg_layout = findViewById(R.id.epg_layout);
        epg = findViewById(R.id.epg);
        titleListChannel = findViewById(R.id.navTitleTV);
        titleListChannel.setText(cat_name);

        list = findViewById(R.id.listChaines);
        // The adapter starts with the channels list object, so whenever channels is reassigned the
        // new list must be handed over through Datachange(list).
        adapter = new ChaineAdapterList(channels, getApplicationContext(), 0, Favories);
        drawerLayout = findViewById(R.id.activity_main_drawer_layout);
        // The channel banner is hidden while the drawer is open and shown again for the playing
        // channel when the drawer closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                detail.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                ShowDetails();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // A long press offers the EPG panel, a favourite toggle and Cancel. The toggle button is
        // added only outside the favourites category.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                final AlertDialog dialog1 = new AlertDialog.Builder(LiveChannelActivity.this).create();
                dialog1.setCancelable(false);
                dialog1.setTitle("Shouse");
                dialog1.setMessage("Shouse Option");
                dialog1.setButton(DialogInterface.BUTTON_NEUTRAL, "EPG", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OpenEPG();
                    }
                });
                if (!id_cat.equals("0"))
                    dialog1.setButton(DialogInterface.BUTTON_POSITIVE, "Set Favories", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The toggle is decided by id. The entry is removed from both the
                            // in-memory list and the database, or added to both, so the two stay
                            // in step.
                            if (ExistChaine(position)) {
                                Toast.makeText(getApplicationContext(), "Remove from Favories", Toast.LENGTH_SHORT).show();
                                // getPositionFavories gives the index of the matching favourite,
                                // and remove(int) then drops it by index.
                                Favories.remove(getPositionFavories(channels.get(position)));
                                dataBase.RemoveFavorie(channels.get(position));
                            } else {
                                Toast.makeText(getApplicationContext(), "Add to Favories", Toast.LENGTH_SHORT).show();
                                Favories.add(channels.get(position));
                                dataBase.AddtoFavorie(channels.get(position));
                            }
                            adapter.notifyDataSetChanged();
                            adapter.Datachange();
                        }
                    });
                dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                dialog1.show();
                return false;
            }
        });
        // Tapping the playing row closes the drawer. Tapping another row plays it and moves both
        // positions there, so D-pad navigation continues from the same row.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                if (currentPosition == position) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    currentPosition = position;
                    choosePosition = position;
                    Channel channel = channels.get(position);
                    Log.e("== " + view.findViewById(R.id.fav).getTag(), "====== " + position);
                    videoUri = channel.getUrl();
                    Log.e("CODEE   === ", "" + videoUri);
                    setUp();
                    adapter.Datachange(currentPosition);
                }
            }
        });
        list.setItemsCanFocus(true);

        // The player is created once and reused; setUp only swaps its media item on each channel
        // change.
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(new PlayerEventListener());
        videoFullScreenPlayer.setPlayer(player);
        // When the EPG panel is showing, a touch only hides it and is not consumed. Otherwise each
        // touch opens or closes the drawer.
        videoFullScreenPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (epg_layout.isShown()) {
                    HideEPG();
                    return false;
                }
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawer(GravityCompat.START);
                else
                    drawerLayout.openDrawer(GravityCompat.START);
                return true;
            }
        });


        list.setAdapter(adapter);
        // Favourites are already local, so the first one plays right away. Other categories start
        // playing from the response callback in getLiveChannels.
        if (id_cat.equals("0")) {
            videoUri = channels.get(0).getUrl();
            setUp();
            adapter.notifyDataSetChanged();
            adapter.Datachange(currentPosition);
            drawerLayout.openDrawer(GravityCompat.START);
            list.setSelection(0);
        } else
            getLiveChannels();
    }

    /**
     * Sends a GET with the URL-encoded token and category id and expects a JSON array of channel
     * objects. Each element is mapped by Gson and appended to both channels and allchaines. A
     * non-empty result opens the drawer and plays the first channel. An empty array shows a dialog
     * that finishes the activity. A parse or network failure only shows a toast and leaves the
     * list empty.
     */
    private void getLiveChannels() {

        String url = "http://iptv.example:5151/tv/live?token=" + Uri.encode(token) + "&action=streams&category_id=" + id_cat;
        Log.e("URL", "streams category_id=" + id_cat);
        StringRequest jsArrayRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", "      " + response);

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("test1", "      " + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is turned back into JSON text so Gson can map its
                        // fields onto Channel.
                        Channel c = new Gson().fromJson(jsonArray.get(i).toString(), Channel.class);
                        channels.add(c);
                        allchaines.add(c);
                    }
                    if (channels.size() != 0) {
                        adapter.notifyDataSetChanged();
                        adapter.Datachange(0);
                        drawerLayout.openDrawer(GravityCompat.START);
                        videoUri = channels.get(0).getUrl();
                        setUp();
                        list.setSelection(0);
                    } else {
                        final AlertDialog dialog = new AlertDialog.Builder(LiveChannelActivity.this).create();
                        dialog.setCancelable(false);
                        dialog.setTitle("Channels");
                        dialog.setMessage("No channels");
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                dialog1.dismiss();
                                LiveChannelActivity.this.finish();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    Log.d("Error", e.toString());
                    Toast.makeText(LiveChannelActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                Toast.makeText(LiveChannelActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
            }
        });


        mRequestQueue.add(jsArrayRequest);
    }

    /**
     * Linear scan comparing the id of channels[position] with each favourite's id. It returns
     * false for a null or empty favourites list. For example, channel id "7" is found if any
     * favourite has id "7".
     */
    public boolean ExistChaine(int position) {

        if (Favories == null || Favories.size() == 0)
            return false;
        for (int i = 0; i < Favories.size(); i++) {
            if (channels.get(position).getId().equals(Favories.get(i).getId()))
                return true;
        }
        return false;
    }

    /**
     * The MediaItem always uses the MP4 MIME constant and the same metadata title. setMediaItem
     * replaces whatever was playing, then prepare and play start the new stream.
     */
    private void setUp() {

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(videoUri)
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle("Clear HLS: Angel one")
                        .build())
                .setMimeType(MIME_TYPE_VIDEO_MP4)
                .build();
        // GetEPG reads channels[currentPosition], so callers must update currentPosition before
        // calling setUp.
        GetEPG();
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    /**
     * The drawer closes first, then the EPG panel hides, and only when neither is open does the
     * default back action run. This is the same order the BACK key uses in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else if (epg_layout.isShown()) {
            HideEPG();
        } else
            super.onBackPressed();
    }

    /**
     * Every menu item just closes the drawer and is reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        item.getItemId();
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void configureNavigationView() {
        navigationView = findViewById(R.id.activity_main_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Clears the old summary and requests the EPG of the channel at currentPosition. The request
     * is asynchronous, so the list stored in EPGs is still empty when this returns and fills only
     * when the response arrives.
     */
    private void GetEPG() {
        epg.setText("");
        EPGs = new ArrayList<>();
        String url = "http://iptv.example:5151/tv/live?token=" + Uri.encode(token) + "&action=epg&channel_id=" + channels.get(currentPosition).getId();
        EPGs = fetchJsonEPGCode(url);


    }

    /**
     * Closes the drawer so the panel is visible. The panel shows whatever the last GetEPG response
     * wrote into it.
     */
    private void OpenEPG() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        epg_layout.setVisibility(View.VISIBLE);
        EPGs = new ArrayList<>();
    }

    private void HideEPG() {
        epg_layout.setVisibility(View.GONE);
    }

    /**
     * Setting the field to null makes the pause and resume helpers skip the released player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Clearing playWhenReady keeps the prepared media, so resumePlayer continues the same stream
     * without preparing it again.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayer();
    }

    /**
     * onResume also runs after a restart, so the player is resumed twice. Setting playWhenReady to
     * true a second time has no further effect.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        resumePlayer();
    }

    /**
     * Releases the player, removes every pending traffic tick and banner hide from the handler,
     * and stops the Volley queue's dispatchers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
        mRequestQueue.stop();
    }

    /**
     * Logs the cause for the renderer, source and unexpected error types. Any other type falls
     * through the switch without logging.
     */
    @Override
    public void onPlayerError(@NonNull ExoPlaybackException error) {
        switch (error.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                Log.e(TAG, "TYPE_RENDERER: " + error.getRendererException().getMessage());
                break;

            case ExoPlaybackException.TYPE_SOURCE:
                Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                break;

            case ExoPlaybackException.TYPE_UNEXPECTED:
                Log.e(TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                break;
        }
    }

    /**
     * Queues a GET for the EPG and returns the list at once, before it is filled. The response
     * callback parses a JSON array of EPG entries with Gson and writes the results into both the
     * epg text and the epg_detail panel.
     */
    private List<EPG> fetchJsonEPGCode(String url) {
        List<EPG> EPGS = new ArrayList<>();
        StringRequest jsArrayRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String epgHtml = "";
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("LENGTH  ", "" + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        EPG epg = new Gson().fromJson(jobj.toString(), EPG.class);
                        EPGS.add(epg);
                    }
                    // An empty array puts a "no EPG" message in both the summary and the detail
                    // panel.
                    if (EPGS.size() == 0) {
                        epg.setText("NO EPG");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            epg_detail.setText(Html.fromHtml("No epg", FROM_HTML_MODE_COMPACT));
                        } else {
                            epg_detail.setText(Html.fromHtml("no epg"));
                        }
                    } else {
                        // Start and end are numeric strings, which are parsed as long and
                        // formatted by Utils.getDateCurrentTimeZone. Each entry adds a multi-line
                        // block to the summary and one line to the HTML panel.
                        for (int i = 0; i < EPGS.size(); i++) {
                            epg.append("epg Title   :" + EPGS.get(i).getTitle()
                                    + "\nStart       :" + Utils.getDateCurrentTimeZone(Long.parseLong(EPGS.get(i).getStart()))
                                    + "\nEND         :" + Utils.getDateCurrentTimeZone(Long.parseLong(EPGS.get(i).getEnd()))
                                    + "\nDescription :\n" + EPGS.get(i).getDescription()
                                    + "\n\n");
                            // Each line shows the time range in yellow followed by the title, with
                            // <br> separating the entries.
                            epgHtml += " <font color='yellow'>" + Utils.getDateCurrentTimeZone(Long.parseLong(EPGS.get(i).getStart())) + " - " + Utils.getDateCurrentTimeZone(Long.parseLong(EPGS.get(i).getEnd())) + "</font>    :   " + EPGS.get(i).getTitle() + "</font><br>";
                        }
                        // The two-argument Html.fromHtml exists from API 24 (N) onwards. Older
                        // devices use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            epg_detail.setText(Html.fromHtml(epgHtml, FROM_HTML_MODE_COMPACT));
                        } else {
                            epg_detail.setText(Html.fromHtml(epgHtml));
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LiveChannelActivity.this, "Error Parsing Data",
                            Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage() + error.getLocalizedMessage());
                Toast.makeText(LiveChannelActivity.this, "Error Loading Data",
                        Toast.LENGTH_SHORT).show();
            }
        });

        mRequestQueue.add(jsArrayRequest);
        return EPGS;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("debug", "we are here CODE " + keyCode);

        switch (keyCode) {
            // With the drawer open, centre plays the highlighted row if it differs from the
            // playing one and otherwise closes the drawer. With the drawer closed, centre opens
            // it.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (epg_layout.isShown())
                        HideEPG();
                    if (choosePosition != currentPosition) {
                        currentPosition = choosePosition;
                        videoUri = channels.get(choosePosition).getUrl();
                        setUp();
                        adapter.Datachange(currentPosition);
                    } else
                        drawerLayout.closeDrawer(GravityCompat.START);

                } else
                    drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // In the open drawer the selection moves down the list, otherwise the previous channel plays
                if (epg_layout.isShown())
                    return super.onKeyDown(keyCode, event);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    // The highlight stops at the last row. For example, with 10 channels and
                    // choosePosition 9 nothing changes. Datachange(currentPosition) keeps the
                    // playing row marked while only the highlight moves.
                    if (choosePosition < channels.size() - 1) {
                        choosePosition++;
                        list.setSelection(choosePosition);
                        adapter.Datachange(currentPosition);
                    }
                } else if ((currentPosition > 0)) {
                    // With the drawer closed, the channel above plays and the banner shows. It
                    // stops at index 0 because the guard requires currentPosition > 0.
                    choosePosition = currentPosition = currentPosition - 1;
                    videoUri = channels.get(currentPosition).getUrl();
                    setUp();
                    list.setSelection(currentPosition);
                    adapter.Datachange(currentPosition);
                    ShowDetails();

                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // In the open drawer the selection moves up the list, otherwise the next channel plays
                if (epg_layout.isShown())
                    return super.onKeyDown(keyCode, event);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    // The highlight stops at row 0.
                    if (choosePosition > 0) {
                        choosePosition--;
                        list.setSelection(choosePosition);
                        adapter.Datachange(currentPosition);
                    }
                } else if (currentPosition < channels.size() - 1) {
                    // Moves to the next index and stops at the last channel. For example, with 10
                    // channels, index 9 does not advance.
                    choosePosition = currentPosition = currentPosition + 1;
                    videoUri = channels.get(currentPosition).getUrl();
                    setUp();
                    list.setSelection(currentPosition);
                    adapter.Datachange(currentPosition);
                    ShowDetails();
                }
                return true;
            // The blue key and the guide key both toggle the EPG panel.
            case KeyEvent.KEYCODE_PROG_BLUE:
            case KeyEvent.KEYCODE_GUIDE:
                if (epg_layout.isShown())
                    HideEPG();
                else
                    OpenEPG();
                return true;
            // Handles BACK in the same order as onBackPressed, but the last step calls finish()
            // directly.
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawer(GravityCompat.START);
                else if (epg_layout.isShown())
                    HideEPG();
                else {
                    Log.e("This IS", "       Finish");

                    finish();
                }
                return true;
            // The green key toggles the search field and opens the drawer first if needed.
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (!search.isShown() && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                if (!search.isShown()) {
                    searchbtn.setVisibility(View.GONE);
                    titleListChannel.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                    search.setFocusable(true);
                    search.setIconified(false);
                    search.requestFocusFromTouch();
                    search.requestFocus();
                } else {
                    searchbtn.setVisibility(View.VISIBLE);
                    titleListChannel.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                    // The full list is restored only when the last search found nothing. For
                    // example, if "news" matched 3 channels, closing the search keeps those 3. If
                    // it matched 0, all channels return and the first one plays.
                    if (channels.size() == 0) {
                        channels = allchaines;
                        adapter.Datachange(channels);
                        choosePosition = currentPosition = 0;
                        adapter.Datachange(0);
                        list.setSelection(0);
                        list.smoothScrollToPosition(0);
                        videoUri = channels.get(0).getUrl();
                        setUp();
                    }
                }
                return true;
            // With the drawer open, the red key toggles the highlighted channel as a favourite. It
            // does nothing in the favourites category or when the list is empty.
            case KeyEvent.KEYCODE_PROG_RED:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    Log.e("clicked button", "HERE RED");
                    if (!id_cat.equals("0") && channels.size() != 0) {
                        if (ExistChaine(choosePosition)) {
                            Log.e("EXIST   ", "" + ExistChaine(choosePosition) + "   " + choosePosition);
                            Toast.makeText(getApplicationContext(), "Remove from Favories", Toast.LENGTH_SHORT).show();
                            Favories.remove(getPositionFavories(channels.get(choosePosition)));
                            dataBase.RemoveFavorie(channels.get(choosePosition));
                        } else {
                            Log.e("NOT EXIST   ", "" + ExistChaine(choosePosition) + "   " + choosePosition);

                            Toast.makeText(getApplicationContext(), "Add to Favories", Toast.LENGTH_SHORT).show();
                            Favories.add(channels.get(choosePosition));
                            dataBase.AddtoFavorie(channels.get(choosePosition));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the index of the first favourite whose id matches, or 0 when none match. Every
     * caller first confirms a match with ExistChaine on the same channel.
     */
    public int getPositionFavories(Channel chaine) {
        for (int i = 0; i < Favories.size(); i++) {
            if (Favories.get(i).getId().equals(chaine.getId()))
                return i;
        }
        return 0;
    }

    /**
     * A long press of the centre key is caught here, before onKeyDown sees it, and toggles the
     * highlighted channel's favourite state. Short presses and all other keys pass on to the
     * default dispatch and reach onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "Down time is" + event.getDownTime() + "with action:" +
                    event.getAction() + "with repeat count" + event.getRepeatCount() + "with long press" + event.isLongPress());
            if (action == KeyEvent.ACTION_DOWN)
                if (event.isLongPress()) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        // In the favourites category, or with an empty list, the long press is
                        // still consumed but changes nothing.
                        if (id_cat.equals("0") || channels.size() == 0)
                            return true;
                        if (ExistChaine(choosePosition)) {
                            Favories.remove(getPositionFavories(channels.get(choosePosition)));
                            dataBase.RemoveFavorie(channels.get(choosePosition));
                        } else {
                            Favories.add(channels.get(choosePosition));
                            dataBase.AddtoFavorie(channels.get(choosePosition));
                        }
                        adapter.notifyDataSetChanged();
                        adapter.Datachange();
                    } else
                        return super.dispatchKeyEvent(event);
                    return true;
                }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs once a second. It shows the device-wide bytes received since the previous tick as a
     * per-second rate, then resets the baseline and posts itself again until onDestroy clears the
     * handler.
     */
    private final Runnable TrafficRunnable = new Runnable() {
        public void run() {
            TextView debit = findViewById(R.id.debit);
            long value = TrafficStats.getTotalRxBytes() - mStartRX;
            // More than 1000 bytes in the last second shows the rate in green, for example 1500. A
            // value such as 800 shows in red.
            if (value > 1000)
                debit.setTextColor(Color.GREEN);
            else
                debit.setTextColor(Color.RED);
            debit.setText(Formatter.formatShortFileSize(getApplicationContext(), value) + "/s");
            mStartRX = TrafficStats.getTotalRxBytes();
            handler.postDelayed(TrafficRunnable, 1000);
        }

    };
    // Handler
    final Handler handler = new Handler();

    /**
     * Fills the banner with the 1-based channel number, name and icon for currentPosition. It does
     * nothing when the list is empty. For example, index 4 shows as "5".
     */
    public void ShowDetails() {
        if (channels.size() == 0)
            return;
        ch_nbr.setText("" + (currentPosition + 1));
        // Cancels any pending hide so that the 5-second timer restarts from this call.
        handler.removeCallbacks(hideDetails);
        ch_name.setText(channels.get(currentPosition).getName());
        // Glide loads the icon on API levels above M, and Picasso loads it on M and below. Both
        // libraries use the same placeholder for loading and for errors.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Glide.with(getApplicationContext())
                    .load(channels.get(currentPosition).getIcon())
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .into(ch_image);
        } else {
            Picasso.get().load(channels.get(currentPosition).getIcon())
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(ch_image);
        }
        detail.setVisibility(View.VISIBLE);

        // Hide the channel's details
        handler.postDelayed(hideDetails, 5000);
    }

    /**
     * Posted by ShowDetails and removed again whenever the banner is refreshed before the delay
     * ends.
     */
    public Runnable hideDetails = new Runnable() {
        @Override
        public void run() {
            detail.setVisibility(View.GONE);
        }
    };

    /**
     * These four player callbacks are deliberately left empty.
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }


    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Matches names case-insensitively by substring against the current channels list, so repeated
     * searches narrow the previous result. For example, "sport" matches "Sports 1" because "SPORTS
     * 1" contains "SPORT" at index 0.
     */
    private void SearchChannels(String query) {
        ArrayList<Channel> searchresult = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            String name = channels.get(i).getName().toUpperCase();
            int isExist = name.indexOf(query.toUpperCase());
            if (isExist != -1)
                searchresult.add(channels.get(i));
        }
        // The result replaces the shown list and resets both positions to 0. When nothing matches,
        // the list is left empty and the current stream keeps playing.
        channels = searchresult;
        adapter.Datachange(channels);
        choosePosition = currentPosition = 0;
        if (channels.size() != 0) {
            adapter.Datachange(0);
            list.setSelection(0);
            list.smoothScrollToPosition(0);
            videoUri = channels.get(0).getUrl();
            setUp();
        }

    }

    /**
     * The listener that onCreate attaches to the player. It logs each error by type and shows a
     * toast.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerError(@NonNull ExoPlaybackException error) {
            switch (error.type) {
                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e("TAG", "TYPE_RENDERER: " + error.getRendererException().getMessage());
                    break;

                case ExoPlaybackException.TYPE_SOURCE:
                    Log.e("TAG", "TYPE_SOURCE: " + error.getSourceException().getMessage());
                    break;

                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e("TAG", "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                    break;
            }
            // The toast appears for every error type, including types the switch above does not
            // log.
            Toast.makeText(LiveChannelActivity.this, "Error URL",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }
    }

}
