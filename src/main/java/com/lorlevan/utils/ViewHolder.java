/*
 * Caches child view lookups per list item, so findViewById runs once per id when a convertView is
 * reused.
 */
package com.lorlevan.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项里按 id 取子 View，取过的存在 convertView 的 tag 里
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The item view's tag must be free for this use, because any other tag object would fail
        // this cast.
        SparseArray<View> views = (SparseArray<View>) view.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            view.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
