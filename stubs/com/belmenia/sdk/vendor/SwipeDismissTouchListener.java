/*
 * Stand-in for the SDK's vendored swipe-to-dismiss touch helper, whose source isn't here.
 * Written from its callers: a horizontal swipe past a third of the view's width slides the view
 * out, calls onDismiss and puts the view back in place, where canDismiss allows; a shorter one
 * slides it back. Taps pass on to the touched view.
 */
package com.belmenia.sdk.vendor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private static final long ANIMATION_MILLIS = 200;

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    private final int mTouchSlop;

    private float mDownX;
    private boolean mSwiping;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View touched, MotionEvent event) {
        float deltaX = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mSwiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && Math.abs(deltaX) > mTouchSlop) {
                    mSwiping = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    touched.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                }
                return mSwiping;
            case MotionEvent.ACTION_UP:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                if (Math.abs(deltaX) > mView.getWidth() / 3f && mCallbacks.canDismiss(mToken)) {
                    mView.animate()
                            .translationX(Math.signum(deltaX) * mView.getWidth())
                            .alpha(0)
                            .setDuration(ANIMATION_MILLIS)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mCallbacks.onDismiss(mView, mToken);
                                    mView.setTranslationX(0);
                                    mView.setAlpha(1);
                                }
                            });
                } else {
                    mView.animate().translationX(0).setDuration(ANIMATION_MILLIS).setListener(null);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    mView.animate().translationX(0).setDuration(ANIMATION_MILLIS).setListener(null);
                }
                return false;
            default:
                return false;
        }
    }
}
