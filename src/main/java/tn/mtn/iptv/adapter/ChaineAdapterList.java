/*
 * Backs the live channel drawer list. Each row shows its 1-based position, the name, the logo and
 * a favourite mark, found by matching ids against the favourites list. The row at index "playing"
 * gets a tinted background. Callers swap the list or the playing index through the Datachange
 * overloads, and each one redraws all rows.
 */
package tn.mtn.iptv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import tn.mtn.iptv.NewObj.Channel;
import tn.mtn.iptv.R;

/** The channels of a package in the drawer: number, name, logo and favourite mark; the playing row is marked. */
public class ChaineAdapterList extends BaseAdapter {
    private List<Channel> channels;
    private final Context context;
    /**
     * An index into channels, not a channel id. Datachange(List) leaves it unchanged, so after a
     * swap it tints whichever row now has that index.
     */
    private int playing;
    private final ArrayList<Channel> favories;

    public ChaineAdapterList(List<Channel> channels, Context context, int playing, ArrayList<Channel> favories) {
        this.channels = channels;
        this.context = context;
        this.playing = playing;
        this.favories = favories;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may arrive already filled, which is why each field below is set on every
        // call, including hiding the mark and clearing the background.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_chaine, parent, false);
        Channel channel = channels.get(position);
        ((TextView) row.findViewById(R.id.nbr)).setText(String.valueOf(position + 1));
        ((TextView) row.findViewById(R.id.name)).setText(channel.getName());
        Glide.with(context).load(channel.getIcon()).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).into((ImageView) row.findViewById(R.id.logo));
        boolean favorite = isFavorite(channel);
        View fav = row.findViewById(R.id.fav);
        // The tag carries the favourite state as a Boolean for any code that reads the row view.
        fav.setTag(favorite);
        fav.setVisibility(favorite ? View.VISIBLE : View.INVISIBLE);
        row.setBackgroundColor(position == playing ? Color.parseColor("#8800796B") : Color.TRANSPARENT);
        return row;
    }

    private boolean isFavorite(Channel channel) {
        // A null favourites list means no row is marked.
        if (favories == null)
            return false;
        for (Channel favorie : favories) {
            // Matching is by id only, so a favourite saved with an older name or URL still marks
            // the row.
            if (favorie.getId().equals(channel.getId()))
                return true;
        }
        return false;
    }

    public void Datachange(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public void Datachange(int playing) {
        this.playing = playing;
        notifyDataSetChanged();
    }

    public void Datachange() {
        notifyDataSetChanged();
    }
}
