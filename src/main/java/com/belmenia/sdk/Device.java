/*
 * Holds the client-side record of a registered device. It builds the registration JSON from build,
 * locale and package data plus the stored tags, badge and typed custom attributes, and it parses
 * the server's device JSON back into those same fields. The device id and push token are not
 * fields; they are entries in the store from getSharedPreferences, with the id keyed per app key.
 * Every URL path helper returns null until that id exists, except postPath, which creates the
 * device. One static field keeps the cached Device, and the static unique id is shared by all
 * instances and sent as the advertiser id.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device extends PreferenceStore {

    /* #############################
       ## Attributes
       ############################# */
    private static String PREFS_KEY_TOKEN = "CARNIVAL_KEY_TOKEN";
    /**
     * Stored ids use this prefix followed by the app key, so app key "abc" reads and writes
     * "CARNIVAL_KEY_DEVICE_IDabc". The bare prefix is only a legacy key that getDeviceId migrates.
     */
    private static String PREFS_KEY_DEVICE_ID = "CARNIVAL_KEY_DEVICE_ID";

    /**
     * Set only by cache and cleared by clearCache, so fromCache returns null until cache has been
     * called.
     */
    private static Device cachedDevice;

    /**
     * Static, so calling setUniqueId on any instance changes the advertiser_id that every Device
     * sends.
     */
    private static String uniqueId;

    private List<String> tags = new ArrayList<String>();
    /**
     * Keyed by custom attribute name; putting the same name again replaces the earlier attribute.
     */
    private Map<String, Attribute> attributes = new HashMap<String, Attribute>();
    private int badge = 0;

    protected enum ContentType {
        HTML,
        JSON
    }

    protected Device() {}

    /**
     * Expects an object with a "device" member holding optional "custom" and "tags" and a required
     * "id". The steps run in order, so if "id" is missing, the attributes and tags are already
     * replaced when the JSONException is caught and printed, and no id is stored. If "device"
     * itself is missing, nothing changes.
     */
    protected Device(JSONObject deviceJSON) {
        try {
            JSONObject deviceInfo = deviceJSON.getJSONObject("device");
            setAttributes(deviceInfo.optJSONObject("custom"));
            setTags(deviceInfo.optJSONArray("tags"));
            setDeviceId(deviceInfo.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry of customAttr is an object with a "type" name, matched case-insensitively, and a
     * "value". A JSON null value becomes an attribute of that type holding null. Entries with
     * unknown types are skipped, and an entry whose parsing throws is logged and skipped while the
     * rest still load.
     */
    private void setAttributes(@Nullable JSONObject customAttr)
    {
        if (customAttr != null)
        {
            Iterator<String> keys = customAttr.keys();
            while( keys.hasNext() )
            {
                String key = keys.next();
                try
                {
                    JSONObject attribute = customAttr.getJSONObject(key);
                    String type = attribute.getString("type");
                    if (type.equalsIgnoreCase("string"))
                    {
                        GenericAttribute<String> strAttribute;
                        if (attribute.isNull("value"))
                            strAttribute = new GenericAttribute<String>(null, String.class);
                        else
                            strAttribute = new GenericAttribute<String>(attribute.getString("value"), String.class);

                        setAttribute(key, strAttribute);
                    }
                    else if (type.equalsIgnoreCase("integer"))
                    {
                        GenericAttribute<Integer> intAttribute;
                        if (attribute.isNull("value"))
                            intAttribute = new GenericAttribute<Integer>(null, Integer.class);
                        else
                            intAttribute = new GenericAttribute<Integer>(attribute.getInt("value"), Integer.class);
                        setAttribute(key, intAttribute);
                    }
                    else if (type.equalsIgnoreCase("float"))
                    {
                        GenericAttribute<Float> floatAttribute;
                        if (attribute.isNull("value"))
                            floatAttribute = new GenericAttribute<Float>(null, Float.class);
                        else
                            floatAttribute = new GenericAttribute<Float>((float)attribute.getDouble("value"), Float.class);
                        setAttribute(key, floatAttribute);
                    }
                    else if (type.equalsIgnoreCase("boolean"))
                    {
                        GenericAttribute<Boolean> boolAttribute;
                        if (attribute.isNull("value"))
                            boolAttribute = new GenericAttribute<Boolean>(null, Boolean.class);
                        else
                            boolAttribute = new GenericAttribute<Boolean>(attribute.getBoolean("value"), Boolean.class);
                        setAttribute(key, boolAttribute);
                    }
                    else if (type.equalsIgnoreCase("date"))
                    {
                        DateAttribute dateAttribute;
                        if (attribute.isNull("value"))
                            dateAttribute = new DateAttribute(null);
                        else
                        {
                            // Dates travel as whole seconds since the epoch while Date takes
                            // milliseconds, so a value of 1700 gives a Date at 1,700,000 ms.
                            long epoch = attribute.getLong("value");
                            Date d = new Date(epoch*1000);
                            dateAttribute = new DateAttribute(d);
                        }
                        setAttribute(key, dateAttribute);
                    }
                }
                catch (JSONException e) {
                    Log.e("Carnival", "Failed to load custom device attribute " + key + ": " +
                            e.getLocalizedMessage());
                }
            }
        }
    }

    protected static Device fromCache() {
        return cachedDevice;
    }

    protected static void clearCache() {
        cachedDevice = null;
    }

    protected String getToken() {
        // Null when no token has been stored.
        return getSharedPreferences().getString(PREFS_KEY_TOKEN, null);
    }

    protected void setToken(String token) {
        // Empty or null tokens are ignored, which leaves any earlier token in place.
        if (!TextUtils.isEmpty(token)) {
            getSharedPreferences().edit().putString(PREFS_KEY_TOKEN, token).commit();
        }
    }

    protected String getUniqueId()
    {
        return uniqueId;
    }

    protected void setUniqueId(String _uniqueID)
    {
        uniqueId = _uniqueID;
    }

    /**
     * Migrates an id stored under the bare prefix by copying it to the app-key-suffixed key
     * through setDeviceId and removing the old entry, so later calls skip this branch. The result
     * is read from the suffixed key and is null when none is stored.
     */
    protected String getDeviceId() {

        String oldDeviceId = getSharedPreferences().getString(PREFS_KEY_DEVICE_ID,null);
        if (!TextUtils.isEmpty(oldDeviceId))
        {
            setDeviceId(oldDeviceId);
            getSharedPreferences().edit().remove(PREFS_KEY_DEVICE_ID).commit();
        }
        return getSharedPreferences().getString(PREFS_KEY_DEVICE_ID+Carnival.getInstance().getAppKey(), null);
    }

    protected void setDeviceId(String deviceId) {
        // Nothing is written while the app key is empty.
        if (!TextUtils.isEmpty(Carnival.getInstance().getAppKey())) {
            getSharedPreferences().edit().putString(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey(), deviceId).commit();
        }
    }

    protected boolean hasDeviceId() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    private String getAppVersion() {
        Context context = Carnival.getInstance().getApplicationContext();
        // Stays the empty string when the package lookup throws.
        String verName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verName;
    }

    private String getLocale() {
        return Locale.getDefault().toString();
    }

    private String getHardwareName() {
        return Build.MODEL;
    }

    private String getHardwareVersion() {
        return Build.HARDWARE;
    }

    private String getOsName() {
        return "Android";
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getSdkVersion() {
        return "2.7.0";
    }

    private String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    protected List<String> getTags() {
        // Returns the live list, so callers can change the tags that toJson sends.
        return tags;
    }

    protected void setTags(JSONArray tagArray)
    {
        // The list is replaced before the null check, so a null array clears all tags. An element
        // whose getString throws is printed and skipped.
        tags = new ArrayList<String>();
        if (tagArray == null)
            return;
        for (int idx=0;idx<tagArray.length();idx++)
        {
            try {
                String tag = tagArray.getString(idx);
                tags.add(tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setTags(List<String> tags) {
        // Copies the caller's list, so later changes to that list do not reach this device.
        this.tags = new ArrayList<String>(tags);
    }

    protected JSONArray getTagsJSONArray() {
        return new JSONArray(tags);
    }

    /**
     * Synchronized on this device, so concurrent setAttribute calls on one instance run one at a
     * time.
     */
    protected synchronized void setAttribute(String name, Attribute attribute)
    {
        attributes.put(name, attribute);
    }

    protected Attribute getAttribute(String name)
    {
        return attributes.get(name);
    }

    /**
     * Builds one member per attribute name from that attribute's toJson, for example
     * {"age":{"value":30,"type":"integer"}}, which is the same shape setAttributes reads back.
     */
    protected JSONObject getAttributeJson() throws JSONException {

        JSONObject json = new JSONObject();
        for (String key: attributes.keySet()) {

            Attribute attribute = attributes.get(key);
            json.put(key, attribute.toJson());
        }

        return json;
    }

    protected int getBadge() {
        return badge;
    }

    protected boolean getLocationAuthorization()
    {
        Context context = Carnival.getInstance().getApplicationContext();
        // The result is true when either fine or coarse location is granted to the app or to its
        // caller.
        int fine = context.checkCallingOrSelfPermission( android.Manifest.permission.ACCESS_FINE_LOCATION );
        int coarse = context.checkCallingOrSelfPermission( android.Manifest.permission.ACCESS_COARSE_LOCATION );

        return (fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED);
    }

    protected void setBadge(int badge) {
        this.badge = badge;
    }

    /**
     * The inner object is fully built before it is stored, so if getAttributeJson throws, the
     * result is an empty object with no "device" member. A null token or unique id is left out,
     * because JSONObject.put with a null value removes the name. The api_version matches the "5"
     * used in every path.
     */
    protected JSONObject toJson() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("device", new JSONObject()
                    .put("token", getToken())
                    .put("locale", getLocale())
                    .put("time_zone", getTimeZone())
                    .put("hardware_name", getHardwareName())
                    .put("hardware_version", getHardwareVersion())
                    .put("os_name", getOsName())
                    .put("os_version", getOsVersion())
                    .put("sdk_version", getSdkVersion())
                    .put("badge", getBadge())
                    .put("advertiser_id", getUniqueId())
                    .put("tags", getTagsJSONArray())
                    .put("custom", getAttributeJson())
                    .put("app_version", getAppVersion())
                    .put("api_version", "5")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

    //returns the Device after the cache has been set
    protected Device cache() {
        // Logs only when no device was cached yet and an id is stored; the cache is replaced
        // either way.
        if (cachedDevice == null && !TextUtils.isEmpty(getDeviceId())) {
            Log.d("Carnival", "Device Registered with Carnival: " + getDeviceId());
        }
        cachedDevice = this;
        return cachedDevice;
    }

    protected String getPath() {
        // With stored id "d1" this gives "/v5/devices/d1.json". Each path helper reads the id from
        // the store twice, once in hasDeviceId and once for the path.
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s.json",
                "5",
                getDeviceId())
                : null;
    }

    /**
     * The enum name is lowercased to form the extension, so HTML with id "d1" gives
     * "/v5/devices/d1/messages.html".
     */
    protected String getMessagesPath(ContentType contentType) {
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/messages.%s",
                "5",
                getDeviceId(),
                contentType.toString().toLowerCase())
                : null;
    }

    protected String getMessagesPath() {
        return getMessagesPath(ContentType.JSON);
    }

    protected String postSessionPath() {
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/sessions.json",
                "5",
                getDeviceId())
                : null;
    }

    /**
     * Needs no device id, so it is the one path available before registration.
     */
    protected String postPath() {
        return String.format(
                "/v%s/devices.json",
                "5");
    }

    protected String putPath() {
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s.json",
                "5",
                getDeviceId())
                : null;
    }

    protected String getInAppMessagePath() {
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/messages/in_app_message.json",
                "5",
                getDeviceId())
                : null;
    }

    public String getMessagePath(String messageId)
    {
        // Inserts messageId as given, so id "m7" with device "d1" gives
        // "/v5/devices/d1/messages/m7.json".
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/messages/%s.json",
                "5",
                getDeviceId(),
                messageId)
                : null;
    }

    protected String getNotificationMessagePath(String notificationID)
    {
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/notifications/%s/message.json",
                "5",
                getDeviceId(),
                notificationID)
                : null;
    }

    public String postMessageMarkAsReadPath(String messageId)
    {
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/messages/%s/mark_as_read.json",
                "5",
                getDeviceId(),
                messageId)
                : null;
    }

    public String getMessageUnreadCountPath() {
        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/messages/unread_count.json",
                "5",
                getDeviceId())
                : null;
    }

    public String postLocationPath() {

        return hasDeviceId() ? String.format(
                "/v%s/devices/%s/locations.json",
                "5",
                getDeviceId())
                : null;
    }

    @Override
    public boolean equals(Object d) {
        // Compares only the stored device id and the installed app version, so tags, attributes,
        // badge and unique id play no part.
        if (!(d instanceof Device))
            return false;

        boolean isEqual = true;
        Device device = (Device)d;
        isEqual = isEqual & TextUtils.equals(getDeviceId(), device.getDeviceId());
        isEqual = isEqual & TextUtils.equals(getAppVersion(), device.getAppVersion());

        return isEqual;
    }



    /* #############################
       ## Static Nested Classes
       ############################# */
    protected interface Attribute {
        public Class getType();
        JSONObject toJson() throws JSONException;
    }

    /**
     * Holds a value of one Java type. The type name sent is the class's simple name in lower case,
     * so String, Integer, Float and Boolean give "string", "integer", "float" and "boolean", which
     * are the names setAttributes accepts.
     */
    protected static class GenericAttribute<T> implements Attribute {

        private T value;
        private String type;
        private Class<T> classType;

        public GenericAttribute(T value, Class<T> classType) {
            this.value = value;
            this.type = classType.getSimpleName().toLowerCase(Locale.US);
            this.classType = classType;
        }

        @Override
        public JSONObject toJson() throws JSONException {

            JSONObject json = new JSONObject();
            json.put("value", this.value == null ? JSONObject.NULL : this.value);
            json.put("type", this.type);
            return json;
        }

        public T getValue() {
            return this.value;
        }

        @Override
        public Class getType()
        {
            // Falls back to the declared class only when the value is null.
            return this.value == null ? this.classType : this.value.getClass();
        }
    }

    protected static class DateAttribute implements Attribute {

        private Date value;

        public DateAttribute(Date date) {
            value = date;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // Seconds are truncated, so a Date at 1,700,999 ms is sent as 1700, and setAttributes
            // turns that back into 1,700,000 ms.
            json.put("value", value == null ? JSONObject.NULL : value.getTime()/1000);
            json.put("type", "date");
            return json;
        }

        @Override
        public Class getType()
        {
            return Date.class;
        }

        public Date getValue() {
            return value;
        }
    }
}
