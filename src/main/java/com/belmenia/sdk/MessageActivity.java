/*
 * Shows one message in a WebView. onCreate takes the message id from the "_m" extra, or else from
 * the last path segment of EXTRA_MESSAGE_URI, and looks up the cached Message to style the action
 * bar. It then either hands a deep link to another app, loads a link message's URL directly, or
 * fetches the page HTML in the background and loads it as data. It also broadcasts that the
 * message was viewed, and fetches the message into the cache when it is missing. The nested
 * WebViewClient keeps same-host navigation inside the view, opens other links externally, answers
 * HTTP auth for the API host, and refreshes the share intent after each page.
 */
package com.belmenia.sdk;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norbedor.ninjatobu.R;

import java.util.Locale;

/**
 * Activity for showing carnival messages, etc.
 * Intents may be configured with the extra "EXTRA_MESSAGE_URI".
 */
public final class MessageActivity extends Activity {

    /** Activity identifier tag (for logging) */
    private static final String TAG = MessageActivity.class.getSimpleName();

    /**
     * Formatted by buildUri. With device id "d1" and message id "42", it gives the base URL
     * followed by "/v5/devices/d1/messages/42.html". The base URL is read once, when the class
     * loads.
     */
    private static final String baseUri = Global.getBaseURL() + "/v%s/devices/%s/messages/%s.html";

    private WebView mWebView;
    private Intent mShareIntent;
    private String mRootUrl;
    private Message mMessage;

