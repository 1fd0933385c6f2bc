/*
 * Episode grid built on PosterAdapter. Cells are labelled with the episode name, and every cell is
 * drawn with the poster of the series passed in, because an Episode has no image of its own.
 */
package tn.mtn.iptv.adapter;

import android.content.Context;

import java.util.ArrayList;

import tn.mtn.iptv.NewObj.Episode;
import tn.mtn.iptv.NewObj.Serie;

/** The episodes of a series, each on the series' poster. */
public class EpisodeAdapter extends PosterAdapter<Episode> {
    private final Serie serie;

    public EpisodeAdapter(Context context, ArrayList<Episode> episodes, Serie serie) {
        super(context, episodes);
        this.serie = serie;
    }

    @Override
    String getName(Episode episode) {
        return episode.getName();
    }

    @Override
    String getPoster(Episode episode) {
        return serie.getIcon();
    }
}
