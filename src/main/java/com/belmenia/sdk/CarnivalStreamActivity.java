/*
 * Shows the device's message stream in a web view and sends links the page navigates to into
 * MessageActivity. An AsyncTask fetches the HTML off the main thread. The page is then loaded on
 * the main thread with the stream URL as its base, so relative links in it resolve against the
 * API.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbedor.ninjatobu.R;

/**
 * Activity for showing the device's message stream. A tapped message opens in MessageActivity.
 */
public final class CarnivalStreamActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carnival_activity_stream);
        setTitle(R.string.carnival_messages);

        mWebView = (WebView) findViewById(R.id.webView);
        // Returning true keeps the web view from loading the link itself; the URL travels to
        // MessageActivity in the "EXTRA_MESSAGE_URI" extra.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(CarnivalStreamActivity.this, MessageActivity.class);
                i.putExtra("EXTRA_MESSAGE_URI", url);
                startActivity(i);
                return true;
            }
        });

        final String streamUrl = Global.getBaseURL() + new Device().getMessagesPath(Device.ContentType.HTML);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return WebServicesHelper.getHtml(streamUrl);
            }

            @Override
            protected void onPostExecute(String html) {
                mWebView.loadDataWithBaseURL(streamUrl, html, "text/html", "utf-8", null);
            }
        }.execute();
    }
}
