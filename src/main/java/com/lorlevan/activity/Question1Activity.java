/*
 * First of six question screens. The user taps one of five education rows, and the trimmed label
 * text of that row becomes the education answer, which is passed on to Question2Activity together
 * with sex. sex comes from the launching intent and defaults to 0. It chooses the photo and the
 * pronoun in the prompt.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;

/**
 * 爱情问答-选择学历
 */
public class Question1Activity extends BaseActivity implements View.OnClickListener {

	private TextView tv_high;
	private TextView tv_college;
	private TextView tv_university;
	private TextView tv_master;
	private TextView tv_middle;
	private LinearLayout ll_high;
	private LinearLayout ll_college;
	private LinearLayout ll_university;
	private LinearLayout ll_master;
	private LinearLayout ll_middle;
	private String education;
	private TextView tv_question_title;
	private ImageView iv_photo;
	/** 性别。0-男性,1-女性 */
	private Integer sex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question1);
		sex = getIntent().getIntExtra("sex", 0);
		initView();
	}

	@Override
	public void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("爱情问答1/6");
		ll_high = (LinearLayout) findViewById(R.id.ll_high);
		ll_college = (LinearLayout) findViewById(R.id.ll_college);
		ll_university = (LinearLayout) findViewById(R.id.ll_university);
		ll_master = (LinearLayout) findViewById(R.id.ll_master);
		ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
		
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_question_title = (TextView) findViewById(R.id.tv_question_title);
		// sex 0 shows R.mipmap.nan with the 他 prompt. Any other value shows R.mipmap.woman with
		// the 她 prompt.
		if(sex==0){
			iv_photo.setImageResource(R.mipmap.nan);
			tv_question_title.setText("1/6选择如下选项，回答他的问题~");
		}else{
			iv_photo.setImageResource(R.mipmap.woman);
			tv_question_title.setText("1/6选择如下选项，回答她的问题~");
		}
		
		tv_high = (TextView) findViewById(R.id.tv_high);
		tv_college = (TextView) findViewById(R.id.tv_college);
		tv_university = (TextView) findViewById(R.id.tv_university);
		tv_master = (TextView) findViewById(R.id.tv_master);
		tv_middle = (TextView) findViewById(R.id.tv_middle);

		ll_high.setOnClickListener(this);
		ll_college.setOnClickListener(this);
		ll_university.setOnClickListener(this);
		ll_master.setOnClickListener(this);
		ll_middle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the five rows registered in initView call this, so education is taken from one of
		// their labels. The default branch would leave the previous value, or null, in place.
		switch (v.getId()) {
		case R.id.ll_high:
			education = tv_high.getText().toString().trim();
			break;
		case R.id.ll_college:
			education = tv_college.getText().toString().trim();
			break;
		case R.id.ll_university:
			education = tv_university.getText().toString().trim();
			break;
		case R.id.ll_master:
			education = tv_master.getText().toString().trim();
			break;
		case R.id.ll_middle:
			education = tv_middle.getText().toString().trim();
			break;

		default:
			break;
		}
		// Every tap starts a new Question2Activity. This screen is not finished, so it stays on
		// the back stack and can be answered again.
		Intent intent = new Intent(Question1Activity.this,
				Question2Activity.class);
		intent.putExtra("sex", sex);
		intent.putExtra("education", education);
		startActivity(intent);
	}
}
