/*
 * Covers MessageActivity opened by a message id in "_m" or by a URL in "EXTRA_MESSAGE_URI". It
 * checks the HTML page fetched with basic auth, the read and unread-count broadcasts, and fetching
 * a message that is missing from the cache. It also checks action bar colours, the share item, and
 * links handed to the system. Cached messages go through Carnival's shared cache, which outlives
 * each test.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.webkit.WebView;

import com.norbedor.ninjatobu.R;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

public class MessageActivityTest extends SdkTestCase {

    private static Intent open(String extra, String value) {
        return new Intent().putExtra(extra, value);
    }

    /** Caches a message as MessageActivity does; each test takes its own id, as the cache stays. */
    private static void cache(String id, String fields) throws Exception {
        Carnival.getInstance().putCachedMessage(new Message("{\"id\":\"" + id + "\",\"title\":\"Sale\"," + fields + "}"));
    }

    private static boolean shareShown(MessageActivity activity) {
        // Calling onCreateOptionsMenu on a RoboMenu directly lets the share item's visibility be
        // read without a shown menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_item_share).isVisible();
    }

    @Test
    public void showsMessageHtmlFetchedWithAppKeyAndBroadcastsReadAndCount() throws Exception {
        knownDevice();
        FakeApi.reply("GET " + DEVICE + "/messages/m1.html",
                new MockResponse().setBody("<h1>Sale</h1>").addHeader("X-CARNIVAL-UNREAD-COUNT", "3"));
        // Broadcasts are kept by action so each can be checked afterwards; a later broadcast with
        // the same action would replace the earlier one.
        final Map<String, Intent> broadcasts = new HashMap<>();
        IntentFilter filter = new IntentFilter("com.belmenia.sdk.MESSAGE_READ");
        filter.addAction("com.belmenia.sdk.MESSAGE_COUNT_UPDATE");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.put(intent.getAction(), intent);
            }
        }, filter);

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open("_m", "m1")).setup().get();

        RecordedRequest page = FakeApi.next("GET " + DEVICE + "/messages/m1.html");
        assertEquals("Basic YXBwLWtleTo=", page.getHeader("Authorization"));
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        // The page is loaded after a background fetch, so this polls up to five seconds and idles
        // the main looper between tries.
        for (int i = 0; i < 50 && webView.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("<h1>Sale</h1>", webView.getLastLoadDataWithBaseURL().data);
        assertEquals("m1", broadcasts.get("com.belmenia.sdk.MESSAGE_READ").getStringExtra("com.belmenia.sdk.MESSAGE_ID"));
        // The count comes from the X-CARNIVAL-UNREAD-COUNT reply header, 3 here, and must arrive
        // as an int extra.
        assertEquals(3, broadcasts.get("com.belmenia.sdk.MESSAGE_COUNT_UPDATE").getIntExtra("UNREAD_MESSAGE_COUNT", 0));
    }

    @Test
    public void messageThatIsNotCachedIsFetchedIntoCache() throws Exception {
        knownDevice();
        FakeApi.reply("GET " + DEVICE + "/messages/m2.json", 200, "{\"message\":{\"id\":\"m2\",\"title\":\"Sale\"}}");

        Robolectric.buildActivity(MessageActivity.class, open("_m", "m2")).setup();

        FakeApi.next("GET " + DEVICE + "/messages/m2.json");
        // Only the cache is polled here, without idling the looper, so the message must be cached
        // without waiting on main-thread work.
        for (int i = 0; i < 50 && Carnival.getInstance().getCachedMessage("m2") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("Sale", Carnival.getInstance().getCachedMessage("m2").getTitle());
    }

    @Test
    public void actionBarTakesMessageColoursAndShareShowsOnlyForShareableMessage() throws Exception {
        cache("m3", "\"fg\":\"ff0000\",\"bg\":\"00ff00\",\"share\":true");
        MessageActivity shareable = Robolectric.buildActivity(MessageActivity.class, open("_m", "m3")).setup().get();

        Spanned title = (Spanned) shareable.getActionBar().getTitle();
        assertEquals("Sale", title.toString());
        // "fg" ff0000 must become the opaque colour 0xffff0000 on the title's span: the six hex
        // digits gain a full alpha byte.
        assertEquals(0xffff0000, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertTrue(shareShown(shareable));

        cache("m4", "\"fg\":\"ffffff\",\"bg\":\"000000\",\"share\":false");
        assertFalse(shareShown(Robolectric.buildActivity(MessageActivity.class, open("_m", "m4")).setup().get()));
    }

    @Test
    public void deepLinkIsHandedToTheSystem() throws Exception {
        cache("m5", "\"url\":\"ninjatobu://offers/7\",\"fg\":\"ffffff\",\"bg\":\"000000\"");

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open("_m", "m5")).setup().get();

        // A cached message with a url is expected to go straight to the system as ACTION_VIEW
        // while the activity finishes.
        Intent handedOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("ninjatobu://offers/7", handedOn.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAnotherHostOnCachedMessageWithoutUrlIsHandedToTheSystem() throws Exception {
        knownDevice();
        cache("m7", "\"fg\":\"ffffff\",\"bg\":\"000000\"");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open("_m", "m7")).setup().get();
        WebView webView = activity.findViewById(R.id.webView);

        // A link to a host other than the API's must be taken from the web view (true) and handed
        // to the system as ACTION_VIEW.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/levels"));

        Intent handedOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertEquals("https://example.org/levels", handedOn.getDataString());
    }

    @Test
    public void linkMessageIsLoadedDirectly() throws Exception {
        String link = Global.getBaseURL() + DEVICE + "/messages/m6.html?type=link_message";

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open("EXTRA_MESSAGE_URI", link)).setup().get();

        // A link_message URL passed in "EXTRA_MESSAGE_URI" must be loaded into the web view
        // unchanged, and the activity must still have an action bar.
        assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNotNull(activity.getActionBar());
    }
}
