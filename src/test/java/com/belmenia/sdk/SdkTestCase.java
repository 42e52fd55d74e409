package com.belmenia.sdk;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as a host app does, against the FakeApi, with the SDK's static state and the
 * broadcast manager's receivers cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    static final String APP_KEY = "app-key";
    static final String DEVICE = "/v5/devices/d1";

    Application app;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The base URL is set before Carnival.start, so requests made while starting also go to
        // FakeApi.
        Global.setBaseURL(FakeApi.start());
        // Static state outlives a test in the same JVM, so the tracker, cached device and unread
        // count are reset here. Otherwise one test's device or count would carry into the next.
        EventTracker.instance = null;
        Device.clearCache();
        Message.setUnreadMessageCount(0);
        // LocalBroadcastManager keeps its singleton in a static field. Clearing it drops receivers
        // registered by earlier tests. This depends on the support library's private field name.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
        Carnival.start(app, APP_KEY);
    }

    /** A device reply as the API gives it, with the id d1. */
    static String deviceJson(String tags, String custom) {
        // The tags and custom values are inserted as raw JSON text, so callers pass "[]" or "{}"
        // rather than Java values.
        return "{\"device\":{\"id\":\"d1\",\"tags\":" + tags + ",\"custom\":" + custom + "}}";
    }

    /** Caches device d1 as a server reply does. */
    static Device knownDevice() throws Exception {
        return new Device(new JSONObject(deviceJson("[]", "{}"))).cache();
    }
}
