/*
 * Records one session as an ordered list of session and custom events, stamping session events
 * with a random per-session hash. toJson merges them into arrays cached under "CorePushPrefs" and
 * returns {"session": {"events": [...], "custom_events": [...]}}. cacheEvents persists a merged
 * batch and clearCache wipes it. start and end add the opening and closing session events, the
 * closing one carrying the session length in seconds.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Session {
    private static final String TAG = Session.class.getSimpleName();

    public static final String JSON_SESSION = "session";
    public static final String JSON_EVENTS = "events";
    public static final String JSON_CUSTOM_EVENTS = "custom_events";

    /**
     * Both kinds of event, in the order added; toJson splits them by type.
     */
    private ArrayList<Event> events;
    private Date sessionStartTime;
    /**
     * Random UUID fixed for the object's life, copied into each session event that has no hash
     * yet.
     */
    private String sessionHash;
    private String notificationId;

    private static final String KEY_SESSION_EVENTS = "CarnivalEvents";
    private static final String KEY_CUSTOM_EVENTS = "CustomEvents";

    public Session() {
        this(null);
    }

    public Session(String notificationId) {
        this.notificationId = notificationId;
        sessionHash = UUID.randomUUID().toString();
        this.events = new ArrayList<Event>();
        this.sessionStartTime = new Date();
    }

    /**
     * Returns an empty array when nothing is stored, the key holds an empty string, or the stored
     * text isn't valid JSON.
     */
    public static JSONArray getCachedSessionEvents() {
        SharedPreferences appSharedPrefs =
                Carnival.getInstance().getApplicationContext().getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        JSONArray events = new JSONArray();

        try {
            String eventsBacklog = appSharedPrefs.getString(KEY_SESSION_EVENTS, "");
            if (!TextUtils.isEmpty(eventsBacklog))
                events = new JSONArray(eventsBacklog);
        } catch (JSONException e) {
        }

        return events;
    }

    /**
     * Same rules as getCachedSessionEvents, for the custom-event key.
     */
    public static JSONArray getCachedCustomEvents() {
        SharedPreferences appSharedPrefs =
                Carnival.getInstance().getApplicationContext().getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        JSONArray events = new JSONArray();

        try {
            String eventsBacklog = appSharedPrefs.getString(KEY_CUSTOM_EVENTS, "");
            if (!TextUtils.isEmpty(eventsBacklog))
                events = new JSONArray(eventsBacklog);
        } catch (JSONException e) {
        }

        return events;
    }

    /**
     * Both arrays must be non-null; both keys are overwritten in one synchronous commit.
     */
    public static void cacheEvents(JSONArray sessionEvents, JSONArray customEvents) {
        SharedPreferences appSharedPrefs =
                Carnival.getInstance().getApplicationContext().getSharedPreferences(
                        "CorePushPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(KEY_CUSTOM_EVENTS, customEvents.toString());
        prefsEditor.putString(KEY_SESSION_EVENTS, sessionEvents.toString());
        prefsEditor.commit();
    }

    /**
     * Writes empty strings rather than removing the keys; the getters read an empty string as no
     * cache.
     */
    public static void clearCache() {
        SharedPreferences appSharedPrefs =
                Carnival.getInstance().getApplicationContext().getSharedPreferences(
                        "CorePushPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(KEY_CUSTOM_EVENTS, "");
        prefsEditor.putString(KEY_SESSION_EVENTS, "");
        prefsEditor.commit();
    }

    public void start() {
        SessionEvent sessionStartEvent = new SessionEvent("1100");
        sessionStartEvent.setNotificationId(notificationId);
        addEvent(sessionStartEvent);
    }

    /**
     * The value is elapsed whole seconds, truncated: a session that started 95,400 ms earlier
     * gives 95400 / 1000 = 95.
     */
    public void end() {
        Date sessionEndTime = new Date();

        SessionEvent sessionEndEvent = new SessionEvent("1000");
        sessionEndEvent.setNotificationId(notificationId);
        sessionEndEvent.setValue((sessionEndTime.getTime() - sessionStartTime.getTime()) / 1000);
        addEvent(sessionEndEvent);
    }

    /**
     * Reads the cache afresh on each call and appends this session's events to those copies,
     * leaving the stored cache unchanged; events of any other type are left out. eventHolder goes
     * into session before it is filled, and being the same object it still shows filled in the
     * result.
     */
    public JSONObject toJson() {
        JSONObject session = new JSONObject();
        JSONObject eventHolder = new JSONObject();
        JSONArray sessionEvents = Session.getCachedSessionEvents();
        JSONArray customEvents = Session.getCachedCustomEvents();

        try {
            for (Event event : events) {
                if (event.getType() == EventType.TYPE_SESSION)
                    sessionEvents.put(event.toJson());
                else if (event.getType() == EventType.TYPE_CUSTOM)
                    customEvents.put(event.toJson());
            }
            session.put(Session.JSON_SESSION, eventHolder);
            eventHolder.put(Session.JSON_EVENTS, sessionEvents);
            eventHolder.put(Session.JSON_CUSTOM_EVENTS, customEvents);

        } catch (JSONException e) {
            //Ignore for now
        }

        return session;
    }

    @Override
    public String toString()
    {
        return toJson().toString();
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    /**
     * Sets the hash only when the event has none, so an event already carrying a hash keeps it.
     */
    public void addEvent(SessionEvent event) {

        if(TextUtils.isEmpty(event.getSessionHash()))
        {
            event.setSessionHash(sessionHash);
        }

        this.events.add(event);
    }

    /**
     * Custom events are stored as given, with no session hash.
     */
    public void addEvent(CustomEvent event) {
        this.events.add(event);
    }

    /**
     * Swaps in a new list instead of clearing the old one, so a list already returned by getEvents
     * keeps its events.
     */
    public void clearEvents() {
        events = new ArrayList<Event>();
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getSessionHash() {
        return sessionHash;
    }
}
