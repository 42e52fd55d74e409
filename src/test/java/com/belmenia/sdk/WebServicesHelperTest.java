/*
 * Calls WebServicesHelper's device, tag, attribute, message, unread-count, push-token and location
 * requests against FakeApi, and checks both the requests it records and what an Outcome handler is
 * told. Most calls return something with get(), which the tests block on so that the request and
 * the handler result are both there before asserting. A device comes either from
 * SdkTestCase.knownDevice or from an id stored through new Device().setDeviceId. Tests with
 * neither exercise the path where no device can be had.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class WebServicesHelperTest extends SdkTestCase {

    /** Records what a handler of WebServicesHelper is told. */
    static class Outcome implements WebServicesHelper.DeviceResponseHandler,
            WebServicesHelper.MessageResponseHandler, WebServicesHelper.MessagesResponseHandler {
        /**
         * result holds the payload of whichever onSuccess fired last, and error the last failure.
         * Both stay null when no callback fires, and the push message check relies on that.
         */
        Object result;
        Error error;

        @Override public void onSuccess(int statusCode, Device device) { result = device; }
        @Override public void onSuccess(int statusCode, Message message) { result = message; }
        @Override public void onSuccess(int statusCode, ArrayList<Message> messages) { result = messages; }
        @Override public void onFailure(int statusCode, Error error) { this.error = error; }
    }

    private static JSONObject sentDevice(RecordedRequest request) throws Exception {
        return new JSONObject(request.getUtf8Body()).getJSONObject("device");
    }

    @Test
    public void storedDeviceIdIsFetched() throws Exception {
        // Only the id is stored, with no cached device, so getTags has to fetch d1 with a GET.
        new Device().setDeviceId("d1");
        FakeApi.reply("GET " + DEVICE + ".json", 200, deviceJson("[\"vip\"]", "{}"));
        Outcome outcome = new Outcome();

        WebServicesHelper.getTags(outcome).get();

        assertEquals("GET", FakeApi.next().getMethod());
        assertEquals(Collections.singletonList("vip"), ((Device) outcome.result).getTags());
    }

    @Test
    public void unknownStoredDeviceIdCreatesDevice() throws Exception {
        // Nothing is queued for the GET of gone. The helper is expected to fall back to
        // registering, and the new id d1 replaces gone.
        new Device().setDeviceId("gone");
        FakeApi.reply("POST /v5/devices.json", 201, deviceJson("[]", "{}"));

        WebServicesHelper.getTags(new Outcome()).get();

        assertEquals("/v5/devices/gone.json", FakeApi.next().getPath());
        assertEquals("POST /v5/devices.json HTTP/1.1", FakeApi.next().getRequestLine());
        assertEquals("d1", new Device().getDeviceId());
    }

    @Test
    public void deviceLookupFailuresReachCaller() throws Exception {
        new Device().setDeviceId("d1");
        // A 500 reply and, below, a loopback port where no server is expected to listen cover a
        // server error and a failed connection. Each must reach onFailure with no result.
        FakeApi.reply("GET " + DEVICE + ".json", 500, "");
        Outcome serverError = new Outcome();
        WebServicesHelper.getTags(serverError).get();
        assertTrue(serverError.error != null && serverError.result == null);

        Global.setBaseURL("http://127.0.0.1:1");
        Outcome unreachable = new Outcome();
        WebServicesHelper.getTags(unreachable).get();
        assertTrue(unreachable.error != null && unreachable.result == null);
    }

    @Test
    public void tagsAreSetOnDeviceAndReadBack() throws Exception {
        knownDevice();
        FakeApi.reply("PUT " + DEVICE + ".json", 200, deviceJson("[\"a\",\"b\"]", "{}"));

        // Only the PUT reply is queued, so the read back depends on the device state that the PUT
        // reply left.
        WebServicesHelper.setTags(Arrays.asList("a", "b"), new Outcome()).get();
        Outcome read = new Outcome();
        WebServicesHelper.getTags(read).get();

        assertEquals("[\"a\",\"b\"]", sentDevice(FakeApi.next()).getJSONArray("tags").toString());
        assertEquals(Arrays.asList("a", "b"), ((Device) read.result).getTags());
    }

    @Test
    public void attributeIsPutWithTheTagsSetBefore() throws Exception {
        knownDevice();
        FakeApi.reply("PUT " + DEVICE + ".json", 200, deviceJson("[\"a\",\"b\"]", "{}"));
        WebServicesHelper.setTags(Arrays.asList("a", "b"), new Outcome()).get();
        // Consumes the setTags PUT, so that the next recorded request is the attribute PUT.
        FakeApi.next();

        // The attribute PUT sends the whole device, so the tags set earlier must travel with the
        // new custom value.
        WebServicesHelper.putAttributesOnDevice("level", new Device.GenericAttribute<Integer>(7, Integer.class), new Outcome()).get();

        JSONObject sent = sentDevice(FakeApi.next());
        assertEquals("[\"a\",\"b\"]", sent.getJSONArray("tags").toString());
        assertEquals(7, sent.getJSONObject("custom").getJSONObject("level").getInt("value"));
    }

    @Test
    public void attributeFailsWhenNoDeviceCanBeHad() throws Exception {
        // No device is cached and no id is stored, so the helper must report failure instead of
        // sending anything.
        Outcome outcome = new Outcome();

        WebServicesHelper.putAttributesOnDevice("level", new Device.GenericAttribute<Integer>(7, Integer.class), outcome).get();

        assertTrue(outcome.error != null);
    }

    @Test
    public void attributeKeepsItsTypeWhenNullAndUnderTurkishLocale() throws Exception {
        // A null value with type integer must still give Integer.class, so the type comes from the
        // type field and not from the value.
        Device device = new Device(new JSONObject(deviceJson("[]", "{\"age\":{\"type\":\"integer\",\"value\":null}}")));
        assertEquals(Integer.class, device.getAttribute("age").getType());

        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("integer", new Device.GenericAttribute<Integer>(7, Integer.class).toJson().getString("type"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void devicesCompareBeforeAnIdIsStored() {
        // Neither device has a stored id, so equals must cope with a null id on both sides.
        assertTrue(new Device().equals(new Device()));
    }

    @Test
    public void messagesAreReadFromObjectOrBareArray() throws Exception {
        knownDevice();
        // The first reply wraps the list in a messages key and the second is a bare array, and
        // getMessages must accept both shapes.
        FakeApi.reply("GET " + DEVICE + "/messages.json", 200, "{\"messages\":[{\"id\":\"m1\"}],\"unread_count\":1}");
        Outcome wrapped = new Outcome();
        WebServicesHelper.getMessages(wrapped).get();
        assertEquals(1, ((List<?>) wrapped.result).size());
        assertEquals("m1", ((Message) ((List<?>) wrapped.result).get(0)).getMessageID());

        FakeApi.reply("GET " + DEVICE + "/messages.json", 200, "[{\"id\":\"m1\"},{\"id\":\"m2\"}]");
        Outcome bare = new Outcome();
        WebServicesHelper.getMessages(bare).get();
        assertEquals(2, ((List<?>) bare.result).size());
    }

    @Test
    public void oneMessageByIdOrByNotificationButNoPushMessage() throws Exception {
        knownDevice();
        FakeApi.reply("GET " + DEVICE + "/messages/m1.json", 200, "{\"message\":{\"id\":\"m1\",\"title\":\"Sale\"}}");
        FakeApi.reply("GET " + DEVICE + "/notifications/n1/message.json", 200, "{\"message\":{\"id\":\"m1\",\"type\":\"text_message\"}}");
        // A push_message type must lead to neither onSuccess nor onFailure, so both fields of push
        // stay null.
        FakeApi.reply("GET " + DEVICE + "/notifications/n2/message.json", 200, "{\"message\":{\"id\":\"m2\",\"type\":\"push_message\"}}");
        Outcome byId = new Outcome();
        Outcome byNotification = new Outcome();
        Outcome push = new Outcome();

        WebServicesHelper.getMessage("m1", byId).get();
        WebServicesHelper.getMessageFromNotificationId("n1", byNotification).get();
        WebServicesHelper.getMessageFromNotificationId("n2", push).get();

        assertEquals("Sale", ((Message) byId.result).getTitle());
        assertEquals("m1", ((Message) byNotification.result).getMessageID());
        assertTrue(push.error == null && push.result == null);
    }

    @Test
    public void unreadCountAndMarkAsReadUpdateCount() throws Exception {
        knownDevice();
        FakeApi.reply("GET " + DEVICE + "/messages/unread_count.json", 200, "{\"unread_count\":4}");
        FakeApi.reply("POST " + DEVICE + "/messages/m1/mark_as_read.json", 200, "{\"unread_count\":3}");
        final List<Integer> counts = new ArrayList<>();
        // Records each broadcast's count, with -1 when the extra is missing, so a missing extra
        // fails the comparison below.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("UNREAD_MESSAGE_COUNT", -1));
            }
        }, new IntentFilter("com.belmenia.sdk.MESSAGE_COUNT_UPDATE"));

        WebServicesHelper.getMessageUnreadCount().get();
        WebServicesHelper.postMessageMarkAsRead("m1").get();
        // LocalBroadcastManager hands broadcasts to the main looper. Idling it delivers both
        // before the counts are compared, first 4 from the unread count and then 3 from
        // mark-as-read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(4, 3), counts);
    }

    @Test
    public void uniqueIdIsPutOnDevice() throws Exception {
        knownDevice();

        WebServicesHelper.putUniqueId("ad-42").get();

        assertEquals("ad-42", sentDevice(FakeApi.next()).getString("advertiser_id"));
    }

    @Test
    public void pushTokenIsPutOnlyWithPlayServicesAndSenderAndOnlyWhenNew() throws Exception {
        knownDevice();
        // The Play Services package is not installed yet, so no request may be sent.
        WebServicesHelper.getGCMToken(app, "sender-1");
        assertTrue(FakeApi.quiet());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // Play Services is present now, but an empty sender id still keeps the token from being
        // sent.
        WebServicesHelper.getGCMToken(app, "");
        assertTrue(FakeApi.quiet());

        WebServicesHelper.getGCMToken(app, "sender-1");
        // The token put on the device must be the one stored locally.
        String token = sentDevice(FakeApi.next()).getString("token");
        assertEquals(token, new Device().getToken());

        // A second call gives the same token for the same app and sender, so nothing new is put.
        WebServicesHelper.getGCMToken(app, "sender-1");
        assertTrue(FakeApi.quiet());
    }

    /** A geocoder that knows one place, with no locality. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * Reporting the geocoder as present lets the helper use it.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setSubAdminArea("Kings County");
            address.setAdminArea("New York");
            address.setCountryName("United States");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void locationIsPostedWithAddressFromGeocoder() throws Exception {
        knownDevice();
        Location location = new Location("gps");
        location.setLatitude(40.65);
        location.setLongitude(-73.95);
        // 1500000000123 ms is expected back as a date of 1500000000, that is whole seconds with
        // the 123 ms dropped.
        location.setTime(1500000000123L);

        WebServicesHelper.postLocation(location).get();

        RecordedRequest posted = FakeApi.next();
        assertEquals(DEVICE + "/locations.json", posted.getPath());
        JSONObject sent = new JSONObject(posted.getUtf8Body()).getJSONObject("location");
        // The latitude is sent as a string.
        assertEquals("40.65", sent.getString("latitude"));
        assertEquals(1500000000L, sent.getLong("date"));
        // With no locality set, the city is expected to be the sub-admin area, Kings County.
        assertEquals("Kings County", sent.getString("city"));
        assertEquals("United States", sent.getString("country"));
    }
}
