package com.belmenia.sdk;

/**
 * Enum for event types.
 */
public enum EventType {
    /**
     * Type for session events.
     */
    TYPE_SESSION,

    /**
     * Type for custom events.
     */
    TYPE_CUSTOM
}