    /**
     * Each activity has one task instance, and an AsyncTask may run only once. onCreate reaches
     * execute at most once, and only when there is no saved state.
     */
    private AsyncTask<String, Void, String> loadStreamTask = new AsyncTask<String, Void, String>() {

        private String url;

        @Override
        protected String doInBackground(String... params) {
            // Kept in a field so that onPostExecute can pass it as the history URL.
            url = params[0];
            return WebServicesHelper.getHtml(url);
        }

        @Override
        protected void onPostExecute(String s) {
            // Loading with the API base URL makes relative links in the fetched HTML resolve
            // against the API host.
            mWebView.loadDataWithBaseURL(Global.getBaseURL(), s, "text/html", "utf-8", url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carnival_activity_stream);

        // Gives the message title string as the default when the activity has no label.
        if (TextUtils.isEmpty(getTitle())) {
            setTitle(R.string.carnival_message);
        }

        mRootUrl = getIntent().getStringExtra("EXTRA_MESSAGE_URI");

        // An explicit "_m" extra takes precedence over the id in the URI.
        String messageId = getIntent().getStringExtra("_m");

        if (TextUtils.isEmpty(messageId))
        {
            // Fall back to the last path segment of the uri
            messageId = getMessageIdFromUri(mRootUrl);
        }

        // May be null when the message was never cached. Every later use checks for that.
        mMessage = Carnival.getInstance().getCachedMessage(messageId);

        styleActionBar(mMessage);

        // Horizontal Progress Indeterminate Bar
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        // The bar is 18dp high and is pulled up by 7dp through a negative top margin.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPixels(18));
        layout.setMargins(0, -getPixels(7), 0, 0);
        progressBar.setLayoutParams(layout);

        FrameLayout contentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.addView(progressBar);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new MessageWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The first progress callback switches the bar from indeterminate to a real
                // percentage.
                if (progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(false);
                }
                progressBar.setProgress(progress);
                // Hide progress bar on complete
                if (progress == 100) {
                    // At 100 the bar fades from alpha 1 to 0 over 600 ms, but stays in the layout.
                    // Older platforms without ObjectAnimator remove it with GONE instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
                        anim.setDuration(600);
                        anim.start();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Runs only on a fresh start. On recreation, onRestoreInstanceState brings back the
        // WebView history, so nothing is reloaded and the viewed broadcast is not sent again.
        if (savedInstanceState == null) {

            if (mRootUrl != null) {

                // Check if the url/uri is a deep link and hand off immediately
                if (mMessage != null && isDeepLink(mMessage.getContentURL())) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(mMessage.getContentURL());
                    i.setData(uri);
                    startActivity(i);
                    finish();
                }
                else if (isLinkMessage(mRootUrl)) {
                    mWebView.loadUrl(mRootUrl);
                }
                else {
                    loadStreamTask.execute(mRootUrl);
                }
            }
            else if (messageId != null) {
                // The built URI has no type query parameter, so isLinkMessage is false for it.
                // Unless the message is a deep link, it is fetched through loadStreamTask.
                mRootUrl = buildUri(messageId);

                // Check if the url/uri is a deep link and hand off immediately
                if (mMessage != null && isDeepLink(mMessage.getContentURL())) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(mMessage.getContentURL());
                    i.setData(uri);
                    startActivity(i);
                    finish();
                }
                else if (isLinkMessage(mRootUrl)) {
                    mWebView.loadUrl(mRootUrl);
                }
                else {
                    loadStreamTask.execute(mRootUrl);
                }
            }

            // Broadcasts the viewed event even when a deep link has just finished the activity.
            parseUriForBroadcast(mRootUrl);
        }

        // Cache latest message instance in the Carnival class
        if(mMessage == null && !TextUtils.isEmpty(messageId))
        {
            // The result goes only into the cache, for later openings. mMessage of this instance
            // stays null, so the default styling and the hidden share item remain. Failures are
            // ignored.
            WebServicesHelper.getMessage(messageId, new WebServicesHelper.MessageResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Message result) {
                    Carnival.getInstance().putCachedMessage(result);
                }

                @Override
                public void onFailure(int statusCode, Error err) {
                    // Caching is best effort, failures are ignored
                }
            });
        }
    }

    /**
     * Styles the action bar with parameters from the given carnival message.
     *
     * @param message A carnival message, if this parameter is null it uses default styling
     */
    private void styleActionBar(@Nullable Message message) {

        // These defaults, and the message title string, are used when no message is cached.
        int foregroundColour = Color.WHITE;
        int backgroundColour = Color.BLACK;
        String title = getResources().getString(R.string.carnival_message);

        if (message != null) {
            // Stored colours lack the '#', so "ff0000" becomes "#ff0000", which is red.
            foregroundColour = Color.parseColor("#" + message.getForegroundColour());
            backgroundColour = Color.parseColor("#" + message.getBackgroundColour());
            title = message.getTitle();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setIcon(android.R.color.transparent);
                actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColour));
                actionBar.setDisplayHomeAsUpEnabled(true);

                Spannable text = new SpannableString(title);
                // The span covers the whole title, because the action bar title has no separate
                // colour setting here.
                text.setSpan(new ForegroundColorSpan(foregroundColour), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(text);
            }
        }
    }

    /**
     * Sends the MESSAGE_READ broadcast with the id from the path and the type from the query.
     * Nothing is sent for a null or empty URL.
     */
    private String parseUriForBroadcast(@Nullable String rootUrl) {

        String messageId = "";
        if (!TextUtils.isEmpty(rootUrl)) {
            Uri uri = Uri.parse(rootUrl);
            String messageType = uri.getQueryParameter("type");
            messageId = getMessageIdFromUri(rootUrl);
            broadcastMessageViewed(messageId, messageType);
        }

        return messageId;
    }

    private void broadcastMessageViewed(String messageId, String messageType) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.belmenia.sdk.MESSAGE_READ");
        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", messageId);
        intent.putExtra("com.belmenia.sdk.MESSAGE_TYPE", messageType);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * For ".../messages/42.html?type=x", the last segment is "42.html" (the query is excluded),
     * which gives "42". A null or empty URL gives "".
     */
    private String getMessageIdFromUri(@Nullable String rootUrl) {
        String messageId = "";
        if (!TextUtils.isEmpty(rootUrl)) {
            Uri uri = Uri.parse(rootUrl);
            messageId = uri.getLastPathSegment();
            // A message page is named "{id}.html"; the id leaves out the extension
            if (messageId != null && messageId.endsWith(".html")) {
                messageId = messageId.substring(0, messageId.length() - ".html".length());
            }
        }

        return messageId;
    }

    private int getPixels(int dipValue) {
        Resources r = getResources();
        // Converts dp to pixels and truncates. For example, 18dp at density 2.0 gives 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    }

    /**
     * Builds the uri from a message id
     *
     * @param messageId Carnival message id
     * @return Uri string built from the message id
     */
    private String buildUri(String messageId) {
        Device d = new Device();
        // API version "5" and this device's id fill the first two slots of baseUri.
        return String.format(Locale.US, baseUri, "5", d.getDeviceId(), messageId);
    }

    private boolean isLinkMessage(@Nullable String rootUrl) {
        boolean isLink = false;
        if (!TextUtils.isEmpty(rootUrl)) {
            Uri uri = Uri.parse(rootUrl);
            String messageType = uri.getQueryParameter("type");
            isLink = Message.TYPE_LINK.equalsIgnoreCase(messageType);
        }

        return isLink;
    }

    private boolean isDeepLink(@Nullable String rootUrl) {

        boolean isDeepLink = false;

        if (!TextUtils.isEmpty(rootUrl) && rootUrl.length() > 4) {
            isDeepLink = (!rootUrl.substring(0, 4).equalsIgnoreCase("http"));
        }

        return isDeepLink;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message, menu);

        // The share item shows only when a cached message exists and is marked shareable.
        MenuItem item = menu.findItem(R.id.menu_item_share);
        if (mMessage != null) {
            item.setVisible(mMessage.isShareable());
        } else {
            item.setVisible(false);
        }

        return true;
    }

    /**
     * Shares the page URL as plain text, with the given title as EXTRA_TITLE. It is replaced after
     * every finished page, so it always points at the latest one.
     */
    private void setShareIntent(String title, Uri linkUri) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TITLE, title);
        i.putExtra(Intent.EXTRA_TEXT, linkUri.toString());

        mShareIntent = i;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result = false;

        // Respond to the action bar's Up/Home button
        if (itemId == android.R.id.home) {
            finish();
            result = true;
        }
        else if (itemId == R.id.menu_item_share) {
            // Before any page has finished, mShareIntent is still null and the share tap does
            // nothing. Either way result stays false, so super also sees the share item.
            if (mShareIntent != null) {
                startActivity(Intent.createChooser(mShareIntent, null));
            }
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // WebView.onResume and onPause exist only from Honeycomb on. They pause and resume the
            // view along with the activity.
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward list, which onRestoreInstanceState puts back.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

        int currentIndex = mWebView.copyBackForwardList().getCurrentIndex();

        // An index above 0 means there is earlier history in the view, so Back steps through pages
        // before it closes the activity.
        if (currentIndex > 0) {
            mWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    private class MessageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String baseUrl = null;

            // The message's content URL, when present, defines the root host and the type.
            // Otherwise the URI the activity was opened with does.
            if (mMessage != null && !TextUtils.isEmpty(mMessage.getContentURL())) {
                baseUrl = mMessage.getContentURL();
            }
            else {
                baseUrl = mRootUrl;
            }

            Uri rootUri = Uri.parse(baseUrl);
            Uri uri = Uri.parse(url);
            String messageType = rootUri.getQueryParameter("type");

            boolean result;

            // Stay in the web view only for links on the same host as the root
            if (!TextUtils.isEmpty(uri.getHost()) && uri.getHost().contains(rootUri.getHost())) {
                result = false;
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(uri);
                startActivity(i);

                // A link message has no page of its own to return to, so the activity closes once
                // the external app is started.
                if (Message.TYPE_LINK.equalsIgnoreCase(messageType)) {
                    finish();
                }

                result = true;
            }

            return result;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {
            String apiHost = Uri.parse(Global.getBaseURL()).getHost();
            // Only the host of the API base URL gets credentials: the app key as user name, with
            // an empty password. Any other host gets the default WebViewClient handling.
            if (!TextUtils.isEmpty(apiHost) && apiHost.equalsIgnoreCase(host)) {
                handler.proceed(Carnival.getInstance().getAppKey(), "");
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Uri uri = Uri.parse(url);
            // Uses the activity's title, not the page's title, together with the finished URL.
            setShareIntent(getTitle().toString(), uri);
        }
    }
}
