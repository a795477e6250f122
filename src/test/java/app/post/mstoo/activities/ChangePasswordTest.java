/*
 * Drives ChangePassword from AccountSettings through its local checks, a wrong old password
 * refused by the server, and a successful change. It then proves through Login that only the new
 * password works.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

/** Change password from settings: AccountSettings, ChangePassword. */
public class ChangePasswordTest extends AppTestCase {

    /**
     * All three fields are filled before each submit, so a case never inherits text from the one
     * before.
     */
    static void submit(ChangePassword screen, String old, String password, String confirm) {
        type(screen, R.id.edt_old_password, old);
        type(screen, R.id.edt_new_password, password);
        type(screen, R.id.edt_confirm_password, confirm);
        click(screen, R.id.btn_submit);
    }

    @Test
    public void changeFromSettingsThenOnlyTheNewPasswordLogsIn() throws Exception {
        loginAsAsha();
        MenuDrawer menu = menu();
        click(menu, R.id.tv_settings);
        AccountSettings settings = follow(AccountSettings.class);
        click(settings, R.id.btn_cp);
        ChangePassword change = follow(ChangePassword.class);
        assertEquals("Change Password", text(change, R.id.tv_toolbar_title));
        // Each row holds old, new, confirm and the expected message; "abc" has three characters,
        // below the minimum of six.
        String[][] cases = {{"", "secret7", "secret7", "Please enter old password."},
                {"secret1", "", "", "Please enter new password."},
                {"secret1", "abc", "abc", "Password should be at least 6 characters long."}};
        for (String[] c : cases) {
            submit(change, c[0], c[1], c[2]);
            assertTrue(c[3], shows(change, c[3]));
        }
        // The local checks pass here, so this refusal comes from the server.
        submit(change, "secret9", "secret7", "secret7");
        waitUntil(() -> alert(change) != null);
        assertEquals("Old password is incorrect.", alert(change));
        submit(change, "secret1", "secret7", "secret7");
        waitUntil(change::isFinishing);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertFalse(startedAgain(Login.class)); // back to the settings

        Login login = start(Login.class, new Intent());
        LoginTest.signIn(login, "asha@example.com", "secret1");
        waitUntil(() -> alert(login) != null);
        // The old password now gets the generic sign-in error.
        assertEquals("Invalid email/phone or password.", alert(login));
        LoginTest.signIn(login, "asha@example.com", "secret7");
        started(Home.class);
    }
}
