/*
 * Home screen that sets its title from the app name and opens one of three screens (pairing,
 * received invitations, personal info) when the matching handler runs.
 */
package com.lorlevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevan.activity.GetAppointActivity;
import com.lorlevan.activity.PeiDuiActivity;
import com.lorlevan.activity.PersonalInfoActivity;
import com.lorlevan.base.BaseActivity;

/**
 * 主界面：快速配对、收到的邀请、我的资料
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.app_name);
    }

    /**
     * Public with a single View parameter, the form that a layout android:onClick binding needs;
     * getAppoint and personalInfo follow the same form.
     */
    public void peiDui(View view) {
        startActivity(new Intent(this, PeiDuiActivity.class));
    }

    public void getAppoint(View view) {
        startActivity(new Intent(this, GetAppointActivity.class));
    }

    public void personalInfo(View view) {
        startActivity(new Intent(this, PersonalInfoActivity.class));
    }
}
