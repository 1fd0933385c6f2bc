/*
 * Checks the settings screen under Robolectric. This covers its five menu entries, each paired by
 * index with a panel, the account panel's MAC address and the panel's answer to the saved code,
 * and switching the language through a restart. It also covers the log-out dialog. openSettings
 * signs in first, so a code and token are saved. Tests read the "LoginTypeMTN" and "linxinfo"
 * SharedPreferences directly to see what the screen saved or cleared.
 */
package tn.mtn.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends PanelTestBase {
    /**
     * MENU and PANELS are paired by index: the entry MENU[i] must show PANELS[i] and hide the
     * others.
     */
    static final int[] MENU = {R.id.account, R.id.about, R.id.language, R.id.remote, R.id.update};
    static final int[] PANELS = {R.id.layout_account, R.id.layout_about, R.id.layout_language, R.id.layout_remote, R.id.layout_update};

    static SettingsActivity openSettings() {
        signIn();
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    @Test
    public void menuShowsOnePanelAtATime() {
        SettingsActivity activity = openSettings();
        // Clicks the entries from last to first; after each click exactly the chosen panel is
        // visible and only its entry has the text_effect background, the rest the button one.
        for (int chosen = MENU.length - 1; chosen >= 0; chosen--) {
            activity.findViewById(MENU[chosen]).performClick();
            for (int i = 0; i < MENU.length; i++) {
                assertEquals(i == chosen ? View.VISIBLE : View.GONE, activity.findViewById(PANELS[i]).getVisibility());
                int background = shadowOf(activity.findViewById(MENU[i]).getBackground()).getCreatedFromResId();
                assertEquals(i == chosen ? R.drawable.text_effect : R.drawable.button, background);
            }
        }
    }

    @Test
    public void accountShowsTheMacAddressAndThePanelsRefusal() {
        SettingsActivity activity = openSettings();
        // The MAC must be six upper-case hex pairs joined by colons, such as 0A:1B:2C:3D:4E:5F.
        assertTrue(activity.mac.getText().toString().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        // The expiry line is filled from the panel's answer to the saved code, and the panel's
        // login refuses every code, so its refusal message is what shows.
        waitUntil(() -> activity.expiredate.getText().length() > 0);
        assertEquals("Subscription code refused", activity.expiredate.getText().toString());
    }

    @Test
    public void frenchIsSavedAppliedAndKeptAtTheNextStart() throws Exception {
        SettingsActivity activity = openSettings();
        // Choosing French must save "fr" under "langue", finish the activity and start a restart
        // intent. A new activity built from that intent must show French labels, with a right-hand
        // compound drawable (index 2) on the French entry only.
        activity.findViewById(R.id.language).performClick();
        activity.fr.performClick();
        assertEquals("fr", context().getSharedPreferences("linxinfo", Context.MODE_PRIVATE).getString("langue", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        SettingsActivity french = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("Compte", french.account.getText().toString());
        assertNotNull(french.fr.getCompoundDrawables()[2]);
        assertNull(french.en.getCompoundDrawables()[2]);

        // The sign-in is cleared so that the launcher opens the sign-in form instead of going
        // home. Choosing English must bring back English labels after a restart, and with "fr"
        // saved again the form's hint must be in French.
        context().getSharedPreferences("LoginTypeMTN", Context.MODE_PRIVATE).edit().clear().commit();
        french.en.performClick();
        assertEquals("Account", Robolectric.buildActivity(SettingsActivity.class, restart).setup().get().account.getText().toString());
        context().getSharedPreferences("linxinfo", Context.MODE_PRIVATE).edit().putString("langue", "fr").commit();
        EditText code = StartTest.launch().findViewById(R.id.code);
        assertEquals("Code d'abonnement", code.getHint().toString());
    }

    /**
     * Opens the log-out confirmation, checks its message, presses the given button and lets 100 ms
     * of delayed work run before returning the dialog.
     */
    static AlertDialog logout(SettingsActivity activity, int button) {
        activity.deconnexion.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        wait(100);
        return dialog;
    }

    @Test
    public void logoutOkClearsTheAccountAndOpensSignIn() {
        SettingsActivity activity = openSettings();
        // In this dialog the negative button is the one that confirms: it must clear the token,
        // start the sign-in activity and finish settings.
        logout(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", context().getSharedPreferences("LoginTypeMTN", Context.MODE_PRIVATE).getString("token", ""));
        assertEquals(AuthentificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutCancelKeepsEverything() {
        SettingsActivity activity = openSettings();
        // The positive button cancels here: the dialog closes, the token stays, no activity is
        // started and settings keeps running.
        assertTrue(!logout(activity, DialogInterface.BUTTON_POSITIVE).isShowing());
        assertEquals("t0k3n", context().getSharedPreferences("LoginTypeMTN", Context.MODE_PRIVATE).getString("token", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }
}
