/*
 * Lets the user pick a height by scrolling a vertical ruler: a ScrollView whose inner layout is
 * filled with labelled units, where the scroll offset divided by 10 is read as the value. The
 * ruler is built 300 ms after initView. It is scrolled to offset 1700, which reads 170 (the
 * default), 400 ms after each resume, so on launch the ruler is built before it scrolls. getHeight
 * returns the reading with result code 6 and finishes.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;

public class SelectHeightActivity extends BaseActivity {
	private LinearLayout rulerlayout;
	private TextView user_height_value;
	private ScrollView ruler;
	private String height = "170";
	private Intent data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_height);
		data = new Intent();
		initView();
	}

	@Override
	public void initView() {
		user_height_value = (TextView) findViewById(R.id.user_height_value);
		user_height_value.setText("身高是: " + height + " cm");
		ruler = (ScrollView) findViewById(R.id.vruler);
		ruler.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int inputCode = ev.getAction();
				// getScrollY()/10 is integer division, so the value is already truncated before
				// Math.ceil; for example, offset 1705 gives 170.
				user_height_value.setText("身高是: " + (int) Math.ceil(ruler.getScrollY()/ 10) +" CM");
				switch (inputCode) {
				case MotionEvent.ACTION_UP:
					// A fling can keep scrolling after the finger lifts, so the reading is
					// refreshed once more a second later.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							user_height_value.setText("身高是: " + (int) Math.ceil(ruler.getScrollY() / 10) + " cm");
						}
					}, 1000);
					break;
				}
				// Returning false leaves the touch to the ScrollView, so scrolling still works.
				return false;
			}
		});
		rulerlayout = (LinearLayout) findViewById(R.id.vruler_layout);
		// The delay gives the ScrollView time to be laid out, since getHeight returns 0 before
		// layout.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				constructRuler();
			}
		}, 300);
	}

	protected void onResume() {
		super.onResume();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scroll();
			}
		}, 400);
	}

	private void scroll() {
		ruler.smoothScrollTo(0, 1700);
	}

	private void constructRuler() {
		// Spacers half the ScrollView's height go before the first unit and after the last. The 25
		// units are 100 px each, labelled 0 to 240 in steps of 10, so 10 px of scroll is one label
		// step.
		int rulerHeight = ruler.getHeight();
		final int unitHeight = 100;
		View topview = LayoutInflater.from(this).inflate(R.layout.blankvrulerunit, null);
		topview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rulerHeight / 2));
		rulerlayout.addView(topview);
		for (int i = 0; i < 25; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.vrulerunit,null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, unitHeight));
			TextView tv = (TextView) (view.findViewById(R.id.vrulerunit));
			tv.setText(String.valueOf(i * 10));
			rulerlayout.addView(view);
		}
		View bottomview = LayoutInflater.from(this).inflate(R.layout.blankvrulerunit, null);
		bottomview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rulerHeight / 2));
		rulerlayout.addView(bottomview);
	}
	public void getHeight(View v){
		// Uses the same offset/10 reading as the display, sent as the String extra "height" with
		// result code 6.
		data.putExtra("height",String.valueOf((int)Math.ceil(ruler.getScrollY()/ 10)));
		setResult(6,data);
		finish();
	}
}
