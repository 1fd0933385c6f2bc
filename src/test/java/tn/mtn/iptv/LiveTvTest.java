/*
 * Robolectric tests for live TV: the package pager, channel playback and remote-key zapping,
 * search in the channel drawer, the programme guide, and favourites kept in DataBase. Helpers sign
 * in and build LiveChannelActivity for a package id and name, wait for the three News channels,
 * send key downs straight to onKeyDown, click a drawer row through the list's own item click path,
 * and read a row's name from a freshly built adapter view. Streams are named by channel id, so
 * 101, 102 and 103 are the first, second and third News channels.
 */
package tn.mtn.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tn.mtn.iptv.SQLite.DataBase;

public class LiveTvTest extends PanelTestBase {
    static LiveChannelActivity openPackage(String id, String name) {
        signIn();
        Intent intent = new Intent(context(), LiveChannelActivity.class).putExtra("id_cat", id).putExtra("cat_name", name);
        LiveChannelActivity activity = Robolectric.buildActivity(LiveChannelActivity.class, intent).setup().get();
        // Posted UI work runs here, so loading and playback setup are done before callers assert.
        frames(activity);
        return activity;
    }

    static LiveChannelActivity openNews() {
        LiveChannelActivity activity = openPackage("1", "News");
        // The News package is expected to hold three channels once its asynchronous load ends.
        waitUntil(() -> activity.list.getAdapter().getCount() == 3);
        frames(activity);
        return activity;
    }

    static void key(LiveChannelActivity activity, int keyCode) {
        // Calls onKeyDown directly, skipping focus and dispatch, so only the activity's own key
        // handling is exercised.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(activity);
    }

    static void tapRow(LiveChannelActivity activity, int position) {
        // performItemClick reaches the ListView's item click listener with a freshly built row, so
        // no layout or scrolling is needed.
        activity.list.performItemClick(activity.list.getAdapter().getView(position, null, activity.list), position, position);
    }

