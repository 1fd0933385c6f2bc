/*
 * Shared RecyclerView adapter for poster cells. Subclasses say how to get a name and a poster URL
 * from an item; this class inflates item_poster, binds both and loads the image with Glide. A
 * click on a cell is forwarded, with its adapter position, to the listener set through
 * setClickListener. The caller then reads the item back with getItem.
 */
package tn.mtn.iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import tn.mtn.iptv.R;

/** Cells with a poster and a name, for films, series and episodes. */
public abstract class PosterAdapter<T> extends RecyclerView.Adapter<PosterAdapter<T>.ViewHolder> {
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private List<T> items;
    /**
     * The listener is read at click time, so one set after the cells were created still gets their
     * clicks; while it is null, clicks are dropped.
     */
    private ItemClickListener clickListener;

    PosterAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String getName(T item);

    abstract String getPoster(T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_poster, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = items.get(position);
        holder.name.setText(getName(item));
        Glide.with(context).load(getPoster(item)).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).into(holder.poster);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the list reference without copying it, then redraws every cell.
     */
    public void Datachange(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView poster;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.poster);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null)
                clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
