/*
 * Checks what the app does from its launcher entry. The manifest's launcher activity is resolved
 * and started as a home screen would start it. The tests then check the sign-in form, a refused
 * sign-in, the jump to home when a token is saved, and the three buttons on home. The panel's
 * login refuses every code, so no test here reaches home through the form.
 */
package tn.mtn.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends PanelTestBase {
    /** The manifest's launcher activity, started as the launcher starts it. */
    static Activity launch() throws Exception {
        // The activity is found through the package manager rather than by class name, so the test
        // follows whatever the manifest declares; the first match is taken, and get(0) throws if
        // none is declared.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        ResolveInfo launcher = context().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The same intent, now aimed at that class, is passed in so the activity receives the
        // action and category a launcher would send.
        return Robolectric.buildActivity(type, main.setClassName(context(), launcher.activityInfo.name)).setup().get();
    }

    @Test
    public void launcherShowsSignInForm() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof AuthentificationActivity);
        assertEquals("Subscription code", ((EditText) activity.findViewById(R.id.code)).getHint().toString());
        assertEquals("Sign in", ((TextView) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void sentCodeGetsTheRefusalAndNoToken() throws Exception {
        Activity activity = launch();
        ((EditText) activity.findViewById(R.id.code)).setText("1234");
        // Pressing the button sends the typed code; the message view stays empty until the panel's
        // answer is handled on the main looper, hence the wait.
        activity.findViewById(R.id.login).performClick();
        TextView message = activity.findViewById(R.id.message);
        waitUntil(() -> message.getText().length() > 0);
        assertEquals("Subscription code refused", message.getText().toString());
        // After the refusal no token is saved and no other screen is started.
        assertEquals("", context().getSharedPreferences("LoginTypeMTN", Context.MODE_PRIVATE).getString("token", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedTokenGoesHome() throws Exception {
        // With a saved token the launcher must skip the form, start home and finish itself.
        signIn();
        Activity activity = launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // No sign-in is done here; buttons and screens are paired by index, and each click must
        // start its own screen.
        Activity home = Robolectric.setupActivity(HomeActivity.class);
        int[] buttons = {R.id.live, R.id.movies, R.id.series};
        Class<?>[] screens = {SwipeViewActivity.class, MoviesActivity.class, SeriesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
