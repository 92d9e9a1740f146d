/*
 * Vertical picker on a ScrollView. setItems fills an inner vertical LinearLayout with one
 * fixed-height row per item, plus offset blank rows above and below, and onMeasure makes the view
 * exactly 2*offset+1 rows tall so the middle slot holds the choice. On finger lift, onTouchEvent
 * starts a Runnable that polls until the scroll position stops changing, then snaps to the nearest
 * row, recolours it and reports it. setSeletion only records the index, and onLayout scrolls to it
 * once the rows have sizes. setOffset must come before setItems, because only setItems builds the
 * padding rows.
 */
package com.lorlevan.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下各留 offset 行空白，手指离开后停在哪一行就选中哪一行
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Poll interval: the scroll counts as settled when two checks this far apart see the same
     * scrollY.
     */
    private static final int SETTLE_CHECK_MS = 50;

    private final LinearLayout views;
    private final int itemHeight;
    private List<String> items = new ArrayList<String>();
    /**
     * Because the first offset rows are blank, a scrollY of index*itemHeight places item index in
     * the middle slot.
     */
    private int offset = 1;
    /**
     * -1 means nothing is waiting; a value of 0 or more is an index that onLayout still has to
     * scroll to.
     */
    private int pendingSelection = -1;
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    /** 滚动停下（两次检查之间没有移动）后对齐到最近的一行并回调 */
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, SETTLE_CHECK_MS);
                return;
            }
            // Rounds to the nearest row, then clamps into 0..size-1, e.g. itemHeight 120 and y 190
            // give round(1.58) = 2.
            int index = Math.max(0, Math.min(Math.round((float) y / itemHeight), items.size() - 1));
            // A fling can stop between two rows, so the view is snapped to the exact row before it
            // is reported.
            smoothScrollTo(0, index * itemHeight);
            select(index);
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Row height is 40dp in pixels, e.g. 120 px at density 3; every conversion between index
        // and scrollY uses it.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * Only rows built by a later setItems get the new padding, while select and onMeasure read the
     * new value at once.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Keeps the caller's list itself, so settleCheck reads from whatever that list holds when the
     * scroll stops.
     */
    public void setItems(List<String> list) {
        items = list;
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createView(null));
        }
        for (String item : list) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(null));
        }
        requestLayout();
    }

    /** 选中 items 中的第 position 项，布局完成后滚动到该行 */
    public void setSeletion(int position) {
        // Scrolling here would use row sizes from before layout, so the scroll is left to
        // onLayout.
        pendingSelection = position;
        select(position);
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        tv.setText(item == null ? "" : item);
        return tv;
    }

    /**
     * Child i shows item i-offset, so the highlighted child is index+offset, e.g. offset 1 and
     * index 0 colour child 1.
     */
    private void select(int index) {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? Color.parseColor("#E91E63") : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and forces 2*offset+1 rows; offset 1 gives three rows
        // with the middle one selected.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingSelection >= 0) {
            // Runs once per pending value, because clearing it below stops later layout passes
            // from jumping back.
            scrollTo(0, pendingSelection * itemHeight);
            pendingSelection = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only a lift starts polling. Removing any earlier pending check first keeps a single
            // polling chain running.
            lastScrollY = getScrollY();
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_CHECK_MS);
        }
        return super.onTouchEvent(ev);
    }
}
