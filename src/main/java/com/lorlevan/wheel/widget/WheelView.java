/*
 * Picker that never scrolls: it keeps visibleItems TextViews and rewrites their text around
 * currentItem, so the middle row always shows the current item. Drags become whole-row steps
 * passed to setCurrentItem, which clamps the index, redraws through refresh and notifies the
 * changing listeners. Text comes from an ArrayWheelAdapter, and rows before the first or past the
 * last item stay blank.
 */
package com.lorlevan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示当前项上下共 visibleItems 行，上下拖动一行高度换一项
 */
public class WheelView extends LinearLayout {

    private final int itemHeight;
    /**
     * Notified in the order they were added, each time currentItem changes through setCurrentItem.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private ArrayWheelAdapter<?> adapter;
    /**
     * An odd count centres the current item, e.g. 5 gives two rows above it and two below.
     */
    private int visibleItems = 5;
    private int currentItem;
    /**
     * The touch Y less the whole rows already applied, so movement smaller than one row carries
     * over into the next MOVE.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = (int) (36 * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Reset directly without calling listeners, because setCurrentItem would skip the notify
        // when the index is already 0.
        currentItem = 0;
        refresh();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        refresh();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamped into range, e.g. 10 items and index 12 give 9; a negative index gives 0.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        refresh();
        // Iterates over a copy, so a listener that adds another listener during its callback does
        // not break the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void refresh() {
        // Grows or trims the row pool until it matches visibleItems, then rewrites every row's
        // text.
        while (getChildCount() < visibleItems) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
        // Index for the top row, e.g. currentItem 0 and visibleItems 5 give -2, so the top two
        // rows are blank.
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            TextView tv = (TextView) getChildAt(i);
            int index = first + i;
            boolean exists = adapter != null && index >= 0 && index < adapter.getItemsCount();
            tv.setText(exists ? adapter.getItemText(index) : "");
            tv.setTextColor(i == visibleItems / 2 ? Color.parseColor("#E91E63") : Color.GRAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops an enclosing scrolling parent from taking over the drag after DOWN.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives positive steps, truncated toward zero, e.g. itemHeight 108 and
                // 250 px up give 2 steps; lastY moves 216 px, so 34 px carry over.
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    lastY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                break;
            default:
                break;
        }
        // Consumes every event, since MOVE events only keep arriving if DOWN was taken.
        return true;
    }
}
