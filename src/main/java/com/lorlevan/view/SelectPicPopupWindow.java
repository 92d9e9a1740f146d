/*
 * Builds a focusable, full-width popup from the popup_select_pic layout whose two buttons share
 * the one click listener the caller passes in, so that listener tells them apart by view id.
 * showAtLocation and dismiss hand straight through to the wrapped PopupWindow.
 */
package com.lorlevan.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorlevan.R;

/**
 * 底部弹出：从相册选择或拍照
 */
public class SelectPicPopupWindow {

    private final PopupWindow window;
    private Button picPhotoBtn;
    private Button takePhotoBtn;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        View content = View.inflate(context, R.layout.popup_select_pic, null);
        picPhotoBtn = (Button) content.findViewById(R.id.picPhotoBtn);
        takePhotoBtn = (Button) content.findViewById(R.id.takePhotoBtn);
        picPhotoBtn.setOnClickListener(itemsOnClick);
        takePhotoBtn.setOnClickListener(itemsOnClick);
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A zero colour gives a fully transparent background, so the popup's own layout is all
        // that shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
