/*
 * Shows one of five fixed web pages in a WebView, chosen by the int extra "webValue": 1 to 4 pick
 * specific pages and any other value, including a missing extra, picks the last. The same value
 * picks the toolbar title, so both ladders must change together. The page loads only when a
 * connection check passes; otherwise a no-internet panel is shown and its retry button repeats the
 * check. The WebViewClient shows the loader as each page starts, hides it when it finishes, and
 * keeps followed links inside the same WebView.
 */
package app.post.mstoo.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import app.post.mstoo.R;
import app.post.mstoo.utils.Common;

public class Web extends BaseActivity implements View.OnClickListener {
    WebView webView;
    Button btn_retry;

    LinearLayout no_internet;

    Bundle extras;
    int webValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        getData();

        setToolbar();

        initialize();

        implementListeners();
    }

    void getData() {
        // Without extras webValue stays 0, which falls to the last title and page.
        extras = getIntent().getExtras();
        if (extras != null) {
            webValue = extras.getInt("webValue");
        }
    }

    void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Common.set_toolbar_with_back(webValue == 1 ? "About Us" : webValue == 2 ? "Privacy Policy" : webValue == 3 ? "Terms of use" : webValue == 4 ? "Faqs" : "How Payment Works", Web.this, toolbar, true);
    }

    void initialize() {
        loader = findViewById(R.id.loader);
        no_internet = findViewById(R.id.no_internet);
        btn_retry = findViewById(R.id.btn_retry);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The first load starts here during onCreate, before the retry listener is attached in
        // implementListeners.
        checkInternet();
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        btn_retry.setOnClickListener(this);
    }

    void checkInternet() {
        if (checkInternetConnection()) {
            loadWebPage();
        } else {
            setViews(View.GONE, View.VISIBLE);
        }
    }

    void loadWebPage() {
        // The WebView is shown and the no-internet panel hidden before loading, so a retry that
        // now succeeds clears the panel.
        setViews(View.VISIBLE, View.GONE);
        showLoader();
        if (webValue == 1) {
            webView.loadUrl("http://app-site.example/");
        } else if (webValue == 2) {
            webView.loadUrl("http://app-site.example/Privacy_Policy.php");
        } else if (webValue == 3) {
            webView.loadUrl("http://app-site.example/Terms_and_conditions.php");
        } else if (webValue == 4) {
            webView.loadUrl("http://app-site.example/faq.php");
        } else {
            webView.loadUrl("http://app-site.example/how-payment-works.php");
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                hideLoader();
            }
        });
    }

    void setViews(int webViewVisibility, int noInternetVisibility) {
        // Switches between the page and the no-internet panel.
        webView.setVisibility(webViewVisibility);
        no_internet.setVisibility(noInternetVisibility);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retry:
                checkInternet();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
