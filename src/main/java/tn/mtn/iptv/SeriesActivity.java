/*
 * Shows series in a four-column grid with category selection and name search, and opens a details
 * screen for the tapped series. onCreate reads the stored token, sets up the grid, search box and
 * spinners, and calls getCategories. That response fills the category spinner and loads the first
 * category through getSeries. Each getSeries response refills series and makes it the displayed
 * list, while search and its close only work on series already downloaded. One Volley queue
 * carries every request and is stopped in onDestroy.
 */
package tn.mtn.iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import tn.mtn.iptv.Activities.SerieDetailsActivity;
import tn.mtn.iptv.NewObj.Category;
import tn.mtn.iptv.NewObj.Serie;
import tn.mtn.iptv.adapter.RecyclerViewSerieAdapter;

public class SeriesActivity extends AppCompatActivity implements RecyclerViewSerieAdapter.ItemClickListener, AdapterView.OnItemSelectedListener {
    RecyclerView recyclerView;
    ProgressBar loading;
    Spinner spinner1;
    Spinner spinner2;
    ArrayList<String> seriesTypes,seriesLangue;
    RecyclerViewSerieAdapter adapter;
    /**
     * All series of the selected category, cleared and refilled by each getSeries response.
     */
    ArrayList<Serie> series;
    /**
     * The displayed list. It starts as its own empty list and later becomes either the same object
     * as series or a filtered copy from SearchSeries.
     */
    ArrayList<Serie> currentSeries;
    private RequestQueue mRequestQueue;
    /**
     * Categories in the order received. Spinner position i maps to categories index i.
     */
    ArrayList<Category> categories=new ArrayList<Category>();
    String token,code;

    SharedPreferences prefsSeries;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        this.mRequestQueue = Volley.newRequestQueue(this);

        SharedPreferences prefs = getSharedPreferences("LoginTypeMTN", MODE_PRIVATE);
        this.code = prefs.getString("code", "");
        // Empty string when no token is stored. It is sent URL-encoded in every request URL.
        this.token = prefs.getString("token", "");
        prefsSeries = getSharedPreferences("Series",MODE_PRIVATE);
        this.prefsSeries.getString("series","");
        recyclerView = findViewById(R.id.recycler);
        loading = findViewById(R.id.pBar);
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        series = new ArrayList<Serie>();
        currentSeries = new ArrayList<Serie>();
        // Focus changes must not make the grid scroll on its own
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                return false;
            }
        });
        // The adapter starts on the empty currentSeries list; real data arrives only through
        // Datachange calls.
        adapter = new RecyclerViewSerieAdapter(this, currentSeries);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        searchView = findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                SearchSeries(newText);
                // Returning false keeps SearchView's default submit behaviour after filtering.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; only submit does.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search puts the full downloaded list of the current category back on
                // screen.
                currentSeries = series;
                adapter.Datachange(currentSeries);
                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });


        this.spinner1 = findViewById(R.id.spinner1);
        this.spinner2 =  findViewById(R.id.spinner2);
        this.spinner1.setOnItemSelectedListener(this);
        this.spinner2.setOnItemSelectedListener(this);
        // Only categories are requested here; the first series request is made from their
        // response.
        this.getCategories();

    }

    /**
     * Case-insensitive substring search over series, done by upper-casing both the name and s, so
     * "office" matches "The Office". An empty query keeps every series because indexOf("") is 0,
     * and zero matches leave the grid and currentSeries unchanged.
     */
    private void SearchSeries(String s) {
        ArrayList<Serie> serie = new ArrayList<Serie>();
        for (int i =0;i < series.size();i++ ){
            if (series.get(i).getName().toUpperCase().indexOf(s.toUpperCase()) != -1 ){
                serie.add(series.get(i));
            }
        }
        if (serie.size() !=0){
            currentSeries = serie;
            adapter.Datachange(serie);
            recyclerView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);

        Serie item=adapter.getItem(position);
        Intent videoIntent = new Intent(getApplicationContext(), SerieDetailsActivity.class);
        Gson gson = new Gson();
        // The selected series goes to the details screen as Gson JSON under the key "serie".
        videoIntent.putExtra("serie", gson.toJson(item));
        startActivity(videoIntent);

    }



    /**
     * Loads series categories, puts their names into spinner1 and then requests the first
     * category's series. categories is appended to, not reset, and this runs once from onCreate.
     */
    public void getCategories(){
        seriesTypes = new ArrayList<String>();
        StringRequest categoriesRequest = new StringRequest(Request.Method.POST, "http://iptv.example:5151/api/serie?token="+Uri.encode(this.token)+"&action=categories", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Gson maps each element, turned back into a JSON string, onto a Category.
                        Category ca = gson.fromJson(jsonArray.get(i).toString(), Category.class);
                        categories.add(ca);
                        seriesTypes.add(ca.getName());
                    }
                    ArrayAdapter<String> seriesAdapter = new ArrayAdapter<String> (getApplicationContext(), R.layout.color_spinner_layout, seriesTypes);
                    seriesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
                    spinner1.setAdapter(seriesAdapter);
                    // With no categories nothing more is requested and the progress bar stays
                    // visible.
                    if (!categories.isEmpty()) {
                        getSeries(categories.get(0).getId());
                    }
                }
                catch (JSONException e) {
                    Log.d("Error", e.toString());
                    // If parsing fails, spinner1 gets no adapter and the progress bar is hidden.
                    loading.setVisibility(View.GONE);
                    Toast.makeText(SeriesActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                loading.setVisibility(View.GONE);
                Toast.makeText(SeriesActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers the responses on the main thread, which lets the callbacks update views
        // and spinner1 directly.
        this.mRequestQueue.add(categoriesRequest);

    }

    /**
     * Shows the progress bar in place of the grid until the series request completes or fails.
     */
    public void SetListSerieByCategorie(String id){
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        this.getSeries(id);

    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The selected position indexes categories directly, matching the order in which names
        // were added to seriesTypes.
        this.SetListSerieByCategorie(categories.get(i).getId());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatchers so pending requests are not processed once the activity is
        // gone.
        mRequestQueue.stop();
    }

    /**
     * Requests the series of one category with a GET request. The action parameter here is
     * "series", while the categories call uses "categories".
     */
    private void getSeries(String categorie_id) {
        StringRequest streams = new StringRequest(Request.Method.GET, "http://iptv.example:5151/api/serie?token="+Uri.encode(this.token)+"&action=series&category_id="+categorie_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", "      "+response);
                // Clearing first ensures entries of the previously selected category do not stay
                // mixed in.
                series.clear();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.e("test1", "      "+jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Serie serie = new Gson().fromJson(jsonArray.get(i).toString(), Serie.class);
                        series.add(serie);
                    }
                    // Pointing currentSeries at series means a later search scans this category
                    // and closing the search shows it again.
                    currentSeries = series;
                    adapter.Datachange(currentSeries);
                    recyclerView.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                }

                catch (JSONException e) {
                    Log.d("Error", e.toString());
                    // On bad JSON only the progress bar is hidden, so the grid stays hidden and
                    // the toast is the only feedback.
                    loading.setVisibility(View.GONE);
                    Toast.makeText(SeriesActivity.this, "Error Parsing Data", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // Request failures take the same path, with a loading-error message.
                loading.setVisibility(View.GONE);
                Toast.makeText(SeriesActivity.this, "Error Loading Data", Toast.LENGTH_SHORT).show();
            }
        });
        this.mRequestQueue.add(streams);
    }
}
