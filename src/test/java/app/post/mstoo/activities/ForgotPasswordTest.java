/*
 * Covers resetting a forgotten password by phone: entering the number, verifying the one-time code
 * read from an incoming SMS or typed in, setting a new password, and logging in with it. sentOtp
 * reads the code the local server issued for a number, sms delivers a message to the verify
 * screen, and keys types into it. The tests check the phone validation, the server's refusal of an
 * unknown number and of a wrong code, the extras passed from screen to screen, and that the code
 * from a resent SMS is the one accepted.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

/** Forgot password: ForgotPassword, VerifyOtp, ChangePassword, then log in anew. */
public class ForgotPasswordTest extends AppTestCase {

    @Test
    public void resetWithTheCodeFromTheSmsThenLogIn() throws Exception {
        MenuDrawer menu = menu();
        click(menu, R.id.tv_login);
        Login login = follow(Login.class);
        click(login, R.id.tv_forgot);
        ForgotPassword forgot = follow(ForgotPassword.class);
        // Five digits fail the ten-digit check before any request is sent.
        type(forgot, R.id.edt_phone, "12345");
        click(forgot, R.id.btn_send);
        assertTrue(shows(forgot, "Please enter 10 digits phone number."));
        type(forgot, R.id.edt_phone, "9123456780");
        click(forgot, R.id.btn_send);
        follow(VerifyOtp.class); // reads the SMS

        // The SMS wraps the issued code in the text that the verify screen reads, so
        // ChangePassword opens without any typing.
        sms("<#> Your mstoo code is " + sentOtp("9123456780") + "\nFA+9qCX9VSu");
        ChangePassword reset = follow(ChangePassword.class);
        assertEquals("Otp verified", ShadowToast.getTextOfLatestToast());
        // The SMS must start ChangePassword exactly once; a second start would mean the code was
        // handled twice.
        assertFalse("the code was taken twice", startedAgain(ChangePassword.class));
        assertEquals("Reset Password", text(reset, R.id.tv_toolbar_title));
        // On the reset path the old-password field is hidden and the toolbar reads Reset Password.
        assertEquals(View.GONE, reset.findViewById(R.id.edt_old_password).getVisibility());
        type(reset, R.id.edt_new_password, "newpass9");
        type(reset, R.id.edt_confirm_password, "newpass8");
        click(reset, R.id.btn_submit);
        // Differing new and confirm values are rejected on the phone, with no request.
        assertTrue(shows(reset, "Passwords don't match."));
        type(reset, R.id.edt_confirm_password, "newpass9");
        click(reset, R.id.btn_submit);

        login = follow(Login.class);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password reaches Home and stores that account's name, which
        // shows the server really changed the password.
        LoginTest.signIn(login, "9123456780", "newpass9");
        started(Home.class);
        assertEquals("Ravi Kumar", new SharedPref(login).getFullName());
    }

    @Test
    public void unknownPhoneRefusedAndTypedCodeCompared() throws Exception {
        ForgotPassword forgot = start(ForgotPassword.class, new Intent());
        // An empty field gets its own message, separate from the length check.
        click(forgot, R.id.btn_send);
        assertTrue(shows(forgot, "Please enter phone number."));
        type(forgot, R.id.edt_phone, "9000000009");
        click(forgot, R.id.btn_send);
        waitUntil(() -> alert(forgot) != null);
        assertEquals("This phone number is not registered.", alert(forgot));

        type(forgot, R.id.edt_phone, "9876543210");
        click(forgot, R.id.btn_send);
        Intent toVerify = started(VerifyOtp.class);
        // The "from" extra tells VerifyOtp that it serves the forgot-password flow.
        assertEquals("forgot", toVerify.getStringExtra("from"));
        VerifyOtp verify = start(VerifyOtp.class, toVerify);
        String code = sentOtp("9876543210");
        // The typed code differs from the issued one; the alert text shows that the server refused
        // it, not a local check.
        keys(verify, RegisterTest.wrong(code));
        waitUntil(() -> alert(verify) != null);
        assertEquals("Otp not verified", alert(verify)); // refused by the server
        // Typing "xxxx" ahead of the real code still leads to ChangePassword, so stray keys before
        // the code do not block verification.
        keys(verify, "xxxx" + code);
        Intent toReset = started(ChangePassword.class);
        assertEquals("verifyOtp", toReset.getStringExtra("from"));
        // The phone number is passed on so ChangePassword knows which account to reset.
        assertEquals("9876543210", toReset.getStringExtra("phone"));
    }

    @Test
    public void codeOfTheResentSmsIsCheckedByTheServer() throws Exception {
        ForgotPassword forgot = start(ForgotPassword.class, new Intent());
        type(forgot, R.id.edt_phone, "9876543210");
        click(forgot, R.id.btn_send);
        Intent toVerify = started(VerifyOtp.class);
        // The code is not sent in the intent; it must arrive by SMS or be typed.
        assertFalse("the code came to the phone", toVerify.hasExtra("otp"));
        VerifyOtp verify = start(VerifyOtp.class, toVerify);
        click(verify, R.id.tv_resend);
        // Waits for the resend request to finish (loader gone) so that sentOtp returns the new
        // code and not the first one.
        waitUntil(() -> verify.loader.getVisibility() == View.GONE);
        keys(verify, sentOtp("9876543210")); // the code of the new SMS
        started(ChangePassword.class);
    }
}
