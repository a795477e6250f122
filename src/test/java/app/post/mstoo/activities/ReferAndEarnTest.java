/*
 * Tests the referral screen against the fixture backend. Opened from the home menu, it must show
 * the logged-in user's code and reward amounts. Both the share button and a tap on the code must
 * start a chooser that wraps a plain-text send. For a user id the server does not know, the
 * refusal appears as an alert while the content and the loader stay hidden.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;
import app.post.mstoo.utils.SharedPref;

public class ReferAndEarnTest extends AppTestCase {

    /** Home → menu → Refer and earn: the code and amounts, shared through a chooser. */
    @Test
    public void showsAndSharesTheReferralCode() throws Exception {
        loginAsAsha();
        final ReferAndEarn refer = fromMenu(startHome(), R.id.tv_refer, ReferAndEarn.class);
        // The texts are read only after the content panel turns visible; the second test shows
        // that the panel stays hidden when the request is refused.
        waitUntil(() -> refer.findViewById(R.id.ll_parent).getVisibility() == View.VISIBLE);
        assertEquals("REF10001", text(refer, R.id.tv_refer_code));
        assertEquals("Refer a friend and earn 50 coins", text(refer, R.id.tv_refer_title));
        assertTrue(text(refer, R.id.tv_refer_text).contains("You get 50 coins and your friend gets 25 coins"));

        refer.findViewById(R.id.tv_share).performClick();
        Intent chooser = nextStarted(refer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and its text repeats the code
        // shown on screen.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Sign up on Mstoo with my referral code REF10001 and get 25 coins. Get the app: "
                + "https://play.google.com/store/apps/details?id=app.post.mstoo", send.getStringExtra(Intent.EXTRA_TEXT));
        refer.findViewById(R.id.tv_refer_code).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(refer).getAction());
    }

    /** A user the server doesn't know: its refusal is shown and the content stays hidden. */
    @Test
    public void refusalIsShown() throws Exception {
        // Stores a local session for user id 99 directly, without logging in, so the screen's
        // request goes out for an id the server rejects.
        new SharedPref(RuntimeEnvironment.getApplication()).saveUserData("99", "Gone", "", "", "9000000009", "91", true, false);
        final ReferAndEarn refer = start(ReferAndEarn.class, new Intent());
        waitUntil(() -> "User not found.".equals(alert(refer)));
        assertEquals(View.GONE, refer.findViewById(R.id.ll_parent).getVisibility());
        assertEquals(View.GONE, refer.findViewById(R.id.loader).getVisibility());
    }
}
