/*
 * Gives the wheel its item count and each item's toString text, reading the array it was given on
 * every call.
 */
package com.lorlevan.wheel.widget.adapters;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，null 项显示为空白
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        return items[index] == null ? "" : items[index].toString();
    }
}
