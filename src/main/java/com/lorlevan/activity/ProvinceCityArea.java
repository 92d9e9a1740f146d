/*
 * Lets the user pick a province, city and area and returns them to the caller as the extras
 * "province", "city" and "area" with result code 3. The values are read from static fields on
 * CityPicker, not from the cityPicker instance.
 */
package com.lorlevan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorlevan.R;
import com.lorlevan.view.CityPicker;

public class ProvinceCityArea extends Activity {

	private CityPicker cityPicker;
	private Intent data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shengshiqu);
		data = new Intent();
		cityPicker = (CityPicker) findViewById(R.id.citypicker);
	}

	/**
	 * The confirm handler returns the picker's current values at once, with no prompt.
	 */
	public void sure(View v) {
		data.putExtra("province", CityPicker.province);
		data.putExtra("city", CityPicker.city);
		data.putExtra("area", CityPicker.area);
		setResult(3, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens a dialog instead of closing the page. 确定 sends the same result as sure, and
		// 取消 only closes the dialog and keeps the page open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage("还没有选择地址？");
			b.setTitle("提示");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					data.putExtra("province", CityPicker.province);
					data.putExtra("city", CityPicker.city);
					data.putExtra("area", CityPicker.area);
					setResult(3, data);
					finish();
				}
			});
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			b.create().show();
			// 由对话框决定是否关闭页面
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
