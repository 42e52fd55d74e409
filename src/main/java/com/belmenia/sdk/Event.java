package com.belmenia.sdk;

import org.json.JSONObject;

/**
 * Interface to represent any event that can be tracked in the Carnival API.
 */
public interface Event {

    /**
     * Returns the JSON representation of this event.
     *
     * @return A JSONObject representing this event
     */
    JSONObject toJson();

    /**
     * Returns the type of event
     *
     * @return An EventType object
     */
    EventType getType();
}
