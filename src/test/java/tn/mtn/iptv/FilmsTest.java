/*
 * Robolectric tests for the film flow: the film list with its category spinner and search, a
 * refused category load, the details screen handing the film to the player, stream type detection
 * for an .m3u8 URL, and the player's auto-hiding controls with a two-step Back. Helpers sign in
 * and open the list, read the player from the player screen's PlayerView, and send a key press as
 * down plus up followed by frames. The counts and names asserted are what the signed-in panel
 * returns in these tests.
 */
package tn.mtn.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tn.mtn.iptv.Activities.MovieDetailsActivity;
import tn.mtn.iptv.Activities.StreamingPlayerActivity;

public class FilmsTest extends PanelTestBase {
    static MoviesActivity openFilms() {
        signIn();
        MoviesActivity activity = Robolectric.setupActivity(MoviesActivity.class);
        // The test waits for both the three films of the first category and the list becoming
        // visible, so later asserts do not race the asynchronous load.
        waitUntil(() -> activity.adapter.getItemCount() == 3 && activity.recyclerView.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** What the player screen plays, as its PlayerView holds it. */
    static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.videoFullScreenPlayer)).getPlayer();
    }

    @Test
    public void listSwitchCategoryAndSearch() {
        MoviesActivity activity = openFilms();
        assertEquals(2, activity.spinner1.getAdapter().getCount());
        assertEquals("Action", activity.spinner1.getAdapter().getItem(0));
        // "Night Train" is at position 1 of the unfiltered list. The search below shows that
        // lower-case "big" matches "Big Sky", so matching ignores case.
        assertEquals("Night Train", activity.adapter.getItem(1).getName());

        activity.searchView.setQuery("big", true);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Big Sky", activity.adapter.getItem(1).getName());
        // Clearing the query and collapsing the search view has to bring back all three films.
        activity.searchView.setQuery("", false);
        activity.searchView.setIconified(true);
        assertEquals(3, activity.adapter.getItemCount());

        // Selecting the second category reloads asynchronously, hence the wait for two items.
        activity.spinner1.setSelection(1);
        waitUntil(() -> activity.adapter.getItemCount() == 2);
        assertEquals("Funny Days", activity.adapter.getItem(0).getName());
    }

    @Test
    public void refusedCategoriesStopTheSpinnerAndSaySo() {
        // When signed in without a token, the category request is refused. The test expects the
        // loading view to end up hidden and an "Error Loading Data" toast.
        signInWithoutToken();
        MoviesActivity activity = Robolectric.setupActivity(MoviesActivity.class);
        waitUntil(() -> activity.loading.getVisibility() == View.GONE);
        assertEquals("Error Loading Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsPlayTheFilm() {
        MoviesActivity activity = openFilms();
        // The third cell, Big Sky, is clicked, and the intent it starts is then used to build the
        // details screen.
        activity.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        MovieDetailsActivity detailsActivity = Robolectric.buildActivity(MovieDetailsActivity.class, details).setup().get();
        assertEquals("Big Sky", ((TextView) detailsActivity.findViewById(R.id.name)).getText().toString());

        detailsActivity.findViewById(R.id.play).performClick();
        Intent play = shadowOf(detailsActivity).getNextStartedActivity();
        // The play intent carries ismovie and the film JSON unchanged, so the player shows the
        // same name and plays stream 1003.
        assertTrue(play.getBooleanExtra("ismovie", false));
        StreamingPlayerActivity player = Robolectric.buildActivity(StreamingPlayerActivity.class, play).setup().get();
        assertEquals("Big Sky", ((TextView) player.findViewById(R.id.Name)).getText().toString());
        assertPlays(player(player), stream("1003"));
    }

    @Test
    public void adaptiveStreamPlaysAsSuch() {
        Intent play = new Intent(context(), StreamingPlayerActivity.class).putExtra("ismovie", true)
                .putExtra("movie", "{\"id\":\"1001\",\"name\":\"The Big Race\",\"url\":\"http://iptv.example:5151/streams/1001.m3u8\"}");
        StreamingPlayerActivity activity = Robolectric.buildActivity(StreamingPlayerActivity.class, play).setup().get();
        // The JSON gives only a .m3u8 URL, and the resulting media item is expected to carry the
        // HLS MIME type.
        assertEquals(MimeTypes.APPLICATION_M3U8, player(activity).getCurrentMediaItem().playbackProperties.mimeType);
    }

    static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Frames let posted UI work, such as control visibility changes, run before the asserts.
        frames(activity);
    }

    @Test
    public void playerControlsHideShowAndBackLeaves() {
        Intent play = new Intent(context(), StreamingPlayerActivity.class).putExtra("ismovie", true)
                .putExtra("movie", "{\"id\":\"1001\",\"name\":\"The Big Race\",\"url\":\"" + stream("1001") + "\"}");
        StreamingPlayerActivity activity = Robolectric.buildActivity(StreamingPlayerActivity.class, play).setup().get();
        View header = activity.findViewById(R.id.header);
        View controls = activity.findViewById(R.id.player_control_view);
        assertTrue(controls.isShown());
        // After 5 seconds without input, the controls and the header are expected to be hidden.
        wait(5000);
        frames(activity);
        assertFalse(controls.isShown());
        assertEquals(View.GONE, header.getVisibility());

        // DPAD_CENTER brings both the controls and the header back.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(controls.isShown());
        assertEquals(View.VISIBLE, header.getVisibility());

        // The first Back only hides the controls; the second one finishes the activity.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(controls.isShown());
        assertEquals(View.GONE, header.getVisibility());
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
