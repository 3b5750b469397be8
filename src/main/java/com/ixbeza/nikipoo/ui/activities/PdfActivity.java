/*
 * Shows a remote PDF in a WebView by loading it through the Google Docs viewer, with a loading
 * panel and an error panel with a reload button over it. The document comes from a serializable
 * "content" extra: setupActivity reads it, starts the load and installs a WebViewClient whose
 * callbacks drive manageState. The state field is shared by those callbacks and the reload button,
 * so a main-frame error is not hidden by the page-finished callback that follows it. A play is
 * reported for the content the first time a page finishes.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixbeza.nikipoo.ContentPlay;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.Content;

public class PdfActivity extends BaseActivity implements View.OnClickListener {


    private WebView webView;
    private LinearLayout llLoading;
    private LinearLayout llError;
    private Button btnReload;
    private Content content;
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 3;
    /**
     * Written only through manageState; onPageFinished reads it so that the error panel stays up
     * once a main-frame error has been seen for the current load.
     */
    private int state = STATE_LOADING;
    /**
     * Stays true for the life of this activity instance, so a reload after a success never reports
     * a second play.
     */
    private boolean played;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
    }

    private void setWidgetReferences() {
        webView = findViewById(R.id.webviewap);
        llLoading = findViewById(R.id.llLoading);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
    }

    private void setupActivity() {
        // The caller must put a Content under "content"; without it content is null and the getUrl
        // call below throws.
        content = (Content) getIntent().getSerializableExtra("content");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = content.getUrl();
        manageState(STATE_LOADING);
        webView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(url, ":/"));
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public void onPageFinished(WebView view, String url) {
                // The page-finished callback still fires after a failed main-frame load, so
                // without this check the error panel would be hidden again.
                if (state == STATE_ERROR)
                    return;
                manageState(STATE_SUCCESS);

                // One play for the screen, however many times the viewer's page finishes.
                if (!played) {
                    played = true;
                    ContentPlay.played(SharedPref.getAccessToken(PdfActivity.this), 4, content.getContentId());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from subresources such as images or scripts are ignored; only a failure
                // of the page itself switches to the error panel.
                if (request.isForMainFrame())
                    manageState(STATE_ERROR);
            }
        });
    }

    private void manageState(int state) {
        // Any value other than the three constants is stored but changes no visibility.
        this.state = state;
        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        if(v == btnReload){
            // Setting LOADING first clears a previous STATE_ERROR, so the next onPageFinished can
            // mark this retry as a success.
            manageState(STATE_LOADING);
            String url = content.getUrl();
            webView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(url, ":/"));
        }
    }
}
