/*
 * PosterAdapter for films, taking each cell's label and image URL straight from the Movie's name
 * and icon.
 */
package tn.mtn.iptv.adapter;

import android.content.Context;

import java.util.List;

import tn.mtn.iptv.NewObj.Movie;

public class RecyclerViewFilmAdapter extends PosterAdapter<Movie> {
    public RecyclerViewFilmAdapter(Context context, List<Movie> movies) {
        super(context, movies);
    }

    @Override
    String getName(Movie movie) {
        return movie.getName();
    }

    @Override
    String getPoster(Movie movie) {
        return movie.getIcon();
    }
}
