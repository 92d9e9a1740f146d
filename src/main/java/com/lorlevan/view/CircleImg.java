/*
 * ImageView subclass that adds no behaviour beyond its one-argument constructor.
 */
package com.lorlevan.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 圆形头像控件
 */
public class CircleImg extends ImageView {

    public CircleImg(Context context) {
        super(context);
    }
}
