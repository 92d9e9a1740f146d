/*
 * Shows a wheel picker of ages built from an array that initData fills. initData must run before
 * initView, because the adapter is created from that array.
 */
package com.lorlevan.activity;

import android.os.Bundle;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.wheel.widget.OnWheelChangedListener;
import com.lorlevan.wheel.widget.WheelView;
import com.lorlevan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectAgeActivity extends BaseActivity {
	private WheelView select_age;
	private Integer[] ages;
	private List<Integer> ageList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_age);
		initData();
		initView();
	}

	@Override
	public void initView() {
		select_age = (WheelView) findViewById(R.id.select_age);
		select_age.setViewAdapter(new ArrayWheelAdapter<Integer>(this, ages));
		select_age.setVisibleItems(7);
		select_age.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Sets the wheel's current item to each new value the listener reports.
				select_age.setCurrentItem(newValue);
			}
		});
	}

	private void initData() {
		// The array has 200 slots but the loop starts at 1, so ages[0] stays null and ages[i]
		// equals i for 1 to 199.
		ages=new Integer[200];
		ageList = new ArrayList<Integer>();
		for (int i = 1; i < 200; i++) {
			ages[i] = i;
		}
	}
}
