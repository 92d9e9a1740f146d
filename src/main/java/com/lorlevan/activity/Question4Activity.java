/*
 * Fourth questionnaire screen, built like the third: it reads sex, education, age and the three
 * residence values from its Intent, lets the user pick a hometown through ProvinceCityArea, and
 * forwards everything to Question5Activity. Each screen sees only its own launching Intent, so
 * every earlier answer is copied into the next Intent along with the new one. onActivityResult
 * writes the hometown pick into three TextViews, and the forward button reads the pick from them.
 */
package com.lorlevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevan.R;
import com.lorlevan.base.BaseActivity;

public class Question4Activity extends BaseActivity {
	private Integer sex;
	private String education;
	private String age;
	private String province_residence;
	private String city_residence;
	private String area_residence;
	private ImageView iv_photo;
	private TextView tv_question_title;
	private LinearLayout ll_hometown;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_area;
	// 家乡
	private String province_hometown;
	private String city_hometown;
	private String area_hometown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question4);
		Intent data=getIntent();
		sex=data.getIntExtra("sex", 0);
		education=data.getStringExtra("education");
		age=data.getStringExtra("age");
		// Residence arrives already trimmed by Question3Activity and is kept here only to be
		// passed forward.
		province_residence=data.getStringExtra("province_residence");
		city_residence=data.getStringExtra("city_residence");
		area_residence=data.getStringExtra("area_residence");
		initView();
	}

	@Override
	public void initView() {
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("爱情问答4/6");
		RelativeLayout rl_btn_right=(RelativeLayout)findViewById(R.id.rl_btn_right);
		ImageButton imgbtn_right=(ImageButton)findViewById(R.id.imgbtn_right);
		imgbtn_right.setImageResource(R.drawable.selector_btn_go);
		rl_btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Question4Activity.this,Question5Activity.class);
				intent.putExtra("sex", sex);
				intent.putExtra("education", education);
				intent.putExtra("age", age);
				// Residence is forwarded unchanged from the incoming Intent; only the hometown
				// comes from this screen's views.
				intent.putExtra("province_residence", province_residence);
				intent.putExtra("city_residence", city_residence);
				intent.putExtra("area_residence", area_residence);
				// Trimmed TextView text, so a hometown that was never picked forwards the layout's
				// initial text.
				intent.putExtra("province_hometown", tv_province.getText().toString().trim());
				intent.putExtra("city_hometown", tv_city.getText().toString().trim());
				intent.putExtra("area_hometown", tv_area.getText().toString().trim());
				startActivity(intent);
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}
		});
		iv_photo=(ImageView)findViewById(R.id.iv_photo);
		tv_question_title=(TextView) findViewById(R.id.tv_question_title);
		// sex unboxes here; 0, which is also the default for a missing extra, selects 他 and any
		// other value selects 她.
		if(sex==0){
			iv_photo.setImageResource(R.mipmap.nan);
			tv_question_title.setText("4/6"+"选择如下选项，回答他的问题~");
		}else{
			iv_photo.setImageResource(R.mipmap.woman);
			tv_question_title.setText("4/6"+"选择如下选项，回答她的问题~");
		}
		// 家乡
		ll_hometown=(LinearLayout)findViewById(R.id.ll_hometown);
		// These views must be bound before any result arrives; they are, because the picker can
		// only be launched from the listener set just below.
		tv_province=(TextView)findViewById(R.id.tv_province);
		tv_city=(TextView)findViewById(R.id.tv_city);
		tv_area=(TextView)findViewById(R.id.tv_area);
		ll_hometown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Question4Activity.this,ProvinceCityArea.class);
				// ProvinceCityArea returns the pick under "province", "city" and "area", read in
				// onActivityResult.
				startActivityForResult(intent, 4);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// picker closed without a result
		if(data==null){
			return;
		}
		// These fields mirror the TextViews, but the forward button reads the views, so the fields
		// only hold the last pick.
		province_hometown=data.getStringExtra("province");
		city_hometown=data.getStringExtra("city");
		area_hometown=data.getStringExtra("area");
		tv_province.setText(province_hometown);
    	tv_city.setText(city_hometown);
    	tv_area.setText(area_hometown);
	}
}
