/*
 * Drives the fake call screen through Robolectric's shadow media player: a playable clip, a clip
 * whose data source throws, and a declined call. Each test builds the activity from the extras
 * that buildBundle makes for a fake_call_message message.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norbedor.ninjatobu.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class FakePhoneCallActivityTest extends SdkTestCase {

    private static final String MEDIA = "http://127.0.0.1/call.mp3";

    private FakePhoneCallActivity call() throws Exception {
        Message message = new Message("{\"id\":\"m2\",\"title\":\"Grandma\",\"type\":\"fake_call_message\","
                + "\"card_media_url\":\"" + MEDIA + "\"}");
        Intent intent = new Intent().putExtras(FakePhoneCallActivity.buildBundle(message));
        return Robolectric.buildActivity(FakePhoneCallActivity.class, intent).setup().get();
    }

    private static String status(FakePhoneCallActivity activity) {
        return ((TextView) activity.findViewById(R.id.callStatusTextView)).getText().toString();
    }

    @Test
    public void acceptedCallPlaysMediaUntilItEnds() throws Exception {
        // The media info gives the clip a 2000 ms duration and no preparation delay. Idling the
        // looper therefore prepares and starts it, and three seconds of idle time pass its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(2000, 0));
        FakePhoneCallActivity activity = call();
        assertEquals("Grandma", ((TextView) activity.findViewById(R.id.callerNameTextView)).getText().toString());
        assertEquals("Incoming call", status(activity));

        activity.findViewById(R.id.callAcceptButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected", status(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Call ended", status(activity));
    }

    @Test
    public void mediaThatCannotPlayShowsCallError() throws Exception {
        // Registering the exception makes setDataSource throw inside the click itself, so the
        // error text is expected without idling the looper.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA), new IOException("no media"));
        FakePhoneCallActivity activity = call();

        activity.findViewById(R.id.callAcceptButton).performClick();

        assertEquals("The call could not be played", status(activity));
    }

    @Test
    public void declineClosesCallScreen() throws Exception {
        FakePhoneCallActivity activity = call();

        activity.findViewById(R.id.callDeclineButton).performClick();

        // Declining only calls finish, which isFinishing reports straight away.
        assertTrue(activity.isFinishing());
    }
}
