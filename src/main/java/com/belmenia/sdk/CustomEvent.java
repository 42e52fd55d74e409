package com.belmenia.sdk;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that the host app names itself.
 */
class CustomEvent implements Event {

    private final String name;
    /**
     * The time the event was created, not when it is sent.
     */
    private final Date date = new Date();

    CustomEvent(String name) {
        this.name = name;
    }

    /**
     * Holds the name and the event's time in seconds.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            // Milliseconds are truncated to whole seconds, e.g. 1699 ms becomes 1.
            json.put("date", date.getTime() / 1000);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public EventType getType() {
        return EventType.TYPE_CUSTOM;
    }
}
