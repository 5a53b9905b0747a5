/*
 * Shows one web page inside the app, taking the address and the action bar title from the
 * launching intent's website and title extras. A non-cancellable progress dialog covers the screen
 * from onCreate until the WebViewClient reports the first finished page, then it is dismissed and
 * dropped. onPause and onResume pass the lifecycle on to the WebView, and onDestroy blanks, stops,
 * clears and destroys it. Both the up button and back close the screen with the back animation
 * pair.
 */
package com.dalmeza.appointment.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmeza.appointment.R;

public class WebPageActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        this.context = this;

        String website = getIntent().getStringExtra("website");
        String pageTitle = getIntent().getStringExtra("title");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(pageTitle);

        if (progressDialog == null) {
            // setCancelable(false) keeps back presses from closing the dialog, so it stays until
            // onPageFinished or onPause dismisses it.
            progressDialog = new ProgressDialog(context, R.style.CustomDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setContentView(R.layout.progress);
        }

        webView = (WebView) findViewById(R.id.webView1);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        startWebView(website);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    private void startWebView(String url) {

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() { // Hides the progress dialog once loading is done
            @Override
            public void onPageFinished(WebView view, String url) { //After complete page is loaded this event will be fired

                try {
                    // Nulling the field after the first dismissal means later onPageFinished
                    // calls, such as for links followed inside the view, skip this block.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog.cancel();
                            progressDialog = null;
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                ((Activity) context).overridePendingTransition(
                        R.anim.activity_back_in, R.anim.activity_back_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            // Only dismissed here, not nulled; if loading ends after a pause, onPageFinished finds
            // it not showing and leaves it. It is not shown again on resume.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // WebView.onPause exists only from API level 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        try {
            webView.onResume();
        } catch (final Exception e) {
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            if (webView != null) {
                // about:blank replaces the current page before the view is stopped and destroyed,
                // and the field is then nulled so the null check skips any second teardown.
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.clearCache(true);
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
        } catch (final Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        // overridePendingTransition right after finish applies the back animations to this closing
        // screen, the same as the up button.
        finish();
        ((Activity) context).overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }


}
