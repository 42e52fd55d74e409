package com.belmenia.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK. A host app calls {@link #start(Context, String)} once, after it has
 * pointed the SDK at its API with {@link Global#setBaseURL(String)}.
 */
public final class Carnival {

    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static Carnival instance;

    private Context applicationContext;
    private String appKey;
    /**
     * Keyed by message ID, so a message cached again replaces the one with the same ID.
     */
    private final Map<String, Message> messageCache = Collections.synchronizedMap(new HashMap<String, Message>());

    private Carnival() {}

    /**
     * Synchronized so that concurrent first calls get the same instance.
     */
    public static synchronized Carnival getInstance() {
        if (instance == null) {
            instance = new Carnival();
        }
        return instance;
    }

    /**
     * Keeps the application context and the app key, then tracks sessions and in-app messages.
     *
     * @param context any context of the host app
     * @param appKey  the app key that authenticates every API request
     */
    public static void start(Context context, String appKey) {
        Carnival carnival = getInstance();
        // The application context is kept rather than the given one, so a passed activity is not
        // held beyond its life.
        carnival.applicationContext = context.getApplicationContext();
        carnival.appKey = appKey;
        // The app key is set first, since ApiClient reads it for every request's Authorization
        // header.
        EventTracker.getInstance().startTracking(carnival.applicationContext);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Null until start has run.
     */
    public String getAppKey() {
        return appKey;
    }

    Message getCachedMessage(String messageId) {
        return messageCache.get(messageId);
    }

    void putCachedMessage(Message message) {
        messageCache.put(message.getMessageID(), message);
    }
}
