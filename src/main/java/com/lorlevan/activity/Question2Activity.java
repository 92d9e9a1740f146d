/*
 * Second question screen. It carries sex and education forward from Question1Activity, lets the
 * user choose an age on a WheelView shown in a dialog, and passes all three values to
 * Question3Activity from the title bar's right button. initData must run before initView so the
 * wheel gets a filled AGES list.
 */
package com.lorlevan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;
import com.lorlevan.view.WheelView;

import java.util.Arrays;

/**
 * 爱情问答-选择年龄
 */
public class Question2Activity extends BaseActivity {

	public static final String TAG = "Question2Activity";

	/**
	 * Ages 1 to 79, filled by initData; index i holds the age i + 1.
	 */
	private static final String[] AGES = new String[79];
	private TextView tv_age;
	private LinearLayout ll_age;
	private String education;
	/**
	 * Null until the wheel reports a selection, so pressing the go button before choosing an age
	 * sends a null age extra.
	 */
	private String age;
	private TextView tv_question_title;
	private ImageView iv_photo;
	/** 性别。0-男性,1-女性 */
	private Integer sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question2);
		Intent intent = getIntent();
		sex = intent.getIntExtra("sex", 0);
		education = intent.getStringExtra("education");
		initData();
		initView();
	}

	private void initData() {
		// i runs from 1 to 79, writing "1" at index 0 up to "79" at index 78. The array is static,
		// so each onCreate rewrites the same values.
		for (int i = 1; i < 80; i++) {
			AGES[i - 1] = String.valueOf(i);
		}
	}

	@Override
	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("爱情问答2/6");

		RelativeLayout rl_btn_right = (RelativeLayout) findViewById(R.id.rl_btn_right);
		ImageButton imgbtn_right = (ImageButton) findViewById(R.id.imgbtn_right);
		imgbtn_right.setImageResource(R.drawable.selector_btn_go);
		rl_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the answers gathered so far. This screen is not finished and remains
				// underneath.
				Intent intent = new Intent(Question2Activity.this,
						Question3Activity.class);
				intent.putExtra("sex", sex);
				intent.putExtra("education", education);
				intent.putExtra("age", age);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}
		});
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_question_title = (TextView) findViewById(R.id.tv_question_title);
		if(sex==0){
			iv_photo.setImageResource(R.mipmap.nan);
			tv_question_title.setText("2/6选择如下选项，回答他的问题~");
		}else{
			iv_photo.setImageResource(R.mipmap.woman);
			tv_question_title.setText("2/6选择如下选项，回答她的问题~");
		}
		
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		tv_age = (TextView) findViewById(R.id.tv_age);
		ll_age.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new wheel and dialog are built on every tap, so the wheel starts at "18" each
				// time rather than at the last choice.
				View outerView = LayoutInflater.from(Question2Activity.this)
						.inflate(R.layout.item_wheel_view, null);
				final WheelView wv = (WheelView) outerView
						.findViewById(R.id.wheel_view_wv);
				// The wheel shows two rows of padding around the selection; the initial index 17
				// is the string "18".
				wv.setOffset(2);
				wv.setItems(Arrays.asList(AGES));
				wv.setSeletion(17);
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						Log.e(TAG, "[Dialog]selectedIndex: " + selectedIndex
								+ ", item: " + item);
						// The label and age change as soon as the wheel reports a selection, not
						// when 确定 is pressed. The null positive listener only closes the dialog.
						tv_age.setText(item);
						age = tv_age.getText().toString().trim();
					}
				});
				new AlertDialog.Builder(Question2Activity.this)
						.setTitle("请选择你的年龄").setView(outerView)
						.setPositiveButton("确定", null).show();
			}
		});
	}

}
