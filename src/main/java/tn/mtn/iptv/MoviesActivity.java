/*
 * Shows a four-column grid of movies that can be filtered by category and searched by name, and
 * opens a details screen for the tapped movie. onCreate reads the saved token, sets up the search
 * box, spinners and grid, then calls getCategories. That response fills the category spinner and
 * calls getMovies for the first category, whose response refills the movies list and hands it to
 * the adapter. Picking another category goes through SetListMoviesByCategorie to getMovies again,
 * while search and its close only filter or restore the list already downloaded. All network calls
 * share one Volley queue, which is stopped in onDestroy.
 */
package tn.mtn.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tn.mtn.iptv.Activities.MovieDetailsActivity;
import tn.mtn.iptv.NewObj.Category;
import tn.mtn.iptv.NewObj.Movie;
import tn.mtn.iptv.SQLite.DataBase;
import tn.mtn.iptv.adapter.RecyclerViewFilmAdapter;

public class MoviesActivity extends AppCompatActivity implements RecyclerViewFilmAdapter.ItemClickListener, AdapterView.OnItemSelectedListener{
    RecyclerView recyclerView;
    ProgressBar loading;
    Spinner spinner1;
    Spinner spinner2;
    ArrayList<String> moviesTypes;
    RecyclerViewFilmAdapter adapter;
    /**
     * Full list for the selected category. It is the same object given to the adapter in onCreate,
     * and it is cleared and refilled on every getMovies response.
     */
    ArrayList<Movie> movies;
    /**
     * What the grid currently shows: either the same list object as movies or a filtered copy
     * built by SearchMovie.
     */
    ArrayList<Movie> currentMovies;
    private boolean noData = false;
    private RequestQueue mRequestQueue;
    /**
     * Categories in server order. Position i here matches position i of moviesTypes, and so of the
     * spinner, which onItemSelected relies on.
     */
    ArrayList<Category> categories=new ArrayList<Category>();
    String token,code;
    DataBase dataBase;
    String dataMovies;
    SharedPreferences prefsMovies;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        this.mRequestQueue = Volley.newRequestQueue(this);
        SharedPreferences prefs = getSharedPreferences("LoginTypeMTN", MODE_PRIVATE);
        this.code = prefs.getString("code", "");
        // The token defaults to an empty string when no login was stored, and it is sent
        // URL-encoded with every request.
        this.token = prefs.getString("token", "");
        dataBase = new DataBase(getApplicationContext());
        prefsMovies = getSharedPreferences("Movies",MODE_PRIVATE);
        this.dataMovies = prefsMovies.getString("movies","");
        searchView = findViewById(R.id.search);

        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        searchIcon.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                SearchMovie(newText);
                // Returning false leaves SearchView's default submit handling in place after the
                // filter has been applied.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens only on submit, not while typing.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full category list. The adapter is assigned
                // later in onCreate, which has finished before the user can close the search.
                currentMovies = movies;
                adapter.Datachange(currentMovies);
                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });
        recyclerView = findViewById(R.id.recycler);
        loading = findViewById(R.id.pBar);
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        this.spinner1 = findViewById(R.id.spinner1);
        this.spinner2 =  findViewById(R.id.spinner2);
        this.spinner1.setOnItemSelectedListener(this);
        this.spinner2.setOnItemSelectedListener(this);
        // Focus changes must not make the grid scroll on its own
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                return false;
            }
        });
        // The adapter receives this very list, so getMovies can clear and refill it in place.
        movies = new ArrayList<Movie>() ;
        adapter = new RecyclerViewFilmAdapter(this, movies);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        ArrayAdapter<CharSequence> moviesAdapter = ArrayAdapter.createFromResource(this, R.array.travelreasons, R.layout.color_spinner_layout);
        Log.e("ENCOUR", "RECYCLER");
        moviesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        // Only the categories request is started here; the movies request follows from its
        // response.
        this.getCategories();
    }


    /**
     * Keeps movies whose name contains s, ignoring case by upper-casing both, so "man" matches
     * "Batman". An empty query matches every name, since indexOf of an empty string returns 0.
     * When nothing matches, the grid and currentMovies are left as they were.
     */
    private void SearchMovie(String s) {
        ArrayList<Movie> movie = new ArrayList<Movie>();
        for (int i =0;i < movies.size();i++ ){
            if (movies.get(i).getName().toUpperCase().indexOf(s.toUpperCase()) != -1 ){
                movie.add(movies.get(i));
            }
        }
        if (movie.size() !=0){
            currentMovies = movie;
            adapter.Datachange(movie);
            recyclerView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);

        Movie item=adapter.getItem(position);
        Intent videoIntent = new Intent(getApplicationContext(), MovieDetailsActivity.class);
        Gson gson = new Gson();
        // The movie is passed to the details screen as a Gson JSON string under the key "movie".
        videoIntent.putExtra("movie", gson.toJson(item));
        startActivity(videoIntent);

    }






    /**
     * Downloads the movie categories, fills spinner1 with their names and then loads the first
     * category's movies. It is called once from onCreate; categories is not cleared here, so each
     * call appends to it.
     */
    public void getCategories(){
        moviesTypes = new ArrayList<String>();
        StringRequest categoriesRequest = new StringRequest(Request.Method.POST, "http://iptv.example:5151/api/movie?token="+Uri.encode(this.token)+"&action=categories", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is turned back into a string and mapped onto a
                        // Category by Gson.
                        Category ca = gson.fromJson(jsonArray.get(i).toString(), Category.class);
                        categories.add(ca);
                        moviesTypes.add(ca.getName());
                    }
                    ArrayAdapter<String> moviesAdapter = new ArrayAdapter<String> (getApplicationContext(), R.layout.color_spinner_layout, moviesTypes);
                    moviesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
                    spinner1.setAdapter(moviesAdapter);
                    // An empty category array loads no movies and leaves the progress bar showing.
                    if (!categories.isEmpty()) {
                        getMovies(categories.get(0).getId());
                    }
                }
                catch (JSONException e) {
                    // If parsing fails before setAdapter, spinner1 stays without entries and only
                    // the progress bar is hidden.
                    Log.d("Error", e.toString());
                    loading.setVisibility(View.GONE);
                    Toast.makeText(MoviesActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                loading.setVisibility(View.GONE);
                Toast.makeText(MoviesActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        this.mRequestQueue.add(categoriesRequest);

    }

    /**
     * Hides the grid and shows the progress bar until the response or error from getMovies
     * switches them back.
     */
    public void SetListMoviesByCategorie(String id){
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        this.getMovies(id);

    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the spinner position and is used directly as an index into categories; both
        // spinners report here.
        this.SetListMoviesByCategorie(categories.get(i).getId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is destroyed.
        mRequestQueue.stop();
    }

    /**
     * Fetches the movies of one category with a GET request and, on success, makes them both the
     * full list and the displayed list.
     */
    private void getMovies(String categorie_id) {
        StringRequest streams = new StringRequest(Request.Method.GET, "http://iptv.example:5151/api/movie?token="+Uri.encode(this.token)+"&action=streams&category_id="+categorie_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", "      "+response);
                // Emptying the list first keeps a category switch from mixing old and new entries
                // in the shared list.
                movies.clear();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("test1", "      "+jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Movie movie = new Gson().fromJson(jsonArray.get(i).toString(), Movie.class);
                        movies.add(movie);
                    }
                    // currentMovies becomes the same object as movies, so a later search filters
                    // the newly loaded category and closing the search shows it again.
                    currentMovies = movies;
                    adapter.Datachange(currentMovies);
                    recyclerView.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    // Scrolls back to the first item, because the same grid is reused across
                    // categories.
                    recyclerView.scrollToPosition(0);
                }

                catch (JSONException e) {
                    Log.d("Error", e.toString());
                    // A parse error hides the progress bar but leaves the grid hidden, so the
                    // toast is the only feedback.
                    loading.setVisibility(View.GONE);
                    Toast.makeText(MoviesActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // Network or HTTP failures are handled the same way, with a different message.
                loading.setVisibility(View.GONE);
                Toast.makeText(MoviesActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
            }
        });
        this.mRequestQueue.add(streams);
    }
}
