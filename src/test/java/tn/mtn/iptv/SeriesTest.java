/*
 * Drives the series screens under Robolectric against the panel server that PanelTestBase starts.
 * The list activity is tested with its category spinner, search and item clicks. The details
 * activity is opened with a series as JSON in its "serie" extra, and the player is started from an
 * episode click. Each test signs in first, either directly or through openDetails, then polls the
 * main looper with waitUntil until the panel's answers have shown the list. It then checks views,
 * started intents and toasts, and the star helpers compare the drawable resource each of the five
 * star views was created from.
 */
package tn.mtn.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tn.mtn.iptv.Activities.SerieDetailsActivity;
import tn.mtn.iptv.Activities.StreamingPlayerActivity;
import tn.mtn.iptv.NewObj.Serie;

public class SeriesTest extends PanelTestBase {
    /**
     * Drawable resource ids of a full, a half and an empty star, matched against the resource each
     * star ImageView's drawable was created from.
     */
    static final int GOLD = R.drawable.ic_star_gold_1svg, HALF = R.drawable.ic_star_half_goldsvg, WHITE = R.drawable.ic_star_white_1svg;

    /**
     * Starts the details screen for a series given only its id and name, with an empty icon, as
     * JSON in the "serie" extra; it returns only once the episode list has turned visible.
     */
    static Activity openDetails(String id, String name) {
        signIn();
        Intent intent = new Intent(context(), SerieDetailsActivity.class)
                .putExtra("serie", "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"icon\":\"\"}");
        Activity activity = Robolectric.buildActivity(SerieDetailsActivity.class, intent).setup().get();
        RecyclerView episodes = activity.findViewById(R.id.episodes);
        waitUntil(() -> episodes.getVisibility() == View.VISIBLE);
        // Lets 100 ms of delayed looper work run before the caller inspects the screen.
        wait(100);
        return activity;
    }

    /**
     * The star views are found by name, star0 to star4, through getIdentifier; stars must hold at
     * least five ids, and only the first five are checked.
     */
    static void assertStars(Activity activity, int... stars) {
        for (int i = 0; i < 5; i++) {
            ImageView star = activity.findViewById(activity.getResources().getIdentifier("star" + i, "id", activity.getPackageName()));
            assertEquals("star" + i, stars[i], shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listAndSearch() {
        signIn();
        SeriesActivity activity = Robolectric.setupActivity(SeriesActivity.class);
        // Waits for both the adapter, filled with the two series from the panel's answer, and the
        // visible list, so the assertions below don't run against an empty screen.
        waitUntil(() -> activity.adapter.getItemCount() == 2 && activity.recyclerView.getVisibility() == View.VISIBLE);
        assertEquals("Drama", activity.spinner1.getAdapter().getItem(0));
        assertEquals("Stone House", activity.adapter.getItem(1).getName());

        // Submitting "stone" must filter the adapter right away, with no looper idling, down to
        // Stone House; the capital S in the name means the test expects a case-insensitive match.
        activity.searchView.setQuery("stone", true);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("Stone House", activity.adapter.getItem(0).getName());
        // Clearing the query and closing the search view must bring back both series.
        activity.searchView.setQuery("", false);
        activity.searchView.setIconified(true);
        assertEquals(2, activity.adapter.getItemCount());

        wait(100);
        // After 100 ms the holders are laid out; clicking the second must start the details screen
        // with that series, id 2002, serialised as JSON in the "serie" extra.
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SerieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2002", new Gson().fromJson(details.getStringExtra("serie"), Serie.class).getId());
    }

    @Test
    public void refusedRequestsStopTheSpinnerAndSaySo() {
        signIn();
        SeriesActivity activity = Robolectric.setupActivity(SeriesActivity.class);
        waitUntil(() -> activity.adapter.getItemCount() == 2 && activity.loading.getVisibility() == View.GONE);
        // With the activity's token emptied, the next category request is refused (the panel
        // answers 401 to any request without a token). The spinner must still hide and a toast
        // must report the error.
        activity.token = "";
        activity.SetListSerieByCategorie("21");
        waitUntil(() -> activity.loading.getVisibility() == View.GONE);
        assertEquals("Error Loading Data", ShadowToast.getTextOfLatestToast());

        // A second activity started after a sign-in with an empty token is refused from its first
        // request, so its list must stay hidden.
        signInWithoutToken();
        SeriesActivity refused = Robolectric.setupActivity(SeriesActivity.class);
        waitUntil(() -> refused.loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, refused.recyclerView.getVisibility());
    }

    @Test
    public void detailsShowTheRatingOnFiveStarsAndTheEpisodes() {
        // For series 2001 the panel's data is expected to give the category, name and date, a
        // rating drawn as three full stars, one half and one empty, and three episodes.
        Activity activity = openDetails("2001", "Harbour Lights");
        assertEquals("Drama", text(activity, R.id.category));
        assertEquals("Harbour Lights", text(activity, R.id.name));
        assertEquals("2019-05-01", text(activity, R.id.datetime));
        assertStars(activity, GOLD, GOLD, GOLD, HALF, WHITE);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.episodes)).getAdapter().getItemCount());
    }

    @Test
    public void unratedSeriesHasFiveWhiteStars() {
        // A series without a rating must show all five stars empty.
        assertStars(openDetails("2002", "Stone House"), WHITE, WHITE, WHITE, WHITE, WHITE);
    }

    @Test
    public void episodePlaysInThePlayer() {
        Activity activity = openDetails("2001", "Harbour Lights");
        RecyclerView episodes = activity.findViewById(R.id.episodes);
        episodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The default true makes this check fail when the extra is missing, not only when it is
        // true.
        assertFalse(play.getBooleanExtra("ismovie", true));
        // The player is built from the very intent the click started, so it must show Episode 2
        // and play the stream URL made from id 20012.
        Activity player = Robolectric.buildActivity(StreamingPlayerActivity.class, play).setup().get();
        assertEquals("Episode 2", text(player, R.id.Name));
        assertPlays(FilmsTest.player(player), stream("20012"));
    }
}
