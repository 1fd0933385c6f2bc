package tn.mtn.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.Player;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PanelServer;

/** Runs the activities against the panel stand-in, behind the sign-in: a code and token are saved as after one. */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTestBase {
    @BeforeClass
    public static void startPanel() {
        PanelServer.ensureStarted();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void signIn() {
        context().getSharedPreferences("LoginTypeMTN", Context.MODE_PRIVATE).edit()
                .putString("code", "1234").putString("token", "t0k3n").commit();
    }

    /** As after a sign-in whose token the panel refuses: each request past the sign-in fails. */
    static void signInWithoutToken() {
        signIn();
        context().getSharedPreferences("LoginTypeMTN", Context.MODE_PRIVATE).edit().putString("token", "").commit();
    }

    /** Runs the main looper until the panel's answers have made the condition true. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the looper's delayed work (animations, the 5 s timers) run. */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the screen frame by frame for a second, as the device does: animations and the drawer move as it is drawn. */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            wait(16);
            screen.draw(canvas);
        }
    }

    /** The player holds the stream, prepared (it may have failed since: nothing decodes here) and set to play. */
    static void assertPlays(Player player, String url) {
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE || player.getPlayerError() != null);
    }

    static String stream(String id) {
        return "http://iptv.example:5151/streams/" + id + ".mp4";
    }
}
