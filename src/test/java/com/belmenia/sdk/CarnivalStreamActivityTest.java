/*
 * Checks that the stream activity sets its title, loads the stream HTML served by the fake API,
 * and turns a tapped link into a MessageActivity intent that carries the link.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norbedor.ninjatobu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class CarnivalStreamActivityTest extends SdkTestCase {

    @Test
    public void showsStreamAndOpensTappedMessage() throws Exception {
        knownDevice();
        String link = Global.getBaseURL() + DEVICE + "/messages/m1.html?type=text_message";
        FakeApi.reply("GET " + DEVICE + "/messages.html", 200, "<a href=\"" + link + "\">Sale</a>");

        CarnivalStreamActivity activity = Robolectric.buildActivity(CarnivalStreamActivity.class).setup().get();

        assertEquals("Messages", activity.getTitle().toString());
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // The page arrives from a background thread, so this polls up to 50 times 100 ms apart
        // (five seconds). It drains the main looper each time so onPostExecute can run.
        for (int i = 0; i < 50 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains(link));

        // Calling the client directly stands in for a tap; true means the web view itself did not
        // navigate.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("EXTRA_MESSAGE_URI"));
    }
}
