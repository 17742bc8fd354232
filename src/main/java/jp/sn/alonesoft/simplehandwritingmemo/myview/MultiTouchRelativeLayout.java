/*
 * RelativeLayout that can still see multi-finger touches after a child has blocked interception:
 * it remembers the last disallow request and lifts it for the length of one dispatch.
 */
package jp.sn.alonesoft.simplehandwritingmemo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MultiTouchRelativeLayout extends RelativeLayout {
    /**
     * Last value given to requestDisallowInterceptTouchEvent; it starts false, so nothing is
     * toggled until a child blocks interception.
     */
    private boolean mIsDisallowIntercept = false;

    public MultiTouchRelativeLayout(Context context) {
        super(context);
    }

    public MultiTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiTouchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean retValue;

        // With two or more pointers and interception blocked, allowing it just for this dispatch
        // lets this layout's onInterceptTouchEvent run, then the block is restored; both toggles
        // also pass up to ancestors through super.
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            retValue = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        } else {
            try {
                retValue = super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                retValue = true;
            }
        }
        return retValue;
    }

}
