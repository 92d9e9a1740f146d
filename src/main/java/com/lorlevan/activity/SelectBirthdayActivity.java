/*
 * Date picker screen that returns the chosen birthday to its caller through setResult and then
 * closes.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;

/**
 * 选择生日，返回 year、month（1-12）、day
 */
public class SelectBirthdayActivity extends BaseActivity {

    private DatePicker dp_birthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_birthday);
        initView();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择生日");
        dp_birthday = (DatePicker) findViewById(R.id.dp_birthday);
    }

    public void sure(View view) {
        Intent data = new Intent();
        data.putExtra("year", dp_birthday.getYear());
        // DatePicker counts months from 0, so one is added to give 1-12: a March pick reads 2 and
        // is returned as 3.
        data.putExtra("month", dp_birthday.getMonth() + 1);
        data.putExtra("day", dp_birthday.getDayOfMonth());
        // Only this path sets RESULT_OK with the three int extras; leaving by the back key gives
        // the caller RESULT_CANCELED and no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
