/*
 * Shows a payment-success screen titled "支付成功", whose back handler opens PeiDuiActivity.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;

public class PaySuccessActivity extends BaseActivity {

    private TextView tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initView();
    }

    @Override
    public void initView() {
       initTitle();

    }

    private void initTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("支付成功");
    }

    /**
     * Starts PeiDuiActivity without calling finish, so this screen stays on the back stack beneath
     * it.
     */
    public void back(View view) {
        Intent backIntent = new Intent(PaySuccessActivity.this, PeiDuiActivity.class);
        startActivity(backIntent);
    }
}
