/*
 * Feeds a ViewPager with one inflated card per Category, showing its name and icon. When built as
 * clickable, tapping a card starts LiveChannelActivity with the category's "id_cat" and "cat_name"
 * extras; otherwise the cards only display. instantiateItem adds each page to the container and
 * returns the page view itself as the key object, which isViewFromObject and destroyItem rely on.
 */
package tn.mtn.iptv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import tn.mtn.iptv.LiveChannelActivity;
import tn.mtn.iptv.NewObj.Category;
import tn.mtn.iptv.R;

/** The live TV packages, one card a page. */
public class SwipeAdapter extends PagerAdapter {
    private final List<Category> categories;
    private final Context context;
    private final boolean clickable;

    public SwipeAdapter(List<Category> categories, Context context, boolean clickable) {
        this.categories = categories;
        this.context = context;
        this.clickable = clickable;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Category category = categories.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_swipe, container, false);
        ((TextView) page.findViewById(R.id.name)).setText(category.getName());
        ImageView icon = page.findViewById(R.id.icon);
        // A null or empty icon URL hides the image view instead of leaving an empty slot.
        if (category.getIcon() != null && !category.getIcon().isEmpty())
            Glide.with(context).load(category.getIcon()).into(icon);
        else
            icon.setVisibility(View.GONE);
        // Without this flag no card gets a listener, so neither taps nor DPAD_CENTER open
        // anything.
        if (clickable) {
            page.findViewById(R.id.card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(context, LiveChannelActivity.class);
                    myIntent.putExtra("id_cat", category.getId());
                    myIntent.putExtra("cat_name", category.getName());
                    context.startActivity(myIntent);
                }
            });
        }
        // ViewPager expects instantiateItem to attach the view itself; destroyItem later removes
        // that same view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
