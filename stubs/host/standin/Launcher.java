// Stand-in for the Android device: starts the manifest's launcher activity under Robolectric,
// against the panel stand-in, and prints the texts on its screen. Run it with
//   mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dcode=1234]
// -Dcode types that code into the sign-in screen and presses its button.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        PanelServer.ensureStarted();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main.setClassName(RuntimeEnvironment.getApplication(), launcher.activityInfo.name)).setup().get();
        print(activity);
        String code = System.getProperty("code", "");
        // Unlike on a device, the main looper runs only when idled here, so the panel's answer
        // reaches the screen only through this loop, which gives up after 500 rounds of about 20
        // ms even if no message has appeared.
        if (!code.isEmpty()) {
            ((EditText) activity.findViewById(tn.mtn.iptv.R.id.code)).setText(code);
            activity.findViewById(tn.mtn.iptv.R.id.login).performClick();
            TextView message = activity.findViewById(tn.mtn.iptv.R.id.message);
            for (int i = 0; i < 500 && message.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(activity);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof EditText)
            System.out.println("[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
