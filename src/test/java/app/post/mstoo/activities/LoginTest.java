/*
 * Tests signing in and out: reaching Login from the menu drawer and signing in with a phone
 * number, logging out from AccountSettings after a confirm dialog, skipping login as a guest, the
 * form's input checks and the server's refusal, and forced logouts driven by push messages. signIn
 * fills both fields and taps the sign-in button. After each path the login flag, user id and name
 * in SharedPref show whether the session was kept or cleared.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.services.FCMService;
import app.post.mstoo.utils.SharedPref;

/** Log in and out: Login, skip, logout from AccountSettings, a forced logout. */
public class LoginTest extends AppTestCase {

    /**
     * id may be an email or a phone number; the same field takes both.
     */
    static void signIn(Login login, String id, String password) {
        type(login, R.id.edt_email, id);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_signIn);
    }

    @Test
    public void logInWithPhoneLogOutFromSettingsAndSkip() throws Exception {
        MenuDrawer menu = menu();
        click(menu, R.id.tv_login);
        Login login = follow(Login.class);
        signIn(login, "9876543210", "secret1"); // the first tap: the token came at the app's start
        follow(Home.class);
        SharedPref sp = new SharedPref(login);
        assertTrue(sp.getLogin());
        assertEquals("1", sp.getUserId());
        assertEquals("Asha Verma", sp.getFullName());
        // The stored location is the place saved with the account on the server, taken from the
        // login response.
        assertEquals("New Delhi, Delhi, India", sp.getLocationName());

        menu = menu();
        assertEquals(View.GONE, menu.findViewById(R.id.tv_login).getVisibility());
        click(menu, R.id.tv_settings);
        AccountSettings settings = follow(AccountSettings.class);
        shadowOf(settings).clickMenuItem(R.id.mi_logout);
        // The logout menu item opens a confirm dialog, and only its yes button logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        login = follow(Login.class);
        assertFalse(sp.getLogin());
        assertEquals("", sp.getUserId());
        assertTrue(sp.getIntro()); // the intro is not shown again at the next sign up

        // Skipping goes to Home with no user id, so the menu offers login again.
        click(login, R.id.tv_skip);
        follow(Home.class);
        assertEquals("", sp.getUserId());
        assertEquals(View.VISIBLE, menu().findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void emailChecksRefusedPasswordThenEmailLogin() throws Exception {
        Login login = start(Login.class, new Intent());
        // Each row holds the id, the password and the expected message; "98765" is all digits, so
        // it gets the phone check, and a password of one space counts as empty.
        String[][] cases = {{"", "secret1", "Please enter email."}, {"asha@", "secret1", "Please enter valid email."},
                {"98765", "secret1", "Please enter valid phone number."}, {"asha@example.com", " ", "Please enter password."}};
        for (String[] c : cases) {
            signIn(login, c[0], c[1]);
            assertTrue(c[2], shows(login, c[2]));
        }
        signIn(login, "asha@example.com", "secret2");
        waitUntil(() -> alert(login) != null);
        // A wrong password is refused by the server with an alert, and nothing is stored as logged
        // in.
        assertEquals("Invalid email/phone or password.", alert(login));
        assertFalse(new SharedPref(login).getLogin());
        signIn(login, "asha@example.com", "secret1");
        started(Home.class);
        assertEquals("Asha Verma", new SharedPref(login).getFullName());
    }

    @Test
    public void forcedLogoutAndSuspensionNoticesLogOut() throws Exception {
        String[] texts = {"You have been logged out. Please log in again.",
                "Your account has been suspended. Please contact support."};
        // Action "1" pairs with the logged-out text and "3" with the suspension text, by index.
        String[] actions = {"1", "3"};
        for (int i = 0; i < 2; i++) {
            SharedPref sp = loginAsAsha();
            // setupService creates the messaging service, and onMessageReceived is called directly
            // with a data-only message.
            Robolectric.setupService(FCMService.class)
                    .onMessageReceived(new RemoteMessage(Collections.singletonMap("action", actions[i])));
            AlertMessage notice = follow(AlertMessage.class);
            assertTrue(shows(notice, texts[i]));
            // OK on the first notice and back on the second must both log out and open Login.
            if (i == 0)
                click(notice, R.id.btn_ok);
            else
                notice.onBackPressed();
            started(Login.class);
            assertFalse(sp.getLogin());
            assertEquals("", sp.getUserId());
        }
        // logged out, a push is not for this device any more
        Robolectric.setupService(FCMService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("action", "1")));
        // Waiting on a condition that is always true lets pending work run once before the test
        // checks that no activity was started.
        waitUntil(() -> true);
        assertNull(shadowOf(application()).getNextStartedActivity());
    }
}