    static String rowName(LiveChannelActivity activity, int position) {
        // A new row is built from the adapter instead of reading a laid-out child, so this also
        // works for rows off screen.
        return ((TextView) activity.list.getAdapter().getView(position, null, activity.list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void packagesListTheCategoriesAfterFavorisAndOpenTheChosenOne() {
        // With touch mode off, the pager can take focus and receive DPAD_CENTER.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch mode
        signInWithoutToken();
        SwipeViewActivity refused = Robolectric.setupActivity(SwipeViewActivity.class);
        waitUntil(() -> "Error Loading Data".equals(ShadowToast.getTextOfLatestToast()));
        refused.viewPager.requestFocus();
        refused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // After a refused load no card has a listener, so the key starts nothing.
        assertNull(shadowOf(refused).getNextStartedActivity());

        signIn();
        SwipeViewActivity activity = Robolectric.setupActivity(SwipeViewActivity.class);
        waitUntil(() -> activity.viewPager.getAdapter() != null && activity.viewPager.getAdapter().getCount() == 3);
        // The favoris page comes before the two categories, which makes three pages.
        String[] names = {"favoris", "News", "Sports"};
        for (int i = 0; i < names.length; i++) {
            View page = (View) activity.adapter.instantiateItem(activity.viewPager, i);
            assertEquals(names[i], ((TextView) page.findViewById(R.id.name)).getText().toString());
        }
        activity.viewPager.setCurrentItem(1);
        activity.viewPager.requestFocus();
        // DPAD_CENTER on the focused pager opens the current page, News, and passes its id and
        // name as extras.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveChannelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("id_cat"));
        assertEquals("News", opened.getStringExtra("cat_name"));

        ((View) activity.adapter.instantiateItem(activity.viewPager, 2)).findViewById(R.id.card).performClick();
        // Tapping the Sports card opens category 2 the same way.
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("id_cat"));
    }

    @Test
    public void channelsPlaySwitchAndZap() {
        LiveChannelActivity activity = openNews();
        assertEquals("News", activity.titleListChannel.getText().toString());
        assertEquals("World News", rowName(activity, 1));
        // The first channel starts playing as soon as the package opens.
        assertPlays(activity.player, stream("101"));

        tapRow(activity, 1);
        assertPlays(activity.player, stream("102"));

        // Back closes the channel drawer instead of leaving.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.activity_main_drawer_layout)).isDrawerOpen(GravityCompat.START));
        // DPAD_UP zaps to the next channel, 3 of 3, and shows its number and name in the detail
        // banner. DPAD_DOWN then goes back to channel 2.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertPlays(activity.player, stream("103"));
        assertEquals("3", activity.ch_nbr.getText().toString());
        assertEquals("Info Live", activity.ch_name.getText().toString());
        assertEquals(View.VISIBLE, activity.detail.getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertPlays(activity.player, stream("102"));
        // The banner hides itself after 5 seconds.
        wait(5000);
        assertEquals(View.GONE, activity.detail.getVisibility());

        // Pausing the activity clears playWhenReady, and resuming sets it again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertFalse(activity.player.getPlayWhenReady());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertTrue(activity.player.getPlayWhenReady());
    }

    @Test
    public void searchKeepsMatchingChannelsAndCloseBringsAllBack() {
        LiveChannelActivity activity = openNews();
        // DOWN moves to the second row and CENTER plays it, stream 102.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertPlays(activity.player, stream("102"));
        activity.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, activity.search.getVisibility());
        // Submitting "info" leaves one matching row, Info Live, and plays it at once.
        activity.search.setQuery("info", true);
        assertEquals(1, activity.list.getAdapter().getCount());
        assertEquals("Info Live", rowName(activity, 0));
        assertPlays(activity.player, stream("103"));

        // PROG_GREEN hides the search box but keeps the filtered list. CENTER then replays the
        // single row without leaving.
        key(activity, KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals(View.GONE, activity.search.getVisibility());
        assertEquals(1, activity.list.getAdapter().getCount());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(activity.isFinishing());
        assertPlays(activity.player, stream("103"));

        // Reopening search and collapsing it with an empty query brings back all three channels
        // and plays the first one.
        key(activity, KeyEvent.KEYCODE_PROG_GREEN);
        activity.search.setQuery("", false);
        activity.search.setIconified(true);
        assertEquals(View.GONE, activity.search.getVisibility());
        assertEquals(3, activity.list.getAdapter().getCount());
        assertPlays(activity.player, stream("101"));

        activity.findViewById(R.id.searchButton).performClick();
        // A query that matches nothing leaves an empty list. PROG_RED and then BACK on it must
        // neither fail, open the drawer nor finish the activity.
        activity.search.setQuery("zzz", true);
        assertEquals(0, activity.list.getAdapter().getCount());
        key(activity, KeyEvent.KEYCODE_PROG_RED);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.activity_main_drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void guideShowsTheChannelsProgrammesOrNoEpg() {
        LiveChannelActivity activity = openNews();
        // The first channel's guide text is built once its request returns; it starts with Morning
        // News and later lists Weather.
        waitUntil(() -> activity.epg.getText().toString().contains("Weather"));
        assertTrue(activity.epg.getText().toString().startsWith("epg Title   :Morning News"));
        assertTrue(activity.epg_detail.getText().toString().contains("Morning News"));
        // GUIDE shows the full guide panel. PROG_BLUE or BACK hide it again, and BACK does not
        // leave the activity.
        key(activity, KeyEvent.KEYCODE_GUIDE);
        assertEquals(View.VISIBLE, activity.epg_layout.getVisibility());
        key(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(View.GONE, activity.epg_layout.getVisibility());
        key(activity, KeyEvent.KEYCODE_GUIDE);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.epg_layout.getVisibility());
        assertFalse(activity.isFinishing());

        tapRow(activity, 1);
        // The second channel has no guide, which shows as the literal "NO EPG".
        waitUntil(() -> activity.epg.getText().toString().equals("NO EPG"));
    }

    @Test
    public void favouriteAddedAndRemovedIsKeptAndPlaysInFavoris() {
        LiveChannelActivity activity = openNews();
        // A long click on row 1 asks in a dialog, and its positive button saves World News, id
        // 102, as a favourite.
        activity.list.getOnItemLongClickListener().onItemLongClick(activity.list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short pause lets the database write finish before it is read back.
        wait(100);
        assertEquals("102", new DataBase(context()).GetFavories().get(0).getId());
        View fav = activity.list.getAdapter().getView(1, null, activity.list).findViewById(R.id.fav);
        // A freshly built row carries the favourite state both in its tag and in its visible mark.
        assertEquals(true, fav.getTag());
        assertEquals(View.VISIBLE, fav.getVisibility());

        // Package id 0 is favoris, and it lists only the saved channel.
        LiveChannelActivity favoris = openPackage("0", "favoris");
        assertEquals(1, favoris.list.getAdapter().getCount());
        assertEquals("World News", rowName(favoris, 0));
        assertPlays(favoris.player, stream("102"));
        // A long-press DPAD_CENTER in favoris does not remove the channel: the list and the
        // database still hold one each.
        favoris.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        assertEquals(1, favoris.list.getAdapter().getCount());
        assertEquals(1, new DataBase(context()).GetFavories().size());

        tapRow(activity, 1);
        // Back in News with World News playing, PROG_RED removes it from favourites.
        key(activity, KeyEvent.KEYCODE_PROG_RED);
        assertEquals(0, new DataBase(context()).GetFavories().size());
    }

    @Test
    public void favorisWithoutFavouritesSaysSoAndCloses() {
        LiveChannelActivity activity = openPackage("0", "favoris");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening favoris with nothing saved shows this dialog, and its neutral button finishes
        // the activity.
        assertEquals("No favorites channels", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        wait(100);
        assertTrue(activity.isFinishing());
    }
}
