/*
 * Drives sign-up through the screens in order, each one started from the intent the previous one
 * fired. It covers two ways past VerifyOtp: an SMS holding the code, which the screen reads
 * itself, and codes typed into the digit boxes after a refusal and a resend. sentOtp returns the
 * code the test server produced for a phone, wrong derives a code that cannot match, and fill sets
 * the whole form so that each table row stands alone. Each passing flow ends by checking the
 * session that SharedPref holds.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

/** Sign up: Register, VerifyOtp, AppIntro the first time, Home. */
public class RegisterTest extends AppTestCase {

    /**
     * Sets all five fields, empty ones included, so that no value from a previous call is left in
     * the form.
     */
    static void fill(Register r, String name, String email, String password, String phone, String referral) {
        type(r, R.id.edt_name, name);
        type(r, R.id.edt_email, email);
        type(r, R.id.edt_password, password);
        type(r, R.id.edt_phone, phone);
        type(r, R.id.edt_referral_code, referral);
    }

    @Test
    public void signUpWithPhotoAndTheCodeReadFromTheSms() throws Exception {
        MenuDrawer menu = menu();
        click(menu, R.id.tv_login);
        Login login = follow(Login.class);
        click(login, R.id.tv_signUp);
        Register register = follow(Register.class);
        // With the form empty, the name check fails first.
        click(register, R.id.btn_signUp);
        assertTrue(shows(register, "Please enter full name."));

        pickPhoto(register, true);
        fill(register, "Meera Shah", "meera@example.com", "secret3", "9000000001", "");
        click(register, R.id.btn_signUp);
        VerifyOtp verify = follow(VerifyOtp.class);
        assertTrue(shows(verify, "Please type the verification code sent to +919000000001"));

        // No intro flag is stored yet, so the verified code leads to AppIntro and skipping it
        // leads to Home; the last assertion shows the flag is set afterwards.
        sms("<#> Your mstoo code is " + sentOtp("9000000001") + "\nFA+9qCX9VSu");
        AppIntro intro = follow(AppIntro.class);
        // the code is sent once, so no second answer refuses it
        assertFalse(alerts(verify, false).contains("Otp not verified"));
        click(intro, R.id.tv_skip);
        started(Home.class);
        SharedPref sp = new SharedPref(intro);
        assertTrue(sp.getLogin());
        assertEquals("Meera Shah", sp.getFullName());
        assertEquals("9000000001", sp.getPhone());
        // The uploaded photo's URL points back at the local test server.
        assertTrue(sp.getProfilePic(), sp.getProfilePic().matches("http://127.0.0.1:\\d+/images/\\d+\\.jpg"));
        assertTrue(sp.getIntro());
    }

    @Test
    public void formChecksAndRefusedPhone() throws Exception {
        Register register = start(Register.class, new Intent());
        // The columns are name, email, password, phone, referral code and the expected message.
        // Each row breaks one rule: an email with no domain, no password, a 3-character password
        // against the 6 minimum, no phone, 5 digits instead of 10, and a referral code the form
        // rejects. Rows with an empty email pass that check, so email is optional.
        String[][] cases = {
                {"Meera Shah", "meera@", "secret3", "9000000001", "", "Please enter valid email."},
                {"Meera Shah", "", "", "9000000001", "", "Please enter password."},
                {"Meera Shah", "", "abc", "9000000001", "", "Password should be at least 6 characters long."},
                {"Meera Shah", "", "secret3", "", "", "Please enter phone number."},
                {"Meera Shah", "", "secret3", "98765", "", "Please enter 10 digits phone number."},
                {"Meera Shah", "", "secret3", "9000000001", "REF1", "Please enter a valid referral code."}};
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3], c[4]);
            click(register, R.id.btn_signUp);
            assertTrue(c[5], shows(register, c[5]));
        }
        // This form passes every local check, so the phone reaches the server, which refuses it as
        // already registered.
        fill(register, "Meera Shah", "", "secret3", "9876543210", "");
        click(register, R.id.btn_signUp);
        waitUntil(() -> alert(register) != null);
        assertEquals("This phone number is already registered.", alert(register));
    }

    @Test
    public void typedCodeAfterResendLeadsStraightHomeOnceIntroWasSeen() throws Exception {
        // With the intro flag already set, a successful verification skips AppIntro and opens Home
        // directly.
        new SharedPref(application()).setIntro(true);
        Register register = start(Register.class, new Intent());
        fill(register, "Kabir Rao", "", "secret4", "9000000002", "REF10001"); // Asha's referral code
        click(register, R.id.btn_signUp);
        VerifyOtp verify = follow(VerifyOtp.class);
        // A single character is not a full code, so it is refused on the screen with a prompt.
        keys(verify, "k");
        assertTrue(shows(verify, "Please enter OTP."));

        String first = sentOtp("9000000002");
        // wrong(first) differs from the sent code in every position, so the server answers with a
        // refusal.
        keys(verify, wrong(first));
        waitUntil(() -> alert(verify) != null);
        assertEquals("Otp not verified", alert(verify));
        // The digit boxes do not take letters: after the refusal, the first and last boxes stay
        // empty.
        keys(verify, "xxxx");
        assertEquals("", text(verify, R.id.et1) + text(verify, R.id.et4));

        click(verify, R.id.tv_resend);
        // Resend makes a new code on the server. Waiting for the loader to hide means that request
        // has finished before sentOtp is asked for the latest code.
        waitUntil(() -> verify.loader.getVisibility() == View.GONE);
        keys(verify, sentOtp("9000000002")); // the code of the new SMS
        started(Home.class);
        assertEquals("Kabir Rao", new SharedPref(verify).getFullName());
    }

    /** A code that differs from the given one in every digit. */
    static String wrong(String code) {
        StringBuilder b = new StringBuilder();
        // Each digit is raised by one modulo 10, so 4093 becomes 5104 and 9 wraps to 0; the code
        // must contain digits only.
        for (char c : code.toCharArray())
            b.append((char) ('0' + (c - '0' + 1) % 10));
        return b.toString();
    }
}
