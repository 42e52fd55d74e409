/*
 * Exercises in-app message panels against the fake API, which serves the device registration, the
 * in-app message reply and a thumbnail image. A host activity is started, and the tests wait until
 * a second window view, the panel, is added beside the host's. They check the panel's text and
 * thumbnail, its removal after a timeout or a swipe, and showing it again. They also check that
 * taps route to MessageActivity or FakePhoneCallActivity with a tracked "2003" event, and that the
 * stream broadcast opens the stream.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbedor.ninjatobu.R;
import com.squareup.okhttp.mockwebserver.MockResponse;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import okio.Buffer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class InAppMessageTest extends SdkTestCase {

    private static final String IN_APP = "GET " + DEVICE + "/messages/in_app_message.json";

    private ActivityController<Activity> host;

    /**
     * The shadow window manager lists views added as windows. In these tests the host takes index
     * 0, so a size of 2 means a panel is on screen and 1 means it has gone.
     */
    private List<View> panels() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
    }

    private View openWithMessage(String message) throws Exception {
        replyWithMessage(message);
        host = Robolectric.buildActivity(Activity.class).setup();
        return awaitPanel();
    }

    private static void replyWithMessage(String message) {
        // A real 4x4 PNG is encoded so the thumbnail download returns bytes that decode to a
        // bitmap; the first test then expects a drawable in the image view.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FakeApi.reply("GET /thumb.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // All three replies are set inside each test because FakeApi.start clears the reply map.
        FakeApi.reply("POST /v5/devices.json", 201, deviceJson("[]", "{}"));
        FakeApi.reply(IN_APP, 200, "{\"unread_count\":1,\"message\":" + message + "}");
    }

    /**
     * Polls up to 50 times 100 ms apart, idling the main looper each time, because the panel is
     * added only after the in-app reply has been handled.
     */
    private View awaitPanel() throws Exception {
        for (int i = 0; i < 50 && panels().size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, panels().size());
        return panels().get(1);
    }

    /**
     * A down at x=10, a move to 300 and an up at 900 within 100 ms make a fast horizontal drag on
     * the interaction button. One second of idle time then lets the dismissal complete.
     */
    private static void swipe(View panel) {
        View button = panel.findViewById(R.id.interactionButton);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 900, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void messageOnAppOpenShowsAsPanelUntilTimeout() throws Exception {
        View panel = openWithMessage("{\"id\":\"m1\",\"title\":\"Hello\",\"text\":\"Body\",\"type\":\"text_message\","
                + "\"card_image_url\":\"" + Global.getBaseURL() + "/thumb.png\"}");

        assertEquals("Hello", ((TextView) panel.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Body", ((TextView) panel.findViewById(R.id.bodyTextView)).getText().toString());
        ImageView thumbnail = panel.findViewById(R.id.thumbnailImageView);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());

        // Six seconds of simulated time pass the panel's display timeout, after which only the
        // host's view is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, panels().size());
    }

    @Test
    public void messageHandledBeforeResumeShowsOnceAfterIt() throws Exception {
        replyWithMessage("{\"id\":\"m1\",\"title\":\"Hello\",\"type\":\"text_message\"}");
        host = Robolectric.buildActivity(Activity.class).create().start();
        // The session is posted on the same single thread after the in-app reply was handled.
        FakeApi.next("POST " + DEVICE + "/sessions.json");
        shadowOf(Looper.getMainLooper()).idle();

        // The reply was handled before resume; the panel must still appear afterwards. The extra
        // 300 ms and idle then check that it is not added a second time.
        host.resume().visible();
        awaitPanel();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, panels().size());
    }

    @Test
    public void swipeDismissesPanel() throws Exception {
        View panel = openWithMessage("{\"id\":\"m1\",\"title\":\"Hello\",\"type\":\"text_message\"}");

        swipe(panel);

        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, panels().size());
    }

    @Test
    public void panelShowsAgainAfterTimeoutAndAfterSwipe() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup();
        // Drives a MessageViewController on the host's decor view directly. It checks that show
        // works again after the timeout has removed the panel and after a swipe, and that the
        // panel is then visible.
        MessageViewController controller = new MessageViewController(host.get().getWindow().getDecorView());
        controller.setMessage(new Message("{\"id\":\"m1\",\"title\":\"Hello\",\"type\":\"text_message\"}"));
        controller.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, panels().size());

        controller.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, panels().size());

        swipe(panels().get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, panels().size());
        assertEquals(View.VISIBLE, panels().get(1).getVisibility());
    }

    @Test
    public void thumbnailThatIsNoImageStillLetsPanelShow() throws Exception {
        // With invalid image data disallowed, the shadow decoder fails on the text body; the test
        // passes as long as openWithMessage still finds the panel.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        FakeApi.reply("GET /broken.png", 200, "not an image");
        openWithMessage("{\"id\":\"m1\",\"title\":\"Hello\",\"type\":\"text_message\","
                + "\"card_image_url\":\"" + Global.getBaseURL() + "/broken.png\"}");
    }

    @Test
    public void tappingPanelOpensMessageAndTracksTap() throws Exception {
        View panel = openWithMessage("{\"id\":\"m1\",\"title\":\"Hello\",\"type\":\"text_message\"}");

        panel.findViewById(R.id.interactionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("m1", opened.getStringExtra("_m"));
        // The first sessions post is consumed here. The tap event, code "2003" with the message
        // id, is expected in the post that follows pausing and stopping the host.
        FakeApi.next("POST " + DEVICE + "/sessions.json");
        host.pause().stop();
        String session = FakeApi.next("POST " + DEVICE + "/sessions.json").getUtf8Body();
        assertTrue(session, session.contains("\"code\":\"2003\"") && session.contains("\"message_id\":\"m1\""));
    }

    @Test
    public void tappingFakeCallPanelOpensCallScreen() throws Exception {
        View panel = openWithMessage("{\"id\":\"m2\",\"title\":\"Grandma\",\"type\":\"fake_call_message\"}");

        panel.findViewById(R.id.interactionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(FakePhoneCallActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void streamRequestWithoutMessageOpensStreamAlsoAfterPauseAndResume() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup();

        // No in-app message is served here. The stream broadcast must open CarnivalStreamActivity
        // both before and after the host is paused and resumed.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.carnivalmobile.DISPLAY_STREAM"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CarnivalStreamActivity.class.getName(), opened.getComponent().getClassName());

        host.pause().resume();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.carnivalmobile.DISPLAY_STREAM"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(host.get()).getNextStartedActivity());
    }
}
