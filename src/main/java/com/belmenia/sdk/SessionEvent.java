package com.belmenia.sdk;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the SDK's own, told apart by its code: "1100" session start, "1000" session end
 * (its value is the session's length in seconds) and "2003" in-app message tap.
 */
class SessionEvent implements Event {

    private final String code;
    private final Date date = new Date();
    private String sessionHash;
    private String notificationId;
    private String messageId;
    /**
     * Boxed so that an unset value can be left out of the JSON.
     */
    private Long value;

    SessionEvent(String code) {
        this.code = code;
    }

    /**
     * Holds the code and the event's time in seconds, and of the other fields those that are set.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // Milliseconds are truncated to whole seconds, e.g. 1699 ms becomes 1.
            json.put("date", date.getTime() / 1000);
            // putOpt skips null values, so unset fields are omitted rather than written as null.
            json.putOpt("session_hash", sessionHash);
            json.putOpt("notification_id", notificationId);
            json.putOpt("message_id", messageId);
            json.putOpt("value", value);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public EventType getType() {
        return EventType.TYPE_SESSION;
    }

    public String getSessionHash() {
        return sessionHash;
    }

    public void setSessionHash(String sessionHash) {
        this.sessionHash = sessionHash;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Used for the session-end event, "1000", whose value is the session length in seconds.
     */
    public void setValue(long value) {
        this.value = value;
    }
}
