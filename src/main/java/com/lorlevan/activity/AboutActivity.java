/*
 * About screen: a back control in the title bar closes it, and the body shows the app name
 * followed by the installed versionName read from the package manager.
 */
package com.lorlevan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    @Override
    public void initView() {
        RelativeLayout rl_btn_left = (RelativeLayout) findViewById(R.id.rl_btn_left);
        ImageButton imgbtn_left = (ImageButton) findViewById(R.id.imgbtn_left);
        imgbtn_left.setImageResource(R.mipmap.back);
        // The listener is on the surrounding layout, not the ImageButton, so a tap anywhere in
        // that area closes the screen.
        rl_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于");
        String version = "";
        // If the package lookup throws, version stays as it was initialised and the text shows the
        // app name with nothing after the space.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tv_about = (TextView) findViewById(R.id.tv_about);
        tv_about.setText(getString(R.string.app_name) + " " + version);
    }
}
