/*
 * Third screen of a six-step questionnaire: it reads sex, education and age from its launching
 * Intent, lets the user pick a place of residence through ProvinceCityArea, and on the forward
 * button starts Question4Activity. That Intent carries the earlier answers plus the picked
 * province, city and area. The pick comes back through onActivityResult, which writes it into
 * three TextViews. The forward button reads those TextViews rather than the stored fields, so what
 * is shown is what is passed on. Sex also picks the portrait and the pronoun in the question
 * heading.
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

public class Question3Activity extends BaseActivity {
	private Integer sex;
	private String education;
	private String age;
	private ImageView iv_photo;
	private TextView tv_question_title;
	private LinearLayout ll_residence;
	private TextView tv_province;
	private TextView tv_city;
	private TextView tv_area;
	// 居住地
	private String province_residence;
	private String city_residence;
	private String area_residence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question3);
		Intent data=getIntent();
		// A missing "sex" extra falls back to 0, which initView treats as the first branch (nan
		// portrait, 他).
		sex=data.getIntExtra("sex", 0);
		education=data.getStringExtra("education");
		age=data.getStringExtra("age");
		// initView must run after the extras are read because it branches on sex, and after
		// setContentView because findViewById needs the inflated layout.
		initView();
	}

	@Override
	public void initView() {
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("爱情问答3/6");
		RelativeLayout rl_btn_right=(RelativeLayout)findViewById(R.id.rl_btn_right);
		ImageButton imgbtn_right=(ImageButton)findViewById(R.id.imgbtn_right);
		imgbtn_right.setImageResource(R.drawable.selector_btn_go);
		rl_btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Question3Activity.this,Question4Activity.class);
				intent.putExtra("sex", sex);
				intent.putExtra("education", education);
				intent.putExtra("age", age);
				// Values are the trimmed TextView text, so a field that was never picked passes
				// whatever the layout shows at first.
				intent.putExtra("province_residence", tv_province.getText().toString().trim());
				intent.putExtra("city_residence", tv_city.getText().toString().trim());
				intent.putExtra("area_residence", tv_area.getText().toString().trim());
				startActivity(intent);
				// Called right after startActivity so that the custom enter and exit animations
				// apply to this transition.
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}
		});
		iv_photo=(ImageView)findViewById(R.id.iv_photo);
		tv_question_title=(TextView) findViewById(R.id.tv_question_title);
		// Unboxes sex; any value other than 0 takes the second branch.
		if(sex==0){
			iv_photo.setImageResource(R.mipmap.nan);
			tv_question_title.setText("3/6"+"选择如下选项，回答他的问题~");
		}else{
			iv_photo.setImageResource(R.mipmap.woman);
			tv_question_title.setText("3/6"+"选择如下选项，回答她的问题~");
		}
		// 居住地
		ll_residence=(LinearLayout)findViewById(R.id.ll_residence);
		tv_province=(TextView)findViewById(R.id.tv_province);
		tv_city=(TextView)findViewById(R.id.tv_city);
		tv_area=(TextView)findViewById(R.id.tv_area);
		ll_residence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Question3Activity.this,ProvinceCityArea.class);
				// The handler below reads any result that comes back with data under the keys
				// "province", "city" and "area".
				startActivityForResult(intent, 3);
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
		province_residence=data.getStringExtra("province");
		city_residence=data.getStringExtra("city");
		area_residence=data.getStringExtra("area");
		tv_province.setText(province_residence);
    	tv_city.setText(city_residence);
    	tv_area.setText(area_residence);
	}
}
