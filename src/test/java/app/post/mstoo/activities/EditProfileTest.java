/*
 * Drives the profile edit flow under Robolectric, from the menu drawer through account settings to
 * the edit screen, checking field validation, the update request and what ends up stored. The
 * first test rejects two bad inputs, then saves a new name, email, call setting and uploaded
 * photo, and confirms that settings shows the new name after a pause and resume. The second test
 * covers a server refusal of an email already in use, then a save with the email cleared and the
 * photo crop cancelled. Both tests read the SharedPref returned by the login to see what the
 * update wrote.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

/** Edit profile: AccountSettings, EditProfile (name, email, calls, photo). */
public class EditProfileTest extends AppTestCase {

    @Test
    public void editNameEmailCallsAndPhotoSeenBackInSettings() throws Exception {
        SharedPref sp = loginAsAsha();
        MenuDrawer menu = menu();
        click(menu, R.id.tv_settings);
        // AccountSettings is built from the intent that the menu click started, and the controller
        // is kept so the same activity can be paused and resumed at the end.
        ActivityController<AccountSettings> shown = Robolectric.buildActivity(AccountSettings.class,
                started(AccountSettings.class)).setup();
        AccountSettings settings = shown.get();
        click(settings, R.id.tv_editProfile);
        EditProfile edit = follow(EditProfile.class);
        assertEquals("Asha Verma", text(edit, R.id.edt_name));
        assertEquals("asha@example.com", text(edit, R.id.edt_email));
        CheckBox calls = edit.findViewById(R.id.cb_call_enabled);
        assertTrue(calls.isChecked());

        // A name of only a space must fail before any request is made; the toast text is what the
        // test checks.
        type(edit, R.id.edt_name, " ");
        click(edit, R.id.btn_update);
        assertTrue(shows(edit, "Please enter full name."));
        type(edit, R.id.edt_name, "Asha Rao");
        // "asha.rao@" has nothing after the @, so the email check rejects it while the corrected
        // name now passes.
        type(edit, R.id.edt_email, "asha.rao@");
        click(edit, R.id.btn_update);
        assertTrue(shows(edit, "Please enter valid email."));
        type(edit, R.id.edt_email, "asha.rao@example.com");
        calls.setChecked(false);
        pickPhoto(edit, true);
        click(edit, R.id.btn_update);
        // The update goes to the server, so the test waits for the screen to finish instead of
        // reading the preferences at once.
        waitUntil(edit::isFinishing);
        assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", sp.getFullName());
        assertEquals("asha.rao@example.com", sp.getEmail());
        // The unchecked calls box is stored as the string "0", not as a boolean.
        assertEquals("0", sp.getCallEnabled());
        // The phone is not part of this form, so it keeps its logged-in value.
        assertEquals("9876543210", sp.getPhone());
        // Passing true to pickPhoto means the photo was uploaded, so the stored picture must be an
        // images URL on the local server with a numeric port and file name.
        assertTrue(sp.getProfilePic(), sp.getProfilePic().matches("http://127.0.0.1:\\d+/images/\\d+\\.jpg"));

        shown.pause().resume(); // back to the settings, which show the new profile
        assertEquals("Asha Rao", text(settings, R.id.tv_name));
    }

    @Test
    public void takenEmailRefusedAndACancelledCropSendsNoPhoto() throws Exception {
        SharedPref sp = loginAsAsha();
        EditProfile edit = start(EditProfile.class, new Intent());
        // Passing false cancels the crop, so no image goes with either update below.
        pickPhoto(edit, false);
        type(edit, R.id.edt_email, "RAVI@example.com");
        click(edit, R.id.btn_update);
        // The refusal comes back from the server as an alert, and the stored email stays unchanged
        // because the refused update wrote nothing.
        waitUntil(() -> alert(edit) != null);
        assertEquals("This email is already registered.", alert(edit));
        assertEquals("asha@example.com", sp.getEmail());

        type(edit, R.id.edt_email, ""); // optional
        click(edit, R.id.btn_update);
        waitUntil(edit::isFinishing);
        // An empty email is accepted and stored as empty, the cancelled crop leaves the picture
        // empty, and the untouched call setting keeps "1".
        assertEquals("", sp.getEmail());
        assertEquals("", sp.getProfilePic());
        assertEquals("1", sp.getCallEnabled());
    }
}
