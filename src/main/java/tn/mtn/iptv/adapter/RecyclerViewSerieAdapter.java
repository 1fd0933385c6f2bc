/*
 * PosterAdapter for series, taking each cell's label and image URL straight from the Serie's name
 * and icon.
 */
package tn.mtn.iptv.adapter;

import android.content.Context;

import java.util.List;

import tn.mtn.iptv.NewObj.Serie;

public class RecyclerViewSerieAdapter extends PosterAdapter<Serie> {
    public RecyclerViewSerieAdapter(Context context, List<Serie> series) {
        super(context, series);
    }

    @Override
    String getName(Serie serie) {
        return serie.getName();
    }

    @Override
    String getPoster(Serie serie) {
        return serie.getIcon();
    }
}
