/*
 * Drives the About Us screen opened from Home's menu: each link must start Web with its own title
 * and address, Up must close Web, the intro must only close, and the toolbar button must start
 * MenuDrawer; a page opened offline must load once retried. Robolectric only records the Intents
 * that screens start, so each next screen is built from the last recorded Intent with start.
 */
package app.post.mstoo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import app.post.mstoo.AppTestCase;
import app.post.mstoo.R;

public class AboutUsTest extends AppTestCase {

    /**
     * nextStarted takes the About item's Intent off the list straight away, since the menu starts
     * it without waiting on the main looper.
     */
    static AboutUs openAboutUs() throws Exception {
        MenuDrawer menu = menu();
        menu.findViewById(R.id.tv_about).performClick();
        return start(AboutUs.class, nextStarted(menu));
    }

    @Test
    public void eachLinkOpensItsPageAndHowItWorksShowsTheIntroAgain() throws Exception {
        AboutUs about = openAboutUs();
        assertEquals("About Us", text(about, R.id.tv_toolbar_title));
        // Each row holds the link's view id, Web's expected toolbar title and the address its
        // WebView should load.
        Object[][] links = {{R.id.tv_about, "About Us", "http://app-site.example/"},
                {R.id.tv_privacy, "Privacy Policy", "http://app-site.example/Privacy_Policy.php"},
                {R.id.tv_terms, "Terms of use", "http://app-site.example/Terms_and_conditions.php"},
                {R.id.tv_faq, "Faqs", "http://app-site.example/faq.php"},
                {R.id.tv_how_payment_works, "How Payment Works", "http://app-site.example/how-payment-works.php"}};
        for (Object[] link : links) {
            about.findViewById((Integer) link[0]).performClick();
            Web web = start(Web.class, nextStarted(about));
            assertEquals(link[1], text(web, R.id.tv_toolbar_title));
            assertEquals(link[2], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            // Up must finish Web, so every pass of the loop clicks its link on the same AboutUs.
            shadowOf(web).clickMenuItem(android.R.id.home);
            assertTrue(web.isFinishing());
        }

        about.findViewById(R.id.tv_how_it_works).performClick();
        AppIntro intro = start(AppIntro.class, nextStarted(about));
        intro.findViewById(R.id.tv_skip).performClick();
        assertTrue(intro.isFinishing());
        // from About Us the intro only closes; it does not start Home again
        assertNull(nextStarted(intro));

        navButton(about).performClick();
        assertEquals(MenuDrawer.class.getName(), nextStarted(about).getComponent().getClassName());
    }

    @Test
    public void aPageOpenedOfflineLoadsOnRetry() throws Exception {
        AboutUs about = openAboutUs();
        // Going offline before the click makes Web start without a connection.
        online(false);
        about.findViewById(R.id.tv_faq).performClick();
        Web web = start(Web.class, nextStarted(about));
        WebView view = web.findViewById(R.id.webView);
        assertTrue(shown(web, R.id.no_internet));
        assertFalse(shown(web, R.id.webView));
        // A null last-loaded address shows the page was never requested, not merely hidden.
        assertNull(shadowOf(view).getLastLoadedUrl());

        online(true);
        web.findViewById(R.id.btn_retry).performClick();
        assertFalse(shown(web, R.id.no_internet));
        assertEquals("http://app-site.example/faq.php", shadowOf(view).getLastLoadedUrl());
    }
}
