/*
 * Runs a web game full-screen: the Content passed in the intent gives the URL that a
 * JavaScript-enabled WebView loads, with a loading pane until the page finishes and an error pane
 * if NotFound404 reports the page missing. loadGame starts the missing-page check and the load
 * together, and the shared notFound flag decides whether a finished page is shown and reported to
 * ContentPlay. The reload button repeats loadGame, and onDestroy tears the WebView down.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.ixbeza.nikipoo.ContentPlay;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.utils.NotFound404;

public class GameActivity extends AppCompatActivity implements ToView, View.OnClickListener {

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;

    private LinearLayout llLoading;
    private LinearLayout llError;
    private Button btnReload;
    private TextView tvError;
    private WebView webView;
    private long launchTime;
    private Content content;
    /**
     * Set by updateView and cleared at the start of each loadGame.
     */
    private boolean notFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is shown without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
    }

    private void setWidgetReferences() {
        llLoading = findViewById(R.id.llLoading);
        llError = findViewById(R.id.llError);
        tvError = findViewById(R.id.tvError);
        btnReload = findViewById(R.id.btnReload);
        webView = findViewById(R.id.webViewag);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
    }

    private void setupActivity() {
        launchTime = System.currentTimeMillis();
        // The error text and the reload button use the font bundled in assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/iran.ttf");
        tvError.setTypeface(typeface);
        btnReload.setTypeface(typeface);
        content = (Content) getIntent().getSerializableExtra("content");
        // Without a Content there is no URL, so the activity closes before anything is loaded.
        if (content == null) {
            finish();
            return;
        }
        CustomSnackBar.showMsg(findViewById(R.id.fragContainer), "تا زمان بارگذاری بازی صبور باشید", Snackbar.LENGTH_SHORT);
        manageState(STATE_LOADING);
        loadGame();
    }

    /**
     * JavaScript is needed for the game. Each reload loads the URL again, installs a new client
     * and asks NotFound404 again.
     */
    private void loadGame() {
        // Cleared first, so a reload does not carry over the previous load's missing flag.
        notFound = false;
        NotFound404.is404(content.getUrl(), this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(content.getUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page known to be missing keeps the error pane and reports no play.
                if (notFound) return;
                manageState(STATE_SUCCESS);
                // Reports the play with the access token and the content id; each finished load
                // reports again.
                ContentPlay.played(SharedPref.getAccessToken(GameActivity.this), 2, content.getContentId());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error also hides both panes, leaving the WebView's own content in view.
                manageState(STATE_SUCCESS);
            }
        });
    }

    /**
     * STATE_NO_ITEM is not handled here, so passing it changes nothing.
     */
    private void manageState(int state) {
        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
            // Fills the error text from Error.getText with a null second argument.
            tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(this, null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A plain client first, so the blank page's finish reports no play.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("about:blank");
            // Destroy comes after the blank load inside the same try, so a failure at any of these
            // steps is only logged.
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only result is NotFound404's: the game's page is not there.
     */
    @Override
    public void updateView(int request, int response, Object... objects) {
        if (request != NotFound404.REQUEST_NOT_FOUND) return;
        notFound = true;
        manageState(STATE_ERROR);
    }

    @Override
    public void onClick(View view) {
        // Reload resets the panes to loading and starts a fresh load and missing-page check.
        if (view == btnReload) {
            manageState(STATE_LOADING);
            loadGame();
        }
    }
}
