/*
 * Shows a message as a translucent panel window over the top of an owner view's window, fills it
 * from a Message, and hides it after a timeout, a swipe or setVisible(false). setMessage must come
 * before show or setVisible(true), since showing reads the message's image URL and text. The panel
 * borrows the owner's window token: show polls every 50 ms until the owner is attached, while
 * setVisible defers one attempt through ViewHandler. An optional thumbnail is downloaded on a
 * background task first, and setVisible(true) then runs again. ViewHandler turns timeout,
 * configuration-change and deferred-show messages back into calls on the controller, and a
 * configuration receiver stays registered while the panel is shown.
 */
package com.belmenia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbedor.ninjatobu.R;
import com.belmenia.sdk.vendor.SwipeDismissTouchListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

final class MessageViewController
{
    private static final String TAG = "MessageViewController";

    /**
     * With this true, every attached setVisible(true) call schedules an automatic hide.
     */
    private static final boolean AUTO_DISMISS_MESSAGE_VIEW = true;
    /**
     * Delay in milliseconds before the automatic hide, so five seconds.
     */
    private static final int MESSAGE_VIEW_TIMEOUT = 5000;

    /**
     * Message codes handled by ViewHandler.handleMessage.
     */
    private static final int MSG_POST_CONFIGURATION_CHANGED = 2;
    private static final int MSG_DISMISS_MESSAGE_VIEW = 3;
    private static final int MSG_POST_SET_VISIBLE = 4;

    /**
     * Its token is filled from the owner view's window on the first show, and x, y and width are
     * rewritten by refreshPositioningVariables.
     */
    private WindowManager.LayoutParams mContainerLayoutParams;

    private final Context mContext;
    private final FrameLayout mContainer;
    private final WindowManager mWindowManager;

    /**
     * The handler holds the controller only through a weak reference, so queued timeouts don't
     * keep it alive.
     */
    private final Handler mHandler = new ViewHandler(this);

    private final View mOwnerView;
    /**
     * True from the addView pass of setVisible(true) until the next setVisible(false); it keeps
     * the window from being added twice.
     */
    private boolean mIsVisible;

    private final int[] mOwnerViewRawLocation = new int[2];

    /**
     * Scratch buffer reused for the owner's in-window location, so each refresh allocates no
     * array.
     */
    private final int[] mTempIntArray = new int[2];

    private final IntentFilter mConfigurationChangedFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    /**
     * Created on the first show and reused, so the hide path's removeCallbacks cancels the same
     * instance that was posted.
     */
    private Runnable mPostedVisibleInitializer;

    private Message message = null;
    /**
     * Null means no thumbnail is loaded yet, which with a non-empty image URL sends setVisible
     * down the download path.
     */
    private Bitmap thumbnailBitmap = null;

    /**
     * Keeps the receiver from being registered twice, or unregistered when it isn't registered.
     */
    private boolean isReceiverRegistered = false;

    /**
     * The application context, not the owner's, drives the window manager and receiver; an
     * IllegalArgumentException is thrown if either context is null. The container is built here,
     * once.
     */
    public MessageViewController(View ownerView) {
        if (ownerView.getContext() == null) {
            throw new IllegalArgumentException("MessageView's parent must have a valid context");
        }
        mContext = ownerView.getContext().getApplicationContext();
        if (mContext == null) {
            throw new IllegalArgumentException("Unable to get ApplicationContext from parent view");
        }
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOwnerView = ownerView;
        mContainer = createContainer();
    }

    /**
     * Full-width, wrap-height translucent panel at the top that takes no focus;
     * FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
     * TYPE_APPLICATION_PANEL needs an attached window's token, which setVisible sets before
     * addView.
     */
    private FrameLayout createContainer() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        lp.gravity = Gravity.TOP;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        lp.format = PixelFormat.TRANSLUCENT;
        mContainerLayoutParams = lp;

