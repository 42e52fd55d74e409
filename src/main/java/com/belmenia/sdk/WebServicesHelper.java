/*
 * Sends the SDK's server calls for the current device: message and unread-count fetches, and
 * saving tags, attributes, unique id, push token, sessions and location. Most operations queue a
 * task on a single-thread executor. That task first calls getDevice, which returns the cached
 * device or finds or creates one on the server, then sends the request to a path that device
 * supplies. Results come back through the handler interfaces, often with status 0 instead of the
 * HTTP status, and several replies update the unread count stored through Message. getHtml is the
 * exception: it runs synchronously on the caller's thread.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to make web service calls to Carnival
 */
@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
class WebServicesHelper {

    // A pool of one worker thread, so queued tasks start one at a time in the order they were
    // submitted and no two queued tasks run at once.
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);
    // Written only by getGCMToken, inside its queued task, with the messaging instance it
    // registers through.
    private static GoogleCloudMessaging gcm;
    private static final String TAG = WebServicesHelper.class.getSimpleName();

    // Receives the list built by getMessages; both callbacks are given status 0 rather than the
    // HTTP status.
    protected interface MessagesResponseHandler {
        void onSuccess(int statusCode, ArrayList<Message> messages);

        void onFailure(int statusCode, Error error);
    }

    // Used by the single-message fetches; onSuccess may receive null when there is nothing to
    // show, and the status passed is 0.
    protected interface MessageResponseHandler {
        void onSuccess(int statusCode, Message message);

        void onFailure(int statusCode, Error error);
    }

    private WebServicesHelper() {
        // exists to prevent instantiation
    }
    
    /**
     * Retrieves HTML from the specified URL and returns it as a string.
     *
     * @param urlString the URL to retrieve HTML from
     * @return A string of HTML or null if an error occurred.
     */
    public static String getHtml(String urlString) {

        String html = null;

        // Starts from ApiClient.getBuilder() and adds a GET with an Accept header for HTML on top
        // of whatever that builder already holds.
        Request request = ApiClient.getBuilder()
                .method("GET", null)
                .addHeader("Accept", "text/html")
                .url(urlString)
                .build();

        try {
            // execute() blocks the calling thread until the response arrives, and a new client is
            // created on every call.
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            // The unread count may come back in this header; for example a value of "4" sets the
            // shared count to 4, while an absent or empty header leaves it as it was.
            String unreadCount = response.header("X-CARNIVAL-UNREAD-COUNT");

            if(!TextUtils.isEmpty(unreadCount)){
                Message.setUnreadMessageCount(Integer.parseInt(unreadCount));
            }

            // The body is read whatever the status code, so only an IOException makes this method
            // return null.
            html = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Request (" + request.urlString() + ") failed: " + e.getLocalizedMessage());
        }

        return html;
    }

    // Reads the device through getDevice, sets the given tags on it and PUTs the whole device,
    // then builds a Device from the reply and caches it before reporting it.
    protected static Future setTags(final List<String> tags, final DeviceResponseHandler responseHandler) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        // The tags are set before toJson runs, so they are part of the PUT body
                        // along with the rest of the device.
                        device.setTags(tags);
                        ApiClient.put(device.putPath(), device.toJson(), new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {
                                JSONObject json = (JSONObject) response;
                                Device d = new Device(json).cache();
                                responseHandler.onSuccess(0, d);
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                // A failed PUT is reported with status 0 and a generic error, and
                                // the original error is dropped; a getDevice failure below keeps
                                // its own status and error.
                                responseHandler.onFailure(0, new Error("setting tags"));
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        responseHandler.onFailure(statusCode, error);
                    }
                });
            }
        });
    }

    // Makes no request of its own beyond what getDevice needs, and reports the device or the error
    // with status 0 in both outcomes.
    protected static Future getTags(final DeviceResponseHandler responseHandler) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        responseHandler.onSuccess(0, device);
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        responseHandler.onFailure(0, error);
                    }
                });
            }
        });
    }

    // responseHandler may be null here: putDevice and the failure branch below both check it
    // before calling.
    protected static Future putAttributesOnDevice(final String key, final Device.Attribute attribute, final DeviceResponseHandler responseHandler) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        // The attribute joins the device's tags and attributes, and the whole
                        // device is PUT.
                        device.setAttribute(key, attribute);
                        putDevice(device, responseHandler);
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        Log.e("Carnival", "Error saving attributes: " + statusCode + ", " + error.getLocalizedMessage());
                        if (responseHandler != null) {
                            responseHandler.onFailure(statusCode, error);
                        }
                    }
                });
            }
        });
    }

    // Looks up the message tied to a push notification id, after getDevice has supplied the device
    // path.
    protected static Future getMessageFromNotificationId(final String notificationId, final MessageResponseHandler responseHandler) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        ApiClient.get(device.getNotificationMessagePath(notificationId), new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {
                                JSONObject inAppMessageJSON = (JSONObject) response;
                                try {
                                    // A missing or null "message" field counts as success with a
                                    // null message, not as an error.
                                    if (!inAppMessageJSON.isNull("message")) {
                                        JSONObject messageJSON = inAppMessageJSON.getJSONObject("message");
                                        Message message = new Message(messageJSON);

                                        if (Message.TYPE_PUSH.equals(message.getType())) {
                                            // Don't display the message to the user
                                            responseHandler.onSuccess(0, null);
                                        } else {
                                            responseHandler.onSuccess(0, message);
                                        }
                                    } else {
                                        responseHandler.onSuccess(0, null);
                                    }
                                } catch (JSONException e) {
                                    // A parse error from getJSONObject becomes a failure with
                                    // status 0 instead of reaching the caller as an exception.
                                    responseHandler.onFailure(0, new Error("Failed to get in app mes"));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                responseHandler.onFailure(0, error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        responseHandler.onFailure(0, error);
                    }
                });
            }
        });
    }

    // Fetches the next in-app message and refreshes the shared unread count from the same reply.
    protected static Future getInAppMessage(final MessageResponseHandler responseHandler) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        ApiClient.get(device.getInAppMessagePath(), new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {
                                JSONObject inAppMessageJSON = (JSONObject) response;
                                try {
                                    // unread_count is required: if it is missing, getInt throws,
                                    // the count is not updated and the handler gets a failure even
                                    // when a message is present.
                                    int unreadCount = inAppMessageJSON.getInt("unread_count");
                                    Message.setUnreadMessageCount(unreadCount);

                                    // A null or missing message is a success with null, after the
                                    // count has already been stored.
                                    if (!inAppMessageJSON.isNull("message")) {
                                        JSONObject messageJSON = inAppMessageJSON.getJSONObject("message");
                                        Message message = new Message(messageJSON);
                                        responseHandler.onSuccess(0, message);
                                    } else {
                                        responseHandler.onSuccess(0, null);
                                    }
                                } catch (JSONException e) {
                                    responseHandler.onFailure(0, new Error("Failed to get in app mes"));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                responseHandler.onFailure(0, error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        responseHandler.onFailure(0, error);
                    }
                });
            }
        });
    }

    // Unlike the notification lookup, a reply without a "message" object is a failure here,
    // because getJSONObject throws.
    protected static Future getMessage(final String messageId, final MessageResponseHandler responseHandler) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        ApiClient.get(device.getMessagePath(messageId), new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {
                                JSONObject object = (JSONObject) response;
                                try {
                                    JSONObject messageJSON = object.getJSONObject("message");
                                    Message message = new Message(messageJSON);
                                    responseHandler.onSuccess(0, message);
                                } catch (JSONException e) {
                                    responseHandler.onFailure(0, new Error("Failed to get message"));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                responseHandler.onFailure(0, error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        responseHandler.onFailure(0, error);
                    }
                });
            }
        });
    }

    // Accepts two reply shapes, a wrapper object or a bare array, and turns each array element
    // into a Message.
    protected static Future getMessages(final MessagesResponseHandler responseHandler) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        ApiClient.get(device.getMessagesPath(), new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {

                                JSONArray messagesJson;

                                // For example {"messages":[a,b],"unread_count":3} yields two
                                // messages and sets the count to 3, while a bare [a,b] yields the
                                // same two messages and leaves the count untouched.
                                if (response instanceof JSONObject) {
                                    // getMessages returned a JSONObject containing messages and unread_count
                                    JSONObject messagesJsonContainer = (JSONObject) response;
                                    messagesJson = messagesJsonContainer.optJSONArray("messages");

                                    // Cache the unread message count locally
                                    int unreadCount = messagesJsonContainer.optInt("unread_count");
                                    Message.setUnreadMessageCount(unreadCount);
                                } else {
                                    // the response may also be a plain JSONArray
                                    messagesJson = (JSONArray) response;
                                }

                                ArrayList<Message> messages = new ArrayList<>(messagesJson.length());

                                for (int i = 0; i < messagesJson.length(); ++i) {
                                    messages.add(new Message(messagesJson.optJSONObject(i)));
                                }

                                responseHandler.onSuccess(0, messages);
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                responseHandler.onFailure(0, error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        responseHandler.onFailure(0, error);
                    }
                });
            }
        });
    }

    /**
     * Makes a POST request to the device's session path.
     *
     * @param session an initialized session object
     */
    protected static Future postSession(Session session) {
        // The JSON is taken before the events are cleared, so the queued request still carries
        // them.
        final JSONObject sessionJson = session.toJson();

        // Events are cleared at call time, before the request even runs; until the post succeeds
        // the snapshot holds the only copy, and any failure puts them back through
        // cacheSessionEvents.
        session.clearEvents();
        Session.clearCache();

        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        // A successful post needs no further work, since the events were already
                        // cleared.
                        ApiClient.post(device.postSessionPath(), sessionJson, new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                // A failed post re-caches the events from the snapshot so they are
                                // not lost.
                                cacheSessionEvents(sessionJson);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        // Failing to get a device also re-caches the events, because the post was
                        // never attempted.
                        cacheSessionEvents(sessionJson);
                    }
                });
            }
        });
    }

    /**
     * Caches the events of a session that could not be posted; postSession has already removed
     * them from the session.
     */
    private static void cacheSessionEvents(JSONObject sessionJson) {
        // Reads the "session" wrapper that session.toJson produced and passes both event arrays
        // on; optJSONArray gives null for an absent array, and that null reaches
        // Session.cacheEvents as is.
        JSONObject sessionContainer = sessionJson.optJSONObject("session");
        JSONArray eventsJson = sessionContainer.optJSONArray("events");
        JSONArray customEventsJson = sessionContainer.optJSONArray("custom_events");
        Session.cacheEvents(eventsJson, customEventsJson);
    }

    /**
     * Makes a GET request to the device's unread message count path.
     * 
     * This will set the amount of messages that are unread for the current device.
     */
    protected static Future getMessageUnreadCount() {
        // Nothing is reported back: the only effect is the updated shared count, and failures at
        // every step are ignored.
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        ApiClient.get(device.getMessageUnreadCountPath(), new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {

                                // A reply that is not a JSONObject leaves the count unchanged, and
                                // one without unread_count only logs a warning.
                                if(response != null && response instanceof JSONObject) {
                                    JSONObject object = (JSONObject) response;
                                    // Cache the unread message count locally
                                    try {
                                        int unreadCount = object.getInt("unread_count");
                                        Message.setUnreadMessageCount(unreadCount);
                                    } catch (JSONException e) {
                                        Log.w("Carnival", "Unable to retrieve unread Message count.");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                // no op
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        // no op
                    }
                });
            }
        });


    }

    /**
     * Makes a POST request to mark the given message as read.
     *
     * This will set the amount of messages that are unread for the current device.
     * @param messageId the id of the message to mark as read
     */
    protected static Future postMessageMarkAsRead(final String messageId) {

        // Marks the message read through the device's path and stores the new unread count when
        // the reply carries one; all failures are silent.
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        // This post call takes no JSON body argument, only the path and the
                        // handler.
                        ApiClient.post(device.postMessageMarkAsReadPath(messageId), new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {

                                if(response != null && response instanceof JSONObject) {
                                    JSONObject object = (JSONObject) response;
                                    // Cache the unread message count locally
                                    try {
                                        int unreadCount = object.getInt("unread_count");
                                        Message.setUnreadMessageCount(unreadCount);
                                    } catch (JSONException e) {
                                        Log.w("Carnival", "Unable to update unread Message count.");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                // no op
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        // no op
                    }
                });
            }
        });


    }

    /**
     * Retrieves a device if it exists, otherwise creates one.
     *
     * @param responseHandler called when a device is found or created.
     */
    protected static synchronized void getDevice(final DeviceResponseHandler responseHandler) {

        // Synchronized on the class, so only one caller at a time can be looking up or creating a
        // device. A cached device skips all network work and is reported with status 0.
        if (Device.fromCache() != null) {
            responseHandler.onSuccess(0, Device.fromCache());
        } else {
            // A locally built Device may already carry an id, in which case the server is asked
            // for it; without an id it is created directly with a POST.
            Device device = new Device();

            if (device.hasDeviceId()) {
                findOrCreateDevice(device, responseHandler);
            } else {
                postDevice(device, responseHandler);
            }
        }
    }

    /**
     * Makes a PUT request to the device's path.
     *
     * @param device          to put to the server
     * @param responseHandler called on success or failure.
     */
    private static void putDevice(Device device, final DeviceResponseHandler responseHandler) {

        // Caches the server's copy on success and passes the HTTP status through in both outcomes;
        // a null handler is allowed.
        ApiClient.put(device.putPath(), device.toJson(), new ApiClient.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                JSONObject json = (JSONObject) response;
                Device d = new Device(json).cache();
                if (responseHandler != null) {
                    responseHandler.onSuccess(statusCode, d);
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (responseHandler != null) {
                    responseHandler.onFailure(statusCode, error);
                }
            }
        });

    }

    /**
     * Makes a POST request to create the device.
     *
     * @param device          to create on the server
     * @param responseHandler called on success or failure
     */
    protected static void postDevice(Device device, final DeviceResponseHandler responseHandler) {

        // Creates the device and caches the server's reply, passing the real status on; unlike
        // putDevice, the handler is called without a null check.
        ApiClient.post(device.postPath(), device.toJson(), new ApiClient.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                JSONObject json = (JSONObject) response;
                Device d = new Device(json).cache();
                responseHandler.onSuccess(statusCode, d);
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                responseHandler.onFailure(statusCode, error);
            }

        });

    }

    /**
     * Makes a GET request to the device's path.  If the device doesn't exist,
     * ApiClient.HttpResponseHandler.onFailure checks if it received a 404 response,
     * and if so, it will create a new device based on the provided device.
     *
     * @param device          created locally and used to create a device on the server if needed
     * @param responseHandler called on success or failure.
     */
    protected static void findOrCreateDevice(final Device device, final DeviceResponseHandler responseHandler) {

        // The device's own path is fetched first, and a found device is cached and reported with
        // status 0.
        ApiClient.get(device.getPath(), new ApiClient.HttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                JSONObject json = (JSONObject) response;
                Device d = new Device(json).cache();
                responseHandler.onSuccess(0, d);
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                // For example a 404 means the id is unknown, so postDevice creates the same local
                // device and its result and status reach the handler; a 500 instead gives a
                // failure with status 0 and a generic error.
                if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    postDevice(device, responseHandler);
                } else {
                    responseHandler.onFailure(0, new Error("getting device"));
                }
            }
        });

    }

    /**
     * Puts a unique ID to the server
     *
     * @param uniqueId the unique ID to set on the device
     */
    protected static Future putUniqueId(final String uniqueId) {
        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        // Sets the id and PUTs the device with no handler, so the reply is not
                        // read and nothing is cached here; getDevice failures are ignored.
                        device.setUniqueId(uniqueId);

                        ApiClient.put(device.putPath(), device.toJson(), null);
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {

                    }
                });
            }
        });
    }

    /**
     * Gets a GCM token from google and saves it on to the server
     *
     * @param context     application context
     * @param gcmSenderId the GCM sender ID to register with
     */
    protected static void getGCMToken(final Context context, final String gcmSenderId) {
        // Uses execute rather than submit, so no Future is returned; the task still waits behind
        // any earlier queued calls.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Registration is tried only with a non-empty sender id and when
                // GCMHelper.checkPlayServices passes; otherwise an error is just logged.
                if (!TextUtils.isEmpty(gcmSenderId) && GCMHelper.checkPlayServices(context)) {
                    try {
                        gcm = GoogleCloudMessaging.getInstance(context);
                        // register blocks this worker thread until GCM answers, so later queued
                        // calls wait for it too.
                        String token = gcm.register(gcmSenderId);
                        Log.d("Carnival", "Device registered with GCM");
                        
                        Device device = new Device();

                        // The token is compared with the one a freshly built Device reports; when
                        // they match no request is made.
                        if (!TextUtils.equals(device.getToken(), token)) {
                            device.setToken(token);
                            // Called directly, not queued, so the device lookup and PUT happen
                            // inside this same task.
                            putGCMToken();
                        }
                    } catch (IOException ex) {
                        Log.e("Carnival", "GCM Registration Error " + ex.getMessage());
                    }
                } else {
                    Log.e("Carnival", "No valid Google Play Services APK found.");
                }
            }
        });
    }

    /**
     * Puts the GCM token to the server
     */
    protected static void putGCMToken() {
        // Nothing is reported back: the PUT is given no handler, and a getDevice failure is only
        // logged.
        getDevice(new DeviceResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Device device) {
                ApiClient.put(device.putPath(), device.toJson(), null);
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                Log.d("Carnival", "Failed posting token to server");
            }
        });
    }

    /**
     * Posts a users most recent location (latitude, longitude, city, country, etc...) to the Carnival API
     * @param location The location object for which we will retrieve address information and post it to the Carnival API
     * @return A future to be used for tracking.
     */
    protected static Future postLocation(final Location location) {
        // The payload is built and geocoded on the calling thread before anything is queued; only
        // the POST runs on the executor.
        final JSONObject jsonContainer = new JSONObject();
        final JSONObject jsonObject = new JSONObject();

        try {
            // Produces {"location": {...}}; the inner object can be filled after it is attached
            // because the container holds a reference to it.
            jsonContainer.putOpt("location", jsonObject);
            // Coordinates are sent as strings, for example 51.5 becomes "51.5".
            jsonObject.put("latitude", Double.toString(location.getLatitude()));
            jsonObject.put("longitude", Double.toString(location.getLongitude()));
            // The fix time is in milliseconds and integer division gives whole seconds, for
            // example 12345 becomes 12.
            jsonObject.put("date", location.getTime()/1000);

            // Geocoding runs only when a geocoder backend exists and the application context is
            // set; otherwise only coordinates and time are sent.
            if (Geocoder.isPresent() && Carnival.getInstance().getApplicationContext() != null) {

                Geocoder geocoder = new Geocoder(Carnival.getInstance().getApplicationContext());
                // Asks for at most one address for the coordinates.
                List<Address> results = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if(results.size() > 0) {
                    Address address = results.get(0);

                    String city = address.getLocality();
                    // An address with no locality falls back to its sub-admin area as the city.
                    if(TextUtils.isEmpty(city)) {
                        city = address.getSubAdminArea();
                    }

                    // putOpt skips null values, so address fields that are not known are left out
                    // of the payload.
                    jsonObject.putOpt("city", city);
                    jsonObject.putOpt("country", address.getCountryName());
                    jsonObject.putOpt("state", address.getAdminArea());
                }
            }
        } catch (JSONException e) {
            // Errors are only printed, and whatever was filled in before them is still posted; for
            // example a geocoder IOException still sends latitude, longitude and time.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return executor.submit(new Runnable() {
            @Override
            public void run() {
                getDevice(new DeviceResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Device device) {
                        // The outcome is ignored either way; the returned Future only tells the
                        // caller that the task ran.
                        ApiClient.post(device.postLocationPath(), jsonContainer, new ApiClient.HttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Object response) {
                                // all good #noop
                            }

                            @Override
                            public void onFailure(int statusCode, Error error) {
                                // whoops #noop
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        // #noop
                    }
                });
            }
        });
    }

    /**
     * Interface definition to be called by {@link #getDevice} as a Callback
     */
    protected interface DeviceResponseHandler {
        /**
         * statusCode is 0 for a cached device and for several wrapped failures; it is the real
         * HTTP status only where putDevice or postDevice passes it through.
         */
        void onSuccess(int statusCode, Device device);

        void onFailure(int statusCode, Error error);
    }
}
