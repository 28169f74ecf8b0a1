package me.freecall.callindia.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list item whose content slides left to reveal a menu behind it. The first child is the menu
 * (laid out at the end), the last child the content on top of it. SwipeDecoration, added to the
 * RecyclerView as an item touch listener, drives the swipes.
 */
public class SwipeItemLayout extends FrameLayout {

    protected static final long SETTLE_DURATION = 150L;

    /** How far the content is slid left, 0 .. menu width. */
    protected float offset;

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View getContent() {
        return getChildAt(getChildCount() - 1);
    }

    protected int getMenuWidth() {
        return getChildAt(0).getWidth();
    }

    public boolean isOpen() {
        return offset > 0;
    }

    public void setOffset(float offset) {
        this.offset = Math.max(0, Math.min(getMenuWidth(), offset));
        getContent().animate().cancel();
        getContent().setTranslationX(-this.offset);
    }

    protected void animateTo(float target) {
        offset = target;
        getContent().animate().translationX(-target).setDuration(SETTLE_DURATION).start();
    }

    public void open() {
        animateTo(getMenuWidth());
    }

    public void close() {
        animateTo(0);
    }

    /**
     * Opens when slid past half the menu, closes otherwise.
     */
    protected void settle() {
        if (offset * 2 > getMenuWidth()) {
            open();
        } else {
            close();
        }
    }

    /**
     * Watches the RecyclerView's touches: a horizontal drag on an item slides it, a touch
     * elsewhere closes the open item.
     */
    public static class SwipeDecoration implements RecyclerView.OnItemTouchListener {

        protected int touchSlop;
        protected SwipeItemLayout touched;
        protected SwipeItemLayout opened;
        protected float downX;
        protected float downY;
        protected float downOffset;
        protected boolean dragging;

        public SwipeDecoration(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    if (opened != null && opened != touched) {
                        // a touch outside the open item only closes it
                        opened.close();
                        opened = null;
                        touched = null;
                        return true;
                    }
                    downOffset = touched == null ? 0 : touched.offset;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    if (touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!dragging || touched == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    touched.setOffset(downOffset - (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touched.settle();
                    opened = touched.isOpen() ? touched : null;
                    dragging = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
