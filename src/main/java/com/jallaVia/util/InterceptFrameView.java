/*
 * Watches touch gestures passing through this layout and, once a move is mostly horizontal, asks
 * the hosting MainActivity to switch the telop backward or forward. It then intercepts the rest of
 * that gesture. State lives in the last touch point and a horizontal flag, reset on every non-move
 * event, so each gesture is judged afresh from its ACTION_DOWN.
 */
package com.jallaVia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jallaVia.main.MainActivity;

public class InterceptFrameView extends FrameLayout {

    public InterceptFrameView(Context context) {
        super(context);
        mContext = context;
    }

    public InterceptFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InterceptFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public InterceptFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Cast to MainActivity when a swipe is detected, so the view must be inflated with that
     * activity as its context.
     */
    private final Context mContext;

    private float pointX = 0f;

    private float pointY = 0f;

    private boolean isDraggingHorizontal = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            pointX = 0f;
            pointY = 0f;
            isDraggingHorizontal = false;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                pointX = ev.getX();
                pointY = ev.getY();
            }
            return false;
        }
        else {
            if(isDraggingHorizontal) {
                // Returning true makes this layout take the gesture; the move that first detects
                // the swipe still returns false, so interception starts on the following move.
                return true;
            }
            // A zero x means no ACTION_DOWN point was recorded, so this move only seeds the
            // reference point and is not judged.
            if(pointX == 0) {
                pointX = ev.getX();
                pointY = ev.getY();
                return false;
            }
            // Deltas are measured from the previous event, not the gesture start: down at (100,
            // 50) then a move to (104, 51) gives moveX 4 and moveY 1, so it counts as horizontal
            // and, being positive, goes to "before".
            float moveX = ev.getX() - pointX;
            float moveY = ev.getY() - pointY;
            // A horizontal drag switches the telop and intercepts the rest of the gesture
            if(Math.abs(moveX) > Math.abs(moveY)) {
                if(Math.abs(moveX) > 1) {
                    isDraggingHorizontal = true;
                    if (mContext != null) {
                        MainActivity activity = (MainActivity) mContext;
                        if(moveX > 1) {
                            activity.moveTelopFromAd("before");
                        }
                        else {
                            activity.moveTelopFromAd("next");
                        }
                    }
                }
            }
            pointX = ev.getX();
            pointY = ev.getY();
        }

        return false;
    }
}
