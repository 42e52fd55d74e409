/*
 * Holds one server message in fields with no setters, filled either from a JSON object or its
 * string form, or from fixed placeholder values. toJSON writes most of those fields back out. The
 * JSON constructor reads each field by key, turns created_at into a Date, and keeps only the id of
 * each notification entry. A static unread count is shared by all instances: setUnreadMessageCount
 * stores it and broadcasts changes locally, and getUnreadMessageCount reads it back.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a message structure that is sent from the server.
 */
final class Message implements Comparable<Message> {

    private static final String TAG = Message.class.getSimpleName();

    private String title;
    private String messageID;
    private String text;
    private String appId;
    private String type;
    private String contentURL;
    private String imageURL;
    private String mediaURL;
    private String foregroundColour;
    private String backgroundColour;
    private boolean shareable;
    private ArrayList<String> notifications;
    private Date createdAt;
    private boolean read;

    public static final String TYPE_TEXT = "text_message";
    public static final String TYPE_IMAGE = "image_message";
    public static final String TYPE_LINK = "link_message";
    public static final String TYPE_VIDEO = "video_message";
    public static final String TYPE_PUSH = "push_message";
    public static final String TYPE_FAKE_CALL_MESSAGE = "fake_call_message";

    /**
     * Shared by every instance and starts at 0. Only setUnreadMessageCount writes it.
     */
    private static int unreadMessageCount = 0;

    /**
     * The colours are six hex digits with no leading '#', because MessageActivity prepends '#'
     * before parsing them.
     */
    public Message() {
        // placeholder defaults
        this.title = "Title";
        this.messageID = null;
        this.text = "Lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots and lots of text";
        this.appId = null;
        this.type = "text";
        this.contentURL = null;
        this.imageURL = "http://www.gravatar.com/avatar/00000000000000000000000000000000.png";
        this.mediaURL = imageURL;
        this.shareable = false;
        this.foregroundColour = "ffffff";
        this.backgroundColour = "000000";
        this.notifications = new ArrayList<String>();
        this.createdAt = new Date();
        this.read = false;
    }

    /**
     * optString turns a missing key into an empty string, so most fields end up non-null. share
     * falls back to false when it is absent.
     */
    public Message(JSONObject message) {

        notifications = new ArrayList<String>();

        // build message
        this.title = message.optString("title");
        this.messageID = message.optString("id");


        // Fields which are allowed to be null or missing entirely
        if(!message.isNull("text")) {
            this.text = message.optString("text");
        }
        else {
            this.text = "";
        }

        this.appId = message.optString("app_id");
        this.type = message.optString("type");
        this.contentURL = message.optString("url");
        this.imageURL = message.optString("card_image_url");
        this.mediaURL = message.optString("card_media_url");

        this.shareable = message.optBoolean("share", false);

        this.foregroundColour = message.optString("fg");
        this.backgroundColour = message.optString("bg");

        // Convert date
        String createdString = message.optString("created_at");
        // The pattern has no zone, so times are read in the device's default zone. parse only
        // needs a matching prefix, so trailing text after the seconds is ignored.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            this.createdAt = simpleFormat.parse(createdString);
        } catch (ParseException e) {
            // A missing created_at reaches here as an empty string, and so does a malformed one.
            // Either way createdAt falls back to the epoch, so it is never null.
            this.createdAt = new Date(0);
        }

        // notifications array, we only want ids at present
        JSONArray notifications = message.optJSONArray("notifications");
        if (notifications != null) {
            for(int i=0;i<notifications.length();i++) {
                JSONObject obj = notifications.optJSONObject(i);
                String nid = obj.optString("id");
                this.notifications.add(nid);
            }
        }
    }

    public Message(String msg) throws JSONException {
        this(new JSONObject(msg));
    }

    /**
     * Uses the same keys the JSON constructor reads. A null field, such as messageID from the
     * placeholder constructor, leaves its key out, because put with a null value removes the
     * mapping.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            JSONArray notifications = new JSONArray();

            json.put("title", this.title);
            json.put("id", this.messageID);
            json.put("text", this.text);
            json.put("app_id", this.appId);
            json.put("type", this.type);
            json.put("url", this.contentURL);
            json.put("card_image_url", this.imageURL);
            json.put("card_media_url", this.mediaURL);

            for(String nid : this.notifications) {
                JSONObject obj = new JSONObject();
                obj.put("id", nid);
                notifications.put(obj);
            }

            json.put("notifications", notifications);
        } catch(JSONException e) {
           // When this is caught, json still holds the keys written before the failure.
           Log.e(Message.class.getSimpleName(), "Error building json: " + e.getLocalizedMessage());
        }

        return json;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessageID() {
        return this.messageID;
    }

    public String getContentURL() {
        return this.contentURL;
    }

    public String getImageURL() {
        return (this.imageURL == null ? "" : this.imageURL);
    }

    public boolean isRead() {
        return this.read;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getAppId() {
        return appId;
    }

    public String getType() {
        return type;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public boolean isShareable() {
        return shareable;
    }

    public String getForegroundColour() {
        return foregroundColour;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    /**
     * Makes the helper call first, then returns whatever the shared field holds at that moment.
     */
    protected static int getUnreadMessageCount() {
        WebServicesHelper.getMessageUnreadCount();
        return unreadMessageCount;
    }

    protected static void setUnreadMessageCount(int unreadMessageCount) {
        Context context = Carnival.getInstance().getApplicationContext();
        // Only broadcasts on a change, and only when an application context exists. With a stored
        // count of 3, passing 3 sends nothing, while passing 5 sends MESSAGE_COUNT_UPDATE with
        // UNREAD_MESSAGE_COUNT set to 5.
        if (Message.unreadMessageCount != unreadMessageCount && context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent i = new Intent("com.belmenia.sdk.MESSAGE_COUNT_UPDATE");
            i.putExtra("UNREAD_MESSAGE_COUNT", unreadMessageCount);
            broadcastManager.sendBroadcast(i);
        }
        // Stored even when no broadcast went out, so the next call compares against this value.
        Message.unreadMessageCount = unreadMessageCount;
    }

    public ArrayList<String> getNotifications() {
        return this.notifications;
    }

    @Override
    public int compareTo(final Message another) {
        // Orders by creation time, oldest first under a natural sort. A message whose date failed
        // to parse sorts as the epoch. A null on either side counts as equal.
        return (getCreatedAt() != null && another.getCreatedAt() != null) ? getCreatedAt().compareTo(another.getCreatedAt()) : 0;
    }
}