        final FrameLayout container = new FrameLayout(mContext);
        // Hidden children are measured too, so the frame's size doesn't depend on their
        // visibility.
        container.setMeasureAllChildren(true);
        final LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout becomes child 0 of the container, the view that is animated and
        // swiped.
        inflater.inflate(R.layout.carnival_view_message, container);
        return container;
    }

    /**
     * Runs after every addView, so text, thumbnail and listeners are bound again on each show. The
     * button sends a local broadcast carrying the message's JSON and ID.
     */
    private void formatContainerWithMessage(View containerView, final Message msg) {
        TextView titleTextView = (TextView) containerView.findViewById(R.id.titleTextView);
        TextView bodyTextView = (TextView) containerView.findViewById(R.id.bodyTextView);
        Button interactionButton = (Button) containerView.findViewById(R.id.interactionButton);
        ImageView thumbnailImageView = (ImageView) containerView.findViewById(R.id.thumbnailImageView);

        final String messageID = msg.getMessageID();

        if (msg != null) {
            titleTextView.setText(msg.getTitle());
            bodyTextView.setText(msg.getText());

            interactionButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent("com.carnivalmobile.DISPLAY_STREAM");
                    i.putExtra("com.carnivalmobile.jsonMessage", msg.toJSON().toString());
                    i.putExtra("com.carnivalmobile.messageId", messageID);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                }
            });

            // Without a thumbnail the image view is taken out of layout instead of left blank.
            if (thumbnailBitmap == null) {
                thumbnailImageView.setVisibility(View.GONE);
            }
            else {
                thumbnailImageView.setImageBitmap(formatThumbnail(thumbnailBitmap));
            }
        }

        // The swipe tracks child 0. On dismiss the container is hidden at once, and its removal is
        // posted and done only if the container is still attached, since removeView throws for a
        // view not in the window manager.
        SwipeDismissTouchListener swipeDismissTouchListener =
                new SwipeDismissTouchListener(
                        mContainer.getChildAt(0),
                        null,
                        new SwipeDismissTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(Object token) {
                                return true;
                            }

                            @Override
                            public void onDismiss(View view, Object token) {
                                mContainer.setVisibility(View.GONE);
                                Handler removeHandler = new Handler();
                                Runnable removeRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mContainer.getWindowToken() != null) {
                                            mWindowManager.removeView(mContainer);
                                        }
                                    }
                                };
                                removeHandler.post(removeRunnable);
                            }
                        }
                );

        // The swipe listener is attached only on API 12 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            interactionButton.setOnTouchListener(swipeDismissTouchListener);
        }
    }

    /**
     * Copies the bitmap into a same-size ARGB_8888 bitmap with rounded corners: a grey rounded
     * rectangle is drawn, then the source with SRC_IN keeps only pixels inside it. rectF runs 50
     * px past the right edge, so for a 100x80 bitmap it spans 0..150 and only the left corners
     * show rounded.
     */
    private Bitmap formatThumbnail(Bitmap bm) {

        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // COMPLEX_UNIT_PX returns the value unchanged, so the corner radius is 3 pixels at any
        // density.
        final float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                3, mContext.getResources().getDisplayMetrics());

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        final RectF rectF = new RectF(0, 0, bm.getWidth() + 50, bm.getHeight());

        paint.setAntiAlias(true);
        // Clears the output to fully transparent so SRC_IN has a transparent area to mask against.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);

        return output;
    }

    /**
     * Shows or hides the panel. Showing may take two passes when a thumbnail must be downloaded
     * first. Hiding unregisters the receiver, slides the content out and removes the window.
     */
    public void setVisible(final boolean visible) {
        if (visible) {
            if (mOwnerView.getWindowToken() == null) {
                // At most one deferred show is queued; ViewHandler tries it once and drops it if
                // the owner is still detached.
                if (!mHandler.hasMessages(MSG_POST_SET_VISIBLE)) {
                    mHandler.sendEmptyMessage(MSG_POST_SET_VISIBLE);
                }
                return;
            }
            // Runs before the mIsVisible check, so a repeated show on a visible panel pushes the
            // dismiss to five seconds from now.
            dismissControlsDelayed(MESSAGE_VIEW_TIMEOUT);
        }

        if (mIsVisible != visible) {
            if (visible) {
                // The token is taken only once, binding the panel to the owner's window at its
                // first show.
                if (mContainerLayoutParams.token == null) {
                    mContainerLayoutParams.token = mOwnerView.getWindowToken();
                }

                // While an image URL is set and no bitmap is loaded, the image is downloaded off
                // the main thread and setVisible(true) runs again afterwards. That second pass
                // finds the bitmap and adds the window. An IOException or data that is no image
                // substitutes a 1x1 bitmap so the second pass goes ahead.
                if (thumbnailBitmap == null && !message.getImageURL().isEmpty()) {
                    new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            Bitmap myBitmap;
                            try {
                                URL url = new URL(message.getImageURL());
                                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                                httpURLConnection.setDoInput(true);
                                httpURLConnection.connect();
                                InputStream input = httpURLConnection.getInputStream();
                                myBitmap = BitmapFactory.decodeStream(input);
                                input.close();
                                httpURLConnection.disconnect();
                            } catch (IOException e) {
                                Log.e("Carnival", "IO Error loading message thumbnail:" + e.getLocalizedMessage());
                                myBitmap = null;
                            }
                            if (myBitmap == null) {
                                myBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                            }
                            return myBitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            // onPostExecute runs on the UI thread, so the field is set and
                            // setVisible re-entered there, not on the download thread.
                            thumbnailBitmap = result;
                            setVisible(true);
                        }
                    }.execute();
                } else {
                    // A swipe dismiss leaves the container hidden.
                    mContainer.setVisibility(View.VISIBLE);

                    // mIsVisible is still false here and is set only at the end of this branch.
                    mWindowManager.addView(mContainer, mContainerLayoutParams);

                    formatContainerWithMessage(mContainer, message);

                    if (mPostedVisibleInitializer == null) {
                        // Repositions the panel over the owner and slides child 0 in from the left
                        // over 250 ms.
                        mPostedVisibleInitializer = new Runnable() {
                            @Override
                            public void run() {
                                // This runs after the post below, when mIsVisible is already true,
                                // so the refresh also pushes the layout with updateViewLayout.
                                refreshPositioningVariables();

                                Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
                                if (anim != null) {
                                    View target = mContainer.getChildAt(0); // We're really interested in the child of container
                                    anim.setDuration(250);
                                    if (target != null) {
                                        target.startAnimation(anim);
                                    }
                                }
                            }
                        };
                    }
                    // Posted, not run inline, so the hide path can cancel it if it hasn't run yet.
                    mHandler.post(mPostedVisibleInitializer);

                    if (!isReceiverRegistered) {
                        mContext.registerReceiver(mConfigurationChangedReceiver, mConfigurationChangedFilter);
                        isReceiverRegistered = true;
                    }
                    mIsVisible = true;
                }
            } else {
                // Unregistering first stops configuration broadcasts from repositioning a panel
                // that is going away.
                if (isReceiverRegistered) {
                    mContext.unregisterReceiver(mConfigurationChangedReceiver);
                    isReceiverRegistered = false;
                }

                Animation.AnimationListener animationListener = null;
                // When the slide-out loads, removal waits for the animation's end and is posted
                // again; if it doesn't load, the container is removed at once if attached.
                Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
                if (anim != null) {
                    anim.setDuration(250);
                    animationListener = new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {}
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationEnd(Animation animation)
                        {
                            Handler removeHandler = new Handler();
                            Runnable removeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (mContainer.getWindowToken() != null) {
                                        mWindowManager.removeView(mContainer);
                                    }
                                }
                            };
                            removeHandler.post(removeRunnable);

                        }
                    };
                    anim.setAnimationListener(animationListener);
                    View target = mContainer.getChildAt(0); // We're really interested in the child of container
                    if (target != null) {
                        target.startAnimation(anim);
                    }

                } else if (mContainer.getWindowToken() != null) {
                    mWindowManager.removeView(mContainer);
                }
                // Cancels a slide-in and repositioning pass that hasn't run yet.
                mHandler.removeCallbacks(mPostedVisibleInitializer);
                // The flag drops at once, before the animated removal finishes.
                mIsVisible = false;
            }
        }
    }

    /**
     * Each poll sleeps 50 ms on a background thread and re-enters show on the UI thread, with no
     * limit on the number of polls, until the owner view has a window token.
     */
    public void show()
    {
        if (mOwnerView.getWindowToken() != null) {
            setVisible(true);
        }
        else {

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    show();
                    super.onPostExecute(aVoid);
                }
            };
            task.execute();
        }
    }

    /**
     * Replaces any pending dismiss with one delay ms from now, so only the latest timer fires.
     */
    private void dismissControlsDelayed(int delay) {
        if (AUTO_DISMISS_MESSAGE_VIEW) {
            mHandler.removeMessages(MSG_DISMISS_MESSAGE_VIEW);
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_MESSAGE_VIEW, delay);
        }
    }

    /**
     * getIdentifier returns 0 when the platform dimension is absent, and then the fixed 64 is
     * returned.
     */
    public int getStatusBarHeight(Context context) {
        int result = 64;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * x and width follow the owner's position and width in its window, and y adds the status bar
     * height to the owner's top. Example: an owner at (0, 0), 1080 px wide, with a 72 px status
     * bar gives x 0, width 1080, y 72. When hidden, the new values wait for the next addView.
     */
    private void refreshPositioningVariables() {
        if (mOwnerView.getWindowToken() == null) {
            // The owner view isn't attached to the window, just skip it. The positioning
            // variables will need to be recalculated when it is attached.
            return;
        }

        final int ownerWidth = mOwnerView.getWidth();
        final int statusBarHeight = getStatusBarHeight(mOwnerView.getContext());

        mOwnerView.getLocationOnScreen(mOwnerViewRawLocation);

        final int[] ownerViewWindowLoc = mTempIntArray;
        mOwnerView.getLocationInWindow(ownerViewWindowLoc);

        mContainerLayoutParams.x = ownerViewWindowLoc[0];
        mContainerLayoutParams.width = ownerWidth;
        mContainerLayoutParams.y = ownerViewWindowLoc[1] + statusBarHeight;

        if (mIsVisible) {
            mWindowManager.updateViewLayout(mContainer, mContainerLayoutParams);
        }
    }

    /**
     * Restarts the five-second timeout and repositions after a configuration change, such as a
     * rotation.
     */
    private void onPostConfigurationChanged() {
        dismissControlsDelayed(MESSAGE_VIEW_TIMEOUT);
        refreshPositioningVariables();
    }

    /**
     * Weakly held, so the controller can be collected with messages still queued; any that arrive
     * after that are dropped.
     */
    private static class ViewHandler extends Handler {

        WeakReference<MessageViewController> viewControllerWeakReference;

        public ViewHandler(MessageViewController viewController) {
            viewControllerWeakReference = new WeakReference<MessageViewController>(viewController);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (viewControllerWeakReference.get() != null) {
                MessageViewController viewController = viewControllerWeakReference.get();
                switch (msg.what) {
                    case MSG_DISMISS_MESSAGE_VIEW:
                        viewController.setVisible(false);
                        break;
                    case MSG_POST_CONFIGURATION_CHANGED:
                        viewController.onPostConfigurationChanged();
                        break;
                    // A deferred show goes ahead only if the owner has been attached by then.
                    case MSG_POST_SET_VISIBLE:
                        if (viewController.mOwnerView.getWindowToken() != null) {
                            viewController.setVisible(true);
                        }
                        break;
                }
            }
        }
    }

    // BroadcastReceiver that tracks configuration changes of primarily orientation change events
    private final BroadcastReceiver mConfigurationChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a visible panel reacts, and a pending reposition is replaced, so a burst of
            // broadcasts collapses into one onPostConfigurationChanged call.
            if (mIsVisible) {
                mHandler.removeMessages(MSG_POST_CONFIGURATION_CHANGED);
                mHandler.sendEmptyMessage(MSG_POST_CONFIGURATION_CHANGED);
            }
        }
    };

    public Message getMessage() {
        return message;
    }

    /**
     * Set this before showing; setVisible(true) reads its image URL and formatContainerWithMessage
     * its text.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
}
