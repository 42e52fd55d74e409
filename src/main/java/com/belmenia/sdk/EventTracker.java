/*
 * Follows the app's activities through lifecycle callbacks registered on the Application. It opens
 * a session when the first activity starts and ends and posts that session once no activity
 * remains started. stackCount counts started activities, and isRotating keeps a configuration
 * change's stop and restart from changing that count. While an activity is current, two local
 * broadcast receivers are attached: one shows an in-app message over it, and the other opens a
 * message, fake call or stream screen. Events given to putEvent join the current session, or are
 * posted at once in a session of their own when none is open.
 */
package com.belmenia.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();

    /**
     * Created lazily by getInstance, since the constructor is private.
     */
    protected static EventTracker instance;
    private Application.ActivityLifecycleCallbacks callback;

    private Session currentSession;

    /**
     * Counts activities that have started and not yet stopped, with a rotating activity counted
     * once. For example, A starts (1), B starts (2), A stops (1), then B stops without finishing
     * (0) and the session ends.
     */
    private int stackCount = 0;
    private boolean isRotating = false;
    /**
     * True until a session is opened, and set again by endSession so that the next start opens a
     * new one.
     */
    private boolean firstAppOpen = true;

    /**
     * Set on start and resume and cleared on pause; both receivers ignore broadcasts while it is
     * null.
     */
    private Activity currentActivity = null;

    protected final String getSessionHash()
    {
        return currentSession != null ? currentSession.getSessionHash() : null;
    }

    private final BroadcastReceiver carnivalMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            if (currentActivity == null) {
                return;
            }

            // The message JSON arrives in this extra, as put there by checkForNewMessages.
            String jsonMessage = intent.getStringExtra("com.carnivalmobile.jsonMessage");

            final MessageViewController messageView = new MessageViewController(
                    currentActivity.getWindow().getDecorView());

            try {
                NotificationManager mNotificationManager =
                        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                // Runs before parsing, so notifications are cleared even when the message JSON
                // fails to parse and nothing is shown.
                mNotificationManager.cancelAll();
                Message message = new Message(jsonMessage);
                messageView.setMessage(message);
                messageView.show();
            }
            catch (JSONException ignored)
            {
            }
        }
    };

    private void trackInAppMessageTap(Message message)
    {
        // Without an open session the tap is not recorded.
        if (currentSession != null) {
            SessionEvent tapEvent = new SessionEvent("2003");
            tapEvent.setMessageId(message.getMessageID());
            currentSession.addEvent(tapEvent);
        }
    }

    private final BroadcastReceiver carnivalInterfaceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            if (currentActivity == null) { return; }

            String messageJSON = intent.getStringExtra("com.carnivalmobile.jsonMessage");
            Message message = null;

            // A missing or unparseable message falls through to the stream screen.
            if (!TextUtils.isEmpty(messageJSON)) {
                try {
                    message = new Message(messageJSON);
                } catch (JSONException ignored) {

                }
            }

            if (message != null) {
                Intent i;
                // Fake call messages carry their data in the bundle from buildBundle; other
                // messages pass only their id under "_m".
                if (message.getType().equals(Message.TYPE_FAKE_CALL_MESSAGE))
                {
                    i = new Intent(currentActivity.getApplicationContext(), FakePhoneCallActivity.class);
                    Bundle fpcBundle = FakePhoneCallActivity.buildBundle(message);
                    i.putExtras(fpcBundle);
                }
                else
                {
                    i = new Intent(currentActivity.getApplicationContext(), MessageActivity.class);
                    i.putExtra("_m", message.getMessageID());
                }
                // The tap is added before the activity starts, into the session that is still
                // open.
                trackInAppMessageTap(message);
                currentActivity.startActivity(i);
            }
            else
            {
                Intent i = new Intent(currentActivity.getApplicationContext(), CarnivalStreamActivity.class);
                currentActivity.startActivity(i);
            }
        }
    };

    private EventTracker() {  }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void startTracking(Context context) {
        callback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
                registerReceivers();

                // A "_nid" extra means the activity was opened from a notification; its id goes
                // into the new session and skips the in-app message check.
                String notificationId = activity.getIntent().getStringExtra("_nid");

                // A restart after rotation only clears the flag, because the matching stop did not
                // decrement stackCount.
                if (!isRotating) {
                    if (firstAppOpen) {
                        firstAppOpen = false;
                        currentSession = new Session(notificationId);
                        currentSession.start();

                        if (notificationId == null) {
                            checkForNewMessages();
                        }

                        // The opening session is posted now and posted again by endSession once it
                        // has ended.
                        WebServicesHelper.postSession(currentSession);
                    }
                    stackCount++;
                } else {
                    isRotating = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

                // unregister the broadcast receivers; receivers that are not registered are ignored.
                if (null != currentActivity) {
                    unregisterReceivers();
                    currentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Handles a finishing activity: its stop brought stackCount to zero but skipped
                // endSession because isFinishing was true, so the session ends here.
                if (stackCount == 0 && activity.isFinishing()) {
                    endSession();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                registerReceivers();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A configuration change leaves the count as it is, and the next start will not
                // increment it.
                if (activity.isChangingConfigurations()) {
                    isRotating = true;
                } else {
                    stackCount--;
                    if (stackCount == 0 && !activity.isFinishing()) {
                        endSession();
                    }
                }
            }
        };

        Application application = (Application) context.getApplicationContext();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * Ends and posts the current session; the next started activity opens a new one.
     */
    private void endSession() {
        if (currentSession != null) {
            currentSession.end();
            WebServicesHelper.postSession(currentSession);
            currentSession = null;
        }
        firstAppOpen = true;
    }

    /**
     * Registers the receivers with the current activity, in onActivityStarted before the in-app
     * message is asked for and again in onActivityResumed after a pause. An earlier registration is
     * removed first, so that each broadcast is received once.
     */
    private void registerReceivers() {
        unregisterReceivers();

        // register the message receiver to monitor in/on push messages
        IntentFilter messageIntentFilter = new IntentFilter("com.belmenia.MessageIntent");
        // Both receivers use LocalBroadcastManager, so only broadcasts sent inside this app reach
        // them.
        LocalBroadcastManager.getInstance(currentActivity).registerReceiver(carnivalMessageReceiver, messageIntentFilter);

        IntentFilter streamIntentFilter = new IntentFilter("com.carnivalmobile.DISPLAY_STREAM");
        LocalBroadcastManager.getInstance(currentActivity).registerReceiver(carnivalInterfaceReceiver, streamIntentFilter);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(carnivalMessageReceiver);
        LocalBroadcastManager.getInstance(currentActivity).unregisterReceiver(carnivalInterfaceReceiver);
    }

    private void checkForNewMessages() {
        // Only a non-null message is broadcast, and it is shown by the receiver registered for
        // that action; failures are ignored.
        WebServicesHelper.getInAppMessage(new WebServicesHelper.MessageResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Message message) {
                if (message != null) {
                    Intent i = new Intent("com.belmenia.MessageIntent");
                    i.putExtra("com.carnivalmobile.jsonMessage", message.toJSON().toString());
                    LocalBroadcastManager.getInstance(Carnival.getInstance().getApplicationContext()).sendBroadcast(i);
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {}
        });
    }

    /**
     * Only SessionEvent and CustomEvent instances are added. Without a current session, a fresh
     * Session is posted at once; otherwise the event waits in the current session until endSession
     * posts it.
     */
    protected void putEvent(Event event) {
        if (currentSession == null) {
            Session session = new Session();
            if (event instanceof SessionEvent) {
                session.addEvent((SessionEvent)event);
            } else if (event instanceof CustomEvent) {
                session.addEvent((CustomEvent)event);
            }
            WebServicesHelper.postSession(session);
        } else {
            if (event instanceof SessionEvent) {
                currentSession.addEvent((SessionEvent)event);
            } else if (event instanceof CustomEvent) {
                currentSession.addEvent((CustomEvent)event);
            }
        }
    }

    protected void stopTracking(Context context) {
        if (callback != null) {
            // The context is cast directly, so it must be the Application itself. Nothing happens
            // if startTracking never set a callback.
            Application application = (Application) context;
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(callback);
            }
        }
    }
}
