/*
 * Checks AccountSettings for the seeded user Asha: reached through the menu, it shows her name and
 * the logout item, and each button starts its own screen; logout answered no only closes the
 * dialog, and answered yes while offline shows a toast and keeps her logged in.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

/** Account settings: the profile, and the way to the other account screens. */
public class AccountSettingsTest extends AppTestCase {

    @Test
    public void showsTheProfileAndLeadsToEachScreen() throws Exception {
        loginAsAsha();
        MenuDrawer menu = menu();
        click(menu, R.id.tv_settings);
        AccountSettings settings = follow(AccountSettings.class);
        assertEquals("Account Settings", text(settings, R.id.tv_toolbar_title));
        assertEquals("Asha Verma", text(settings, R.id.tv_name));
        assertTrue(shadowOf(settings).getOptionsMenu().findItem(R.id.mi_logout).isVisible());

        click(settings, R.id.btn_cp);
        // started waits for and takes the newest Intent, so each check sees only what the click
        // just before it started.
        assertEquals("settings", started(ChangePassword.class).getStringExtra("from"));
        click(settings, R.id.tv_editProfile);
        started(EditProfile.class);
        click(settings, R.id.btn_blocked);
        started(BlockedUsers.class);
        navButton(settings).performClick();
        started(MenuDrawer.class);
    }

    @Test
    public void logoutAnsweredNoOrOfflineKeepsTheUserIn() throws Exception {
        SharedPref sp = loginAsAsha();
        AccountSettings settings = start(AccountSettings.class, new Intent());
        shadowOf(settings).clickMenuItem(R.id.mi_logout);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.no).performClick();
        // No only dismisses the dialog.
        assertFalse(ask.isShowing());

        online(false);
        shadowOf(settings).clickMenuItem(R.id.mi_logout);
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.yes).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Offline, yes stops at the toast and the dialog stays open.
        assertTrue(ask.isShowing());
        // A condition that always holds idles the main looper once, so anything queued on it runs
        // before the checks below.
        waitUntil(() -> true);
        assertTrue(sp.getLogin());
        // startedAgain empties the whole list of started Intents and finds no Login among them.
        assertFalse(startedAgain(Login.class));
    }
}
