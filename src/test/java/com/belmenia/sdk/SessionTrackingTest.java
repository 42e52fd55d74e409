/*
 * Drives session tracking through Robolectric activity lifecycles against FakeApi and checks the
 * requests the SDK records: device registration, session start and end posts, a start that is
 * cached when it cannot be posted, and custom events. Each test queues the FakeApi replies it
 * needs before the activity is set up, because setup is what makes the SDK send its requests. It
 * then reads the recorded requests in the order they are sent. A session start post carries an
 * event with code 1100 and an end post one with code 1000, and both are compared as strings.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SessionTrackingTest extends SdkTestCase {

    /**
     * Reads the session.events array of a recorded request's body; a body without either key
     * throws JSONException, which fails the test.
     */
    private static JSONArray events(RecordedRequest request) throws Exception {
        return new JSONObject(request.getUtf8Body()).getJSONObject("session").getJSONArray("events");
    }

    /** Whether the session start reaches the event cache within five seconds. */
    private static boolean sessionStartCached() throws InterruptedException {
        // Polls at most 50 times, 100 ms apart, so 50 × 100 ms = 5 s. It searches the cached
        // events' string form, so any cached text holding 1100 counts.
        for (int i = 0; i < 50 && !Session.getCachedSessionEvents().toString().contains("1100"); i++) {
            Thread.sleep(100);
        }
        // Checks once more after the loop, so the result reflects the cache whether the loop
        // stopped early or ran out.
        return Session.getCachedSessionEvents().toString().contains("1100");
    }

    @Test
    public void firstActivityRegistersDeviceAndStartsSessionThenBackgroundEndsIt() throws Exception {
        FakeApi.reply("POST /v5/devices.json", 201, deviceJson("[]", "{}"));
        FakeApi.reply("GET " + DEVICE + "/messages/in_app_message.json", 200, "{\"unread_count\":0,\"message\":null}");
        FakeApi.reply("POST " + DEVICE + "/sessions.json", 201, "{}");

        // setup() takes the activity through creation to resume, and the SDK sends the three
        // queued calls during that pass.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();

        RecordedRequest register = FakeApi.next();
        assertEquals("POST /v5/devices.json HTTP/1.1", register.getRequestLine());
        assertEquals("Basic YXBwLWtleTo=", register.getHeader("Authorization"));
        // A fresh Device reads the stored id, so d1 shows the registration reply was stored.
        assertEquals("d1", new Device().getDeviceId());
        assertEquals("GET " + DEVICE + "/messages/in_app_message.json HTTP/1.1", FakeApi.next().getRequestLine());
        RecordedRequest start = FakeApi.next();
        assertEquals(DEVICE + "/sessions.json", start.getPath());
        assertEquals("1100", events(start).getJSONObject(0).getString("code"));

        // Pausing and stopping the only activity puts the app in the background, which is what the
        // end post follows.
        host.pause().stop();

        JSONObject end = events(FakeApi.next()).getJSONObject(0);
        assertEquals("1000", end.getString("code"));
        // Only the presence of a value on the end event is checked, not its amount.
        assertTrue(end.has("value"));
    }

    @Test
    public void backingOutOfLastActivityPostsSessionEnd() throws Exception {
        // With d1 already cached, no registration request comes before the session start.
        knownDevice();
        FakeApi.reply("POST " + DEVICE + "/sessions.json", 201, "{}");
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FakeApi.next("POST " + DEVICE + "/sessions.json");

        // finish() before destroy makes the teardown that of backing out of the activity, not of a
        // configuration change.
        host.get().finish();
        host.pause().stop().destroy();

        assertEquals("1000", events(FakeApi.next("POST " + DEVICE + "/sessions.json")).getJSONObject(0).getString("code"));
    }

    @Test
    public void sessionIsCachedWhenNoDeviceCanBeHad() throws Exception {
        // Neither a cached device nor a registration reply is given, so the start has no device to
        // post to.
        Robolectric.buildActivity(Activity.class).setup();
        FakeApi.next("POST /v5/devices.json");
        assertTrue(sessionStartCached());
    }

    @Test
    public void failedSessionPostIsSentAheadOfNextSession() throws Exception {
        // No session reply is queued here, so the start post fails and is left in the event cache.
        knownDevice();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FakeApi.next("POST " + DEVICE + "/sessions.json");
        sessionStartCached();
        // This reply is queued only after the failed start was cached, so it answers the end post.
        FakeApi.reply("POST " + DEVICE + "/sessions.json", 201, "{}");

        host.pause().stop();

        // The cached start goes first in the same post, then the end, as indices 0 and 1 show.
        JSONArray sent = events(FakeApi.next("POST " + DEVICE + "/sessions.json"));
        assertEquals("1100", sent.getJSONObject(0).getString("code"));
        assertEquals("1000", sent.getJSONObject(1).getString("code"));
    }

    @Test
    public void customEventJoinsOpenSessionOrIsPostedAlone() throws Exception {
        knownDevice();
        FakeApi.reply("POST " + DEVICE + "/sessions.json", 201, "{}");

        // No activity is open yet, so the event is sent on its own under custom_events.
        EventTracker.getInstance().putEvent(new CustomEvent("level_up"));
        JSONObject alone = new JSONObject(FakeApi.next("POST " + DEVICE + "/sessions.json").getUtf8Body());
        assertEquals("level_up", alone.getJSONObject("session").getJSONArray("custom_events").getJSONObject(0).getString("name"));

        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        FakeApi.next("POST " + DEVICE + "/sessions.json");
        // A session is open after setup, so this event is held and sent with the end post.
        EventTracker.getInstance().putEvent(new CustomEvent("boss_beaten"));
        host.pause().stop();
        JSONObject session = new JSONObject(FakeApi.next("POST " + DEVICE + "/sessions.json").getUtf8Body());
        assertEquals("boss_beaten", session.getJSONObject("session").getJSONArray("custom_events").getJSONObject(0).getString("name"));
    }
}
