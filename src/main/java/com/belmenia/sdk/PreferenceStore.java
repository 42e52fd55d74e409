/*
 * Lazily fetches and caches the app's default SharedPreferences through the singleton's
 * application context.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PreferenceStore {

    PreferenceStore()
    {

    }

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The context is looked up on every call, but the preferences are fetched only once and reused
     * after that.
     */
    protected SharedPreferences getSharedPreferences()
    {
        Context c = Carnival.getInstance().getApplicationContext();

        if(preferences == null)
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(c);
        }

        return preferences;
    }

}
