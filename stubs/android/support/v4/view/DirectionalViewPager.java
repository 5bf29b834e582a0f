// Stand-in for the DirectionalViewPager library, which no registry serves: a support-v4 ViewPager
// that, set VERTICAL, turns its pages on vertical swipes. Only the members the app calls.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DirectionalViewPager extends ViewPager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation = HORIZONTAL;

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The children see the event as it came.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    // A vertical move becomes the horizontal one that ViewPager pages on.
    private MotionEvent swapXY(MotionEvent ev) {

        if (mOrientation == VERTICAL) {
            ev.setLocation(ev.getY(), ev.getX());
        }
        return ev;
    }
}
